/* Stand-in for the common module's CommonUtil: messages from the content.Language bundle. */
package api.common.amfscp.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class CommonUtil {

	public static String getMessage(String key, String[] arguments, Locale locale, String portletId) {
		ResourceBundle resourceBundle = ResourceBundle.getBundle("content.Language", locale);

		if (!resourceBundle.containsKey(key)) {
			return key;
		}

		if (arguments == null) {
			return resourceBundle.getString(key);
		}

		return MessageFormat.format(resourceBundle.getString(key), (Object[])arguments);
	}

}
