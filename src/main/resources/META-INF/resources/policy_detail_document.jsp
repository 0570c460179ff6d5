<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://liferay.com/tld/ui" prefix="liferay-ui" %>

<%@ page import="web.amfscp.estatement.constants.MVCCommandNames" %>

<portlet:defineObjects />

<div class="policy-detail-document">
	<p class="e-statement-error">${errorMessage}</p>

	<c:if test="${empty listDocument}">
		<p><liferay-ui:message key="no-documents" /></p>
	</c:if>

	<ul>
		<c:forEach items="${listDocument}" var="document">
			<portlet:resourceURL id="<%= MVCCommandNames.GET_POLICY_DETAIL_DOC_RESOURCE %>" var="documentURL">
				<portlet:param name="policyNo" value="${document.policyNo}_${document.periode}" />
			</portlet:resourceURL>

			<li>
				<a href="${documentURL}">${document.docName} (${document.periode})</a>
			</li>
		</c:forEach>
	</ul>
</div>
