/* Stand-in for the Liferay portal, which no registry serves: it starts the module's components on an embedded OSGi framework and serves their pages and resources to a signed-in user, as the portal does. */
package standin;

import com.liferay.journal.exception.NoSuchArticleException;
import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.service.JournalArticleLocalService;
import com.liferay.journal.service.JournalArticleLocalServiceUtil;
import com.liferay.portal.json.JSONFactoryImpl;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.model.PortletApp;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.module.util.SystemBundleProvider;
import com.liferay.portal.kernel.module.util.SystemBundleUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.service.PortletLocalService;
import com.liferay.portal.kernel.service.PortletLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.util.FileImpl;
import com.liferay.portal.util.PropsImpl;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockMutableRenderParameters;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletConfig;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletContext;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletSession;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderResponse;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockResourceRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockResourceResponse;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.portlet.Portlet;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceServingPortlet;
import javax.portlet.filter.FilterChain;
import javax.portlet.filter.PortletFilter;
import javax.portlet.filter.RenderFilter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.felix.framework.FrameworkFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

import org.springframework.mock.web.MockHttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import svc.amfscp.loyalty.dto.PolicyDto;

import web.amfscp.estatement.constants.EStatementPortletKeys;
import web.amfscp.estatement.constants.MVCCommandNames;
import web.amfscp.estatement.dto.EStatementDTO;

public class PortalStandIn implements SystemBundleProvider {

	public static String getIncludedUrl(PortletRequest portletRequest) {
		return ((MockRenderResponse)portletRequest.getAttribute(JavaConstants.JAVAX_PORTLET_RESPONSE)).getIncludedUrl();
	}

	public static void main(String[] args) throws Exception {
		try {
			_main(new PortalStandIn(), args[0], args[1], Arrays.copyOfRange(args, 2, args.length));
		}
		finally {
			_framework.stop();
		}
	}

	@Override
	public Bundle getSystemBundle() {
		return _framework;
	}

	@Override
	public int order() {
		return 1;
	}

	public MockRenderRequest render(String portletName, String screenName, String url, String... params) throws Exception {
		MockMutableRenderParameters renderParameters = new MockMutableRenderParameters();

		MockRenderRequest renderRequest = new MockRenderRequest(PortletMode.VIEW, renderParameters);
		MockRenderResponse renderResponse = new MockRenderResponse();

		_prepare(renderRequest, renderResponse, portletName, screenName, url, params);

		renderRequest.getParameterMap().forEach(renderParameters::setValues);

		List<PortletFilter> filters = _filters.get(portletName);

		FilterChain filterChain = _proxy(FilterChain.class, new InvocationHandler() {

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				RenderRequest request = (RenderRequest)args[0];
				RenderResponse response = (RenderResponse)args[1];

				if (_index < filters.size()) {
					((RenderFilter)filters.get(_index++)).doFilter(request, response, (FilterChain)proxy);
				}
				else {
					_portlets.get(portletName).render(request, response);
				}

				return null;
			}

			private int _index;

		});

		filterChain.doFilter(renderRequest, renderResponse);

