<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- TestShoppingCart.execute with upgrade=true: the BOM to upgrade; the form configures it in the upgrade flow. --%>
<% Object xml = attr(request, "ConfigXML"); %>
<html>
<head><title>BOM</title></head>
<body>
<h1>BOM</h1>
<pre id="ConfigXML"><%= h(xml) %></pre>
<form method="post" action="configurator.action">
<input type="hidden" name="configXML" value="<%= h(xml) %>"/>
<input type="hidden" name="upgrade" value="true"/>
<input type="submit" value="Configure for upgrade"/>
</form>
</body>
</html>
