<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- Result "xml" (handleModelRegression GetXML*): the XML in the action's message. --%>
<% Object message = prop("message"); %><%= message == null ? "" : message %>
