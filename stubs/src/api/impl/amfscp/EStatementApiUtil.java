/* Stand-in for the e-statement service client: statements stored as estatement/<policyNo>/<yyyyMM>.pdf in the amfscp.data folder. */
package api.impl.amfscp;

import com.liferay.portal.kernel.util.Validator;

import java.io.File;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EStatementApiUtil {

	public static List<String> checkEStatementPolicyTempFile(String policyNo) throws Exception {
		if (Validator.isBlank(policyNo)) {
			throw new Exception("empty parameter on request");
		}

		File[] files = _getFile(policyNo, "").listFiles();

		if (files == null) {
			throw new Exception("Policy Not Found");
		}

		List<String> periods = new ArrayList<>();

		for (File file : files) {
			if (file.getName().endsWith(".pdf")) {
				periods.add(file.getName().replace(".pdf", ""));
			}
		}

		if (periods.isEmpty()) {
			throw new Exception("Document Not Found");
		}

		Collections.sort(periods);

		return periods;
	}

	public static File checkEStatementDownloadPolicyTempFile(String policyNo, String period) throws Exception {
		File file = _getFile(policyNo, period + ".pdf");

		if (!file.isFile()) {
			throw new Exception("Document Not Found");
		}

		return file;
	}

	public static String getMonthFile(String period, Locale locale) {
		return Month.of(Integer.parseInt(period.substring(4, 6))).getDisplayName(TextStyle.FULL, locale);
	}

	public static File getTempPolicyFileByTitleandDate(String policyNo, String period) throws Exception {
		return checkEStatementDownloadPolicyTempFile(policyNo, period);
	}

	public static String getTitleFile(String policyNo, String period) throws Exception {
		return checkEStatementDownloadPolicyTempFile(policyNo, period).getName();
	}

	private static File _getFile(String policyNo, String name) {
		return new File(System.getProperty("amfscp.data"), "estatement/" + policyNo + "/" + name);
	}

}
