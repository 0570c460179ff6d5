/*
 * Checked exception that carries a message text, so callers must catch or declare it.
 */
package web.amfscp.estatement.exception;

public class EStatementApiException extends Exception {

	public EStatementApiException(int status, String message) {
		super(message);
	}

	public EStatementApiException(String message) {
		super(message);
	}

}
