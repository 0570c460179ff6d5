<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://liferay.com/tld/ui" prefix="liferay-ui" %>

<%@ page import="web.amfscp.estatement.constants.EStatementConstant" %><%@
page import="web.amfscp.estatement.constants.MVCCommandNames" %>

<portlet:defineObjects />

<portlet:resourceURL id="<%= MVCCommandNames.CEK_POLICY_RESOURCE %>" var="checkPolicyURL" />
<portlet:resourceURL id="<%= MVCCommandNames.GET_E_STATEMENT_RESOURCE %>" var="getEStatementURL" />

<div class="e-statement">
	<div class="e-statement-note">${eStatementNote}</div>

	<form id="<portlet:namespace /><%= EStatementConstant.ESTATEMENT_FORM %>">
		<input name="<portlet:namespace />authToken" type="hidden" value="${authToken}" />

		<label for="<portlet:namespace />policyNo"><liferay-ui:message key="policy-number" /></label>

		<select id="<portlet:namespace />policyNo" name="<portlet:namespace />policyNo">
			<c:forEach items="${listPolicy}" var="policy">
				<option ${policy.policyNumber == policyNo ? 'selected' : ''} value="${policy.policyNumber}">${policy.policyNumber}</option>
			</c:forEach>
		</select>

		<button type="submit"><liferay-ui:message key="show-e-statements" /></button>
	</form>

	<p class="e-statement-error" id="<portlet:namespace />errorMessage"></p>

	<ul class="e-statement-list" id="<portlet:namespace />statements"></ul>
</div>

<script>
	(function() {
		var form = document.getElementById('<portlet:namespace /><%= EStatementConstant.ESTATEMENT_FORM %>');
		var namespace = '<portlet:namespace />';

		form.addEventListener('submit', function(event) {
			event.preventDefault();

			var params = new URLSearchParams(new FormData(form));

			fetch('${checkPolicyURL}&' + params).then(function(response) {
				return response.json();
			}).then(function(data) {
				var list = document.getElementById(namespace + 'statements');

				document.getElementById(namespace + 'errorMessage').textContent = data.errorMessage || '';
				list.innerHTML = '';

				(data.filePeriod || []).forEach(function(period, i) {
					var item = document.createElement('li');
					var link = document.createElement('a');

					params.set(namespace + 'policyNo', form.elements[namespace + 'policyNo'].value + '_' + period);

					link.href = '${getEStatementURL}&' + params;
					link.textContent = data.fileTitle[i] + ' - ' + data.fileMonth[i] + ' (' + period + ')';

					item.appendChild(link);
					list.appendChild(item);
				});
			});
		});
	})();
</script>
