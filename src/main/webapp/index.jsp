<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Start page: one link per job, on the sample model. The first link also sets the session's currency and
     organizations, which LaunchModelController and TestShoppingCart read without setting them. --%>
<% String c = request.getContextPath() + "/sic/configurator/"; String m = "Model=Matrix/PCs/Desktops/MXDS_002D7500"; %>
<html>
<head><title>Configurator</title></head>
<body>
<h1>Configurator</h1>
<h2>Full page</h2>
<ul>
	<li><a href="<%= c %>configurator.action?<%= m %>&amp;currency=USD&amp;enterpriseCode=Matrix&amp;organizationCode=Matrix">Configure the sample desktop</a></li>
	<li><a href="<%= c %>configurator.action?<%= m %>&amp;oc1=3&amp;oc4=&amp;5=2&amp;oc10=&amp;11=1">Configure it with picks</a></li>
	<li><a href="<%= c %>configurator.action?<%= m %>&amp;DEBUG=true">Configure it with the rule trace on</a>, then <a href="<%= c %>showRuleTrace.action?<%= m %>">show the rule trace</a></li>
	<li><a href="<%= c %>configurator.action?Model=Matrix/PCs/NoSuchModel">An unknown model</a></li>
	<li><a href="<%= c %>displaySummary.action?<%= m %>">Summary</a></li>
	<li><a href="<%= c %>getConfigSummary.action?<%= m %>">Configuration summary (JSON)</a>,
		<a href="<%= c %>getPricingSummary.action?<%= m %>">pricing summary (JSON)</a></li>
	<li><a href="<%= c %>addToCart.action?<%= m %>&amp;SaveConfiguration=true">Add to cart</a></li>
	<li><a href="<%= c %>handleSubConfig.action?<%= m %>&amp;SubModel=Matrix/PCs/Monitors/MXMN_002D17">Sub-model of the monitor</a>,
		<a href="<%= c %>subModelReturn.action?Model=Matrix/PCs/Monitors/MXMN_002D17">its returned properties</a></li>
	<li><a href="<%= c %>resolveConflict.action?<%= m %>&amp;oc4=&amp;5=4&amp;usage=8&amp;resolveitem=6">Resolve the conflict of a 1 GB DIMM beside four 512 MB DIMMs</a></li>
	<li><a href="<%= c %>handleModelRegression.action">Model regression</a>,
		<a href="<%= c %>trapTestCase.action?<%= m %>&amp;testId=T1&amp;groupId=G1&amp;description=sample">trap a test case</a>,
		<a href="<%= c %>handleModelRegression.action?operation=Find">find test cases</a></li>
</ul>
<h2>Step by step</h2>
<ul>
	<li><a href="<%= c %>stepwise.action?model=Matrix/PCs/Desktops/MXDS_002D7500&amp;currency=USD&amp;enterpriseCode=Matrix&amp;organizationCode=Matrix">Configure the sample desktop step by step</a></li>
</ul>
<h2>Cart and maintenance</h2>
<ul>
	<li><a href="<%= c %>testShoppingCart.action">Test shopping cart (sample BOM)</a></li>
	<li><a href="<%= c %>launchModel.action?<%= m %>&amp;firingPhase=ordering">Launch a model</a></li>
</ul>
<form method="post" action="<%= c %>launchModel.action">
Maintenance configuration of a BOM:
<input type="hidden" name="Model" value="Matrix/PCs/Desktops/MXDS_002D7500"/>
<input type="hidden" name="selectState" value="on"/>
<textarea name="ConfigXML" rows="3" cols="100">&lt;ConfiguratorBOM ModelName="Matrix/PCs/Desktops/MXDS_002D7500" errors="false" containerOnly="false" Version="1.0"&gt;&lt;LineItem SKU="MXDS-7500" Name="MXDS-7500" Description="Matrix 7500 Desktop" Quantity="1" CommerceItemKey="" Price="2135" leadTime="0.0" ItemID="0" ItemKey="16301" Visible="true" RulePicked="false"/&gt;&lt;/ConfiguratorBOM&gt;</textarea>
<input type="submit" value="Launch"/>
</form>
<form method="post" action="<%= c %>testShoppingCart.action">
BOM to upgrade:
<input type="hidden" name="upgrade" value="true"/>
<textarea name="ConfigXML" rows="3" cols="100">&lt;ConfiguratorBOM ModelName="Matrix/PCs/Desktops/MXDS_002D7500" errors="false" containerOnly="false" Version="1.0"&gt;&lt;LineItem SKU="MXDS-7500" Name="MXDS-7500" Description="Matrix 7500 Desktop" Quantity="1" CommerceItemKey="" Price="2135" leadTime="0.0" ItemID="0" ItemKey="16301" Visible="true" RulePicked="false"/&gt;&lt;/ConfiguratorBOM&gt;</textarea>
<input type="submit" value="Show"/>
</form>
</body>
</html>
