/*
 * Reads every tmt_dcn_issued row that has a DocuShare handle, loads the matching DocuShare object
 * through the logged-in session, and copies its title, keywords, author, owner handle and creation
 * date back into that row. The object's summary is split on dots into six parts. When the row's
 * stored dcn already equals the summary, only the descriptive columns are written; otherwise the
 * parsed parts and the summary are written as well. main loads a properties file, builds the app,
 * logs in with dsLogin, then runs the pass. Each updateProperties call takes and releases its own
 * pooled connection.
 */
package edu.taldetor.docushare;

import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.object.DSUser;

import java.util.Date;

public class UpdateDocumentProperties extends DSApp {

	public UpdateDocumentProperties(java.util.Properties properties)
	{
		super(properties);
		// The logger writes to the path in the tmt.logfilepath property.
		logger = new LogWriter(properties.getProperty("tmt.logfilepath"));

	}

	public void doProcess() {
	}

	public void updateDocumentProperties()
	{
		// Passes the dssession field, which this class uses but does not declare, to the static
		// pass, so dsLogin must have succeeded first, as main ensures.
		UpdateDocumentProperties.updateDocumentProperties(dssession);
	}


	/**
	 * Returns true only when the query and the whole loop finish; per-row failures are printed and
	 * counted but do not change the result.
	 */
	public static boolean updateDocumentProperties(DSSession dssession)
	{
		int totalCount = 0;
		int errorCount = 0;

		System.out.println("UpdateDocumentProperties Begin: " + new java.util.Date());

		boolean completed = false;

		// Declared outside the loop so the DatabaseException handler can still read the failing
		// row's id and dsHandle.
		int id = 0;
		String title = null;
		String author = null;
		String keywords = null;
		int documentType = -1;
		String telescope = null;
		String groupCategory = null;
		String documentTypeName = null;
		int year = 0;
		int sequenceNumber = 0;
	    String	documentVersion = null;
		int versionSequenceNumber = 0;
		String dsHandle = null;
		java.sql.Connection con = null;

		java.sql.ResultSet rs = null;

		try
		{
			con = com.waterware.db.DBServices.getConnection();

			java.sql.Statement stmt = con.createStatement();
			rs = stmt.executeQuery("select * from tmt_dcn_issued where ds_doc_handle is not NULL order by id");
			DSObject dsDoc = null;
			while (rs.next() == true)
			{
				try {
					// Reset each row so the handler can tell whether getObject itself failed:
					// dsDoc is still null only if the lookup threw or returned null.
					dsDoc = null;
					id = rs.getInt("id");
					dsHandle = rs.getString("ds_doc_handle");
					documentType = rs.getInt("ds_document_type");
					dsDoc = dssession.getObject(new DSHandle(dsHandle));
					// Counts every row whose lookup returned, including null objects skipped on
					// the next line.
					totalCount++;
					if (dsDoc == null)
						continue;

					title = dsDoc.getTitle();
					keywords = dsDoc.getKeywords();
					DSLoginPrincipal dsuser = dsDoc.getOwner();
					// The owner's external handle form is what gets stored in ds_user.
					String ownerHandle = dsuser.getHandle().toExternalForm();
					DSUser dsUser =  (DSUser)dssession.getObject(dsuser.getHandle());
					author = (String)dsDoc.get("author");
					Date created_date = dsDoc.getCreateDate();

					String summary = dsDoc.getSummary();
					// A missing summary becomes empty, which gives zero tokens and is skipped
					// below.
					if (summary != null)
						summary = summary.trim();
					else
						summary = "";

					dsDoc.getParents(DSSelectSet.ALL_PROPERTIES);
					// the summary holds the DCN: telescope.group.type.year.sequence.versionSequence
					java.util.StringTokenizer tok = new java.util.StringTokenizer(summary,".");
					// Only summaries with exactly six dot-separated parts are used. For example,
					// "T.G.D.18.7.abc12" gives telescope T, group G, type name D, year 18,
					// sequence 7, version "abc" and version sequence 12.
					if (tok != null && tok.countTokens()!=6)
						continue;
					int idx  = 0;
					String str = "";
					while (tok != null && tok.hasMoreTokens())
					{
						str = tok.nextToken();
						if (idx == 0)
							telescope = str;
						else if (idx == 1)
							groupCategory = str;
						else if (idx == 2)
							documentTypeName = str;
						else if (idx == 3)
							year = Integer.parseInt(str);
						else if (idx == 4)
							sequenceNumber = Integer.parseInt(str);
						else
						{
							// The last part's first three characters are the version and the rest
							// is parsed as an int. A part of exactly three characters or with a
							// non-numeric tail throws, and the generic handler counts it as an
							// error.
							if (str != null)
								versionSequenceNumber = Integer.parseInt(str.substring(3));
							else
								versionSequenceNumber = 0;
							documentVersion = str.substring(0,3);
						}
						idx++;
					}

					System.out.println("Doc Handle :"+dsDoc.getHandle().toExternalForm()+  "  DCN ["+ id + ", "+ title + ", "+ keywords + ", "+ author + ", "+ documentType + ", "+
							   		   telescope + ", "+ groupCategory + ", "+ documentTypeName + ", "+ year + ", "+ documentVersion + ", "+
							   		   sequenceNumber + ", "+ versionSequenceNumber + ", "+ summary + ", "+ dsDoc.getHandle().toExternalForm() + ", "+ownerHandle+"]");


					// The return value is ignored. updateProperties catches its own exceptions, so
					// failures inside it never reach errorCount.
					updateProperties(id, title, keywords, author, documentType, telescope, groupCategory, documentTypeName, year, documentVersion,
									sequenceNumber, versionSequenceNumber, summary, dsDoc.getHandle().toExternalForm(), created_date, ownerHandle);

				 }catch (com.xerox.docushare.db.DatabaseException dexe)
				{
				  // The handle is cleared only when the object lookup failed and the message names
				  // the handle, so later runs no longer select this row. This case is not counted
				  // in errorCount.
				  if (dexe.getMessage().indexOf(dsHandle) != -1 && dsDoc == null)
					com.waterware.db.DBServices.executeUpdate("update tmt_dcn_issued set ds_doc_handle = NULL where id = "+id);
				  System.out.println("Exception Updating ds_doc_handle : "+dexe.getMessage());
				}catch (Exception exe)
				{
				  // Any other per-row failure is counted, and the loop moves on to the next row.
				  System.out.println("Exception : "+exe.getMessage());
				  errorCount++;
				}
			}

			System.out.println("UpdateDocumentProperties Completed: " + new java.util.Date());
			System.out.println("Total Document and Versions Processed: " + totalCount);

			// Set even when errorCount is above zero.
			completed = true;
	    } catch (Exception exe) {
	    	System.out.println("ERROR: " + exe.getMessage());
	    	exe.printStackTrace();
	    	completed = false;
	    }finally
	    {
	    	try{
	    		// The connection goes back to DBServices on both success and failure; release
	    		// errors are ignored.
	    		if (con != null)
	    			com.waterware.db.DBServices.releaseConnection(con);
	    	}catch (Exception exe1){}
	    }
	    return completed;
	}

