/*
 * Holds portlet identifiers and display labels; the ESTATEMENT name is also what binds the
 * security render filter to the e-statement portlet.
 */
package web.amfscp.estatement.constants;

public class EStatementPortletKeys {

	public static final String ESTATEMENT =						"web_amfscp_estatement_EStatementPortlet";
	public static final String POLICY_DETAIL_DOC =				"web_amfscp_estatement_PolicyDetailDocumentPortlet";
	
	public static final String DISPLAY_NAME	=					"E-Statement";
	public static final String DISPLAY_NAME_DOC	=				"Policy Detail Document";
	public static final String CATEGORY	=						"AMFSCP";
	
}
