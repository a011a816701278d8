/*
 * Issues dotted DCN strings built from a telescope, a group category, a document type, a two-digit
 * year, a zero-padded sequence number and a version code, and records each one as a row in
 * tmt_dcn_issued. The five lookup methods read the code tables an input form can offer. Each takes
 * a pooled connection from DBServices and hands it back in finally. The three reserve methods draw
 * a new row id, derive the next sequence or version number from the highest one already stored,
 * build the DCN and insert it with a prepared statement. Each returns the new id, or 0 on failure,
 * and leaves its error messages, or null, in the DCN_Errors session attribute.
 */
package edu.taldetor.docushare;

import com.waterware.db.DBServices;
import com.xerox.docushare.DSCredential;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSServer;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.db.jdbc.DatabaseJDBC_Stub;
import com.xerox.docushare.db.jdbc.JDBCPropertyBean;
import com.xerox.docushare.object.DSUser;

import java.rmi.Naming;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Holds no state: every member is static, and any data shared between calls lives in the database
 * and the HTTP session.
 */
public class DCNManagement
{

	public DCNManagement()
	{
	}

	// doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// A null value stays null. Doubling each quote turns O'Neil into O''Neil, so the text
		// stays inside one SQL string literal.
		return (value == null ? null : value.replace("'", "''"));
	}

	// passes a value into SQL unquoted only if it is an integer
	private static String sqlInteger(String value)
	{
		// Used where a value is spliced into SQL without quotes, so only text that parses as an
		// int gets through.
		try
		{
			Integer.parseInt(value.trim());
			// The trimmed text is returned rather than the parsed number, so " 42 " yields "42".
			return value.trim();
		}
		catch (Exception e)
		{
			// A null value throws inside the try (null.trim()) and lands here, as does any
			// non-integer text. The SQL then compares with NULL, which matches no row.
			return "null";
		}
	}

	/**
	 * Maps each telescope name to its description, as read from tmt_telescopes. On an SQLException
	 * the error is printed and whatever rows were read so far are returned, so callers may get an
	 * empty table rather than an exception.
	 */
	public static Hashtable getTelescopesLookup()
	{
		Hashtable table = new Hashtable();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String selectStmt = "SELECT name,description FROM tmt_telescopes order by sequence";
		try
		{
			conn = DBServices.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(selectStmt);
			String name = null;
			String description = null;
			while (rs.next())
			{
				name = rs.getString("name");
				// A null description becomes an empty string because Hashtable rejects null
				// values.
				description = (rs.getString("description") != null ? rs.getString("description") : "");
				// If two rows share a name, the later row's description replaces the earlier one.
				// A null name would make put throw a NullPointerException, which the SQLException
				// handler does not catch.
				table.put(name, description);
			}
		}
		catch (SQLException e) 
		{
			// Failures are only printed, never rethrown, so the caller cannot tell a failed read
			// from an empty table.
			System.out.println("ERROR: getTelescopesLookup: " + e);
		} 
		finally
		{
			if (conn != null)
			{
				try
				{
					// The connection is handed back to the DBServices pool whether or not the
					// query succeeded. A failure while releasing is ignored so it cannot hide the
					// returned table.
					DBServices.releaseConnection(conn);
				}
				catch (Exception e1){}
			}
		}
		return table;
	}

	/**
	 * Same pattern as the telescope lookup, but over tmt_group_categories: it returns
	 * name-to-description pairs, with a null description stored as empty text, and an empty or
	 * partial table on SQL failure.
	 */
	public static Hashtable getGroupCategoriesLookup()
	{
		Hashtable table = new Hashtable();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String selectStmt = "SELECT name,description FROM tmt_group_categories order by sequence";
		try
		{
			conn = DBServices.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(selectStmt);
			String name = null;
			String description = null;
			while (rs.next())
			{
				name = rs.getString("name");
				description = (rs.getString("description") != null ? rs.getString("description") : "");
				table.put(name, description);
			}
		}
		catch (SQLException e) 
		{
			System.out.println("ERROR: getGroupCategoriesLookup: " + e);
		} 
		finally
		{
			if (conn != null)
			{
				try
				{
					DBServices.releaseConnection(conn);
				}
				catch (Exception e1){}
			}
		}
		return table;
	}

	/**
	 * Same pattern again, over tmt_document_types. The keys are the values a caller later passes
	 * back as the documentType request parameter.
	 */
	public static Hashtable getDocumentTypesLookup()
	{
		Hashtable table = new Hashtable();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String selectStmt = "SELECT name,description FROM tmt_document_types order by sequence";
		try
		{
			conn = DBServices.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(selectStmt);
			String name = null;
			String description = null;
			while (rs.next())
			{
				name = rs.getString("name");
				description = (rs.getString("description") != null ? rs.getString("description") : "");
				table.put(name, description);
			}
		}
		catch (SQLException e) 
		{
			System.out.println("ERROR: getDocumentTypesLookup: " + e);
		} 
		finally
		{
			if (conn != null)
			{
				try
				{
					DBServices.releaseConnection(conn);
				}
				catch (Exception e1){}
			}
		}
		return table;
	}

	/**
	 * Returns the year column of tmt_year as strings, in ascending order, in a Vector, which keeps
	 * that order. Duplicates are kept, unlike in the Hashtable lookups.
	 */
	public static Vector getYearsLookup()
	{
		Vector vector = new Vector();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String selectStmt = "SELECT year FROM tmt_year order by year";
		try
		{
			conn = DBServices.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(selectStmt);
			while (rs.next())
				vector.addElement(rs.getString("year"));
		}
		catch (SQLException e) 
		{
			System.out.println("ERROR: getYearsLookup: " + e);
		} 
		finally
		{
			if (conn != null)
			{
				try
				{
					DBServices.releaseConnection(conn);
				}
				catch (Exception e1){}
			}
		}
		return vector;
	}

	/**
	 * Same name-to-description pattern over tmt_document_versions. The keys become the
	 * documentVersion part that is glued directly before the two-digit version sequence in a DCN.
	 */
	public static Hashtable getDocumentVersionsLookup()
	{
		Hashtable table = new Hashtable();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String selectStmt = "SELECT name,description FROM tmt_document_versions order by sequence";
		try
		{
			conn = DBServices.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(selectStmt);
			String name = null;
			String description = null;
			while (rs.next())
			{
				name = rs.getString("name");
				description = (rs.getString("description") != null ? rs.getString("description") : "");
				table.put(name, description);
			}
		}
		catch (SQLException e) 
		{
			System.out.println("ERROR: getDocumentVersionsLookup: " + e);
		} 
		finally
		{
			if (conn != null)
			{
				try
				{
					DBServices.releaseConnection(conn);
				}
				catch (Exception e1){}
			}
		}
		return table;
	}


	/**
	 * Reserves a DCN from form parameters, either as a new document (doc_or_version 1) or as a new
	 * version of an existing one (2). Because the method is static synchronized, it shares the
	 * class lock with the other two reserve methods. Within this class, one call's
	 * read-the-maximum-then-insert steps therefore cannot interleave with another's. The DSSession
	 * is supplied by the caller and is not closed here.
	 */
	public static synchronized int reserveDCN(HttpServletRequest request, DSSession dsSession)
	{
		String telescope = request.getParameter("telescope");
		String groupCategory = request.getParameter("groupCategory");
		String documentType = request.getParameter("documentType");
		String year = request.getParameter("year");
		String documentVersion = request.getParameter("documentVersion");
		// The title comes from documentTitle here, whereas reserveDocumentNumber reads title.
		String title = (request.getParameter("documentTitle") != null ? request.getParameter("documentTitle") : "");
		String keywords = (request.getParameter("keywords") != null ? request.getParameter("keywords") : "");
		String doc_or_version = request.getParameter("doc_or_version");
		// Defaults to "0", so a version request without version_sequence searches for a parent
		// with sequence number 0.
		String old_sequence_number = (request.getParameter("version_sequence") != null ? request.getParameter("version_sequence") : "0");

		String author_name = "";
		String author_handle = (request.getParameter("author") != null ? request.getParameter("author") : "");
		try
		{
			// The author handle is optional. If it is blank the author name stays empty, and the
			// handle is still stored as ds_user.
			if (author_handle.trim().length() > 0)
			{
				// The object is cast to DSUser. If the handle names some other kind of object, the
				// cast fails and the catch below leaves author_name empty without stopping the
				// reservation.
				DSObject dsObject = dsSession.getObject(new DSHandle(author_handle));
				author_name = ((DSUser)dsObject).getFirstName() + " " + ((DSUser)dsObject).getLastName();
				author_name = author_name.trim();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String sequence_number = null;
		int seq_no = 0;
		int version_seq_no = 0;
                int ds_doc_type = 0;
		int id = 0;
		String doc_handle = null;
		Vector errors = null;
		boolean error = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		HttpSession session = request.getSession();
		try 
		{
			// 1 = new document number, 2 = new version of an existing document
			if (doc_or_version != null) ds_doc_type = Integer.parseInt(doc_or_version);
                        // A missing doc_or_version leaves ds_doc_type at 0 and skips this branch.
                        // It then reaches Integer.parseInt(null) further down, which throws and
                        // ends in the generic failure message.
                        if (ds_doc_type == 2)
                        {
                            System.out.println("Query :" + "select id from tmt_dcn_issued where "
                            + "telescope like '" + telescope + "' and "
                            + "group_category like '" + groupCategory + "' and "
                            + "document_type = '" + documentType + "' and "
                            + "year = " + year + " and sequence_number = " + old_sequence_number + " and ds_document_type = 1");

                            // Finds the parent row: the original issue (ds_document_type 1) with
                            // the same telescope, group, type, year and sequence number. Its id is
                            // used only to fetch the parent's DocuShare handle.
                            id = DBServices.getInt("select id from tmt_dcn_issued where "
                                + "telescope like '" + escapeSql(telescope) + "' and "
                                + "group_category like '" + escapeSql(groupCategory) + "' and "
                                + "document_type = '" + escapeSql(documentType) + "' and "
                                + "year = " + sqlInteger(year) + " and sequence_number = " + sqlInteger(old_sequence_number) + " and ds_document_type = 1");

                            System.out.println("DCN ID :" + id);
                            // A positive id means the parent exists. Its ds_doc_handle is copied
                            // so the new version row points at the same repository object.
                            if (id > 0)
                            {
                                doc_handle = 
                                    DBServices.getString("select ds_doc_handle from tmt_dcn_issued where id = " + id);
                            }
                            else 
                            {
                                if (errors == null) errors = new Vector();
                                error = true;
                                // Setting error skips all of the allocation and insert below, so
                                // the method returns 0 with this message in the session.
                                errors.addElement("A document with the following properties is not found in the database.");
                            }
                        }
                        if (!error)
                        {
                                
                            // Fields longer than their limits (300, 100 and 300) are cut to their
                            // first 299, 99 and 299 characters.
                            if (title != null && title.trim().length() > 300)    title = title.substring(0, 299);
                            if (author_name != null && author_name.trim().length() > 100)    author_name = author_name.substring(0, 99);
                            if (keywords != null && keywords.trim().length() > 300)  keywords = keywords.substring(0, 299);

			// get the next id from the database - this is specific to different databases
			String dbProviderName = null;
			try
			{
				// The id strategy depends on the database product named in the DocuShare JDBC
				// configuration, which is found through an RMI registry lookup.
				DatabaseJDBC_Stub stub = (DatabaseJDBC_Stub)Naming.lookup("/Database_JDBC.config");
				if (stub != null)
				{
					JDBCPropertyBean bean = (JDBCPropertyBean)stub.getConfig("123");
					if (bean != null)
					{
						dbProviderName = bean.getProviderName();
						// SQL Server and MSDE take the highest stored id plus one. Without the
						// class lock, two concurrent calls could compute the same value.
						if (dbProviderName.equalsIgnoreCase("SQLServer") || dbProviderName.equalsIgnoreCase("MSDE"))
						{
							id = DBServices.getInt("select max(id) from tmt_dcn_issued") + 1;
						}
						else if (dbProviderName.equals("postgresql") || dbProviderName.equalsIgnoreCase("oracle"))
						{
							// PostgreSQL and Oracle draw from the tmt_dcn_issued_seq sequence
							// instead. For any other provider name, neither branch runs and id
							// keeps its earlier value.
							id = DBServices.getInt("select nextval ('tmt_dcn_issued_seq')");
						}
					}
				}
			}
			catch (Exception ex) 
			{
				// A lookup or configuration failure is only printed, and the positive-id check
				// below decides whether anything is inserted.
				ex.printStackTrace();
			}

                    // With id still 0, nothing is inserted, no error is recorded, and 0 is
                    // returned.
                    if (id > 0)
                    {

		// get the next sequence number for this telescope, group category, document type
                        if (Integer.parseInt(doc_or_version) == 1)
                        {
                            // New documents number on from the highest sequence for this
                            // telescope, group and type. Year is not part of the filter here,
                            // unlike in reserveDocumentNumber. For example, a stored maximum of 41
                            // gives 42.
                            seq_no = DBServices.getInt("select max(sequence_number) from tmt_dcn_issued where "
                                + "telescope like '" + escapeSql(telescope) + "' and "
                                + "group_category like '" + escapeSql(groupCategory) + "' and "
                                + "document_type like '" + escapeSql(documentType) + "'");
                            seq_no++;
                            System.out.println("Sequence Number :" + seq_no);
                            sequence_number = String.valueOf(seq_no);
          
                            // Each new document starts its version count at 1.
                            version_seq_no = 1;
                            System.out.println("Version Sequence Number :" + version_seq_no);
                        }
                        else if (Integer.parseInt(doc_or_version) == 2)
                        {
                            // A version keeps the parent's sequence number text exactly as sent.
                            // It is parsed separately so it can be spliced into the query below as
                            // a number.
                            sequence_number = old_sequence_number;
                            try
                            {
                                // A non-numeric value leaves seq_no at 0 for the query. The later
                                // Integer.parseInt(sequence_number) for the insert then throws,
                                // and the reservation fails.
                                seq_no = Integer.parseInt(old_sequence_number);
                            }
                            catch (Exception ex){}
                            System.out.println("Sequence Number :" + seq_no);
                            // Version numbers count per document and per documentVersion code, so
                            // each code has its own run. For example, existing versions up to 3
                            // under one code give 4.
                            version_seq_no = DBServices.getInt("select max(version_sequence_number) from tmt_dcn_issued where "
                                    + "telescope like '" + escapeSql(telescope) + "' and "
                                    + "group_category like '" + escapeSql(groupCategory) + "' and "
                                    + "document_type like '" + escapeSql(documentType) + "' and "
                                    + "year = " + sqlInteger(year) + " and sequence_number = " + seq_no + " and document_version = '" + escapeSql(documentVersion) + "'");
                            version_seq_no++;
                            System.out.println("Version Sequence Number :" + version_seq_no);
                        }

                        // Pads the sequence to three digits: 5 becomes 005 and 42 becomes 042.
                        // Longer values pass unchanged. If doc_or_version was neither 1 nor 2,
                        // sequence_number is still null and this call throws.
                        if (sequence_number.length() == 1)
                                sequence_number = "00" + sequence_number;
                        if (sequence_number.length() == 2)
                                sequence_number = "0" + sequence_number;

                        String string_version_seq_no = String.valueOf(version_seq_no);
                        // Pads the version count to two digits, so 4 becomes 04.
                        if (string_version_seq_no.length() == 1)
                                string_version_seq_no = "0" + string_version_seq_no;

			// With sequence 42 and version 4 of code D, the DCN ends in .042.D04. substring(2)
			// drops the first two characters of the year, so a four-digit year keeps its last two
			// digits.
			String dcn = telescope + "." + groupCategory + "." + documentType + "." + year.substring(2) + "." + sequence_number + "." + documentVersion + string_version_seq_no;

			String query = "insert into tmt_dcn_issued (";
			query += "title, author, keywords, ds_document_type, telescope, ";
			query += "group_category, document_type, year, document_version, sequence_number, ";
			query += "version_sequence_number, dcn, id, ds_doc_handle, ds_user";
			query += ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			// The pooled connection is taken only now, after all lookups through DBServices have
			// finished, and is released in the finally block.
			conn = DBServices.getConnection();
			pstmt = conn.prepareStatement(query);
                        pstmt.setString(1, title);
                        pstmt.setString(2, author_name);
                        pstmt.setString(3, keywords);
                        // The numeric columns are parsed again here. The padded sequence 042 is
                        // stored as the int 42, and the padded text appears only inside the dcn
                        // column.
                        pstmt.setInt(4, Integer.parseInt(doc_or_version));
                        pstmt.setString(5, telescope);
                        pstmt.setString(6, groupCategory);
                        pstmt.setString(7, documentType);
                        pstmt.setInt(8, Integer.parseInt(year));
                        pstmt.setString(9, documentVersion);
                        pstmt.setInt(10, Integer.parseInt(sequence_number));
                        pstmt.setInt(11, Integer.parseInt(string_version_seq_no));
                        pstmt.setString(12, dcn);
                        pstmt.setInt(13, id);
                        // A handle read back as the literal text "null" is stored as SQL NULL,
                        // just like a missing one.
                        if (doc_handle != null && !doc_handle.trim().equalsIgnoreCase("null"))
                            pstmt.setString(14, doc_handle);
                        else
                            pstmt.setNull(14, Types.VARCHAR);
                        // The raw handle is stored next to the resolved name, so the row keeps the
                        // user reference even when the name lookup failed.
                        pstmt.setString(15, author_handle);
                        pstmt.executeUpdate();
                    }
                        }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			if (errors == null) errors = new Vector();
			// Any exception in the allocation or insert resets id to 0, so callers read 0 as
			// failure even if an id had already been drawn.
			id = 0;
			errors.addElement("DCN Creation failed.");
		} 
		finally 
		{
			if (conn != null)
			{
				try
				{
					DBServices.releaseConnection(conn);
				}
				catch (Exception e1){}
			}
		}
		// This runs on every call, so a successful call sets the attribute to null and clears
		// errors left by an earlier request in the same session.
		session.setAttribute("DCN_Errors", errors);
		return id;
	}


	/**
	 * Follows the same flow as reserveDCN, with three differences. The title comes from the title
	 * parameter and the author handle from owner. The id always comes from tmt_dcn_issued_seq. New
	 * sequence numbers count within one year as well as one telescope, group and type.
	 */
	public static synchronized int reserveDocumentNumber(HttpServletRequest request, DSSession dsSession)
	{
		String telescope = request.getParameter("telescope");
		String groupCategory = request.getParameter("groupCategory");
		String documentType = request.getParameter("documentType");
		String year = request.getParameter("year");
		String documentVersion = request.getParameter("documentVersion");
		String title = (request.getParameter("title") != null ? request.getParameter("title") : "");
		String keywords = (request.getParameter("keywords") != null ? request.getParameter("keywords") : "");
		String doc_or_version = request.getParameter("doc_or_version");
		String old_sequence_number = (request.getParameter("version_sequence") != null ? request.getParameter("version_sequence") : "0");

		String author_name = "";
		String author_handle = (request.getParameter("owner") != null ? request.getParameter("owner") : "");
		try
		{
			if (author_handle.trim().length() > 0)
			{
				DSObject dsObject = dsSession.getObject(new DSHandle(author_handle));
				author_name = ((DSUser)dsObject).getFirstName() + " " + ((DSUser)dsObject).getLastName();
				author_name = author_name.trim();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String sequence_number = null;
		int seq_no = 0;
		int version_seq_no = 0;
                int ds_doc_type = 0;
		int id = 0;
		String doc_handle = null;
		Vector errors = null;
		boolean error = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		HttpSession session = request.getSession();
                System.out.println("In DCNManagement.reserveDocumentNumber");
		try 
		{
                        System.out.println("In DCNManagement.reserveDocumentNumber, Point A");
			// 1 = new document number, 2 = new version of an existing document
			if (doc_or_version != null) ds_doc_type = Integer.parseInt(doc_or_version);
                        if (ds_doc_type == 2)
                        {
                            System.out.println("Query :" + "select id from tmt_dcn_issued where "
                            + "telescope like '" + telescope + "' and "
                            + "group_category like '" + groupCategory + "' and "
                            + "document_type = '" + documentType + "' and "
                            + "year = " + year + " and sequence_number = " + old_sequence_number + " and ds_document_type = 1");

                            id = DBServices.getInt("select id from tmt_dcn_issued where "
                                + "telescope like '" + escapeSql(telescope) + "' and "
                                + "group_category like '" + escapeSql(groupCategory) + "' and "
                                + "document_type = '" + escapeSql(documentType) + "' and "
                                + "year = " + sqlInteger(year) + " and sequence_number = " + sqlInteger(old_sequence_number) + " and ds_document_type = 1");

                            System.out.println("DCN ID :" + id);
                            if (id > 0)
                            {
                                doc_handle = 
                                    DBServices.getString("select ds_doc_handle from tmt_dcn_issued where id = " + id);
                            }
                            else 
                            {
                                if (errors == null) errors = new Vector();
                                error = true;
                                errors.addElement("A document with the following properties is not found in the database!");
                            }
                        }
                        System.out.println("In DCNManagement.reserveDocumentNumber, Point B");
                        if (!error)
                        {
                                
                        System.out.println("In DCNManagement.reserveDocumentNumber, Point C");
                            if (title != null && title.trim().length() > 300)    title = title.substring(0, 299);
                            if (author_name != null && author_name.trim().length() > 100)    author_name = author_name.substring(0, 99);
                            if (keywords != null && keywords.trim().length() > 300)  keywords = keywords.substring(0, 299);

                        // get the next id from the database sequence
			try
			{
				// There is no check of the provider here, so this call depends on a database that
				// accepts nextval on this sequence. A failure is printed and leaves id at 0, so no
				// row is inserted.
				id = DBServices.getInt("select nextval ('tmt_dcn_issued_seq')");
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}

                    if (id > 0)
                    {

		// get the next sequence number for this telescope, group category, document type, year
                        if (Integer.parseInt(doc_or_version) == 1)
                        {
                            // Adding the year filter restarts numbering for each year. For
                            // example, the first document of a new year for a given telescope,
                            // group and type gets sequence 1 again.
                            seq_no = DBServices.getInt("select max(sequence_number) from tmt_dcn_issued where "
                                + "telescope like '" + escapeSql(telescope) + "' and "
                                + "group_category like '" + escapeSql(groupCategory) + "' and "
                                + "document_type like '" + escapeSql(documentType) + "' and "
                                + "year = " + sqlInteger(year));
                            seq_no++;
                            System.out.println("Sequence Number :" + seq_no);
                            sequence_number = String.valueOf(seq_no);
          
                            version_seq_no = 1;
                            System.out.println("Version Sequence Number :" + version_seq_no);
                        }
                        else if (Integer.parseInt(doc_or_version) == 2)
                        {
                            sequence_number = old_sequence_number;
                            try
                            {
                                seq_no = Integer.parseInt(old_sequence_number);
                            }
                            catch (Exception ex){}
                            System.out.println("Sequence Number :" + seq_no);
                            // The version count works as in reserveDCN: one above the highest
                            // stored version for this document and documentVersion code.
                            version_seq_no = DBServices.getInt("select max(version_sequence_number) from tmt_dcn_issued where "
                                    + "telescope like '" + escapeSql(telescope) + "' and "
                                    + "group_category like '" + escapeSql(groupCategory) + "' and "
                                    + "document_type like '" + escapeSql(documentType) + "' and "
                                    + "year = " + sqlInteger(year) + " and sequence_number = " + seq_no + " and document_version = '" + escapeSql(documentVersion) + "'");
                            version_seq_no++;
                            System.out.println("Version Sequence Number :" + version_seq_no);
                        }

                        if (sequence_number.length() == 1)
                                sequence_number = "00" + sequence_number;
                        if (sequence_number.length() == 2)
                                sequence_number = "0" + sequence_number;

                        String string_version_seq_no = String.valueOf(version_seq_no);
                        if (string_version_seq_no.length() == 1)
                                string_version_seq_no = "0" + string_version_seq_no;

			String dcn = telescope + "." + groupCategory + "." + documentType + "." + year.substring(2) + "." + sequence_number + "." + documentVersion + string_version_seq_no;

			String query = "insert into tmt_dcn_issued (";
			query += "title, author, keywords, ds_document_type, telescope, ";
			query += "group_category, document_type, year, document_version, sequence_number, ";
			query += "version_sequence_number, dcn, id, ds_doc_handle, ds_user";
			query += ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                        System.out.println("In DCNManagement.reserveDocumentNumber, about to get connection");
			conn = DBServices.getConnection();
			// This check only prints whether a connection came back. With a null connection,
			// prepareStatement below throws and the generic failure path runs.
			if (conn != null)
			{
				System.out.println("In DCNManagement.reserveDocumentNumber, con is not null");
			}
			else
			{
				System.out.println("In DCNManagement.reserveDocumentNumber, con is null");
			}
			pstmt = conn.prepareStatement(query);
			System.out.println("In DCNManagement.reserveDocumentNumber, prepared statement");
                        pstmt.setString(1, title);
                        pstmt.setString(2, author_name);
                        pstmt.setString(3, keywords);
                        pstmt.setInt(4, Integer.parseInt(doc_or_version));
                        pstmt.setString(5, telescope);
                        pstmt.setString(6, groupCategory);
                        pstmt.setString(7, documentType);
                        pstmt.setInt(8, Integer.parseInt(year));
                        pstmt.setString(9, documentVersion);
                        pstmt.setInt(10, Integer.parseInt(sequence_number));
                        pstmt.setInt(11, Integer.parseInt(string_version_seq_no));
                        pstmt.setString(12, dcn);
                        pstmt.setInt(13, id);
                        if (doc_handle != null && !doc_handle.trim().equalsIgnoreCase("null"))
                            pstmt.setString(14, doc_handle);
                        else
                            pstmt.setNull(14, Types.VARCHAR);
                        pstmt.setString(15, author_handle);
			System.out.println("In DCNManagement.reserveDocumentNumber, about to execute update");
                        pstmt.executeUpdate();
                    }
                        }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			if (errors == null) errors = new Vector();
			id = 0;
			errors.addElement("DCN Creation failed.");
		} 
		finally 
		{
			if (conn != null)
			{
				try
				{
					DBServices.releaseConnection(conn);
				}
				catch (Exception e1){}
			}
		}
		// As in reserveDCN, a success overwrites any earlier DCN_Errors with null.
		session.setAttribute("DCN_Errors", errors);
		return id;
	}


	/**
	 * Reserves a version DCN for an existing repository object whose summary text holds its DCN.
	 * Telescope, group, type, year and sequence come from that summary, while only the version
	 * code and title come from the multipart form. Unlike the other reserve methods, this one
	 * opens and closes its own DSSession, using the credential and server kept in the HTTP
	 * session.
	 */
	public static synchronized int reserveDocumentNumberForVersion(HttpServletRequest request, MultipartParamUtils MPParamUtils, String dsHandle)
	{
		String documentVersion = MPParamUtils.getParameter("documentVersion");
		String title = MPParamUtils.getParameter("documentTitle");
		title = (title == null ? "" : title);
		String comments = MPParamUtils.getParameter("comments");
		comments = (comments == null ? "" : comments);
		Vector errors = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		HttpSession session = request.getSession();
		String dcn = null;
		int id = 0;
		String doc_handle = null;

		// 2 = new version of an existing document
		int ds_doc_type = 2;

		String dcn_summary = null;
		int version_seq_no = 0;
		boolean error = false;
		String user_handle = null;


		String author_name = "";
		String keywords = "";

		DSSession dsSession = null;
		try
		{
			// These session attributes must have been set earlier, for instance at login. If
			// either is missing, the cast or the createSession call fails, the catch prints it,
			// and dcn_summary stays null.
			DSCredential dsCredential = (DSCredential)session.getAttribute("dsCredential");
			DSServer dsServer = (DSServer)session.getAttribute("dsServer");
			dsSession = dsServer.createSession(dsCredential);
			user_handle = dsSession.getLoginPrincipal().getHandle().toExternalForm();
			// The summary is accepted only if the object exists and its summary splits on dots
			// into exactly six tokens, so other summaries end in the no-DCN error.
			if (dsSession != null && dsHandle != null)
			{
				DSObject dsObject = dsSession.getObject(new DSHandle(dsHandle));
				if (dsObject != null)
				{
					// The handle passed in becomes ds_doc_handle, linking the new row to the same
					// object as its parent.
					doc_handle = dsHandle;
					String dcn_summ = dsObject.getSummary();
					if (dcn_summ != null && dcn_summ.trim().length() > 0)
					{
						StringTokenizer st = new StringTokenizer(dcn_summ, ".");
						if (st.countTokens() == 6)
							dcn_summary = dcn_summ;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The session was created by this method, so it is closed here once the summary has
			// been read, before any database work.
			if (dsSession != null)
			{
				try
				{
					dsSession.close();
				}
				catch (Exception e1){}
			}
		}

		try 
		{
			if (!error)
			{
			if (title != null && title.trim().length() > 300) title = title.substring(0, 299);

			// get the next id from the database sequence
			try
			{
				// A sequence value is drawn before the summary is checked, so a request with no
				// valid summary still uses up one sequence number.
				id = DBServices.getInt("select nextval ('tmt_dcn_issued_seq')");
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			System.out.println("ID :" + id);

			// A missing summary gives the error message below; a missing id gives 0 without any
			// message.
			if (dcn_summary != null)
			{
			if (id > 0)
			{
				// Only the first five tokens are read. The sixth, the parent's version code and
				// count, is not used; the version code comes from the form instead.
				StringTokenizer st = new StringTokenizer(dcn_summary, ".");
				String telescope = st.nextToken();
				String groupCategory = st.nextToken();
				String documentType = st.nextToken();
				String year = st.nextToken();
				String seq_no_string = st.nextToken();

				// A non-numeric sequence token throws here and ends in the version failure
				// message.
				int old_sequence_number = Integer.parseInt(seq_no_string);

				try
				{
					// A summary stores the year as two digits, so a token from 1 to 1999 has 2000
					// added before it is compared with the four-digit year column and parsed for
					// the insert. Values outside that range are kept as they are.
					if (Integer.parseInt(year) > 0 && Integer.parseInt(year) < 2000)
					{
						year = "" + (2000 + Integer.parseInt(year));
					}
				}
				catch (Exception ex) {}

				// ds_doc_type is fixed at 2 above, so this block always runs. Its query counts on
				// from the highest version stored for this document and code.
				if (ds_doc_type == 2)
				{

					// get the next version sequence number for this sequence number
					version_seq_no = DBServices.getInt("select max(version_sequence_number) from tmt_dcn_issued where "
											+ "telescope like '" + escapeSql(telescope) + "' and "
											+ "group_category like '" + escapeSql(groupCategory) + "' and "
											+ "document_type like '" + escapeSql(documentType) + "' and "
											+ "year = " + sqlInteger(year) + " and sequence_number = " + old_sequence_number + " and document_version = '" + escapeSql(documentVersion) + "'");
					// Printed after the query has run, with the raw unescaped values, so the
					// logged text can differ from the SQL actually sent.
					System.out.println("Sequence Query :" + "select max(version_sequence_number) from tmt_dcn_issued where "
											+ "telescope like '" + telescope + "' and "
											+ "group_category like '" + groupCategory + "' and "
											+ "document_type like '" + documentType + "' and "
											+ "year = " + year + " and sequence_number = " + old_sequence_number + " and document_version = '" + documentVersion + "'");
					version_seq_no++;
					System.out.println("Version Sequence Number :" + version_seq_no);
				}

				// The original token text is padded again here, so 42 becomes 042 in the DCN while
				// the parsed int 42 goes into the sequence_number column.
				if (seq_no_string.length() == 1)  seq_no_string = "00" + seq_no_string;
				if (seq_no_string.length() == 2)  seq_no_string = "0" + seq_no_string;

				String string_version_seq_no = String.valueOf(version_seq_no);
				if (string_version_seq_no.length() == 1)  string_version_seq_no = "0" + string_version_seq_no;

				// The year was widened to four digits above, so substring(2) returns the same
				// two-digit form the summary held.
				dcn = telescope + "." + groupCategory + "." + documentType + "." + year.substring(2) + "." + seq_no_string + "." + documentVersion + string_version_seq_no;

				String query = "insert into tmt_dcn_issued (";
				query += "title, author, keywords, ds_document_type, telescope, ";
				query += "group_category, document_type, year, document_version, sequence_number, ";
				query += "version_sequence_number, dcn, id, ds_doc_handle, ds_user";
				query += ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				conn = DBServices.getConnection();
				pstmt = conn.prepareStatement(query);
                        pstmt.setString(1, title);
                        // Author and keywords are always empty strings here, because this path
                        // reads neither from the form.
                        pstmt.setString(2, author_name);
                        pstmt.setString(3, keywords);
                        // Stored as type 2, so this row can never be matched as an original issue
                        // by the parent lookups in the other reserve methods.
                        pstmt.setInt(4, ds_doc_type);
                        pstmt.setString(5, telescope);
                        pstmt.setString(6, groupCategory);
                        pstmt.setString(7, documentType);
                        pstmt.setInt(8, Integer.parseInt(year));
                        pstmt.setString(9, documentVersion);
                        pstmt.setInt(10, old_sequence_number);
                        pstmt.setInt(11, version_seq_no);
                        pstmt.setString(12, dcn);
                        pstmt.setInt(13, id);
                        if (doc_handle != null && !doc_handle.trim().equalsIgnoreCase("null"))
                            pstmt.setString(14, doc_handle);
                        else
                            pstmt.setNull(14, Types.VARCHAR);
                        // ds_user is the logged-in principal's handle, not a form field. It is
                        // null if session setup failed, although that case already stops at the
                        // summary check.
                        pstmt.setString(15, user_handle);
                        pstmt.executeUpdate();
                    }
			}
			else
			{
				if (errors == null) errors = new Vector();
				id = 0;
				// id is reset to 0 so the drawn sequence value is not returned as a reservation.
				errors.addElement("No DCN was found in the summary of the parent document.");
			}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			if (errors == null) errors = new Vector();
			id = 0;
			errors.addElement("DCN Creation for version failed.");
		} 
		finally 
		{
			if (conn != null)
			{
				try
				{
					DBServices.releaseConnection(conn);
				}
				catch (Exception e1){}
			}
		}
		// Set on every call: null after a successful insert, otherwise the collected messages.
		session.setAttribute("DCN_Errors", errors);
		// 0 means no row was inserted. A positive value is the id of the new tmt_dcn_issued row.
		return id;
	}

}
