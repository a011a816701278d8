<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>TMT Home</title></head>
<body>
<img src="<%= request.getContextPath() %>/jsp/tmt/palomar.jpg" width="840" height="69" alt="TMT">
<h2>TMT document numbers</h2>
<ul>
<li><a href="<%= request.getContextPath() %>/jsp/tmt/reserveDCN.jsp">Reserve a document number (DCN)</a></li>
<li><a href="<%= request.getContextPath() %>/jsp/tmt/addDocument.jsp">Upload a document or a new version of one</a></li>
<li><a href="<%= request.getContextPath() %>/jsp/tmt/admin.jsp">Picklists</a></li>
<li><a href="<%= request.getContextPath() %>/dsweb/View/<%= application.getInitParameter("dsRoot") %>">DocuShare collections</a></li>
</ul>
</body></html>
