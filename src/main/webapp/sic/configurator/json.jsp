<%@ page contentType="text/javascript; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- The JSON answer of an action: its jsonString, printed as it is. --%>
<% Object json = prop("jsonString"); %><%= json == null ? "" : json %>
