<%@ page contentType="text/html; charset=UTF-8" %>
<%
	String errmessg = request.getParameter("errmessg");
	errmessg = (errmessg == null ? "" : errmessg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
%>
<html><head><title>TMT document numbers</title></head>
<body>
<h2>TMT document numbers</h2>
<p><font color="red"><%= errmessg %></font></p>
<p><a href="<%= request.getContextPath() %>/jsp/tmt/index.jsp">TMT Home</a></p>
</body></html>
