/* Stand-in for the loyalty service module: a user's policies, read from loyalty.properties in the amfscp.data folder. */
package svc.amfscp.loyalty.service;

import com.liferay.portal.kernel.util.StringUtil;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import svc.amfscp.loyalty.dto.PolicyDto;

public class LoyaltyLocalServiceUtil {

	public static List<PolicyDto> getPolicyByUsername(String screenName) throws IOException {
		Properties properties = new Properties();

		try (Reader reader = new FileReader(System.getProperty("amfscp.data") + "/loyalty.properties")) {
			properties.load(reader);
		}

		List<PolicyDto> policies = new ArrayList<>();

		for (String policyNumber : StringUtil.split(properties.getProperty(screenName, ""))) {
			PolicyDto policyDto = new PolicyDto();

			policyDto.setPolicyNumber(policyNumber.trim());
			policies.add(policyDto);
		}

		return policies;
	}

}
