<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.selnolia.api.apps.appUtils.util.ContextUtils" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- StepwiseController.execute: start page of the step-by-step configurator. The configCacheId keeps the
     picks of one configuration from request to request. --%>
<%
	String model = request.getParameter("model");
	String configCacheId = request.getParameter("configCacheId");
	if (configCacheId == null || configCacheId.length() == 0) {
		configCacheId = java.util.UUID.randomUUID().toString();
	}
	String common = "model=" + u(model) + "&configCacheId=" + u(configCacheId);
%>
<html>
<head>
<title>Step by step: <%= h(model) %></title>
<link rel="stylesheet" type="text/css" href="<%= h(ContextUtils.getSFThemeCSSURL(request, response)) %>"/>
<script type="text/javascript" src="<%= h(ContextUtils.getSFThemeJSURL(request, response)) %>"></script>
</head>
<body>
<% if (model != null && model.length() > 0) { %>
<h1>Step by step: <span id="model"><%= h(model) %></span></h1>
<p>Configuration id: <span id="configCacheId"><%= h(configCacheId) %></span></p>
<ul>
	<li><a id="start" href="stepwiseDisplayChildren.action?<%= h(common) %>">Start: the option classes</a></li>
	<li><a href="stepwiseGetTabs.action?<%= h(common) %>">Tabs (JSON)</a></li>
	<li><a href="stepwiseGetMessages.action?<%= h(common) %>">Messages (JSON)</a></li>
	<li><a href="stepwiseGetPricingSummary.action?<%= h(common) %>">Pricing summary (JSON)</a></li>
	<li><a href="stepwiseGetSummary.action?<%= h(common) %>">Review and buy</a></li>
</ul>
<form method="get" action="stepwiseGetOptionClasses.action">
<input type="hidden" name="model" value="<%= h(model) %>"/>
<input type="hidden" name="configCacheId" value="<%= h(configCacheId) %>"/>
Option classes of tab <input type="text" name="tabname"/> <input type="submit" value="Show (JSON)"/>
</form>
<% } %>
<form method="get" action="stepwise.action">
Model <input type="text" name="model" size="40" value="<%= h(model) %>"/> <input type="submit" value="Start"/>
</form>
</body>
</html>
