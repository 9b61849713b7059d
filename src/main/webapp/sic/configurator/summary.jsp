<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.selnolia.api.apps.configurator.IModelBean" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- ConfiguratorController.displaySummary: the BOM line items and the property pool. --%>
<%
	IModelBean modelBean = (IModelBean) attr(request, "modelBean");
	String common = "Model=" + u(attr(request, "Model")) + "&configCacheId=" + u(attr(request, "configCacheId")) + picksQuery(modelBean);
%>
<html>
<head><title>Summary</title></head>
<body>
<h1>Summary of <%= h(modelBean == null ? attr(request, "Model") : modelBean.getDescription()) %></h1>
<p>Total price: <span id="totalPrice"><%= h(attr(request, "totalPrice")) %></span></p>
<h2>Line items</h2>
<table id="lineitems" border="1">
<tr><th>Name</th><th>SKU</th><th>Description</th><th>Value</th><th>Quantity</th><th>Price</th><th>Visible</th></tr>
<%= lineItemRows(attr(request, "lineitems")) %>
</table>
<h2>Properties</h2>
<table id="properties" border="1">
<tr><th>Path</th><th>Name</th><th>Type</th><th>Value</th></tr>
<%= propertyRows(attr(request, "properties")) %>
</table>
<p><a href="configurator.action?<%= h(common) %>">Back to the configuration</a>
| <a href="addToCart.action?<%= h(common + "&SaveConfiguration=true") %>">Add to cart</a></p>
</body>
</html>
