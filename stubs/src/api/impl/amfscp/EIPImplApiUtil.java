/* Stand-in for the integration service client: policy details read from eip/<policyNo>.json in the amfscp.data folder. */
package api.impl.amfscp;

import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.util.FileUtil;

import java.io.File;

public class EIPImplApiUtil {

	public static JSONObject getPolicyDetails(String policyNo) throws Exception {
		File file = new File(System.getProperty("amfscp.data"), "eip/" + policyNo + ".json");

		if (!file.isFile()) {
			return JSONFactoryUtil.createJSONObject().put("Body", JSONFactoryUtil.createJSONObject().put("status", "0"));
		}

		return JSONFactoryUtil.createJSONObject(FileUtil.read(file));
	}

}
