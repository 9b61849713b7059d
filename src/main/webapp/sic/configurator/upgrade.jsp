<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- ConfiguratorController.performUpgrade: old, new and changed items, and the upgrade configuration. --%>
<html>
<head><title>Upgrade</title></head>
<body>
<h1>Upgrade of <%= h(attr(request, "Model")) %></h1>
<h2>Changed items</h2>
<table id="difitems" border="1">
<tr><th>Name</th><th>SKU</th><th>Description</th><th>Value</th><th>Quantity</th><th>Price</th><th>Visible</th></tr>
<%= lineItemRows(attr(request, "difitems")) %>
</table>
<h2>Old items</h2>
<table id="olditems" border="1">
<tr><th>Name</th><th>SKU</th><th>Description</th><th>Value</th><th>Quantity</th><th>Price</th><th>Visible</th></tr>
<%= lineItemRows(attr(request, "olditems")) %>
</table>
<h2>New items</h2>
<table id="newitems" border="1">
<tr><th>Name</th><th>SKU</th><th>Description</th><th>Value</th><th>Quantity</th><th>Price</th><th>Visible</th></tr>
<%= lineItemRows(attr(request, "newitems")) %>
</table>
<h2>Upgrade configuration</h2>
<pre id="upgradexml"><%= h(attr(request, "upgradexml")) %></pre>
</body>
</html>
