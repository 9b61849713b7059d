<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.*,com.selnolia.api.apps.configurator.*,com.selnolia.api.appservices.rulesEngine.IState,com.selnolia.api.appservices.configuredItem.IMessage,com.selnolia.apps.configurator.main.*" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- StepwiseController.displayChildren (also after processPick, clearPicks, performResolve, undoResolve):
     the option classes of the model and the items of the current one (ocName), with their pick forms. --%>
<%
	IModelBean modelBean = (IModelBean) attr(request, "modelBean");
	List controls = (List) attr(request, "controls");
	IState state = (IState) attr(request, "ruleEngineState");
	IOptionClassBean control = (IOptionClassBean) attr(request, "control");
	String model = request.getParameter("model");
	String configCacheId = request.getParameter("configCacheId");
	Map<String, String> tabOf = new HashMap<String, String>();
	try {
		BuildTabControls tabControls = new BuildTabControls(modelBean);
		tabControls.doWalk();
		for (Tab t : tabControls.getTabs()) {
			for (String n : t.getControlNames()) {
				tabOf.put(n, t.getName());
			}
		}
	} catch (ConfiguratorException e) {
	}
	String common = "model=" + u(model) + "&configCacheId=" + u(configCacheId);
	String ocCommon = common + (control == null ? "" : "&tabname=" + u(tabOf.get(control.getFullName())) + "&ocName=" + u(control.getFullName()));
%>
<html>
<head><title>Step by step: <%= h(modelBean == null ? model : modelBean.getDescription()) %></title></head>
<body>
<% if (modelBean == null) { %>
<p id="noModel">No configuration is cached for model <%= h(model) %> and configuration id <%= h(configCacheId) %>.</p>
<% } else { %>
<h1><%= h(desc(modelBean, state)) %></h1>
<h2>Option classes</h2>
<ul id="controls">
<%	for (int i = 0; controls != null && i < controls.size(); i++) {
		IOptionClassBean oc = (IOptionClassBean) controls.get(i);
		List ocMessages = oc.getMessages(); %>
	<li><a href="stepwiseDisplayChildren.action?<%= h(common + "&tabname=" + u(tabOf.get(oc.getFullName())) + "&ocName=" + u(oc.getFullName())) %>"><%= h(desc(oc, state)) %></a><%= ocMessages != null && !ocMessages.isEmpty() ? " (" + ocMessages.size() + " messages)" : "" %></li>
<%	} %>
</ul>
<%	if (control != null) {
		StringBuilder pickedPaths = new StringBuilder(); %>
<h2 id="control"><%= h(desc(control, state)) %> (<%= control.getIsSingleSelect() ? "pick one" : "pick several" %>)</h2>
<table id="items" border="1">
<tr><th>Item</th><th>Price</th><th>Quantity</th><th>Pick</th><th></th></tr>
<%		for (Object c : control.getChildren()) {
			if (!(c instanceof IItemBean) || c instanceof IOptionClassBean || !((IItemBean) c).getIsViewable()) {
				continue;
			}
			IItemBean item = (IItemBean) c;
			if (item.getQuantity() > 0) {
				pickedPaths.append(pickedPaths.length() > 0 ? ";" : "").append(item.getFullName());
			}
			String uev = (item instanceof IOptionItemBean) ? ((IOptionItemBean) item).getUEVSelection() : null; %>
<tr id="item<%= item.getId() %>"><td><%= h(desc(item, state)) %></td><td><%= item.getPrice() %></td><td class="qty"><%= item.getQuantity() %></td>
<td><form method="get" action="stepwiseProcessPick.action">
<input type="hidden" name="model" value="<%= h(model) %>"/>
<input type="hidden" name="configCacheId" value="<%= h(configCacheId) %>"/>
<input type="hidden" name="ocName" value="<%= h(control.getFullName()) %>"/>
<input type="hidden" name="itemPath" value="<%= h(item.getFullName()) %>"/>
quantity <input type="text" size="3" name="itemQty" value="<%= item.getQuantity() > 0 ? String.valueOf(item.getQuantity()) : "" %>"/>
value <input type="text" name="itemValue" value="<%= h(uev) %>"/>
<input type="submit" value="Pick"/></form></td>
<td><a href="stepwiseProcessPick.action?<%= h(ocCommon + "&itemPath=" + u(item.getFullName()) + "&removePick=true") %>">remove</a>
<%			if (item.getProperties() != null && item.getProperties().exist("_recommendationCount")) { %>
| <a href="stepwiseResolveConflict.action?<%= h(ocCommon + "&itemPath=" + u(item.getFullName()) + "&resolveitem=" + item.getId()) %>">resolve conflict</a>
<%			} %></td></tr>
<%		} %>
</table>
<%		if (!control.getIsSingleSelect()) { %>
<form method="get" action="stepwiseProcessPick.action">
<input type="hidden" name="model" value="<%= h(model) %>"/>
<input type="hidden" name="configCacheId" value="<%= h(configCacheId) %>"/>
<input type="hidden" name="ocName" value="<%= h(control.getFullName()) %>"/>
<input type="hidden" name="multiSelect" value="true"/>
Picked items (paths separated by ";") <input type="text" name="itemPath" size="80" value="<%= h(pickedPaths) %>"/>
<input type="submit" value="Pick these"/>
</form>
<%		}
		List ocMessages = control.getMessages(); %>
<ul id="messages">
<%		for (int i = 0; ocMessages != null && i < ocMessages.size(); i++) {
			IMessage m = (IMessage) ocMessages.get(i); %>
	<li class="<%= h(m.getType()) %>"><%= h(m.getType()) %>: <%= h(m.getMessage()) %></li>
<%		} %>
</ul>
<p><a href="helpMeDecide.action?<%= h(ocCommon) %>">Help me decide</a>
| <a href="stepwiseGetNextPrevious.action?<%= h(ocCommon) %>">Next and previous (JSON)</a></p>
<%	} %>
<h2>Next</h2>
<ul>
	<li><a id="review" href="stepwiseGetSummary.action?<%= h(ocCommon) %>">Review and buy</a></li>
	<li><a href="stepwiseShowMessagesWindow.action?<%= h(common) %>">Messages</a></li>
	<li><a href="stepwiseDisplayRuleTrace.action?<%= h(common) %>">Rule trace</a></li>
	<li><a href="stepwiseGetPricingSummary.action?<%= h(common) %>">Pricing summary (JSON)</a></li>
<%	if (control != null) { %>
	<li><a href="stepwiseGetSummarySections.action?<%= h(ocCommon) %>">Summary sections (JSON)</a></li>
<%	} %>
	<li><a href="stepwiseClearPicks.action?<%= h(ocCommon) %>">Clear the picks</a></li>
</ul>
<% } %>
</body>
</html>
