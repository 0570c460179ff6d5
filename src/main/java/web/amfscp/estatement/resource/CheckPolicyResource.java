/*
 * Serves the e-statement check as a JSON resource. After the security check it lists a policy's
 * stored statement periods, confirms the signed-in user owns the policy, and for each period
 * gathers the file, its title and the localized month name. The four lists are filled in step, so
 * index i in eStatementUrl, filePeriod, fileTitle and fileMonth describes the same statement. The
 * inner catch maps each failure to a status code and rethrows it as EStatementApiException. The
 * outer catch then writes that status together with the localized error message.
 */
package web.amfscp.estatement.resource;

import api.common.amfscp.exception.SecurityCheckException;
import api.common.amfscp.util.SecurityHandlerUtil;
import api.impl.amfscp.EStatementApiUtil;

import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCResourceCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.portlet.PortletException;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.osgi.service.component.annotations.Component;

import web.amfscp.estatement.constants.EStatementPortletKeys;
import web.amfscp.estatement.constants.MVCCommandNames;
import web.amfscp.estatement.exception.EStatementApiException;
import web.amfscp.estatement.util.EStatementUtil;

@Component(
		property = {
			"javax.portlet.name=" + EStatementPortletKeys.ESTATEMENT,
			"mvc.command.name=" + MVCCommandNames.CEK_POLICY_RESOURCE
		},
		service = MVCResourceCommand.class
		)
public class CheckPolicyResource implements MVCResourceCommand {

	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	public boolean serveResource(ResourceRequest resourceRequest,
			ResourceResponse resourceResponse) throws PortletException {

		PrintWriter pw = null;
		JSONObject jsonResponse = JSONFactoryUtil.createJSONObject();
		// Declared outside the try so the error handling can tell whether any period was reached.
		// It stays null until the loop's first pass, so a failure in the listing call or in the
		// ownership check leaves it null.
		String fileDate=null;

		try {
			log.info("Cek Policy Resource Start ....");

			resourceResponse.setContentType("application/json");
			pw = resourceResponse.getWriter();
			SecurityHandlerUtil.check(resourceRequest, resourceResponse, false);
			ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
			Locale locale=themeDisplay.getLocale();
			String policyNo= ParamUtil.getString(resourceRequest, "policyNo");
			File file = null;
			List<String> fileList  = new ArrayList<>();
			List<File> fileLink  = new ArrayList<>();
			List<String> fDate = new ArrayList<>();
			List<String> fTitle = new ArrayList<>();
			List<String> fmonth = new ArrayList<>();
			String fileTitle = null;
			String monthName = null;

			try {			
				fileList  = EStatementApiUtil.checkEStatementPolicyTempFile(policyNo);
				// Runs after the listing call, so a listing failure is reported before ownership
				// is checked. A user who does not own the policy gets the "Policy Not Found"
				// exception thrown by checkPolicyOwner.
				EStatementUtil.checkPolicyOwner(resourceRequest, policyNo);
				for (int i=0;i<fileList.size();i++) {
					fileDate = fileList.get(i);
					file = EStatementApiUtil.checkEStatementDownloadPolicyTempFile(policyNo, fileList.get(i));
					fileTitle = EStatementApiUtil.getTitleFile(policyNo, fileList.get(i));
					monthName = EStatementApiUtil.getMonthFile(fileList.get(i), locale);
					
					if(file!=null) {
						log.info("epolicy path: "+file.getPath());
					}
					log.info("path: "+file);
					fileLink.add(file);
					fDate.add(fileDate);
					fTitle.add(fileTitle);
					fmonth.add(monthName);
				}
				

			} catch (Exception e) {
				
				String errorMessage = null;
				String statusDesc = e.getMessage();
				
				// Each branch matches the exception message text exactly, and "Policy Not Found"
				// is the text checkPolicyOwner throws. Status fields set here stay in
				// jsonResponse, and the outer catch prints them alongside errorMessage.
				if (e.getMessage().equals("Policy Not Found")) {
					jsonResponse.put("status", 201);
					jsonResponse.put("statusDesc", statusDesc);
					errorMessage = EStatementUtil.getMessage("error-check-policy", null, themeDisplay.getLocale());
					throw new EStatementApiException(201, errorMessage);
				} else if (e.getMessage().equals("empty parameter on request")) {
					// A null fileDate means the failure came before any period was processed, so
					// the policy-level message is used. Otherwise the document-level message is
					// used.
					if(fileDate == null) {
						errorMessage = EStatementUtil.getMessage("error-check-policy", null, themeDisplay.getLocale());
					} else {
						errorMessage = EStatementUtil.getMessage("error-get-doc", null, themeDisplay.getLocale());
					}
					jsonResponse.put("status", 202);
					jsonResponse.put("statusDesc", statusDesc);
					throw new EStatementApiException(202, errorMessage);
				} else if (e.getMessage().equals("Document Not Found")) {
					jsonResponse.put("status", 201);
					jsonResponse.put("statusDesc", statusDesc);
					errorMessage = EStatementUtil.getMessage("error-get-doc", null, themeDisplay.getLocale());
					throw new EStatementApiException(202, errorMessage);
				} else {
					
					// Any other failure gives 500 with the time-out text if no period was reached
					// yet, or 400 with the document time-out text if one was.
					if(fileDate == null) {
						errorMessage = EStatementUtil.getMessage("error-time-out", null, themeDisplay.getLocale());
						jsonResponse.put("status", 500);
					} else {
						errorMessage = EStatementUtil.getMessage("error-time-out-doc", null, themeDisplay.getLocale());
						jsonResponse.put("status", 400);
					}
					throw new EStatementApiException(errorMessage);
				}
			}

			// Reached only when every period loaded without throwing. An empty listing gives four
			// empty arrays with status 200.
			jsonResponse.put("eStatementUrl", fileLink);
			jsonResponse.put("filePeriod", fDate);
			jsonResponse.put("fileTitle", fTitle);
			jsonResponse.put("fileMonth", fmonth);
			jsonResponse.put("status", 200);
			pw.println(jsonResponse.toString());

		} catch (Exception e) {
			log.error("Error while Cek Policy E-Statement: " + e.getMessage(), e);
			// Only these two types add a user-facing errorMessage. Any other exception prints
			// jsonResponse with whatever fields were already set.
			if (e instanceof SecurityCheckException) {
				jsonResponse.put("errorMessage", e.getMessage());
			}else if (e instanceof EStatementApiException) {
				jsonResponse.put("errorMessage", e.getMessage());
			}
			pw.println(jsonResponse.toString());
			// The error path returns true, while the success path falls through to return false.
			return true;
		} finally {
			pw.flush();
			pw.close();
		}
		return false;
	}

}
