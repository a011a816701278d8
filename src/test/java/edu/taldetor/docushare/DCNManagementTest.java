/*
 * Tests how DCNManagement reserves DCNs, reading each result back from tmt_dcn_issued. New
 * documents take rising sequence numbers, six concurrent reservations get six distinct DCNs, and a
 * version takes the next version number and the parent document's handle. A version of a sequence
 * number that was never reserved is refused, with an error in the session and no row added.
 */
package edu.taldetor.docushare;

import static org.junit.Assert.assertEquals;

import com.waterware.db.DBServices;
import com.xerox.docushare.object.DSDocument;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

public class DCNManagementTest
{
	@Before
	public void start() throws Exception
	{
		Fixtures.start();
	}

	@Test
	public void newDocumentsGetTheNextSequenceNumber() throws Exception
	{
		int first = Fixtures.reserve("1", null);
		int second = Fixtures.reserve("1", null);
		// TEL, GRP and TYP come from the request, year 2026 gives 26, the first sequence is 001,
		// and version VER with number 01 gives VER01.
		assertEquals("TEL.GRP.TYP.26.001.VER01", DBServices.getString("select dcn from tmt_dcn_issued where id = " + first));
		assertEquals("TEL.GRP.TYP.26.002.VER01", DBServices.getString("select dcn from tmt_dcn_issued where id = " + second));
		// The author column holds the name DocuShare Administrator, not the author parameter
		// User-2, while ds_user holds User-2.
		assertEquals("DocuShare Administrator|Plan|1|User-2", DBServices.getString("select author || '|' || title || '|' || ds_document_type || '|' || ds_user from tmt_dcn_issued where id = " + first));
	}

	@Test
	public void simultaneousReservationsGetTheirOwnNumbers() throws Exception
	{
		Thread[] users = new Thread[6];
		for (int i = 0; i < users.length; i++)
		{
			// A failure is only printed, so a thread that fails shows up as a count below 6 at the
			// assertion after the joins.
			users[i] = new Thread(() -> { try { Fixtures.reserve("1", null); } catch (Exception e) { e.printStackTrace(); } });
			users[i].start();
		}
		for (int i = 0; i < users.length; i++)
			users[i].join();
		// Counting distinct DCNs catches two threads that received the same number.
		assertEquals(6, DBServices.getInt("select count(distinct dcn) from tmt_dcn_issued"));
	}

	@Test
	public void versionForAnUploadKeepsTheParentDocument() throws Exception
	{
		DSDocument document = Fixtures.document(Fixtures.session(), "TEL.GRP.TYP.26.001.VER01");
		HttpServletRequest request = Fixtures.request("documentVersion", "VER", "documentTitle", "Plan");
		// Fixtures.request sets no content type, so MultipartParamUtils answers from the mocked
		// parameters and the max of 0 never comes into play.
		int id = DCNManagement.reserveDocumentNumberForVersion(request, new MultipartParamUtils(request, 0), document.getHandle().toExternalForm());
		assertEquals("TEL.GRP.TYP.26.001.VER01|" + document.getHandle() + "|2", DBServices.getString("select dcn || '|' || ds_doc_handle || '|' || ds_document_type from tmt_dcn_issued where id = " + id));
	}

	@Test
	public void newVersionGetsTheNextVersionNumberAndTheDocumentsHandle() throws Exception
	{
		int document = Fixtures.reserve("1", null);
		// No upload has happened, so the handle is set by hand; the version must then copy it.
		DBServices.executeUpdate("update tmt_dcn_issued set ds_doc_handle = 'Document-9' where id = " + document);
		// version_sequence 1 refers to sequence 001 of the first reservation, so the next version
		// number is 02.
		int version = Fixtures.reserve("2", "1");
		assertEquals("TEL.GRP.TYP.26.001.VER02|Document-9|2", DBServices.getString("select dcn || '|' || ds_doc_handle || '|' || ds_document_type from tmt_dcn_issued where id = " + version));
	}

	@Test
	public void versionOfAMissingDocumentIsRefused() throws Exception
	{
		// No document with sequence 7 has been reserved, because the table was emptied by
		// Fixtures.start.
		HttpServletRequest request = Fixtures.request("telescope", "TEL", "groupCategory", "GRP", "documentType", "TYP", "year", "2026",
				"documentVersion", "VER", "doc_or_version", "2", "version_sequence", "7");
		// reserveDCN returns 0 when it refuses, and it puts its error list in the session
		// attribute DCN_Errors.
		assertEquals(0, DCNManagement.reserveDCN(request, Fixtures.session()));
		assertEquals("[A document with the following properties is not found in the database.]", String.valueOf(request.getSession().getAttribute("DCN_Errors")));
		assertEquals(0, DBServices.getInt("select count(*) from tmt_dcn_issued"));
	}
}
