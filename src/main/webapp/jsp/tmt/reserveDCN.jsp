<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.waterware.db.DBServices,com.xerox.docushare.*,com.xerox.docushare.object.DSUser,edu.taldetor.docushare.*" %>
<%@ include file="options.jspf" %>
<%
	DSSession dsSession = ((DSServer)session.getAttribute("dsServer")).createSession((DSCredential)session.getAttribute("dsCredential"));
	String message = "";
	if ("POST".equals(request.getMethod()))
	{
		int id = DCNManagement.reserveDCN(request, dsSession);
		Vector errors = (Vector)session.getAttribute("DCN_Errors");
		if (id > 0)
			message = "Reserved DCN: <b>" + DBServices.getString("select dcn from tmt_dcn_issued where id = " + id) + "</b>";
		else
			message = "<font color=\"red\">" + (errors != null ? errors.elementAt(0) : "No DCN was reserved.") + "</font>";
	}
	Vector years = DCNManagement.getYearsLookup();
	Collections.sort(years, new StringComparator());
%>
<html><head><title>Reserve a DCN</title></head>
<body>
<h2>Reserve a document number (DCN)</h2>
<p><%= message %></p>
<form method="post">
<table>
<tr><td>Telescope</td><td><select name="telescope"><%= options(DCNManagement.getTelescopesLookup(), null) %></select></td></tr>
<tr><td>Group category</td><td><select name="groupCategory"><%= options(DCNManagement.getGroupCategoriesLookup(), null) %></select></td></tr>
<tr><td>Document type</td><td><select name="documentType"><%= options(DCNManagement.getDocumentTypesLookup(), null) %></select></td></tr>
<tr><td>Year</td><td><select name="year">
<% for (int i = 0; i < years.size(); i++) { %><option><%= years.elementAt(i) %></option><% } %>
</select></td></tr>
<tr><td>Document version</td><td><select name="documentVersion"><%= options(DCNManagement.getDocumentVersionsLookup(), null) %></select></td></tr>
<tr><td>Number for</td><td><input type="radio" name="doc_or_version" value="1" checked> a new document
	<input type="radio" name="doc_or_version" value="2"> a new version of the document with sequence number <input name="version_sequence" size="4"></td></tr>
<tr><td>Title</td><td><input name="documentTitle" size="60"></td></tr>
<tr><td>Keywords</td><td><input name="keywords" size="60"></td></tr>
<tr><td>Author</td><td><select name="author"><option value=""></option>
<% for (DSObjectIterator users = dsSession.instances("User", DSSelectSet.ALL_PROPERTIES); users.hasNext(); ) { DSUser user = (DSUser)users.nextObject(); %>
	<option value="<%= user.getHandle() %>"><%= user.getFirstName() %> <%= user.getLastName() %></option>
<% } %>
</select></td></tr>
</table>
<input type="submit" value="Reserve">
</form>
<p><a href="index.jsp">TMT Home</a></p>
</body></html>
