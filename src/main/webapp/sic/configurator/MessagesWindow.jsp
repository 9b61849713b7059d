<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.List,com.selnolia.reference.apps.configurator.controller.MessageDisplayBean,com.selnolia.api.appservices.configuredItem.IMessage" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- StepwiseController.showMessagesWindow: the messages of the configuration with their tab and option class. --%>
<%
	List messages = (List) prop("displayMessages");
	String common = "model=" + u(request.getParameter("model")) + "&configCacheId=" + u(request.getParameter("configCacheId"));
%>
<html>
<head><title>Messages</title></head>
<body>
<h1>Messages</h1>
<% if (messages == null || messages.isEmpty()) { %>
<p id="noMessages">No messages.</p>
<% } else { %>
<table id="messages" border="1">
<tr><th>Type</th><th>Message</th><th>Tab</th><th>Option class</th></tr>
<%	for (Object o : messages) {
		MessageDisplayBean b = (MessageDisplayBean) o;
		IMessage m = b.getMessage(); %>
<tr><td><%= h(m == null ? null : m.getType()) %></td><td><%= h(m == null ? null : m.getMessage()) %></td><td><%= h(b.getTabName()) %></td>
<td><a href="stepwiseDisplayChildren.action?<%= h(common + "&ocName=" + u(b.getOcName())) %>"><%= h(b.getOcDescription()) %></a></td></tr>
<%	} %>
</table>
<% } %>
</body>
</html>
