<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,java.sql.*,com.waterware.db.DBServices,com.xerox.docushare.*,edu.taldetor.docushare.*" %>
<%@ include file="options.jspf" %>
<%
	DSSession dsSession = ((DSServer)session.getAttribute("dsServer")).createSession((DSCredential)session.getAttribute("dsCredential"));
	String dcn = String.valueOf(request.getParameter("dcn"));
	String title = (request.getParameter("title") != null ? request.getParameter("title") : "");
	String destination = String.valueOf(request.getParameter("destinationCollection"));
	String acl = String.valueOf(request.getParameter("acl"));
	boolean showAll = "yes".equals(request.getParameter("show_all_dcns"));
	String[][] acls = { { "yes", "the destination collection's" }, { "restrictWrite", "the destination collection's, read only" }, { "owner", "the owner's only" } };
%>
<html><head><title>Upload a document</title></head>
<body>
<h2>Upload a document under its DCN</h2>
<form method="post" action="<%= request.getContextPath() %>/contents" enctype="multipart/form-data">
<table>
<tr><td>DCN</td><td><select name="dcn">
<%
	Connection conn = DBServices.getConnection();
	ResultSet rs = conn.createStatement().executeQuery("select id, dcn from tmt_dcn_issued" + (showAll ? "" : " where ds_doc_handle is null") + " order by id");
	while (rs.next())
	{
%>	<option value="<%= rs.getInt("id") %>"<%= dcn.equals(rs.getString("id")) ? " selected" : "" %>><%= rs.getString("dcn") %></option>
<%
	}
	DBServices.releaseConnection(conn);
%>
</select>
<% if (showAll) { %><input type="hidden" name="show_all_dcns" value="yes"> <a href="addDocument.jsp">DCNs without a document</a>
<% } else { %><a href="addDocument.jsp?show_all_dcns=yes">all DCNs</a><% } %></td></tr>
<tr><td>File</td><td><input type="file" name="document"></td></tr>
<tr><td>Title</td><td><input name="documentTitle" size="60" value="<%= title %>"></td></tr>
<tr><td>Author</td><td><input name="author" size="60"></td></tr>
<tr><td>Keywords</td><td><input name="keywords" size="60"></td></tr>
<tr><td>Description</td><td><textarea name="description" rows="3" cols="60"></textarea></td></tr>
<tr><td>Collection</td><td><select name="destinationCollection">
<%
	Vector collections = UploadDocument.getDestinationCollections(dsSession);
	for (int i = 0; i < collections.size(); i++)
	{
		String collection = (String)collections.elementAt(i);
		String handle = collection.substring(collection.lastIndexOf("(") + 1, collection.length() - 1);
%>	<option value="<%= handle %>"<%= handle.equals(destination) ? " selected" : "" %>><%= collection %></option>
<%	} %>
</select></td></tr>
<tr><td>Access</td><td><select name="acl">
<% for (int i = 0; i < acls.length; i++) { %><option value="<%= acls[i][0] %>"<%= acls[i][0].equals(acl) ? " selected" : "" %>><%= acls[i][1] %></option><% } %>
</select></td></tr>
<tr><td>Expires</td><td><input name="expiration_date" size="10"> (MM/dd/yyyy)</td></tr>
<tr><td>Versions kept</td><td><input name="max_versions" size="4"></td></tr>
</table>
<input type="submit" value="Upload">
</form>

<h2>Upload a new version of a document</h2>
<form method="post" action="<%= request.getContextPath() %>/contents" enctype="multipart/form-data">
<table>
<tr><td>Document</td><td><select name="ParentDocument">
<% for (DSObjectIterator documents = dsSession.instances("Document", DSSelectSet.ALL_PROPERTIES); documents.hasNext(); ) { DSObject document = documents.nextObject(); %>
	<option value="<%= document.getHandle() %>"><%= document.getSummary() %> <%= document.getTitle() %> (<%= document.getHandle() %>)</option>
<% } %>
</select></td></tr>
<tr><td>Document version</td><td><select name="documentVersion"><%= options(DCNManagement.getDocumentVersionsLookup(), null) %></select></td></tr>
<tr><td>File</td><td><input type="file" name="document"></td></tr>
<tr><td>Title</td><td><input name="documentTitle" size="60"></td></tr>
<tr><td>Comments</td><td><input name="comments" size="60"></td></tr>
</table>
<input type="submit" value="Upload version">
</form>
<p><a href="index.jsp">TMT Home</a></p>
</body></html>
