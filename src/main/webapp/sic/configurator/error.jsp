<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- Results "error" (an exception the action threw) and "input" (parameter conversion errors). --%>
<%
	Object exception = prop("exception");
	response.setStatus(exception != null ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_BAD_REQUEST);
	Object action = action();
%>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p id="error"><%= h(exception) %></p>
<% if (action instanceof com.opensymphony.xwork2.ActionSupport) {
	com.opensymphony.xwork2.ActionSupport a = (com.opensymphony.xwork2.ActionSupport) action; %>
<p><%= h(a.getActionErrors()) %> <%= h(a.getFieldErrors()) %></p>
<% } %>
</body>
</html>
