<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,edu.taldetor.docushare.*" %>
<%
	String action = request.getParameter("action");
	if ("POST".equals(request.getMethod()) && action != null)
	{
		if (action.equals("addTelescope")) PicklistManager.addTelescope(request);
		else if (action.equals("updateTelescope")) PicklistManager.updateTelescope(request);
		else if (action.equals("deleteTelescope")) PicklistManager.deleteTelescope(request);
		else if (action.equals("addGroupCategory")) PicklistManager.addGroupCategory(request);
		else if (action.equals("updateGroupCategory")) PicklistManager.updateGroupCategory(request);
		else if (action.equals("deleteGroupCategory")) PicklistManager.deleteGroupCategory(request);
		else if (action.equals("addDocumentType")) PicklistManager.addDocumentType(request);
		else if (action.equals("updateDocumentType")) PicklistManager.updateDocumentType(request);
		else if (action.equals("deleteDocumentType")) PicklistManager.deleteDocumentType(request);
		else if (action.equals("addDocumentVersion")) PicklistManager.addDocumentVersion(request);
		else if (action.equals("updateDocumentVersion")) PicklistManager.updateDocumentVersion(request);
		else if (action.equals("deleteDocumentVersion")) PicklistManager.deleteDocumentVersion(request);
		else if (action.equals("addYear")) PicklistManager.addYear(request);
		else if (action.equals("deleteYear")) PicklistManager.deleteYear(request);
	}
	String[][] lists = {
		{ "Telescope", "Telescopes", "ADMIN_TELESCOPE_ERROR" },
		{ "GroupCategory", "Group categories", "ADMIN_GROUP_ERROR" },
		{ "DocumentType", "Document types", "ADMIN_DOCUMENT_TYPE_ERROR" },
		{ "DocumentVersion", "Document versions", "ADMIN_DOCUMENT_VERSION_ERROR" } };
	Hashtable[] lookups = { DCNManagement.getTelescopesLookup(), DCNManagement.getGroupCategoriesLookup(), DCNManagement.getDocumentTypesLookup(), DCNManagement.getDocumentVersionsLookup() };
	Vector years = DCNManagement.getYearsLookup();
%>
<html><head><title>Picklists</title></head>
<body>
<h2>Picklists</h2>
<% for (int l = 0; l < lists.length; l++) { %>
<h3><%= lists[l][1] %></h3>
<% if (request.getAttribute(lists[l][2]) != null) { %><p><font color="red"><%= request.getAttribute(lists[l][2]) %></font></p><% } %>
<%
	Vector names = new Vector(lookups[l].keySet());
	Collections.sort(names, new StringComparator());
	for (int i = 0; i < names.size(); i++)
	{
%>
<form method="post"><input type="hidden" name="name" value="<%= names.elementAt(i) %>"><%= names.elementAt(i) %>
	<input name="description" size="40" value="<%= lookups[l].get(names.elementAt(i)) %>">
	<button name="action" value="update<%= lists[l][0] %>">Update</button> <button name="action" value="delete<%= lists[l][0] %>">Delete</button></form>
<%	} %>
<form method="post">Name <input name="name" size="4"> Description <input name="description" size="40">
	<button name="action" value="add<%= lists[l][0] %>">Add</button></form>
<% } %>
<h3>Years</h3>
<% if (request.getAttribute("ADMIN_YEAR_ERROR") != null) { %><p><font color="red"><%= request.getAttribute("ADMIN_YEAR_ERROR") %></font></p><% } %>
<% for (int i = 0; i < years.size(); i++) { %>
<form method="post"><input type="hidden" name="year" value="<%= years.elementAt(i) %>"><%= years.elementAt(i) %>
	<button name="action" value="deleteYear">Delete</button></form>
<% } %>
<form method="post">Year <input name="year" size="4"> <button name="action" value="addYear">Add</button></form>
<p><a href="index.jsp">TMT Home</a></p>
</body></html>
