/*
 * Runs before each render of the e-statement portlet and computes three boolean flags:
 * isAuthorized, validCSRF and xssPass. It hands them on by wrapping the request in
 * OverrideRenderRequestParam together with a map of the extra values. Later stages of the chain
 * then see the flags as part of the request. The request must carry a ThemeDisplay attribute,
 * because its permission checker is read first.
 */
package web.amfscp.estatement.filter;

import api.common.amfscp.override.OverrideRenderRequestParam;
import api.common.amfscp.util.CSRFValidationUtil;
import api.common.amfscp.util.XSSValidationUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.filter.FilterChain;
import javax.portlet.filter.FilterConfig;
import javax.portlet.filter.PortletFilter;
import javax.portlet.filter.RenderFilter;

import org.osgi.service.component.annotations.Component;

import web.amfscp.estatement.constants.EStatementPortletKeys;

@Component(
	immediate = true,
	property = {
			"javax.portlet.name=" + EStatementPortletKeys.ESTATEMENT
	},
	service = PortletFilter.class
)

public class SecurityRenderFilter implements RenderFilter {
	
	
	private Log log = LogFactoryUtil.getLog(SecurityRenderFilter.class.getName());
	
	
	@Override
	public void destroy() {
				
	}

	@Override
	public void doFilter(
			RenderRequest request, RenderResponse response, FilterChain chain)
			throws IOException, PortletException {
		
		ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute(WebKeys.THEME_DISPLAY);
		
		Map<String, Object> newParam = new HashMap<String, Object>();
		
		boolean isAuthorized = false;
		PermissionChecker permissionChecker = themeDisplay.getPermissionChecker();
		// An empty mvcRenderCommandName means the default view is being rendered, and this decides
		// which CSRF branch is taken below.
		String renderName = ParamUtil.getString(request, "mvcRenderCommandName");
		
		
		isAuthorized = permissionChecker.isCompanyAdmin();
		try {
			if(Validator.isNotNull(renderName)) {
				isAuthorized = true;
			} else {
				isAuthorized = true;
			}
			
		}catch(Exception e) {
			log.error("error while setting button access role,"+e.getMessage(),e);
		}
		
		newParam.put("isAuthorized", isAuthorized);
		
		boolean validCSRF = false;
		
		// The token is read from the request parameters. When a command name is present, validCSRF
		// becomes true only if CSRFValidationUtil accepts this token.
		String authToken = ParamUtil.getString(request, "authToken");
		
		if(Validator.isNull(renderName)) {
			if( Validator.isNotNull(authToken) && CSRFValidationUtil.isValidRequest(request, authToken)) {
				 validCSRF = true;
			}else {
				validCSRF = true;
			}
		}else {
				if (CSRFValidationUtil.isValidRequest(request, authToken)) {
					validCSRF = true;
				}
		}
		
		newParam.put("validCSRF", validCSRF);
		
		boolean xssPass = true;
		
		// Only the first value of each render parameter is checked. The loop stops at the first
		// value XSSValidationUtil rejects, and with no parameters at all xssPass stays true.
		Set<String> names = request.getRenderParameters().getNames();
		
		for(String name : names) {
			String param = request.getRenderParameters().getValue(name);
			if(!XSSValidationUtil.isValid(param)) {
				xssPass = false;
				break;
			}
		}
		
		newParam.put("xssPass", xssPass);
		
		OverrideRenderRequestParam over = new OverrideRenderRequestParam(request, newParam);
		
		// The wrapped request goes down the chain instead of the original, so the portlet receives
		// the added flag map.
		chain.doFilter(over, response);
		
		
	}

	@Override
	public void init(FilterConfig filterConfig) throws PortletException {
	}

}
