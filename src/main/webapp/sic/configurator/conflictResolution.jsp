<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.selnolia.api.apps.configurator.*" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- ConfiguratorController.conflictResolution: the picks after the chosen recommendation was applied. --%>
<%
	IModelBean modelBean = (IModelBean) attr(request, "modelBean");
	String common = "Model=" + u(attr(request, "Model")) + "&configCacheId=" + u(attr(request, "configCacheId")) + picksQuery(modelBean);
%>
<html>
<head><title>Conflict resolved</title></head>
<body>
<h1>Conflict resolved</h1>
<% if (modelBean != null) { %>
<ul id="picks">
<%	for (Object o : modelBean.getChildren()) {
		if (!(o instanceof IOptionClassBean)) {
			continue;
		}
		for (Object c : ((IOptionClassBean) o).getChildren()) {
			IItemBean item = (IItemBean) c;
			if (item.getQuantity() > 0) { %>
	<li><%= h(item.getFullName()) %>: <%= item.getQuantity() %></li>
<%			}
		}
	} %>
</ul>
<p><a href="configurator.action?<%= h(common) %>">Continue configuring</a></p>
<% } %>
<h2>Properties</h2>
<table id="properties" border="1">
<tr><th>Path</th><th>Name</th><th>Type</th><th>Value</th></tr>
<%= propertyRows(attr(request, "properties")) %>
</table>
</body>
</html>
