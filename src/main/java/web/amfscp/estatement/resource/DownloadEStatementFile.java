/*
 * Streams one stored e-statement as a PDF download. The policyNo parameter carries both the policy
 * number and the period, joined by the first underscore. After the security check and the
 * ownership check, the file for that pair is read fully into memory and written to the portlet
 * output stream under its stored title. Any failure is logged and answered with HTTP 400.
 */
package web.amfscp.estatement.resource;

import api.common.amfscp.util.SecurityHandlerUtil;
import api.impl.amfscp.EStatementApiUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCResourceCommand;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.portlet.PortletException;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;

import web.amfscp.estatement.constants.EStatementPortletKeys;
import web.amfscp.estatement.constants.MVCCommandNames;
import web.amfscp.estatement.util.EStatementUtil;

@Component(
		property = {
				"javax.portlet.name=" + EStatementPortletKeys.ESTATEMENT,
				"mvc.command.name=" + MVCCommandNames.GET_E_STATEMENT_RESOURCE
		},
		service = MVCResourceCommand.class
		)

public class DownloadEStatementFile implements MVCResourceCommand {

	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	public boolean serveResource(ResourceRequest resourceRequest,
			ResourceResponse resourceResponse) throws PortletException {

		OutputStream portletStream = null;
		byte[] byteArray;

		try {

			SecurityHandlerUtil.check(resourceRequest, resourceResponse,false);

			String policyNo= ParamUtil.getString(resourceRequest, "policyNo");

			// Splits at the first '_': "P123_202301" gives "P123" and "202301", and "A_B_C" gives
			// "A" and "B_C". With no '_', indexOf returns -1, substring throws, and the request
			// ends with 400.
			String PolicyNumber = policyNo.substring(
					0, policyNo.indexOf('_')
					);

			String period = policyNo.substring(
					policyNo.indexOf('_')+1
					);
			// Passes the bare policy number, so the ownership check compares it against the user's
			// policy numbers without the period suffix.
			EStatementUtil.checkPolicyOwner(resourceRequest, PolicyNumber);
			File policyFile = EStatementApiUtil.getTempPolicyFileByTitleandDate(PolicyNumber, period);

			byteArray = FileUtil.getBytes(policyFile);
			String contentType = "application/pdf";
			resourceResponse.setContentType(contentType);
			String newTitle = EStatementApiUtil.getTitleFile(PolicyNumber, period);

			// Content type and headers are set before getPortletOutputStream and the write,
			// because headers no longer apply once bytes are committed.
			String contentDisposition = "attachement;filename=" + newTitle;
			resourceResponse.setProperty("Content-Disposition", contentDisposition); 

			portletStream = resourceResponse.getPortletOutputStream();
			portletStream.write(byteArray);
			portletStream.flush();

		} catch (Exception e) {
			log.error("Error while downloadFile : " + e.getMessage(), e);
			resourceResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		} finally {

			if (portletStream != null) {
				try {
					portletStream.close();
				} catch (IOException e) {
					log.error("Error while close portletStream: " + e.getMessage(), e);
				}
			}

		}
		return false;

	}
}
