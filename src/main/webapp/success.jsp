<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>TMT document numbers</title></head>
<body>
<h2>TMT document numbers</h2>
<p>The change was made.</p>
<p><a href="<%= request.getContextPath() %>/jsp/tmt/index.jsp">TMT Home</a></p>
</body></html>
