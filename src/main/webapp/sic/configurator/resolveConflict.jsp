<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- ConfiguratorController.resolveConflict: the domain and the recommendations of the item in conflict.
     Choosing one runs conflictResolution on the configuration (ConfigXML) that the action built. --%>
<%
	List domain = (List) attr(request, "_recommendationDomain");
	List recommendations = (List) attr(request, "_recommendations");
	String resolveItem = request.getParameter("resolveitem");
	Object configXML = attr(request, "ConfigXML");
%>
<html>
<head><title>Resolve conflict</title></head>
<body>
<h1>Resolve conflict of item <%= h(resolveItem) %></h1>
<p>Domain: <span id="domain"><%= h(domain) %></span></p>
<% if (recommendations == null || recommendations.isEmpty()) { %>
<p id="noRecommendations">No recommendations.</p>
<% } else { %>
<form method="post" action="conflictResolution.action">
<input type="hidden" name="Model" value="<%= h(attr(request, "Model")) %>"/>
<input type="hidden" name="configCacheId" value="<%= h(attr(request, "configCacheId")) %>"/>
<input type="hidden" name="resolveitem" value="<%= h(resolveItem) %>"/>
<% if (configXML != null) { %><input type="hidden" name="configXML" value="<%= h(configXML) %>"/><% } %>
<ol id="recommendations" start="0">
<%	for (int i = 0; i < recommendations.size(); i++) { %>
	<li><input type="radio" name="constraintSelection" value="<%= i %>"<%= i == 0 ? " checked=\"checked\"" : "" %>/> <%= h(recommendations.get(i)) %></li>
<%	} %>
</ol>
<input type="submit" value="Apply"/>
</form>
<% } %>
<h2>Properties</h2>
<table id="properties" border="1">
<tr><th>Path</th><th>Name</th><th>Type</th><th>Value</th></tr>
<%= propertyRows(attr(request, "properties")) %>
</table>
</body>
</html>
