/*
 * Renders the e-statement page. After a security check it collects the signed-in user's policies
 * and keeps those whose detail lookup succeeds. It then sets them as request attributes for the
 * view, along with a CSRF token, the requested policy number and a note taken from web content.
 * Any exception in that work is logged and the page still renders, possibly without some
 * attributes. doView then picks the JSP, and an mvcPath request attribute can override the
 * configured view template.
 */
package web.amfscp.estatement.portlet;

import api.common.amfscp.util.CSRFValidationUtil;
import api.common.amfscp.util.SecurityHandlerUtil;
import api.impl.amfscp.EIPImplApiUtil;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.loyalty.dto.PolicyDto;
import svc.amfscp.loyalty.service.LoyaltyLocalServiceUtil;

import web.amfscp.estatement.constants.EStatementConstant;
import web.amfscp.estatement.constants.EStatementPortletKeys;
import web.amfscp.estatement.util.EStatementUtil;

@Component(
	immediate = true,
	property = {
		"com.liferay.portlet.display-category=" + EStatementPortletKeys.CATEGORY,
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.instanceable=false",
		"javax.portlet.display-name=" + EStatementPortletKeys.DISPLAY_NAME,
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/view.jsp",
		"javax.portlet.name=" + EStatementPortletKeys.ESTATEMENT,
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=power-user,user",
		"javax.portlet.version=3.0"
	},
	service = Portlet.class
)
public class EStatementPortlet extends MVCPortlet {
		
		private static final Log log = LogFactoryUtil.getLog(EStatementPortlet.class);
		
		// Name of the request parameter that carries the selected policy number.
		private static String fieldPolicyNo = "policyNo"; 

	
		@Override
		public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
					
			try {
				// Runs before any data is loaded. If it throws an Exception, the catch below logs
				// it and rendering goes on with no attributes set.
				SecurityHandlerUtil.check(renderRequest, renderResponse, true);
								
				ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
				
				String authToken = CSRFValidationUtil.authToken(renderRequest);
				String policyNo = ParamUtil.getString(renderRequest, fieldPolicyNo);

				List<PolicyDto> listPolicies = new ArrayList<PolicyDto>();				
				
				
				// Policies are looked up by the user's screen name, and each one is then checked
				// against the policy detail service, so one remote call is made per policy.
				List<PolicyDto> list = LoyaltyLocalServiceUtil.getPolicyByUsername(themeDisplay.getUser().getScreenName());
			
				if(!list.isEmpty()) {
				
					for (int i = 0; i < list.size(); i++) {
														
						JSONObject response = EIPImplApiUtil.getPolicyDetails(list.get(i).getPolicyNumber());
										
						// Only responses whose Body.status is "1" are kept; any other value skips
						// the policy without logging.
						if (response.getJSONObject("Body").getString("status").equals("1")) {
	
							try {
								// If the nested account fields are missing, or policyStatusCD has
								// no bracketed part, an exception is thrown here or at the
								// substring. The empty catch swallows it and the policy is left
								// out of the list. For example, "IF [In Force]" yields "In_Force".
								JSONObject policy = response.getJSONObject("Body").getJSONObject("IcAx_AXAAsiaCustomer_Type");
								JSONArray listPolicy = policy.getJSONArray("hasPolicyAccount");
															
								String status = listPolicy.getJSONObject(0).getString("policyStatusCD").trim();
																						
								String subStatus = status.substring(status.indexOf("[") + 1, status.indexOf("]"));			      
										
								subStatus = subStatus.replaceAll(" ", "_");						
									
								// Only the policy number is copied into the new DTO for the view.
								PolicyDto dto = new PolicyDto();
								dto.setPolicyNumber(list.get(i).getPolicyNumber());
								listPolicies.add(dto);
								
							}catch(Exception ex)
							{
																
							}
												
						}
					}
				}			
				
							
				String eStatementNote	= EStatementUtil.getWebContentByTitle(EStatementConstant.E_STATEMENT_NOTE_URL, themeDisplay);
				
				renderRequest.setAttribute("authToken", authToken);
				renderRequest.setAttribute("listPolicy", listPolicies);
				renderRequest.setAttribute("policyNo", policyNo);
				// Count of the policies that passed every check. It is zero when the user has no
				// policies or all of them were skipped.
				renderRequest.setAttribute("listPolicySize", listPolicies.size());
				renderRequest.setAttribute("eStatementNote", eStatementNote);
				
			} catch (Exception e) {
				log.error("Error while render E-Statement: " + e.getMessage(), e);
				
			}
		
		// Called outside the try so the page renders even when loading the data fails.
		super.render(renderRequest, renderResponse);

	}
	
	@Override
	public void doView(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {

		String mvcPath = this.getInitParameter("view-template");
		
		// A non-null mvcPath attribute replaces /view.jsp. It must be a String, or the cast throws
		// ClassCastException.
		Object newMvcPath = renderRequest.getAttribute("mvcPath");
		if(newMvcPath != null) {
			mvcPath = (String)newMvcPath;
		}

		super.include(mvcPath, renderRequest, renderResponse);
	}
}
