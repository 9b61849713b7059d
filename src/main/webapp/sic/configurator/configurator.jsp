<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.*,com.selnolia.api.apps.configurator.*,com.selnolia.api.appservices.rulesEngine.IState,com.selnolia.api.appservices.configuredItem.IMessage,com.selnolia.apps.configurator.main.Tab,com.selnolia.api.apps.appUtils.util.ContextUtils" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- Full-page configurator (ConfiguratorController.execute). The form posts the picks the way the engine's
     control handler reads them: oc<optionClassId> = picked item id (single select), <itemId> = quantity,
     uev<itemId> = entered value. --%>
<%
	IModelBean modelBean = (IModelBean) attr(request, "modelBean");
	List controls = (List) attr(request, "controls");
	List tabs = (List) attr(request, "tabs");
	IState state = (IState) attr(request, "ruleEngineState");
	String model = (String) attr(request, "Model");
	String configCacheId = (String) attr(request, "configCacheId");
	String picks = picksQuery(modelBean);
	String common = "Model=" + u(model) + "&configCacheId=" + u(configCacheId);
%>
<html>
<head>
<title>Configure <%= h(modelBean == null ? model : modelBean.getDescription()) %></title>
<link rel="stylesheet" type="text/css" href="<%= h(ContextUtils.getSFThemeCSSURL(request, response)) %>"/>
<script type="text/javascript" src="<%= h(ContextUtils.getSFThemeJSURL(request, response)) %>"></script>
</head>
<body>
<% if (modelBean == null) { %>
<p>No model could be configured<%= model == null ? "" : " for " + h(model) %>.</p>
<% } else { %>
<h1><%= h(desc(modelBean, state)) %></h1>
<p>Model: <span id="model"><%= h(model) %></span> (<%= h(modelBean.getFullName()) %>)</p>
<%
	List messages = (state == null) ? null : state.getMessages();
	List pickErrors = (List) attr(request, "pickerrs");
	if ((messages != null && !messages.isEmpty()) || (pickErrors != null && !pickErrors.isEmpty())) {
%>
<h2>Messages</h2>
<ul id="messages">
<%		for (int i = 0; messages != null && i < messages.size(); i++) {
			IMessage m = (IMessage) messages.get(i); %>
	<li class="<%= h(m.getType()) %>"><%= h(m.getType()) %>: <%= h(m.getName()) %>: <%= h(m.getMessage()) %></li>
<%		}
		for (int i = 0; pickErrors != null && i < pickErrors.size(); i++) { %>
	<li class="pickerror">pick error: <%= h(pickErrors.get(i)) %></li>
<%		} %>
</ul>
<%	} %>
<form method="post" action="configurator.action">
<input type="hidden" name="Model" value="<%= h(model) %>"/>
<input type="hidden" name="configCacheId" value="<%= h(configCacheId) %>"/>
<%
	// the option classes grouped by tab; those of no tab come last
	List<List> groups = new ArrayList<List>();
	List<String> groupNames = new ArrayList<String>();
	Set<Object> shown = new HashSet<Object>();
	for (int t = 0; tabs != null && t < tabs.size(); t++) {
		Tab tab = (Tab) tabs.get(t);
		List<String> names = tab.getControlNames();
		List group = new ArrayList();
		for (int i = 0; controls != null && i < controls.size(); i++) {
			IOptionClassBean oc = (IOptionClassBean) controls.get(i);
			if (names.contains(oc.getFullName())) {
				group.add(oc);
				shown.add(oc);
			}
		}
		groups.add(group);
		groupNames.add(tab.getName());
	}
	List rest = new ArrayList();
	for (int i = 0; controls != null && i < controls.size(); i++) {
		if (!shown.contains(controls.get(i))) {
			rest.add(controls.get(i));
		}
	}
	if (!rest.isEmpty()) {
		groups.add(rest);
		groupNames.add("");
	}
	for (int g = 0; g < groups.size(); g++) {
%>
<h2 class="tab"><%= h(groupNames.get(g)) %></h2>
<%
		for (Object o : groups.get(g)) {
			IOptionClassBean oc = (IOptionClassBean) o;
			boolean single = oc.getIsSingleSelect();
%>
<fieldset id="oc<%= oc.getId() %>">
<legend><%= h(desc(oc, state)) %> (<%= single ? "pick one" : "quantities" %>)</legend>
<%			if (single) { %>
<input type="radio" name="oc<%= oc.getId() %>" value=""<%= oc.getSelectedChild() == null ? " checked=\"checked\"" : "" %>/> none<br/>
<%			} else { %>
<input type="hidden" name="oc<%= oc.getId() %>" value=""/>
<%			}
			for (Object c : oc.getChildren()) {
				if (!(c instanceof IItemBean) || c instanceof IOptionClassBean || !((IItemBean) c).getIsViewable()) {
					continue;
				}
				IItemBean item = (IItemBean) c;
				int qty = item.getQuantity();
				String subModel = item.getStringProperty("CONFIG: SUBMODEL NAME");
%>
<span class="item" id="item<%= item.getId() %>">
<%				if (single) { %>
<input type="radio" name="oc<%= oc.getId() %>" value="<%= item.getId() %>"<%= qty > 0 ? " checked=\"checked\"" : "" %>/>
<%				} else { %>
<input type="text" size="3" name="<%= item.getId() %>" value="<%= qty > 0 ? String.valueOf(qty) : "" %>"/>
<%				} %>
<%= h(desc(item, state)) %>, price <%= item.getPrice() %>, quantity <span class="qty"><%= qty %></span>
<%				String uev = (item instanceof IOptionItemBean) ? ((IOptionItemBean) item).getUEVSelection() : null;
				if (uev != null || item.getStringProperty("UI: UEV ATTACH") != null) { %>
 value <input type="text" name="uev<%= item.getId() %>" value="<%= h(uev) %>"/>
<%				}
				if (subModel != null && subModel.length() > 0) { %>
 <a href="handleSubConfig.action?<%= h(common + "&SubModel=" + u(subModel) + picks) %>">configure <%= h(subModel) %></a>
<%				}
				if (item.getProperties() != null && item.getProperties().exist("_recommendationCount")) { %>
 <a href="resolveConflict.action?<%= h(common + "&usage=8&resolveitem=" + item.getId() + picks) %>">resolve conflict</a>
<%				} %>
</span><br/>
<%			}
			List ocMessages = oc.getMessages();
			for (int i = 0; ocMessages != null && i < ocMessages.size(); i++) {
				IMessage m = (IMessage) ocMessages.get(i); %>
<em class="<%= h(m.getType()) %>"><%= h(m.getType()) %>: <%= h(m.getMessage()) %></em><br/>
<%			} %>
</fieldset>
<%		}
	} %>
<p>Total price: <span id="totalPrice"><%= h(attr(request, "totalPrice")) %></span></p>
<p><input type="checkbox" name="DEBUG" value="true"<%= "true".equals(attr(request, "DEBUG")) || "true".equalsIgnoreCase(request.getParameter("DEBUG")) ? " checked=\"checked\"" : "" %>/> trace rules (for the rule trace)</p>
<input type="submit" value="Update"/>
</form>
<h2>Next</h2>
<ul>
	<li><a id="summary" href="displaySummary.action?<%= h(common + picks) %>">Summary</a></li>
	<li><a id="addToCart" href="addToCart.action?<%= h(common + "&SaveConfiguration=true" + picks) %>">Add to cart (save the configuration)</a></li>
	<li><a id="ruleTrace" href="showRuleTrace.action?<%= h(common + picks) %>">Rule trace</a></li>
	<li><a href="getConfigSummary.action?<%= h(common + picks) %>">Configuration summary (JSON)</a></li>
	<li><a href="getPricingSummary.action?<%= h(common + picks) %>">Pricing summary (JSON)</a></li>
<%	if ("true".equals(attr(request, "upgrade"))) { %>
	<li><a id="performUpgrade" href="performUpgrade.action?<%= h(common + picks) %>">Perform upgrade</a></li>
<%	} %>
</ul>
<% } %>
</body>
</html>
