<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<%-- Result "compileError": the model is missing or cannot be loaded. --%>
<html>
<head><title>Model not found</title></head>
<body>
<h1>Model not found</h1>
<p id="compileError">The model <%= h(request.getParameter("Model") != null ? request.getParameter("Model") : request.getParameter("model")) %> could not be loaded<%= "false".equals(attr(request, "CompileStatus")) ? " (CompileStatus false)" : "" %>.</p>
<p><a href="<%= request.getContextPath() %>/index.jsp">Start page</a></p>
</body>
</html>
