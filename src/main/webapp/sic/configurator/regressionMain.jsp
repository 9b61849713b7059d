<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- ConfiguratorController.handleModelRegression without an operation: the model regression page. --%>
<html>
<head><title>Model regression</title></head>
<body>
<h1>Model regression</h1>
<h2>Trap a test case (the picks of the request)</h2>
<form method="get" action="trapTestCase.action">
Model <input type="text" name="Model" size="40" value="Matrix/PCs/Desktops/MXDS_002D7500"/>
Test id <input type="text" name="testId"/>
Group id <input type="text" name="groupId"/>
Description <input type="text" name="description"/>
<input type="submit" value="Trap"/>
</form>
<h2>Run an operation</h2>
<form method="get" action="handleModelRegression.action">
Operation <select name="operation">
	<option>Find</option><option>Execute</option><option>Rebase</option><option>Delete</option><option>Debug</option>
	<option>GetXMLRequest</option><option>GetXMLResponse</option><option>GetXMLBaseline</option><option>GetXMLReport</option>
</select>
Test key <input type="text" name="testKey"/>
Test id <input type="text" name="testId"/>
Group id <input type="text" name="groupId"/>
<input type="submit" value="Run"/>
</form>
</body>
</html>
