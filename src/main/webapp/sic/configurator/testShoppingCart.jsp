<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,com.selnolia.api.appservices.configuredItem.*" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- TestShoppingCart.execute: the cart's line items (indented by depth), its messages and the models to configure. --%>
<%
	List items = (List) attr(request, "items");
	List depths = (List) attr(request, "depths");
	List messages = (List) attr(request, "messages");
	Map models = (Map) attr(request, "arrModel");
	ILineItem root = (ILineItem) attr(request, "root");
%>
<html>
<head><title>Test shopping cart</title></head>
<body>
<h1>Test shopping cart</h1>
<% if (root != null) { %>
<p>Configured item: <span id="root"><%= h(root.getName()) %></span> <%= h(root.getDescription()) %></p>
<% } %>
<table id="items" border="1">
<tr><th>Depth</th><th>Name</th><th>SKU</th><th>Description</th><th>Quantity</th><th>Price</th></tr>
<% for (int i = 0; items != null && i < items.size(); i++) {
	ILineItem li = (ILineItem) items.get(i);
	int depth = (depths != null && i < depths.size()) ? ((Integer) depths.get(i)).intValue() : 0;
	StringBuilder indent = new StringBuilder();
	for (int d = 0; d < depth; d++) {
		indent.append("&nbsp;&nbsp;");
	} %>
<tr><td><%= depth %></td><td><%= indent %><%= h(li.getName()) %></td><td><%= h(li.getSku()) %></td><td><%= h(li.getDescription()) %></td><td><%= li.getQuantity() %></td><td><%= h(li.getPrice()) %></td></tr>
<% } %>
</table>
<% if (messages != null && !messages.isEmpty()) { %>
<ul id="messages">
<%	for (Object o : messages) {
		if (o instanceof IMessage) {
			IMessage m = (IMessage) o; %>
	<li><%= h(m.getType()) %>: <%= h(m.getName()) %>: <%= h(m.getMessage()) %></li>
<%		} else { %>
	<li><%= h(o) %></li>
<%		}
	} %>
</ul>
<% } %>
<h2>Models</h2>
<ul id="models">
<% if (models != null) {
	for (Object o : models.entrySet()) {
		Map.Entry e = (Map.Entry) o; %>
	<li><%= h(e.getKey()) %>: <a href="configurator.action?Model=<%= h(u(e.getValue())) %>">configure</a>
	| <a href="stepwise.action?model=<%= h(u(e.getValue())) %>">step by step</a></li>
<%	}
} %>
</ul>
<h2>Another BOM</h2>
<form method="post" action="testShoppingCart.action">
<textarea name="ConfigXML" rows="6" cols="100"></textarea><br/>
<input type="checkbox" name="upgrade" value="true"/> show it for upgrade
<input type="submit" value="Send"/>
</form>
</body>
</html>
