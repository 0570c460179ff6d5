/*
 * Runs the e-statement portlets end to end through PortalStandIn for the screen name bob, against
 * a temporary data folder that the service classes read. setUpData fills that folder once and
 * points the amfscp.data system property at it. Calls to the e-statement portlet's resources need
 * the token that a render of its view leaves in the authToken attribute. _viewAuthToken gets that
 * token, which stays valid because render and serveResource on one PortalStandIn share one portlet
 * session. The tests check JSON status codes, downloaded bytes and render attributes, including
 * refusals for another customer's policy and for parameters that carry markup.
 */
package web.amfscp.estatement;

import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockResourceResponse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PortalStandIn;

import svc.amfscp.loyalty.dto.PolicyDto;

import web.amfscp.estatement.constants.EStatementPortletKeys;
import web.amfscp.estatement.constants.MVCCommandNames;
import web.amfscp.estatement.dto.EStatementDTO;

public class EStatementJobsTest {

	/**
	 * Runs once before all tests, so every test sees these fixtures. P100 has two monthly PDFs,
	 * P200 an empty folder and P300 one PDF named 7. P400 has a PDF on disk but is not among the
	 * policies listed for bob in loyalty.properties.
	 */
	@BeforeAll
	public static void setUpData() throws Exception {
		_write("loyalty.properties", "bob=P100,P200,P300");
		// Only P100 gets an EIP detail file; for any other policy EIPImplApiUtil answers a Body
		// whose status is "0".
		_write("eip/P100.json", "{\"Body\": {\"status\": \"1\", \"IcAx_AXAAsiaCustomer_Type\": {\"hasPolicyAccount\": [{\"policyStatusCD\": \"LA [Lapsed]\"}]}}}");
		_write("journal/e_statement_note.xml", "<root><dynamic-element name=\"content\"><dynamic-content>Note for bob</dynamic-content></dynamic-element></root>");
		_write("estatement/P100/202312.pdf", "%PDF-1.4 December");
		_write("estatement/P100/202403.pdf", "%PDF-1.4 March");
		_write("estatement/P300/7.pdf", "%PDF-1.4 short");
		_write("estatement/P400/202401.pdf", "%PDF-1.4 another customer");
		// P200's folder exists but holds no PDF, so EStatementApiUtil reports Document Not Found
		// instead of Policy Not Found.
		Files.createDirectories(tempDir.resolve("estatement/P200"));

		// EStatementApiUtil and EIPImplApiUtil read amfscp.data on every call, so it only has to
		// be set before the first request.
		System.setProperty("amfscp.data", tempDir.toString());
	}

	@Test
	public void testCheckPolicyErrors() throws Exception {
		// P999 is neither bob's policy nor a folder on disk, and the result is status 201 with
		// Policy Not Found.
		JSONObject jsonObject = _check("P999");

		Assertions.assertEquals(201, jsonObject.getInt("status"));
		Assertions.assertEquals("Policy Not Found", jsonObject.getString("statusDesc"));
		Assertions.assertEquals("The policy was not found.", jsonObject.getString("errorMessage"));

		// A blank policyNo gives status 202 with the blank-parameter message.
		jsonObject = _check("");

		Assertions.assertEquals(202, jsonObject.getInt("status"));
		Assertions.assertEquals("empty parameter on request", jsonObject.getString("statusDesc"));

		// P200 belongs to bob but has no PDF, so the status is again 201, now with Document Not
		// Found.
		jsonObject = _check("P200");

		Assertions.assertEquals(201, jsonObject.getInt("status"));
		Assertions.assertEquals("Document Not Found", jsonObject.getString("statusDesc"));
		Assertions.assertEquals("No e-statement is available for this policy.", jsonObject.getString("errorMessage"));
	}

	@Test
	public void testCheckPolicyListsStatements() throws Exception {
		JSONObject jsonObject = _check("P100");

		Assertions.assertEquals(200, jsonObject.getInt("status"));
		// EStatementApiUtil sorts the periods as strings. The month comes from characters 4 to 6
		// of the period, so "202312" gives 12, which is December in the English locale that
		// PortalStandIn sets.
		Assertions.assertEquals("[\"202312\",\"202403\"]", jsonObject.getJSONArray("filePeriod").toString());
		Assertions.assertEquals("[\"202312.pdf\",\"202403.pdf\"]", jsonObject.getJSONArray("fileTitle").toString());
		Assertions.assertEquals("[\"December\",\"March\"]", jsonObject.getJSONArray("fileMonth").toString());
	}

