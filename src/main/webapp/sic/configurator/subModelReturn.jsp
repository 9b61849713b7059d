<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- ConfiguratorController.subModelReturn: the properties the sub-model hands back to its parent. --%>
<html>
<head><title>Sub-model return</title></head>
<body>
<h1>Returned properties of <%= h(attr(request, "Model")) %></h1>
<table id="properties" border="1">
<tr><th>Path</th><th>Name</th><th>Type</th><th>Value</th></tr>
<%= propertyRows(attr(request, "properties")) %>
</table>
</body>
</html>