		return renderRequest;
	}

	/**
	 * Unlike the Liferay portal, which passes a resource request through the portlet's resource
	 * filters, this calls serveResource directly, so only render goes through the registered
	 * filters.
	 */
	public MockResourceResponse serveResource(String portletName, String resourceId, String screenName, String... params) throws Exception {
		MockResourceRequest resourceRequest = new MockResourceRequest(resourceId);
		MockResourceResponse resourceResponse = new MockResourceResponse();

		_prepare(resourceRequest, resourceResponse, portletName, screenName, "/resource", params);

		((ResourceServingPortlet)_portlets.get(portletName)).serveResource(resourceRequest, resourceResponse);

		return resourceResponse;
	}

	private static void _main(PortalStandIn portal, String command, String arg, String[] args) throws Exception {
		if (command.equals("document")) {
			_write(portal.serveResource(EStatementPortletKeys.POLICY_DETAIL_DOC, MVCCommandNames.GET_POLICY_DETAIL_DOC_RESOURCE, arg, "policyNo=" + args[0]), args[1]);

			return;
		}

		if (command.equals("documents")) {
			MockRenderRequest renderRequest = portal.render(EStatementPortletKeys.POLICY_DETAIL_DOC, arg, "/policy-detail-document?polisNo=" + args[0]);

			System.out.println("include: " + getIncludedUrl(renderRequest));

			if (renderRequest.getAttribute("listDocument") != null) {
				for (EStatementDTO eStatementDTO : (List<EStatementDTO>)renderRequest.getAttribute("listDocument")) {
					System.out.println("listDocument: " + eStatementDTO.getDocName() + " " + eStatementDTO.getPeriode() + " " + eStatementDTO.getUrlDoc());
				}
			}

			System.out.println("errorMessage: " + renderRequest.getAttribute("errorMessage"));

			return;
		}

		MockRenderRequest renderRequest = portal.render(EStatementPortletKeys.ESTATEMENT, arg, "/e-statement", command.equals("view") ? args : new String[0]);

		if (command.equals("view")) {
			System.out.println("include: " + getIncludedUrl(renderRequest));

			if (renderRequest.getAttribute("listPolicy") != null) {
				for (PolicyDto policyDto : (List<PolicyDto>)renderRequest.getAttribute("listPolicy")) {
					System.out.println("listPolicy: " + policyDto.getPolicyNumber());
				}
			}

			for (String name : new String[] {"listPolicySize", "policyNo", "eStatementNote", "authToken"}) {
				System.out.println(name + ": " + renderRequest.getAttribute(name));
			}

			return;
		}

		String[] params = {"authToken=" + renderRequest.getAttribute("authToken"), "policyNo=" + args[0]};

		if (command.equals("check")) {
			System.out.println(portal.serveResource(EStatementPortletKeys.ESTATEMENT, MVCCommandNames.CEK_POLICY_RESOURCE, arg, ArrayUtil.append(params, Arrays.copyOfRange(args, 1, args.length))).getContentAsString());
		}
		else {
			_write(portal.serveResource(EStatementPortletKeys.ESTATEMENT, MVCCommandNames.GET_E_STATEMENT_RESOURCE, arg, params), args[1]);
		}
	}

	private static <T> T _proxy(Class<T> clazz, InvocationHandler invocationHandler) {
		return (T)Proxy.newProxyInstance(PortalStandIn.class.getClassLoader(), new Class<?>[] {clazz}, invocationHandler);
	}

	private static void _start() throws Exception {
		PropsUtil.setProps(new PropsImpl());
		new JSONFactoryUtil().setJSONFactory(new JSONFactoryImpl());
		new FileUtil().setFile(new FileImpl());
		new PortalUtil().setPortal(_proxy(Portal.class, (proxy, method, args) -> {
			if (method.getName().equals("getHttpServletRequest")) {
				return ((PortletRequest)args[0]).getAttribute(_HTTP_SERVLET_REQUEST);
			}

			if (method.getName().equals("getLiferayPortletRequest")) {
				// getPlid is always 0 here, and every other method returns the portlet ID
				// attribute, unlike a Liferay LiferayPortletRequest.
				return _proxy(LiferayPortletRequest.class, (requestProxy, requestMethod, requestArgs) -> requestMethod.getName().equals("getPlid") ? 0L : ((PortletRequest)args[0]).getAttribute(WebKeys.PORTLET_ID));
			}

			// Every Portal method other than the two above returns its first argument unchanged,
			// whereas Liferay's Portal computes its results.
			return args[0];
		}));

		// Every PortletApp method answers true, and every PortletLocalService call returns that
		// one PortletApp whatever its arguments, unlike Liferay, which looks these up for the
		// given portlet.
		PortletApp portletApp = _proxy(PortletApp.class, (proxy, method, args) -> true);

		PortletLocalServiceUtil.setService(_proxy(PortletLocalService.class, (proxy, method, args) -> portletApp));

		// Every JournalArticleLocalService call, whatever its name, reads journal/<second
		// argument>.xml under amfscp.data instead of querying Liferay's database, and every method
		// of the returned article gives that XML text.
		JournalArticleLocalServiceUtil.setService(_proxy(JournalArticleLocalService.class, (proxy, method, args) -> {
			File file = new File(System.getProperty("amfscp.data"), "journal/" + args[1] + ".xml");

			if (!file.isFile()) {
				throw new NoSuchArticleException("No web content with the URL title " + args[1]);
			}

			String content = FileUtil.read(file);

			return _proxy(JournalArticle.class, (articleProxy, articleMethod, articleArgs) -> content);
		}));

		BundleContext bundleContext = SystemBundleUtil.getBundleContext();

		for (URL url : Collections.list(PortalStandIn.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
			Attributes attributes = new Manifest(url.openStream()).getMainAttributes();

			if (!"web.amfscp.estatement".equals(attributes.getValue("Bundle-SymbolicName"))) {
				continue;
			}

			for (String component : attributes.getValue("Service-Component").split(",")) {
				Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new URL(url, "../" + component).openStream()).getDocumentElement();

				Hashtable<String, Object> properties = new Hashtable<>();

				NodeList nodeList = element.getElementsByTagName("property");

				for (int i = 0; i < nodeList.getLength(); i++) {
					Element property = (Element)nodeList.item(i);

					properties.put(property.getAttribute("name"), property.getAttribute("value"));
				}

				bundleContext.registerService(_getAttribute(element, "provide", "interface"), Class.forName(_getAttribute(element, "implementation", "class")).getConstructor().newInstance(), properties);
			}
		}

		for (ServiceReference<Portlet> serviceReference : bundleContext.getServiceReferences(Portlet.class, null)) {
			String portletName = (String)serviceReference.getProperty("javax.portlet.name");

			MockPortletConfig portletConfig = new MockPortletConfig(new MockPortletContext("classpath:META-INF/resources"), portletName);

			for (String key : serviceReference.getPropertyKeys()) {
				if (key.startsWith("javax.portlet.init-param.")) {
					portletConfig.addInitParameter(key.substring(25), (String)serviceReference.getProperty(key));
				}
			}

			ResourceBundle resourceBundle = ResourceBundle.getBundle((String)serviceReference.getProperty("javax.portlet.resource-bundle"));

			portletConfig.setResourceBundle(Locale.ENGLISH, new ListResourceBundle() {

				@Override
				protected Object[][] getContents() {
					return new Object[][] {{"javax.portlet.title", resourceBundle.getString("javax.portlet.title." + portletName)}};
				}

			});

			Portlet portlet = bundleContext.getService(serviceReference);

			portlet.init(_proxy(LiferayPortletConfig.class, (proxy, method, args) -> method.getName().equals("getPortletId") ? portletName : MockPortletConfig.class.getMethod(method.getName(), method.getParameterTypes()).invoke(portletConfig, args)));

			List<PortletFilter> filters = new ArrayList<>();

			for (ServiceReference<PortletFilter> filterReference : bundleContext.getServiceReferences(PortletFilter.class, "(javax.portlet.name=" + portletName + ")")) {
				filters.add(bundleContext.getService(filterReference));
			}

			_filters.put(portletName, filters);
			_portlets.put(portletName, portlet);
		}
	}

	private static String _getAttribute(Element element, String tagName, String name) {
		return ((Element)element.getElementsByTagName(tagName).item(0)).getAttribute(name);
	}

	private static List<String[]> _split(String[] params) {
		List<String[]> nameValues = new ArrayList<>();

		for (String param : params) {
			if (param.contains("=")) {
				nameValues.add(param.split("=", 2));
			}
		}

		return nameValues;
	}

	private static void _write(MockResourceResponse resourceResponse, String fileName) throws Exception {
		FileUtil.write(new File(fileName), resourceResponse.getContentAsByteArray());

		System.out.println("status: " + resourceResponse.getStatus() + ", Content-Disposition: " + resourceResponse.getProperty("Content-Disposition"));
	}

	private void _prepare(MockPortletRequest portletRequest, Object portletResponse, String portletName, String screenName, String url, String... params) {
		MockHttpServletRequest httpServletRequest = new MockHttpServletRequest("GET", url);

		for (String[] nameValue : _split(url.substring(url.indexOf('?') + 1).split("&"))) {
			httpServletRequest.addParameter(nameValue[0], nameValue[1]);
		}

		for (String[] nameValue : _split(params)) {
			portletRequest.setParameter(nameValue[0], nameValue[1]);
		}

		portletRequest.setAttribute(_HTTP_SERVLET_REQUEST, httpServletRequest);
		portletRequest.setAttribute(JavaConstants.JAVAX_PORTLET_RESPONSE, portletResponse);
		portletRequest.setAttribute(WebKeys.PORTLET_ID, portletName);
		// One MockPortletSession serves every request and every screen name on this PortalStandIn,
		// whereas the portal keeps a session per user's browser session; a CSRF token set during a
		// render therefore stays valid for later resource calls.
		portletRequest.setSession(_portletSession);

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setLocale(Locale.ENGLISH);
		// Every permission check answers false, unlike Liferay's checker, which consults the
		// user's roles and permissions.
		themeDisplay.setPermissionChecker(_proxy(PermissionChecker.class, (proxy, method, args) -> false));
		themeDisplay.setScopeGroupId(20121);
		themeDisplay.setURLCurrent(url);
		// Every call on this User returns the screen name, unlike a Liferay User, whose getters
		// return its own fields.
		themeDisplay.setUser(_proxy(User.class, (proxy, method, args) -> screenName));

		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
	}

	private static final String _HTTP_SERVLET_REQUEST = "standin.httpServletRequest";

	private static final Map<String, List<PortletFilter>> _filters = new HashMap<>();
	private static final Framework _framework;
	private static final Map<String, Portlet> _portlets = new HashMap<>();

	static {
		try {
			Map<String, String> configuration = new HashMap<>();

			configuration.put("felix.service.urlhandlers", "false");
			configuration.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());

			_framework = new FrameworkFactory().newFramework(configuration);

			_framework.start();

			_start();
		}
		catch (Exception exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

	private final MockPortletSession _portletSession = new MockPortletSession();

}
