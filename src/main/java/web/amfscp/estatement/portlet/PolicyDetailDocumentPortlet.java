/*
 * Renders the document list for one policy. The policy number comes from the polisNo parameter of
 * the original servlet request or, failing that, from the current URL. After an ownership check,
 * each temp file name returned by EStatementApiUtil becomes an EStatementDTO holding its path, its
 * title and the name used as the period. Failures in the document step become an
 * EStatementApiException whose status code is chosen from the message. The outer catch turns them
 * into an errorMessage attribute before the JSP renders.
 */
package web.amfscp.estatement.portlet;

import api.common.amfscp.exception.SecurityCheckException;
import api.impl.amfscp.EStatementApiUtil;

import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

import web.amfscp.estatement.constants.EStatementPortletKeys;
import web.amfscp.estatement.dto.EStatementDTO;
import web.amfscp.estatement.exception.EStatementApiException;
import web.amfscp.estatement.util.EStatementUtil;

@Component(
	immediate = true,
	property = {
		"com.liferay.portlet.display-category=" + EStatementPortletKeys.CATEGORY,
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.instanceable=false",
		"javax.portlet.display-name=" + EStatementPortletKeys.DISPLAY_NAME_DOC,
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/policy_detail_document.jsp",
		"javax.portlet.name=" + EStatementPortletKeys.POLICY_DETAIL_DOC,
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=power-user,user",
		"javax.portlet.version=3.0"
	},
	service = Portlet.class
)
public class PolicyDetailDocumentPortlet extends MVCPortlet {
	
	private Log log = LogFactoryUtil.getLog(this.getClass());


	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
	try {
		log.info("Policy Detail Document Start ....");
			// The original servlet request is used because a plain, non-namespaced query parameter
			// such as polisNo is not visible as a portlet parameter.
			HttpServletRequest request = PortalUtil.getOriginalServletRequest(PortalUtil.getHttpServletRequest(renderRequest));

			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			
			String policyNo =  getPolicyNo(request.getParameter("polisNo"),themeDisplay.getURLCurrent());
			File file = null;
			String fileName = null;
			String fileTitle = null;
			
			List<String> fileList = new ArrayList<String>();
			List<EStatementDTO> listDoc = new ArrayList<EStatementDTO>();
			try {	
				
				// Runs before any file lookup. If it throws, no API call is made for the files and
				// the exception is mapped like the others below.
				EStatementUtil.checkPolicyOwner(renderRequest, policyNo);
				fileList = EStatementApiUtil.checkEStatementPolicyTempFile(policyNo);
				
				//dijadikan per list dengan Policy No, Link Document, Title Document
				 for(int i = 0; i < fileList.size(); i++) {	
					 // Each entry in fileList is both the key for the download and title lookups
					 // and the value stored as the DTO's period.
					 String fileDate = fileList.get(i);
					 file = EStatementApiUtil.checkEStatementDownloadPolicyTempFile(policyNo, fileList.get(i));
					 fileName = file.getPath();
					 fileTitle = EStatementApiUtil.getTitleFile(policyNo, fileList.get(i));
                 
					 // fileName holds the file path, which the DTO turns into a download link by
					 // appending ?download=true.
					 EStatementDTO data = new EStatementDTO(policyNo,fileName,fileTitle,fileDate);
					 listDoc.add(data);
					 
				 }
				 				
				 renderRequest.setAttribute("listDocument", listDoc);
			}catch(Exception e) {
					
				String errorMessage = EStatementUtil.getMessage("error-check-policy",null,themeDisplay.getLocale());
			
				// The status code is picked by matching text in the message. For example, a
				// message containing "bad.request" gives 400, and one with none of the three
				// markers uses the one-argument constructor. Every branch carries the same
				// localized error-check-policy text.
				if(e.getMessage().contains("Policy.No.Found")) {
					throw new EStatementApiException(201, errorMessage);
					
				} else if (e.getMessage().contains("internal.server.error")){
					throw new EStatementApiException(500, errorMessage);
				}else if (e.getMessage().contains("bad.request")){
					throw new EStatementApiException(400, errorMessage);
				}else {
					throw new EStatementApiException(errorMessage);
				}
			}
				
		}catch(Exception  e) {
						// Catches the mapped EStatementApiException as well as earlier failures,
						// such as reading ThemeDisplay or the servlet request. Only
						// SecurityCheckException and EStatementApiException put their message into
						// the JSON object.
						log.error("Error while Cek Policy E-Statement: " + e.getMessage(), e);
						JSONObject jsonResponse = JSONFactoryUtil.createJSONObject();
			 			
						jsonResponse.put("status", 500);
						
						if(e instanceof SecurityCheckException) {
							jsonResponse.put("errorMessage", e.getMessage());
						}  else if(e instanceof EStatementApiException) {
							jsonResponse.put("errorMessage",e.getMessage());
						} 
						// The status 500 stays in jsonResponse; only the message is passed to the
						// JSP as a request attribute.
						renderRequest.setAttribute("errorMessage", jsonResponse.getString("errorMessage"));
						
			}
			
			// Runs outside the try, so the JSP renders on success and on failure alike.
			super.render(renderRequest, renderResponse);

		}
	
	// Returns the parameter when it is present. Otherwise it takes the text after "_polisNo" plus
	// one character (the "=") up to the next "&", so "...&_x_polisNo=P123&y=1" yields "P123". If
	// neither source has a value, or an exception such as a null URL occurs, the empty string is
	// returned.
	private static String getPolicyNo(String policyNo, String urlCurrent) {
		String result = "";
		
		try {
			
			if(Validator.isNotNull(policyNo)) {
			result= policyNo;
			}else if(urlCurrent.contains("_polisNo")) { 		
				String p1 = urlCurrent.substring(urlCurrent.indexOf("_polisNo")+9);
				int end = p1.indexOf("&");
				result= end >= 0 ? p1.substring(0, end) : p1;
			}
			
		}catch(Exception e) {
			
		}
		
		return result;
		
	}
	
	
}
