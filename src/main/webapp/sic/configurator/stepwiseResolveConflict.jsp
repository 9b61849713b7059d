<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- StepwiseController.resolveConflict: the domain and recommendations of the item in conflict; a
     recommendation is applied by performResolve, the resolve is undone by undoResolve. --%>
<%
	List domain = (List) attr(request, "_recommendationDomain");
	List recommendations = (List) attr(request, "_recommendations");
	String resolveItem = request.getParameter("resolveitem");
	String itemPath = request.getParameter("itemPath");
	Object undoId = attr(request, "undoId");
	String common = "model=" + u(request.getParameter("model")) + "&configCacheId=" + u(request.getParameter("configCacheId"))
			+ "&ocName=" + u(request.getParameter("ocName")) + "&resolveitem=" + u(resolveItem);
%>
<html>
<head><title>Resolve conflict</title></head>
<body>
<h1>Resolve conflict of <%= h(itemPath) %></h1>
<p>Domain: <span id="domain"><%= h(domain) %></span></p>
<% if (recommendations == null || recommendations.isEmpty()) { %>
<p id="noRecommendations">No recommendations.</p>
<% } else { %>
<ol id="recommendations" start="0">
<%	for (int i = 0; i < recommendations.size(); i++) { %>
	<li><%= h(recommendations.get(i)) %> <a href="stepwisePerformResolve.action?<%= h(common + "&constraintSelection=" + i) %>">apply</a></li>
<%	} %>
</ol>
<% } %>
<p><a id="undo" href="stepwiseUndoResolve.action?<%= h(common + "&itemPath=" + u(itemPath) + (undoId == null ? "" : "&undoId=" + u(undoId))) %>">Undo</a></p>
<p>Total price: <span id="totalPrice"><%= h(attr(request, "totalPrice")) %></span></p>
<h2>Properties</h2>
<table id="properties" border="1">
<tr><th>Path</th><th>Name</th><th>Type</th><th>Value</th></tr>
<%= propertyRows(attr(request, "properties")) %>
</table>
</body>
</html>