	/**
	 * Builds a direct JDBC connection from the tmt.db.* properties rather than from DBServices.
	 * Returns null when dsproperties is null or any step throws.
	 */
	public java.sql.Connection getDBConnection()
	{
		java.sql.Connection con = null;

	 	String username = null;
  		String password = null;
  		String url = null;
  		String drivername = null;
  		String database = null;
  		String provider = null;
	    try {

		  if (dsproperties != null)
		  {
			  username = dsproperties.getProperty("tmt.db.username");
			  password = dsproperties.getProperty("tmt.db.password");
			  url = dsproperties.getProperty("tmt.db.url");
			  drivername = dsproperties.getProperty("tmt.db.drivername");
			  provider = dsproperties.getProperty("tmt.db.provider");
			  database = dsproperties.getProperty("tmt.db.database");

			  java.sql.Driver theDriver = (java.sql.Driver)Class.forName(drivername).newInstance();
			  java.sql.DriverManager.registerDriver(theDriver);
    		  // For postgresql, the database name is appended to the url after a colon; other
    		  // providers use the url as given.
    		  if (provider.equals("postgresql"))
    		     con = java.sql.DriverManager.getConnection(url+":"+database, username, password);
    		  else
    			 con = java.sql.DriverManager.getConnection(url, username, password);
    		  // SQLServer and MSDE select the database as the catalog after connecting.
    		  if (provider.equals("SQLServer") || provider.equals("MSDE"))
    		     con.setCatalog(database);
		  }
		} catch (Exception exe) {
			System.out.println("Failed to register driver: " + exe);
			exe.printStackTrace(System.out);
		}
		return con;
	}

