/*
 * Shared helpers for the e-statement portlets. They cover localized message lookup scoped to the
 * e-statement portlet, a policy-ownership check based on the signed-in user's screen name, and a
 * web-content fetch by URL title that falls back to a blank string.
 */
package web.amfscp.estatement.util;

import api.amfs.content.util.ContentUtil;
import api.common.amfscp.util.CommonUtil;

import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.service.JournalArticleLocalServiceUtil;
import com.liferay.petra.string.StringPool;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Locale;

import javax.portlet.PortletRequest;

import svc.amfscp.loyalty.dto.PolicyDto;
import svc.amfscp.loyalty.service.LoyaltyLocalServiceUtil;

import web.amfscp.estatement.constants.EStatementPortletKeys;

public class EStatementUtil {

	private static Log log = LogFactoryUtil.getLog(EStatementUtil.class);

	public static String getMessage (String key, String arguments [], Locale locale) {

		return CommonUtil.getMessage (key, arguments, locale, EStatementPortletKeys.ESTATEMENT) ;

	}

	/**
	 * Scans the loyalty service's policies for the current user's screen name and returns on the
	 * first number equal to policyNo. An empty list or no match throws Exception("Policy Not
	 * Found"), the message CheckPolicyResource maps to status 201.
	 */
	public static void checkPolicyOwner(PortletRequest portletRequest, String policyNo) throws Exception {

		ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		for (PolicyDto policy : LoyaltyLocalServiceUtil.getPolicyByUsername(themeDisplay.getUser().getScreenName())) {
			if (policy.getPolicyNumber().equals(policyNo)) {
				return;
			}
		}

		throw new Exception("Policy Not Found");

	}

	public static String getWebContentByTitle(String urlTitle, ThemeDisplay themeDisplay) {

		String content = StringPool.BLANK;

		// Any failure, including an unknown URL title, is logged and the blank default is
		// returned. Callers therefore get an empty string rather than an exception.
		try {

			JournalArticle ja = JournalArticleLocalServiceUtil.getArticleByUrlTitle(themeDisplay.getScopeGroupId(), urlTitle);

			content = ContentUtil.getWebContentVal(ja.getContent(), 1, "content", themeDisplay);

		} catch (Exception e) {
			log.error("Error while get content "+ urlTitle +": " + e.getMessage(), e);
		}

		return content;

	}
}