	@Test
	public void testDownloadEStatement() throws Exception {
		// policyNo joins the policy and the period with an underscore, so P100_202403 names
		// estatement/P100/202403.pdf. The token comes from a render on the same _portal, so it
		// matches the session.
		MockResourceResponse resourceResponse = _portal.serveResource(EStatementPortletKeys.ESTATEMENT, MVCCommandNames.GET_E_STATEMENT_RESOURCE, "bob", "authToken=" + _viewAuthToken(), "policyNo=P100_202403");

		Assertions.assertEquals("%PDF-1.4 March", resourceResponse.getContentAsString());
		Assertions.assertEquals("attachement;filename=202403.pdf", resourceResponse.getProperty("Content-Disposition"));
	}

	@Test
	public void testDownloadPolicyDetailDocument() throws Exception {
		// The policy detail document resource is called without an authToken, unlike the
		// e-statement download.
		MockResourceResponse resourceResponse = _portal.serveResource(EStatementPortletKeys.POLICY_DETAIL_DOC, MVCCommandNames.GET_POLICY_DETAIL_DOC_RESOURCE, "bob", "policyNo=P100_202312");

		Assertions.assertEquals("%PDF-1.4 December", resourceResponse.getContentAsString());
		Assertions.assertEquals("attachement;filename=202312.pdf", resourceResponse.getProperty("Content-Disposition"));

		// The period "7" is not in yyyyMM form, but the download still works because only the file
		// name is looked up.
		resourceResponse = _portal.serveResource(EStatementPortletKeys.POLICY_DETAIL_DOC, MVCCommandNames.GET_POLICY_DETAIL_DOC_RESOURCE, "bob", "policyNo=P300_7");

		Assertions.assertEquals("%PDF-1.4 short", resourceResponse.getContentAsString());
	}

	@Test
	public void testOtherCustomersPoliciesRefused() throws Exception {
		// P400's PDF exists, yet the check, both downloads and the detail page all refuse it
		// because P400 is not bob's policy: the body is empty and listDocument is never set.
		Assertions.assertEquals("Policy Not Found", _check("P400").getString("statusDesc"));
		Assertions.assertEquals(0, _portal.serveResource(EStatementPortletKeys.ESTATEMENT, MVCCommandNames.GET_E_STATEMENT_RESOURCE, "bob", "authToken=" + _viewAuthToken(), "policyNo=P400_202401").getContentAsByteArray().length);
		Assertions.assertEquals(0, _portal.serveResource(EStatementPortletKeys.POLICY_DETAIL_DOC, MVCCommandNames.GET_POLICY_DETAIL_DOC_RESOURCE, "bob", "policyNo=P400_202401").getContentAsByteArray().length);
		Assertions.assertNull(_portal.render(EStatementPortletKeys.POLICY_DETAIL_DOC, "bob", "/policy-detail-document?polisNo=P400").getAttribute("listDocument"));
	}

	@Test
	public void testPolicyDetailDocumentPage() throws Exception {
		Assertions.assertEquals("[202312, 202403]", _documentPeriods("/policy-detail-document?polisNo=P100"));
		// The page also finds the policy when it arrives as _x_polisNo, namespaced for portlet id
		// x; "[7]" is P300's only document.
		Assertions.assertEquals("[7]", _documentPeriods("/policy-detail-document?p_p_id=x&_x_polisNo=P300&p_p_lifecycle=0"));

		List<EStatementDTO> documents = (List<EStatementDTO>)_portal.render(EStatementPortletKeys.POLICY_DETAIL_DOC, "bob", "/policy-detail-document?polisNo=P100").getAttribute("listDocument");

		// urlDoc is the PDF's file path with ?download=true appended.
		Assertions.assertEquals(tempDir.resolve("estatement/P100/202312.pdf") + "?download=true", documents.get(0).getUrlDoc());
	}

