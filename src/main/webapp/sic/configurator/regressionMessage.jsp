<%@ page contentType="text/javascript; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- Result "message" (handleModelRegression, trapTestCase): the JSON answer in the action's message. --%>
<% Object message = prop("message"); %><%= message == null ? "" : message %>
