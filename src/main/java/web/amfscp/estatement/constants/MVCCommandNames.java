/*
 * Holds three resource command path strings as shared constants.
 */
package web.amfscp.estatement.constants;

public class MVCCommandNames {
	
		
		public static final String CEK_POLICY_RESOURCE =		"/cekResource";
		public static final String GET_E_STATEMENT_RESOURCE =	"/getResource";
		public static final String GET_POLICY_DETAIL_DOC_RESOURCE = "/getPolicyDetailFilesResource";

}