	@Test
	public void testSecurityChecksRefuse() throws Exception {
		// A refused security check answers JSON that holds only errorMessage, with no status
		// field.
		Assertions.assertEquals("{\"errorMessage\":\"Invalid authentication token\"}", _cekResource("authToken=wrong", "policyNo=P100").toString());
		// "<s" in the value matches the pattern in XSSValidationUtil, so the request is refused
		// instead of being given a policy status.
		Assertions.assertEquals("{\"errorMessage\":\"Invalid request parameter\"}", _check("P100<script>alert(1)</script>").toString());
		Assertions.assertEquals(0, _portal.serveResource(EStatementPortletKeys.ESTATEMENT, MVCCommandNames.GET_E_STATEMENT_RESOURCE, "bob", "authToken=wrong", "policyNo=P100_202403").getContentAsByteArray().length);
		// A plain render without a token does list policies (see testViewListsPoliciesWithNote),
		// so these null results come from the markup and from the wrong token on the /view
		// command.
		Assertions.assertNull(_portal.render(EStatementPortletKeys.ESTATEMENT, "bob", "/e-statement", "policyNo=<img src=x onerror=alert(1)>").getAttribute("listPolicy"));
		Assertions.assertNull(_portal.render(EStatementPortletKeys.ESTATEMENT, "bob", "/e-statement", "mvcRenderCommandName=/view", "authToken=wrong").getAttribute("listPolicy"));
	}

	@Test
	public void testViewListsPoliciesWithNote() throws Exception {
		MockRenderRequest renderRequest = _portal.render(EStatementPortletKeys.ESTATEMENT, "bob", "/e-statement", "policyNo=P100");

		Assertions.assertEquals("/view.jsp", PortalStandIn.getIncludedUrl(renderRequest));
		// Only P100 of bob's three policies is listed, and listPolicySize holds that count.
		Assertions.assertEquals("[P100]", ((List<PolicyDto>)renderRequest.getAttribute("listPolicy")).stream().map(PolicyDto::getPolicyNumber).collect(Collectors.toList()).toString());
		Assertions.assertEquals(1, renderRequest.getAttribute("listPolicySize"));
		Assertions.assertEquals("P100", renderRequest.getAttribute("policyNo"));
		// The note is the text of the content element in journal/e_statement_note.xml.
		Assertions.assertEquals("Note for bob", renderRequest.getAttribute("eStatementNote"));
	}

	/**
	 * The parent folders are created first so that nested names such as estatement/P100/202312.pdf
	 * can be written.
	 */
	private static void _write(String name, String content) throws Exception {
		Files.createDirectories(tempDir.resolve(name).getParent());
		Files.writeString(tempDir.resolve(name), content);
	}

	/**
	 * Each param is a name=value string, split at its first '='; the response body is parsed as
	 * JSON.
	 */
	private JSONObject _cekResource(String... params) throws Exception {
		return JSONFactoryUtil.createJSONObject(_portal.serveResource(EStatementPortletKeys.ESTATEMENT, MVCCommandNames.CEK_POLICY_RESOURCE, "bob", params).getContentAsString());
	}

	/**
	 * Renders the view on each call to read the session's token, then checks policyNo with that
	 * token.
	 */
	private JSONObject _check(String policyNo) throws Exception {
		return _cekResource("authToken=" + _viewAuthToken(), "policyNo=" + policyNo);
	}

	/**
	 * Also asserts that the page includes the detail JSP, then returns the periods in list order,
	 * for example "[202312, 202403]".
	 */
	private String _documentPeriods(String url) throws Exception {
		MockRenderRequest renderRequest = _portal.render(EStatementPortletKeys.POLICY_DETAIL_DOC, "bob", url);

		Assertions.assertEquals("/policy_detail_document.jsp", PortalStandIn.getIncludedUrl(renderRequest));

		return ((List<EStatementDTO>)renderRequest.getAttribute("listDocument")).stream().map(EStatementDTO::getPeriode).collect(Collectors.toList()).toString();
	}

	/**
	 * The token is stored per portlet session, and _portal keeps one session, so later
	 * serveResource calls on the same _portal accept it.
	 */
	private String _viewAuthToken() throws Exception {
		return (String)_portal.render(EStatementPortletKeys.ESTATEMENT, "bob", "/e-statement").getAttribute("authToken");
	}

	@TempDir
	protected static Path tempDir;

	/**
	 * JUnit makes a new test instance for each test method by default, so each test gets a fresh
	 * PortalStandIn and session. The OSGi framework and portlets held in its static fields are
	 * shared across tests.
	 */
	private final PortalStandIn _portal = new PortalStandIn();

}
