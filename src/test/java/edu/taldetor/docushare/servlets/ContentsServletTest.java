/*
 * Tests ContentsServlet against the stub DocuShare store and the database. The servlet is set up
 * with the context parameters of the real web.xml and answers through a mocked response whose
 * writer gathers the page and whose output stream gathers downloads. The tests feed it hand-built
 * multipart uploads and plain requests to check new documents and versions filed under reserved
 * DCNs with their ACLs, creating and deleting folders and URLs, error reports, two uploads that
 * overlap, and downloads.
 */
package edu.taldetor.docushare.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.waterware.db.DBServices;
import com.xerox.docushare.DSAclEntry;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLinkItem;
import com.xerox.docushare.DSLinkIterator;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSSession;

import edu.taldetor.docushare.Fixtures;
import edu.taldetor.docushare.UploadDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContentsServletTest
{
	private ContentsServlet servlet;
	private HttpServletResponse response;
	/**
	 * Every getWriter call writes into this one buffer, so pages from several service calls pile
	 * up until it is cleared.
	 */
	private StringWriter page = new StringWriter();
	private ByteArrayOutputStream download = new ByteArrayOutputStream();
	private DSHandle folder;
	/**
	 * Given to the servlet as its temporary folder; uploadErrorsAreShown checks it is empty after
	 * failed uploads.
	 */
	private File temp = new File("target/upload-temp");

	@Before
	public void start() throws Exception
	{
		Fixtures.start();
		// the servlet as web.xml sets it up, with its context parameters
		ServletContext context = mock(ServletContext.class);
		// Each context-param's first param-name is mapped to its first param-value, so the servlet
		// reads the same settings it gets when deployed.
		NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("context-param");
		for (int i = 0; i < params.getLength(); i++)
		{
			Element param = (Element)params.item(i);
			when(context.getInitParameter(param.getElementsByTagName("param-name").item(0).getTextContent())).thenReturn(param.getElementsByTagName("param-value").item(0).getTextContent());
		}
		temp.mkdirs();
		// Clears files left by an earlier test. listFiles would return null, and this loop would
		// fail, if mkdirs could not create the folder.
		for (File file : temp.listFiles())
			file.delete();
		when(context.getAttribute("javax.servlet.context.tempdir")).thenReturn(temp);
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		servlet = new ContentsServlet();
		servlet.init(config);

		response = mock(HttpServletResponse.class);
		// A new PrintWriter over the same StringWriter on each call, so output from every call
		// reaches page.
		when(response.getWriter()).thenAnswer(a -> new PrintWriter(page));
		// Only write(int) is overridden, so every byte of a download is copied into download one
		// at a time.
		when(response.getOutputStream()).thenReturn(new ServletOutputStream()
		{
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener listener) {}
			public void write(int b) { download.write(b); }
		});
		// Redirect URLs come back unchanged, so they can be compared with plain paths.
		when(response.encodeRedirectURL(anyString())).thenAnswer(a -> a.getArgument(0));
		// Each test starts with a new collection Plans under Collection-1 as the upload
		// destination.
		folder = new UploadDocument().createCollection(null, Fixtures.session(), "Plans", new DSHandle("Collection-1"));
	}

	// a multipart/form-data POST of the fields name, value ..., with the file fileName as the field document where fileName is not null
	private HttpServletRequest upload(String fileName, String content, String... fields) throws Exception
	{
		HttpServletRequest request = Fixtures.request();
		String body = "";
		for (int i = 0; i < fields.length; i += 2)
			body += "--XYZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n";
		if (fileName != null)
			body += "--XYZ\r\nContent-Disposition: form-data; name=\"document\"; filename=\"" + fileName + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n";
		// The closing delimiter --XYZ-- ends the multipart body.
		ByteArrayInputStream in = new ByteArrayInputStream((body + "--XYZ--\r\n").getBytes("UTF-8"));
		when(request.getContentType()).thenReturn("multipart/form-data; boundary=XYZ");
		when(request.getInputStream()).thenReturn(new ServletInputStream()
		{
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener listener) {}
			// ByteArrayInputStream.read gives -1 at the end, which signals end of stream to the
			// parser.
			public int read() { return in.read(); }
		});
		return request;
	}

	// uploads a file under a newly reserved DCN into the folder Plans, and gives the DCN's id
	private int uploadDocument(String fileName, String acl) throws Exception
	{
		// The dcn field carries the row id of tmt_dcn_issued, not the DCN text.
		int id = Fixtures.reserve("1", null);
		servlet.service(upload(fileName, "first draft", "dcn", "" + id, "documentTitle", "Optics plan", "author", "A. Writer", "keywords", "optics",
				"destinationCollection", folder.toExternalForm(), "acl", acl), response);
		return id;
	}

	@Test
	public void documentIsUploadedUnderItsDcn() throws Exception
	{
		int id = uploadDocument("plan.txt", "owner");
		// A successful new upload redirects to the View page of the destination folder.
		verify(response).sendRedirect("/docushare/dsweb/View/" + folder);
		String handle = DBServices.getString("select ds_doc_handle from tmt_dcn_issued where id = " + id);
		assertEquals("Optics plan|A. Writer|true", DBServices.getString("select title || '|' || author || '|' || (date_uploaded is not null) from tmt_dcn_issued where id = " + id));
		DSSession session = Fixtures.session();
		DSObject document = session.getObject(new DSHandle(handle));
		assertTrue(document.isTypeOf("Document"));
		assertEquals("TEL.GRP.TYP.26.001.VER01", document.getSummary());
		assertEquals(Fixtures.ADMIN, document.getOwner().getHandle().toExternalForm());
		assertEquals(1, document.getAclEntries().length);
		// The document has a single ACL entry, with permissions 127.
		assertEquals(127, document.getAclEntries()[0].permissions);

		// the folder also names a user without read permission, who is left out; a file name may be short
		session.getObject(folder).replaceAclEntries(new DSAclEntry[] { new DSAclEntry(new DSHandle(Fixtures.ADMIN), 127), new DSAclEntry(new DSHandle("User-3"), 0) }, true, true);
		DSObject restricted = session.getObject(new DSHandle(DBServices.getString("select ds_doc_handle from tmt_dcn_issued where id = " + uploadDocument("a", "restrictWrite"))));
		DSAclEntry[] acl = restricted.getAclEntries();
		assertEquals(1, acl.length);
		assertEquals(100, acl[0].permissions);
		// The bits of 100 are a subset of 127's, so the restricted document passes a check for 100
		// and fails a check for 127.
		assertTrue(restricted.checkPermissions(100));
		assertFalse(restricted.checkPermissions(127));
	}

	@Test
	public void newVersionIsUploadedUnderTheNextVersionNumber() throws Exception
	{
		String document = DBServices.getString("select ds_doc_handle from tmt_dcn_issued where id = " + uploadDocument("plan.txt", "owner"));
		// A version upload names its parent with ParentDocument instead of a dcn field, and the
		// file name v2 has no extension.
		servlet.service(upload("v2", "second draft", "ParentDocument", document, "documentVersion", "VER", "documentTitle", "Optics plan", "comments", "Revised"), response);
		// The version's row is found by the next version number, VER02, and type 2.
		String version = DBServices.getString("select ds_doc_handle from tmt_dcn_issued where dcn = 'TEL.GRP.TYP.26.001.VER02' and ds_document_type = 2");
		assertTrue(version.startsWith("Version-"));
		// A version upload redirects to the version's Services page, not to the folder.
		verify(response).sendRedirect("/docushare/dsweb/Services/" + version);
		assertEquals("TEL.GRP.TYP.26.001.VER02", Fixtures.session().getObject(new DSHandle(version)).getSummary());
	}

	@Test
	public void foldersAndUrlsAreCreatedAndDeleted() throws Exception
	{
		// These requests have no content type, so they are read as plain form parameters.
		servlet.service(Fixtures.request("addtype", "folder", "parent", folder.toExternalForm(), "title", "Drafts"), response);
		servlet.service(Fixtures.request("addtype", "url", "parent", folder.toExternalForm(), "title", "TMT", "url", "http://localhost/tmt"), response);
		// Both creations redirect to the same page through the one shared response mock, hence
		// exactly two calls.
		verify(response, times(2)).sendRedirect("/docushare/success.jsp");
		DSSession session = Fixtures.session();
		// Children of Plans of class Collection or URL, one level deep; the test expects them in
		// the order they were created.
		DSLinkIterator children = session.getDestinationsLinkPairs(new DSHandle[] { folder }, new String[] { "containment" }, 1, new String[] { "Collection", "URL" }, null);
		DSObject drafts = ((DSLinkItem)children.nextObject()).getLinkedObject();
		DSObject url = ((DSLinkItem)children.nextObject()).getLinkedObject();
		assertEquals("Drafts", drafts.getTitle());
		assertEquals("TMT http://localhost/tmt", url.getTitle() + " " + url.get("url"));

		// Each item-N parameter names one object to delete, and the /delete path selects deletion.
		HttpServletRequest delete = Fixtures.request("item-0", drafts.getHandle().toExternalForm(), "item-1", url.getHandle().toExternalForm());
		when(delete.getPathInfo()).thenReturn("/delete");
		servlet.service(delete, response);
		assertEquals(0, session.instances("URL", null).size());
		// Only the root Collection-1 and Plans remain as collections.
		assertEquals(2, session.instances("Collection", null).size());
	}

	@Test
	public void failedCreationsAndDeletionsAreReported() throws Exception
	{
		// An empty title counts as a missing parameter.
		servlet.service(Fixtures.request("addtype", "folder", "parent", folder.toExternalForm(), "title", ""), response);
		verify(response).sendRedirect("/docushare/index.jsp?errmessg=Missing+required+parameters");

		DSHandle drafts = new UploadDocument().createCollection(null, Fixtures.session(), "Drafts", folder);
		HttpServletRequest delete = Fixtures.request("item-0", "Collection-99", "item-1", drafts.toExternalForm());
		when(delete.getPathInfo()).thenReturn("/delete");
		servlet.service(delete, response);
		verify(response).sendRedirect(startsWith("/docushare/index.jsp?errmessg=Object+Collection-99"));
		// Collection-1, Plans and Drafts made three collections, so Drafts is deleted even though
		// Collection-99 failed before it.
		assertEquals(2, Fixtures.session().instances("Collection", null).size());
	}

	@Test
	public void simultaneousUploadsKeepTheirOwnFields() throws Exception
	{
		HttpServletRequest first = upload("a.txt", "first", "dcn", "" + Fixtures.reserve("1", null), "documentTitle", "A", "destinationCollection", folder.toExternalForm());
		HttpServletRequest second = upload("b.txt", "second", "dcn", "" + Fixtures.reserve("1", null), "documentTitle", "B", "destinationCollection", folder.toExternalForm());
		// the second upload comes in while the first one is under way
		when(first.getContentType()).thenReturn("multipart/form-data; boundary=XYZ").thenAnswer(a -> { servlet.service(second, response); return "multipart/form-data; boundary=XYZ"; });
		servlet.service(first, response);
		// Each uploaded row must keep its own title, listed in row id order.
		assertEquals("A|B", DBServices.getString("select string_agg(title, '|' order by id) from tmt_dcn_issued where ds_doc_handle is not null"));
	}

	@Test
	public void documentIsDownloaded() throws Exception
	{
		String document = DBServices.getString("select ds_doc_handle from tmt_dcn_issued where id = " + uploadDocument("plan.txt", "owner"));
		HttpServletRequest request = Fixtures.request();
		when(request.getPathInfo()).thenReturn("/download/" + document);
		servlet.service(request, response);
		assertEquals("first draft", download.toString("UTF-8"));
		// The content type recorded from the upload's part is sent back with the download.
		verify(response).setContentType("text/plain");
	}

	@Test
	public void uploadErrorsAreShown() throws Exception
	{
		// An empty file name means no file was chosen.
		servlet.service(upload("", "", "dcn", "" + Fixtures.reserve("1", null), "destinationCollection", folder.toExternalForm()), response);
		assertTrue(page.toString().contains("Please select a document to upload."));

		// A version reservation filed with dcn before its document has been uploaded.
		servlet.service(upload("plan.txt", "second draft", "dcn", "" + Fixtures.reserve("2", "1"), "destinationCollection", folder.toExternalForm()), response);
		assertTrue(page.toString().contains("The document has to be uploaded before uploading a new version of the document."));

		String plain = Fixtures.document(Fixtures.session(), "").getHandle().toExternalForm();
		servlet.service(upload("plan.txt", "second draft", "ParentDocument", plain, "documentVersion", "VER"), response);
		// A parent document with an empty summary has no DCN to derive the version from.
		assertTrue(page.toString().contains("No DCN was found in the summary of the parent document."));

		// Cleared so the next check sees only the output of the following request.
		page.getBuffer().setLength(0);
		// An upload with no dcn field.
		servlet.service(upload("plan.txt", "first draft", "destinationCollection", folder.toExternalForm()), response);
		assertTrue(page.toString().contains("The document could not be uploaded."));

		servlet.service(upload("plan.txt", "first draft", "dcn", "" + Fixtures.reserve("1", null), "destinationCollection", "Collection-99"), response);
		assertTrue(page.toString().contains("The document could not be uploaded. Object Collection-99 does not exist"));
		// Failed uploads must leave no file in the temporary folder.
		assertEquals(0, temp.listFiles().length);

		// 5 MiB of NUL characters, one byte each in UTF-8, so the body is just over 5,242,880
		// bytes; the test expects this size to be refused.
		char[] large = new char[5 * 1048576];
		servlet.service(upload("plan.txt", new String(large), "dcn", "" + Fixtures.reserve("1", null), "destinationCollection", folder.toExternalForm()), response);
		verify(response).sendRedirect(startsWith("/docushare/index.jsp?errmessg=The+upload+is+larger"));
	}
}
