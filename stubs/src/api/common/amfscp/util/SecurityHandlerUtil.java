/* Stand-in for the common module's SecurityHandlerUtil. */
package api.common.amfscp.util;

import api.common.amfscp.exception.SecurityCheckException;

import com.liferay.portal.kernel.util.ParamUtil;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

public class SecurityHandlerUtil {

	public static void check(PortletRequest portletRequest, PortletResponse portletResponse, boolean filtered)
		throws SecurityCheckException {

		if (filtered) {
			if (!ParamUtil.getBoolean(portletRequest, "isAuthorized")) {
				throw new SecurityCheckException("Unauthorized request");
			}

			if (!ParamUtil.getBoolean(portletRequest, "validCSRF")) {
				throw new SecurityCheckException("Invalid authentication token");
			}

			if (!ParamUtil.getBoolean(portletRequest, "xssPass")) {
				throw new SecurityCheckException("Invalid request parameter");
			}

			return;
		}

		if (!CSRFValidationUtil.isValidRequest(portletRequest, portletRequest.getParameter("authToken"))) {
			throw new SecurityCheckException("Invalid authentication token");
		}

		for (String[] values : portletRequest.getParameterMap().values()) {
			for (String value : values) {
				if (!XSSValidationUtil.isValid(value)) {
					throw new SecurityCheckException("Invalid request parameter");
				}
			}
		}
	}

}
