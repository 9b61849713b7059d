<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.List,com.selnolia.api.apps.configurator.IModelBean,com.selnolia.api.appservices.rulesEngine.IState,com.selnolia.api.appservices.configuredItem.IMessage" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- StepwiseController.getSummary: the BOM of the configuration, its prices and messages; the BOM goes to the cart. --%>
<%
	IModelBean modelBean = (IModelBean) attr(request, "modelBean");
	IState state = (IState) attr(request, "ruleEngineState");
	Object configXML = attr(request, "ConfigXML");
	String model = request.getParameter("model");
	String configCacheId = request.getParameter("configCacheId");
	List messages = (state == null) ? null : state.getMessages();
%>
<html>
<head><title>Review and buy</title></head>
<body>
<h1>Review and buy: <%= h(modelBean == null ? model : desc(modelBean, state)) %></h1>
<table id="lineitems" border="1">
<tr><th>Name</th><th>SKU</th><th>Description</th><th>Value</th><th>Quantity</th><th>Price</th><th>Visible</th></tr>
<%= lineItemRows(attr(request, "lineitems")) %>
</table>
<p>Starting price: <span id="startingPrice"><%= h(attr(request, "startingPrice")) %></span>,
discount: <span id="discount"><%= h(attr(request, "discount")) %></span>,
total: <span id="totalPrice"><%= h(attr(request, "totalPrice")) %></span></p>
<% if (messages != null && !messages.isEmpty()) { %>
<ul id="messages">
<%	for (Object o : messages) {
		IMessage m = (IMessage) o; %>
	<li class="<%= h(m.getType()) %>"><%= h(m.getType()) %>: <%= h(m.getName()) %>: <%= h(m.getMessage()) %></li>
<%	} %>
</ul>
<% } %>
<p>Configurations with errors may go to the cart: <span id="allowCartErrors"><%= h(attr(request, "allowCartErrors")) %></span></p>
<h2>BOM</h2>
<pre id="ConfigXML"><%= h(configXML) %></pre>
<form method="post" action="testShoppingCart.action">
<input type="hidden" name="ConfigXML" value="<%= h(configXML) %>"/>
<input type="submit" value="Add to cart"/>
</form>
<p><a href="stepwiseDisplayChildren.action?<%= h("model=" + u(model) + "&configCacheId=" + u(configCacheId)) %>">Back to the configuration</a></p>
</body>
</html>
