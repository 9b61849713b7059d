<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.ArrayList,com.selnolia.api.appservices.configuredItem.IConfiguredItem,com.selnolia.api.objmgr.OMWrapper,com.selnolia.reference.apps.configurator.controller.UpgradeUtilities" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- TestShoppingCart.execute with upgrade=true: the BOM to upgrade; the form configures it in the upgrade flow,
     punching in an upgrade configuration (UpgradeUtilities.buildUpgradeConfig) whose old and new roots are this BOM. --%>
<%
	Object xml = attr(request, "ConfigXML");
	String upgradeXml = null;
	try {
		IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		upgradeXml = UpgradeUtilities.buildUpgradeConfig(new ArrayList(), parser.parse((String) xml), parser.parse((String) xml));
	} catch (Exception e) {
		upgradeXml = null;
	}
%>
<html>
<head><title>BOM</title></head>
<body>
<h1>BOM</h1>
<pre id="ConfigXML"><%= h(xml) %></pre>
<% if (upgradeXml != null) { %>
<form method="post" action="configurator.action">
<input type="hidden" name="configXML" value="<%= h(upgradeXml) %>"/>
<input type="submit" value="Configure for upgrade"/>
</form>
<% } else { %>
<p id="notBOM">This is not a BOM that can be upgraded.</p>
<% } %>
</body>
</html>
