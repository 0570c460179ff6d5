/* Stand-in for the common module's XSSValidationUtil. */
package api.common.amfscp.util;

import java.util.regex.Pattern;

public class XSSValidationUtil {

	public static boolean isValid(String value) {
		return (value == null) || !_PATTERN.matcher(value).find();
	}

	private static final Pattern _PATTERN = Pattern.compile(
		"<\\s*[a-z/!?]|javascript:|\\bon[a-z]+\\s*=", Pattern.CASE_INSENSITIVE);

}
