/* Stand-in for the common module's CSRFValidationUtil: one token per portlet session. */
package api.common.amfscp.util;

import java.util.UUID;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

public class CSRFValidationUtil {

	public static String authToken(PortletRequest portletRequest) {
		PortletSession portletSession = portletRequest.getPortletSession();

		String authToken = (String)portletSession.getAttribute(_AUTH_TOKEN);

		if (authToken == null) {
			authToken = UUID.randomUUID().toString();

			portletSession.setAttribute(_AUTH_TOKEN, authToken);
		}

		return authToken;
	}

	public static boolean isValidRequest(PortletRequest portletRequest, String authToken) {
		return authToken(portletRequest).equals(authToken);
	}

	private static final String _AUTH_TOKEN = "AMFSCP_AUTH_TOKEN";

}
