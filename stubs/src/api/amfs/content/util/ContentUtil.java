/* Stand-in for the content module's ContentUtil: a field's text from a web content article's XML. */
package api.amfs.content.util;

import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ContentUtil {

	public static String getWebContentVal(String content, int n, String name, ThemeDisplay themeDisplay)
		throws Exception {

		NodeList nodeList = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
			new InputSource(new StringReader(content))).getElementsByTagName("dynamic-element");

		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element)nodeList.item(i);

			if (name.equals(element.getAttribute("name")) && (--n == 0)) {
				return element.getElementsByTagName("dynamic-content").item(0).getTextContent();
			}
		}

		return "";
	}

}
