<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- Rule trace (ConfiguratorController.showRuleTrace, StepwiseController.displayRuleTrace): the property
     pool and the firing log. --%>
<% List log = (List) attr(request, "firingLog"); %>
<html>
<head><title>Rule trace</title></head>
<body>
<h1>Rule trace of <%= h(attr(request, "Model")) %></h1>
<h2>Property pool</h2>
<table id="properties" border="1">
<tr><th>Path</th><th>Name</th><th>Type</th><th>Value</th></tr>
<%= propertyRows(attr(request, "properties")) %>
</table>
<h2>Firing log</h2>
<% if (log == null) { %>
<p id="noTrace">No trace was recorded (configure with DEBUG=true first).</p>
<% } else { %>
<ol id="firingLog">
<%	for (Object entry : log) { %>
	<li><%= h(entry) %></li>
<%	} %>
</ol>
<% } %>
</body>
</html>
