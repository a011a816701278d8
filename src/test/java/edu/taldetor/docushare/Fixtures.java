/*
 * Builds the shared state the tests run against. start empties the six DCN and picklist tables and
 * deletes the stub store's folder. session signs in as admin, and document creates a document in
 * Collection-1. request builds a Mockito request whose parameters and session attributes act like
 * a browser signed in to DocuShare, and reserve sends such a request through
 * DCNManagement.reserveDCN. Each test class calls start before every test, so no rows from an
 * earlier test remain.
 */
package edu.taldetor.docushare;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.waterware.db.DBServices;
import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSCredential;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.DSStore;
import com.xerox.docushare.FileContentElement;
import com.xerox.docushare.db.jdbc.DatabaseSettingsService;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.property.DSProperties;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Starts what the program runs with: the database settings service, emptied tables and a new DocuShare store,
 * and gives requests whose session is signed in as DocuShare's login does it.
 */
public class Fixtures
{
	/**
	 * The admin user's handle, which tests compare against ds_user and document owners.
	 */
	public static final String ADMIN = "User-2";

	public static void start() throws Exception
	{
		DatabaseSettingsService.start();
		String[] tables = { "tmt_dcn_issued", "tmt_telescopes", "tmt_group_categories", "tmt_document_types", "tmt_document_versions", "tmt_year" };
		for (int i = 0; i < tables.length; i++)
			DBServices.executeUpdate("delete from " + tables[i]);
		// Removes the store's folder and everything under it.
		delete(DSStore.folder());
	}

	/**
	 * Depth first: File.delete does not remove a directory that still has entries, so children go
	 * first. listFiles gives null for a plain file or a missing path, which ends the recursion.
	 */
	private static void delete(File file)
	{
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}

	public static DSSession session() throws DSException
	{
		// The same account that the dsCredential session attribute in request carries.
		return DSFactory.createServer("localhost").createSession("DocuShare", "admin", "PASSWORD_PLACEHOLDER");
	}

	public static DSContentElement[] content() throws Exception
	{
		// Each call creates a new empty temporary file as the version content; nothing here
		// deletes it.
		return new DSContentElement[] { new FileContentElement(File.createTempFile("plan", ".txt").getPath(), "plan.txt", false) };
	}

	// a document in the root collection with the given summary
	public static DSDocument document(DSSession session, String summary) throws Exception
	{
		DSProperties properties = session.getDSClass("Document").createPrototype();
		properties.setPropValue("title", "Optics plan");
		properties.setPropValue("summary", summary);
		// Linked into Collection-1 by a containment link, so the document shows up as a child of
		// that collection.
		return (DSDocument)session.getObject(session.createDocument(properties, session.getDSClass("Version").createPrototype(), null, content(), "text/plain",
				"containment", (DSCollection)session.getObject(new DSHandle("Collection-1")), null, null));
	}

	// a request with the parameters name, value, name, value ...
	public static HttpServletRequest request(String... parameters)
	{
		// Any parameter not given here returns null from the mock, so the code under test sees it
		// as absent.
		HttpServletRequest request = mock(HttpServletRequest.class);
		Vector names = new Vector();
		// Parameters must come in name/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at parameters[i + 1].
		for (int i = 0; i < parameters.length; i += 2)
		{
			when(request.getParameter(parameters[i])).thenReturn(parameters[i + 1]);
			names.addElement(parameters[i]);
		}
		// The enumeration is built once, so a second call to getParameterNames gets the same
		// enumeration, already used up.
		when(request.getParameterNames()).thenReturn(Collections.enumeration(names));
		// Tests compare redirect targets against paths that begin with this context path.
		when(request.getContextPath()).thenReturn("/docushare");
		// Session attributes live in a real map, so setAttribute, getAttribute and removeAttribute
		// act like a session. dsServer and dsCredential are filled in ahead of time, as after
		// DocuShare's login.
		HashMap attributes = new HashMap();
		attributes.put("dsServer", DSFactory.createServer("localhost"));
		attributes.put("dsCredential", new DSCredential("DocuShare", "admin", "PASSWORD_PLACEHOLDER"));
		HttpSession session = mock(HttpSession.class);
		when(session.getAttribute(anyString())).thenAnswer(a -> attributes.get(a.getArgument(0)));
		doAnswer(a -> attributes.put(a.getArgument(0), a.getArgument(1))).when(session).setAttribute(anyString(), any());
		doAnswer(a -> attributes.remove(a.getArgument(0))).when(session).removeAttribute(anyString());
		// The same session comes back on every call, so attributes set during a call can be read
		// by the test afterwards.
		when(request.getSession()).thenReturn(session);
		return request;
	}

	// reserves a DCN as the reserve page does, for a new document (1) or a new version (2) of the given sequence number
	public static int reserve(String docOrVersion, String versionSequence) throws DSException
	{
		// A null versionSequence leaves version_sequence returning null, as for a new document.
		return DCNManagement.reserveDCN(request("telescope", "TEL", "groupCategory", "GRP", "documentType", "TYP", "year", "2026",
				"documentVersion", "VER", "doc_or_version", docOrVersion, "version_sequence", versionSequence,
				"documentTitle", "Plan", "keywords", "optics", "author", ADMIN), session());
	}
}