	public static void main(String[] args)
	{

		// Exactly one argument is required: the path of the properties file.
		if (args.length != 1)
		{
			System.out.println("Usage java UpdateDocumentNumbers propertyFile");
			System.exit(0);
		}

		String propertyFile = args[0];
		UpdateDocumentProperties updateDocumentProperties = null;

		try {
			java.util.Properties props = new java.util.Properties();
			java.io.FileInputStream is = new java.io.FileInputStream(propertyFile);
			props.load(is);
			is.close();
			updateDocumentProperties = new UpdateDocumentProperties(props);
		} catch (java.io.IOException ioexe) {
			System.out.println("Unable to initialize UpdateDocumentProperties: " + ioexe.getMessage());
			System.exit(-1);
		}

		// A nonzero status from dsLogin means the login failed, and the process exits with -1.
		int status = updateDocumentProperties.dsLogin();
		if (status != 0)
		{
			System.out.println("UpdateDocumentProperties - Unable to login to Docushare Server: " + status);
			System.exit(-1);
		}

		try {
			System.out.println("Performing UpdateDocumentProperties process");
			// The pass's success flag is not checked; the process exits with 0 either way.
			updateDocumentProperties.updateDocumentProperties();
		} catch (Exception exe) {
			System.out.println("Java error");
			System.out.println(exe.getLocalizedMessage());
			System.out.println(exe.getMessage());
		}

		System.exit(0);

	}

