/* Stand-in for the common module's SecurityCheckException. */
package api.common.amfscp.exception;

public class SecurityCheckException extends Exception {

	public SecurityCheckException(String message) {
		super(message);
	}

}
