<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- ConfiguratorController.addToCart: the key under which the configuration was saved. --%>
<% Object key = attr(request, "configurationKey"); %>
<html>
<head><title>Added to cart</title></head>
<body>
<h1>Added to cart</h1>
<% if (key != null) { %>
<p>Configuration key: <span id="configurationKey"><%= h(key) %></span></p>
<p><a href="configurator.action?configurationKey=<%= h(u(key)) %>">Restore this configuration</a></p>
<% } else { %>
<p id="notSaved">The configuration was not saved (SaveConfiguration=true saves it).</p>
<% } %>
</body>
</html>
