<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- Result "debug" (handleModelRegression Debug): the firing log and the property pool of a test case. --%>
<%
	List log = (List) attr(request, "firingLog");
	List times = (List) attr(request, "firingTime");
	List names = (List) attr(request, "propertyNames");
	List types = (List) attr(request, "propertyTypes");
	List paths = (List) attr(request, "propertyPaths");
	List values = (List) attr(request, "propertyValues");
%>
<html>
<head><title>Model regression debug</title></head>
<body>
<h1>Debug of test <%= h(request.getParameter("testKey")) %></h1>
<h2>Firing log</h2>
<table id="firingLog" border="1">
<tr><th>Time</th><th>Message</th></tr>
<% for (int i = 0; log != null && i < log.size(); i++) { %>
<tr><td><%= h(times != null && i < times.size() ? times.get(i) : null) %></td><td><%= h(log.get(i)) %></td></tr>
<% } %>
</table>
<h2>Property pool</h2>
<table id="properties" border="1">
<tr><th>Path</th><th>Name</th><th>Type</th><th>Value</th></tr>
<% for (int i = 0; names != null && i < names.size(); i++) { %>
<tr><td><%= h(paths != null && i < paths.size() ? paths.get(i) : null) %></td><td><%= h(names.get(i)) %></td><td><%= h(types != null && i < types.size() ? types.get(i) : null) %></td><td><%= h(values != null && i < values.size() ? values.get(i) : null) %></td></tr>
<% } %>
</table>
</body>
</html>
