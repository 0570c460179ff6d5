/*
 * Holds two string keys for the e-statement views: a form name and the title of a web content
 * note.
 */
package web.amfscp.estatement.constants;

public class EStatementConstant {

	public static final String ESTATEMENT_FORM = "eStatementForm";
	public static final String E_STATEMENT_NOTE_URL = "e_statement_note";

}