	/**
	 * Compares the summary passed as dcn with the row's stored dcn to choose between a
	 * property-only update and a full update. Always returns the given id, whether or not a write
	 * happened.
	 */
	public static int updateProperties(int id,String title, String keywords, String author, int documentType, String telescope, String groupCategory, String documentTypeName,
						int year, String documentVersion, int sequenceNumber, int versionSequenceNumber, String dcn, String dsDocHandle, Date date_created, String dsUser)
	{
		java.sql.Connection con = null;
	    java.sql.Statement stmt1 = null;
	  	java.sql.ResultSet rs1 = null;
	  	java.sql.PreparedStatement pextrastmt = null;

		String dcn1 = null;
		int idx = 0;
		try
		{
			// The length test uses the trimmed text but cuts the untrimmed text. A 350-character
			// title keeps its first 299 characters, and an author over 100 characters keeps 99.
			if (title != null && title.trim().length() > 300)
				title = title.substring(0,299);

			if (author != null && author.trim().length() > 100)
				author = author.substring(0,99);

			if (keywords != null && keywords.trim().length() > 300)
				keywords = keywords.substring(0,299);

			String sqlstr = null;

			con = com.waterware.db.DBServices.getConnection();
			stmt1 = con.createStatement();

			rs1 = stmt1.executeQuery("select dcn from tmt_dcn_issued where id = "+id);

			// If no row has this id, dcn1 stays null and the comparison below throws. The catch
			// then prints the error and nothing is written.
			if (rs1.next() == true)
			{
				dcn1 = rs1.getString("dcn");
				if (dcn1 != null)
					dcn1 = dcn1.trim();
				else
					dcn1 = "";
			}
			stmt1.close();

			// The comparison is trimmed and ignores case.
			if (dcn.trim().equalsIgnoreCase(dcn1.trim()))
			{
				System.out.println("ID :"+id+" Updating properties for ds_doc_handle :"+dsDocHandle+"  Title :"+title);
				// Only documentType 1 has an author column. The placeholder numbering through idx
				// must follow the same condition, so the SQL text and the bindings have to change
				// together.
				if (documentType == 1)
					sqlstr = "update tmt_dcn_issued set title = ?, author = ?, keywords = ?, ds_user = ?, date_uploaded  = ? where id = ?";
				else
					sqlstr = "update tmt_dcn_issued set title = ?, keywords = ?, ds_user = ?, date_uploaded  = ? where id = ?";

				// In this branch, a null title, keyword or user is bound as SQL NULL; only the
				// author falls back to an empty string.
				pextrastmt = con.prepareStatement(sqlstr);
				if (title != null)
				{
					idx++;
					pextrastmt.setString(idx, title);
				}else {
					idx++;
					pextrastmt.setNull(idx, java.sql.Types.VARCHAR);
				}
				if (documentType == 1)
				{
					idx++;
					pextrastmt.setString(idx, (author != null ? author.trim() : ""));
				}
				if (keywords != null)
				{
					idx++;
					pextrastmt.setString(idx, keywords);
				} else {
					idx++;
					pextrastmt.setNull(idx, java.sql.Types.VARCHAR);
				}
				if (dsUser != null)
				{
					idx++;
					pextrastmt.setString(idx, dsUser);
				}else {
					idx++;
					pextrastmt.setNull(idx, java.sql.Types.VARCHAR);
				}
				if (date_created != null)
				{
					idx++;
					pextrastmt.setTimestamp(idx, new java.sql.Timestamp(date_created.getTime()));
				} else {
					idx++;
					// A missing creation date clears date_uploaded.
					pextrastmt.setNull(idx, java.sql.Types.DATE);
				}
				idx++;
				pextrastmt.setInt(idx, id);
				pextrastmt.executeUpdate();
				pextrastmt.close();
			}
			else if (id > 0)
			{
				System.out.println("ID :"+id+" Updating properties & DCN for ds_doc_handle :"+dsDocHandle);

				if (documentType == 1)
					sqlstr = "update tmt_dcn_issued set title = ?, author = ?, keywords = ?, ds_document_type = ?, telescope = ?, group_category = ?, document_type = ?, year = ?, document_version = ?, sequence_number = ?, version_sequence_number = ?, dcn = ?, ds_user = ?, date_uploaded  = ? where id = ?";
				else
					sqlstr = "update tmt_dcn_issued set title = ?, keywords = ?, ds_document_type = ?, telescope = ?, group_category = ?, document_type = ?, year = ?, document_version = ?, sequence_number = ?, version_sequence_number = ?, dcn = ?, ds_user = ?, date_uploaded  = ? where id = ?";

				pextrastmt = con.prepareStatement(sqlstr);
				idx++;
				pextrastmt.setString(idx, (title!=null?title.trim():""));
				if (documentType == 1)
				{
					idx++;
					pextrastmt.setString(idx, (author!=null?author.trim():""));
				}

				idx++;
				// Unlike the first branch, keywords and dsUser are bound directly here, without
				// null checks.
				pextrastmt.setString(idx, keywords);
				idx++;
				pextrastmt.setInt(idx, documentType);
				idx++;
				pextrastmt.setString(idx, telescope);
				idx++;
				pextrastmt.setString(idx, groupCategory);
				idx++;
				pextrastmt.setString(idx, documentTypeName);
				idx++;
				// The two-digit year part is widened, so a year part of 18 is stored as 2018.
				pextrastmt.setInt(idx, 2000 + year);
				idx++;
				pextrastmt.setString(idx, documentVersion);
				idx++;
				pextrastmt.setInt(idx, sequenceNumber);
				idx++;
				pextrastmt.setInt(idx, versionSequenceNumber);
				idx++;
				pextrastmt.setString(idx, dcn);
				idx++;
				pextrastmt.setString(idx, dsUser);

				if (date_created != null)
				{
					idx++;
					pextrastmt.setTimestamp(idx, new java.sql.Timestamp(date_created.getTime()));
				} else {
					idx++;
					pextrastmt.setNull(idx, java.sql.Types.DATE);
				}
				idx++;
				pextrastmt.setInt(idx, id);
				pextrastmt.executeUpdate();
				pextrastmt.close();
			}
		} catch (Exception exe)
		{
			// Errors are printed and swallowed, so the caller cannot tell whether the row was
			// written.
			exe.printStackTrace();
			System.out.println("Exception in updateProperties() :"+exe.getMessage());
		} finally
		{
			try{
			  if (con != null)
				com.waterware.db.DBServices.releaseConnection(con);
			}catch (Exception exe1){}
		}
		return id;
	}
}
