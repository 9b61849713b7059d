<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- LaunchModelController.execute: the maintenance configuration (stateFlag 1) or the model to launch (stateFlag 0). --%>
<%
	Object stateFlag = attr(request, "stateFlag");
	Object maintModel = attr(request, "maintModelName");
	Object firingPhase = attr(request, "firingPhase");
%>
<html>
<head><title>Launch model</title></head>
<body>
<h1>Launch model</h1>
<p>State flag: <span id="stateFlag"><%= h(stateFlag) %></span>, firing phase: <span id="firingPhase"><%= h(firingPhase) %></span></p>
<% if (maintModel != null) { %>
<p>Model: <span id="maintModelName"><%= h(maintModel) %></span>
<a href="configurator.action?Model=<%= h(u(maintModel)) %><%= firingPhase == null ? "" : h("&FiringPhase=" + u(firingPhase)) %>">configure</a></p>
<% } %>
<% if (attr(request, "MaintConfigXML") != null) { %>
<h2>Maintenance configuration</h2>
<pre id="MaintConfigXML"><%= h(attr(request, "MaintConfigXML")) %></pre>
<form method="post" action="configurator.action">
<input type="hidden" name="configXML" value="<%= h(attr(request, "MaintConfigXML")) %>"/>
<input type="submit" value="Configure it"/>
</form>
<% } %>
</body>
</html>
