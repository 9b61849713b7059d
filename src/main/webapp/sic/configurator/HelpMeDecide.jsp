<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="com.selnolia.api.apps.configurator.*,com.selnolia.api.appservices.rulesEngine.IState,com.selnolia.reference.apps.configurator.controller.HelpMeDecideAction" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- HelpMeDecideAction.execute: the current option class with its control behavior (single, multiple, expand). --%>
<%
	HelpMeDecideAction a = (HelpMeDecideAction) action();
	IOptionClassBean control = a.getControl();
	IState state = a.getState();
	String common = "model=" + u(a.getModel()) + "&configCacheId=" + u(a.getConfigCacheId())
			+ (a.getTabname() == null ? "" : "&tabname=" + u(a.getTabname())) + "&ocName=" + u(a.getOcName());
%>
<html>
<head><title>Help me decide</title></head>
<body>
<h1>Help me decide</h1>
<% if (control == null) { %>
<p id="noControl">No option class <%= h(a.getOcName()) %> in the cached configuration.</p>
<% } else { %>
<h2><%= h(desc(control, state)) %></h2>
<p>Control behavior: <span id="controlBehavior"><%= h(a.getControlBehavior()) %></span></p>
<ul id="items">
<%	for (Object c : control.getChildren()) {
		IItemBean item = (IItemBean) c;
		if (!item.getIsViewable()) {
			continue;
		} %>
	<li><%= h(desc(item, state)) %>, price <%= item.getPrice() %>, quantity <%= item.getQuantity() %>
	<a href="stepwiseProcessPick.action?<%= h(common + "&itemPath=" + u(item.getFullName())) %>">pick</a></li>
<%	} %>
</ul>
<% } %>
<p><a href="stepwiseDisplayChildren.action?<%= h(common) %>">Back</a></p>
</body>
</html>
