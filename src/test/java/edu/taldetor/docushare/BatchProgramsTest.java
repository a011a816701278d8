/*
 * Tests the two batch programs against the database and DocuShare store that Fixtures empties
 * before each test. UpdateDocumentNumbers must record a DCN found in a document's or version's
 * summary, or in a document's title, as exactly one row of tmt_dcn_issued, even when it runs
 * twice. UpdateDocumentProperties must copy a title changed in DocuShare and clear the handle of a
 * deleted document. dsLogin gives 0 on success and 500 for a wrong password.
 */
package edu.taldetor.docushare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.waterware.db.DBServices;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.object.DSDocument;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class BatchProgramsTest
{
	private Properties settings = new Properties();
	private DSSession session;

	@Before
	public void start() throws Exception
	{
		Fixtures.start();
		settings.load(new FileInputStream("conf/tmt.properties"));
		// The log path from conf/tmt.properties is replaced so test runs write their log under
		// target.
		settings.setProperty("tmt.logfilepath", "target/tmt-test.log");
		session = Fixtures.session();
	}

	/**
	 * Joins the seven columns with spaces so one assertEquals checks a whole row; the DCN is
	 * pasted into the SQL between quotes, so it must hold no quote character.
	 */
	private String row(String dcn)
	{
		return DBServices.getString("select year || ' ' || sequence_number || ' ' || document_version || ' ' || version_sequence_number || ' ' || ds_document_type || ' ' || ds_doc_handle || ' ' || ds_user"
				+ " from tmt_dcn_issued where dcn = '" + dcn + "'");
	}

	@Test
	public void updateDocumentNumbersRecordsEachDcnOnce() throws Exception
	{
		DSDocument document = Fixtures.document(session, "TMT.OPT.DRD.07.001.REL01");
		DSObject version = session.getObject(document.addVersion(session.getDSClass("Version").createPrototype(), null, Fixtures.content()));
		version.setSummary("TMT.OPT.DRD.07.001.REL02");
		version.save();
		// A document with an empty summary and a title without a DCN, which must add no row, as
		// the count of 3 shows.
		Fixtures.document(session, "");
		// a DCN in the title where the summary has none
		DSDocument titled = Fixtures.document(session, "");
		titled.setTitle("TMT.OPT.DRD.07.003.REL01");
		titled.save();

		UpdateDocumentNumbers program = new UpdateDocumentNumbers(settings);
		assertEquals(0, program.dsLogin());
		program.doProcess();
		// The second run must find every DCN already recorded and add nothing, or the count below
		// would exceed 3.
		program.doProcess();
		// TMT.OPT.DRD.07.001.REL01 splits into year 07 read as 2007, sequence 001 as 1, and
		// version REL01 as REL and 1. Type 1 marks a document row, and type 2 on the next line
		// marks a version row.
		assertEquals("2007 1 REL 1 1 " + document.getHandle() + " " + Fixtures.ADMIN, row("TMT.OPT.DRD.07.001.REL01"));
		assertEquals("2007 1 REL 2 2 " + version.getHandle() + " " + Fixtures.ADMIN, row("TMT.OPT.DRD.07.001.REL02"));
		assertEquals("2007 3 REL 1 1 " + titled.getHandle() + " " + Fixtures.ADMIN, row("TMT.OPT.DRD.07.003.REL01"));
		assertEquals(3, DBServices.getInt("select count(*) from tmt_dcn_issued"));
	}

	@Test
	public void updateDocumentPropertiesFollowsDocuShare() throws Exception
	{
		DSDocument kept = Fixtures.document(session, "TMT.OPT.DRD.07.001.REL01");
		DSDocument deleted = Fixtures.document(session, "TMT.OPT.DRD.07.002.REL01");
		DBServices.executeUpdate("insert into tmt_dcn_issued (id, dcn, ds_document_type, ds_doc_handle) values (1, 'TMT.OPT.DRD.07.001.REL01', 1, '" + kept.getHandle()
				+ "'), (2, 'TMT.OPT.DRD.07.002.REL01', 1, '" + deleted.getHandle() + "')");
		kept.setTitle("Optics plan, revised");
		kept.save();
		// Removed from DocuShare only; its row keeps the old handle until the program runs.
		session.deleteObject(deleted.getHandle(), null, true);

		UpdateDocumentProperties.updateDocumentProperties(session);
		assertEquals("Optics plan, revised", DBServices.getString("select title from tmt_dcn_issued where id = 1"));
		assertNull(DBServices.getString("select ds_doc_handle from tmt_dcn_issued where id = 2"));
	}

	@Test
	public void wrongPasswordRefusesTheLogin()
	{
		settings.setProperty("tmt.dspassword", "wrong");
		// 500 is what dsLogin returns when DocuShare refuses the credentials.
		assertEquals(500, new UpdateDocumentNumbers(settings).dsLogin());
	}
}
