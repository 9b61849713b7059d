<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,com.selnolia.api.appservices.rulesEngine.*" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- ConfiguratorController.handleSubConfig: the parent's properties that the sub-model takes as input.
     The link configures the sub-model with them, as proppool.<type>:<path>.<name> parameters. --%>
<%
	String subModel = request.getParameter("SubModel");
	Object key = attr(request, "configurationKey");
	List props = (List) attr(request, "properties");
	StringBuilder pool = new StringBuilder();
	String[] types = { "string", "numeric", "list", "integer", null, null, "date" };
	for (int i = 0; props != null && i < props.size(); i++) {
		Object o = props.get(i);
		String path = null;
		IProperty p = null;
		if (o instanceof IPresStateEntry) {
			path = ((IPresStateEntry) o).getPath();
			p = ((IPresStateEntry) o).getProperty();
		} else if (o instanceof RuleEngineStateEntry) {
			path = ((RuleEngineStateEntry) o).getPath();
			p = ((RuleEngineStateEntry) o).getProperty();
		}
		if (p != null && p.getType() >= 0 && p.getType() < types.length && types[p.getType()] != null) {
			pool.append("&").append(u("proppool." + types[p.getType()] + ":" + path + "." + p.getName()))
					.append("=").append(u(propValue(p.getValue())));
		}
	}
%>
<html>
<head><title>Sub-model <%= h(subModel) %></title></head>
<body>
<h1>Sub-model <span id="subModel"><%= h(subModel) %></span></h1>
<% if (key != null) { %><p>Configuration key: <span id="configurationKey"><%= h(key) %></span></p><% } %>
<h2>Input properties from the parent</h2>
<table id="properties" border="1">
<tr><th>Path</th><th>Name</th><th>Type</th><th>Value</th></tr>
<%= propertyRows(props) %>
</table>
<p><a id="configureSubModel" href="configurator.action?<%= h("Model=" + u(subModel) + "&modeldepth=1" + pool) %>">Configure the sub-model</a></p>
</body>
</html>
