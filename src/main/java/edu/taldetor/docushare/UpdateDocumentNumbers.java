/*
 * Walks every DocuShare Document and then every Version object, finds a six-part dot-separated DCN
 * in each object's summary (or, failing that, its title), and records it in the tmt_dcn_issued
 * table. main loads the property file, builds the app, logs in through dsLogin and only then runs
 * doProcess, which calls addDCN once per parsed object. addDCN either fills in the DocuShare
 * handle on an existing row for that DCN or inserts a new row with a provider-specific id.
 * getDBConnection separately builds a JDBC connection from the tmt.db properties. The logger,
 * dssession and dsproperties are shared state that the class uses.
 */
package edu.taldetor.docushare;

import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSObjectIterator;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.object.DSUser;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

public class UpdateDocumentNumbers extends DSApp
{

	public static void main(String[] args)
	{
		// Exactly one argument, the property file path, is accepted; anything else prints usage
		// and exits with status 0.
		if (args.length != 1) {
			System.out.println("Usage java UpdateDocumentNumbers propertyFile");
			System.exit(0);
		}
		
		String sPropFile = args[0];
		
		
		Properties props = new Properties();
		UpdateDocumentNumbers updateDocumentNumbers = null;
		
		try {
			FileInputStream propFis = new FileInputStream(sPropFile);
			
			props.load(propFis);
			propFis.close();
						
			// A failure reading the property file exits with -1 here, so updateDocumentNumbers is
			// never null by the time dsLogin is called.
			updateDocumentNumbers = new UpdateDocumentNumbers(props);
		} catch (IOException e) {
			System.out.println("Unable to initialize UpdateDocumentNumbers: " + e.getMessage());
			System.exit(-1);	
		}
		
		// login to docushare
		int nRc = updateDocumentNumbers.dsLogin();
		// dsLogin signals success with 0; any other code is printed and the process exits before
		// doProcess runs.
		if ( nRc != 0 ) {
			System.out.println("UpdateDocumentNumbers - Unable to login to Docushare Server: " + nRc);
			System.exit(-1);
		}
		
		// do process
		try {
			System.out.println("Performing UpdateDocumentNumbers process");
			updateDocumentNumbers.doProcess();		
		}catch (Exception e) {
			System.out.println("Java error");
			System.out.println(e.getLocalizedMessage());
			System.out.println(e.getMessage());
		}
		
		System.exit(0);
	}
	/**
	 * @param properties properties loaded from property file.
	 */
	public UpdateDocumentNumbers(final Properties properties)
	{
		super(properties);
		
		// Both doProcess and addDCN write their progress and errors through this logger, which
		// writes to the path in tmt.logfilepath.
		logger = new LogWriter(properties.getProperty("tmt.logfilepath"));
	}
	
	@Override
	public void doProcess()
	{

		DSObjectIterator objList = null;
		DSObjectIterator thisIterator = null;
		DSObject dsObj = null;
		DSLoginPrincipal dslp = null;
		DSUser dsUser = null;
		int nObjectCt = 0;
		int nErrorCounter = 0;
		String sTitle = null;


        int nVerSequenceNo = 0;
        String sUserName = null;
        
        Date dStartDate = new Date();

		System.out.println("UpdateDocumentNumbers Begin: " + dStartDate);
		logger.write("INFO: UpdateDocumentNumbers Begin: " + dStartDate);
		
		// Stored with each inserted row as ds_document_type: 1 for Document objects, 2 for Version
		// objects.
		int dsDocTypeVal = 1;
		/*
		 * Walk all Document and Version objects and record the DCN found in
		 * the summary (or, failing that, the title) of each one.
		 */

	
		String[] classStrings = {"Document","Version"};
		
		try{
			
			for(int index = 0; index < classStrings.length;index++){
			
				objList = dssession.instances(classStrings[index],DSSelectSet.ALL_PROPERTIES);
				
				logger.write(classStrings[index] + "s Size :" + objList.size());
				
				// The class name picks the type value; any name other than Document or Version
				// falls back to 1.
				if(classStrings[index].indexOf("Document") != -1){
					dsDocTypeVal = 1;
				}else if(classStrings[index].indexOf("Version") != -1)
					dsDocTypeVal = 2;
				else 
					dsDocTypeVal = 1;	
				logger.write("DS DOCUMENT TYPE :" + dsDocTypeVal);
				
				while(objList.hasNext()){
					dsObj = objList.nextObject();
					// Counts every object the iterator returns, including null ones and ones
					// without a DCN, so the final total is not the number of rows written.
					nObjectCt++;
					if (dsObj == null) {
						continue;
					}
					
					
		            sTitle = dsObj.getTitle();
		            String sKeywords = dsObj.getKeywords();
		            // These lookups sit outside the per-object try below, so an exception here
		            // reaches the outer catch and stops the walk over all remaining objects.
		            dslp = dsObj.getOwner();
		            sUserName = dslp.getHandle().toExternalForm();
		            dsUser = (DSUser) dssession.getObject(dslp.getHandle());
		            String sAuthName = (String) dsObj.get("author");
		            
		            
		            // The parents are used only in the no-DCN log messages, and only for Documents
		            // (index 0), to name the first containing collection.
		            thisIterator = dsObj.getParents(DSSelectSet.ALL_PROPERTIES);
		            
		            try{
		            	String summary = dsObj.getSummary();
		            	if(summary != null)
		            		summary = summary.trim();
		            	else
		            		summary = "";
		            	// A DCN must split into exactly six tokens on "."; StringTokenizer drops
		            	// empty tokens, so "a..b" counts as two. For example "a.b.c.15.42.xyz07"
		            	// gives six.
		            	StringTokenizer st = new StringTokenizer(summary,".");
			            
		            	// When the summary lacks six tokens the title is tried; if it fails too,
		            	// the object is logged, counted as an error and skipped.
		            	if(st.countTokens() != 6){
			            	st = new StringTokenizer(sTitle,".");
			            	if(st.countTokens() != 6){
			            		logger.write("########## Document doesnt have a DCN : Doc Handle :" + dsObj.getHandle().toExternalForm() + (index == 0 && thisIterator.hasNext() ? "  In Collection :" + thisIterator.nextObject().getHandle().toExternalForm() : "") + "  Doc Title  :" + dsObj.getTitle() + "  Doc Summary :" + dsObj.getSummary());
			            		nErrorCounter++;
				            	continue;
			            	}
			            	// the title holds the DCN
			            	summary = sTitle.trim();
		            	}
		            	
		            	String sTelescope = st.nextToken();
		            	String sGroupCategory = st.nextToken();
		            	String sDocumentType = st.nextToken();
		            	// Year and sequence number must parse as integers; a NumberFormatException
		            	// lands in the catch below and the object counts as an error.
		            	int nYear = Integer.parseInt(st.nextToken());
		            	int nSequenceNumber = Integer.parseInt(st.nextToken());
		            	String sVersionNumber = st.nextToken();
		            	// The version token is split after its third character: "xyz07" gives
		            	// sDocVersion "xyz" and version sequence 7. A token of three characters or
		            	// fewer makes parseInt or substring throw, which is handled as a missing
		            	// DCN.
		            	if(sVersionNumber != null)
		            		nVerSequenceNo = Integer.parseInt(sVersionNumber.substring(3));
		            	else
		            		nVerSequenceNo = 0;
		            	String sDocVersion = sVersionNumber.substring(0,3);
	
		            	logger.write("Doc Handle :" + dsObj.getHandle().toExternalForm() + "  DCN [" +  sTitle + ", " + sKeywords +", " + sAuthName + ", " + dsDocTypeVal +", " + sTelescope + ", " + sGroupCategory +", " + sDocumentType + ", " + nYear +", "+ sDocVersion + ", " + nSequenceNumber + ", "  +  nVerSequenceNo  + ", " + summary + ", " + dsObj.getHandle().toExternalForm() + ", " + sUserName    + "]");
		        		// addDCN catches its own errors and returns 0 on failure; that result is
		        		// not checked, so database failures are not added to nErrorCounter.
		        		addDCN(sTitle, sKeywords, sAuthName, dsDocTypeVal, sTelescope, sGroupCategory, sDocumentType, nYear, sDocVersion, nSequenceNumber, nVerSequenceNo, summary , dsObj.getHandle().toExternalForm() , sUserName);
	
				
		            }catch(Exception e){
		            	// Parsing failures are logged with the same message as a missing DCN,
		            	// followed by the exception text.
		            	logger.write("########## Document doesnt have a DCN : Doc Handle :" + dsObj.getHandle().toExternalForm() + (index == 0 && thisIterator.hasNext() ? "  In Collection :" + thisIterator.nextObject().getHandle().toExternalForm() : "") + "  Doc Title  :" + dsObj.getTitle() + "  Doc Summary :" + dsObj.getSummary());
		            	logger.write("Exception : " + e.getMessage());
		            	nErrorCounter++;
		            }
				}// end of While
				
			}// end of for Loop
			

			Date dEndDate = new Date();
			System.out.println("UpdateDocumentNumbers Completed: " + dEndDate);
			System.out.println("Total Document and Versions Processed: " + nObjectCt);
			
			logger.write("INFO: UpdateDocumentNumbers Completed: " + dEndDate);
			logger.write("INFO: Total Document and Versions Processed: " + nObjectCt);
			
			

		}catch( Exception e){
			// Reached when an error escapes the per-object handling; the completion lines above
			// are then not printed.
			System.out.println("ERROR: "+ e.getMessage());
			logger.write("ERROR",e);
			
		}

	}
	
	/**
	 * Records a DCN in the tmt_dcn_issued table. If the DCN already exists and
	 * has no DocuShare handle yet, its title, author, keywords, handle and user
	 * are updated; otherwise a new row is inserted.
	 * 
	 * @param sTitle Document title
	 * @param sKeywords document keywords
	 * @param sAuthName document author
	 * @param dsDocTypeVal DocuShare object type (1 = Document, 2 = Version)
	 * @param sTelescope telescope part of the DCN
	 * @param sGroup group category part of the DCN
	 * @param sDocType document type part of the DCN
	 * @param nYear two digit year part of the DCN
	 * @param sVersion document version part of the DCN
	 * @param nSequenceNo sequence number part of the DCN
	 * @param nVerSequenceNo version sequence number part of the DCN
	 * @param dcn the full DCN
	 * @param dsDocHandle the DocuShare handle
	 * @param dsUser handle of the document owner
	 * @return nId -- the id associated with the DCN, or 0 on failure
	 */
	public int addDCN(String sTitle, String sKeywords, String sAuthName, int dsDocTypeVal, String sTelescope, String sGroup, String sDocType, int nYear, String sVersion, int nSequenceNo, int nVerSequenceNo, String dcn, String dsDocHandle, String dsUser) {
		
			Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtId = null;
		int nId = 0;
		String sProvider = null;
		
		try{
			
	 		// Length is checked on the trimmed value but the untrimmed value is cut, to one less
	 		// than the limit: a 350-character title is stored as 299 characters.
	 		if(sTitle != null && sTitle.trim().length() > 300)
	 			sTitle = sTitle.substring(0, (300-1));
	 			
	 		if(sAuthName != null && sAuthName.trim().length() > 100)
	 			sAuthName = sAuthName.substring(0, (100 -1));
	 		
	 		if(sKeywords != null && sKeywords.trim().length() > 300)
	 			sKeywords = sKeywords.substring(0, ( 300 -1));
			
			 
			// The connection comes from DBServices and is handed back in the finally block
			// whatever happens.
			conn = com.waterware.db.DBServices.getConnection();
			
			
			// The row is matched on the full DCN string; nId stays 0 when no row matches.
			String sQuery = "select id from tmt_dcn_issued where dcn = ?"; 
			pstmtId = conn.prepareStatement(sQuery);
			pstmtId.setString(1, dcn);
			
			
			
			ResultSet rset = pstmtId.executeQuery();
			if(rset.next())
				nId = rset.getInt("id");
			
			pstmtId.close();
			
			// An existing row is updated only when its ds_doc_handle is null, blank or the text
			// "null" in any case; the DCN parts in the row are never changed, and the existing id
			// is returned either way.
			if ( nId > 0 ) {
			
				Statement stat = conn.createStatement();
				
				sQuery = "select ds_doc_handle from tmt_dcn_issued where id = " + nId; 
				ResultSet rset1 = stat.executeQuery(sQuery);
				if(rset1.next()){
					if(rset1.getString("ds_doc_handle") == null || rset1.getString("ds_doc_handle").equalsIgnoreCase("null") || rset1.getString("ds_doc_handle").trim().length() == 0 ) 
					{
						
						logger.write("ID :" + nId + " Updating ds_doc_handle :" + rset1.getString("ds_doc_handle"));
						sQuery = "update tmt_dcn_issued set title = ?, author = ?, keywords = ?, ds_doc_handle = ?, ds_user = ? where id = ?";
						pstmt = conn.prepareStatement(sQuery);
						
						pstmt.setString(1,sTitle != null ? sTitle.trim() : "");		
						pstmt.setString(2,sAuthName != null ? sAuthName.trim() : "");
						pstmt.setString(3,sKeywords);
						
						// A handle that is the text "null" is stored as SQL NULL instead.
						if(dsDocHandle != null && !dsDocHandle.trim().equalsIgnoreCase("null"))
							pstmt.setString(4, dsDocHandle);
						else
							pstmt.setNull(4, Types.VARCHAR);
						pstmt.setString(5, dsUser);
						pstmt.setInt(6,nId);
						
						pstmt.executeUpdate();
						pstmt.close();
						
					}
				}
				stat.close();
			}
			
			
			// A new id is max(id)+1 on SQLServer or MSDE, or the next value of tmt_dcn_issued_seq
			// on postgresql or oracle. Any other provider, a missing provider property, or a
			// failed query leaves nId at 0, so no row is inserted and 0 is returned.
			if ( nId == 0 )
			{
			
				// get the next id
				try{
					sProvider = dsproperties.getProperty("tmt.db.provider");
					if (sProvider.equalsIgnoreCase("SQLServer") || sProvider.equalsIgnoreCase("MSDE"))
				   		nId = com.waterware.db.DBServices.getInt("select max(id) from tmt_dcn_issued")+ 1;
					else if (sProvider.equals("postgresql")|| sProvider.equalsIgnoreCase("oracle"))
						nId = com.waterware.db.DBServices.getInt("select nextval ('tmt_dcn_issued_seq')");
				}catch (Exception e){
					e.printStackTrace();
				}
	
				if ( nId > 0 )
				{
	
					// build the query and prepared statement
					sQuery = "insert into tmt_dcn_issued ("
							 + "title, "        		// 1
							 + "author, "   			// 2
							 + "keywords, "     		// 3
							 + "ds_document_type, " 	// 4
							 + "telescope, "    		// 5
							 + "group_category, "    	// 6
							 + "document_type, "    	// 7
							 + "year, " 				// 8
							 + "document_version, " 	// 9
							 + "sequence_number, " 	// 10
							 + "version_sequence_number, " // 11
							 + "dcn, "			 	// 12
							 + "id, "            	// 13
							 + "ds_doc_handle, " 	// 14
							 + "ds_user"         	// 15
	
							 + ") values ("
							 + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
					pstmt = conn.prepareStatement(sQuery);
					
					pstmt.setString(1,sTitle != null ? sTitle.trim() : "");		
					pstmt.setString(2,sAuthName != null ? sAuthName.trim() : "");
					pstmt.setString(3,sKeywords);
					pstmt.setInt(4,dsDocTypeVal);
					pstmt.setString(5,sTelescope);
					pstmt.setString(6,sGroup);
					pstmt.setString(7,sDocType);
					// The two-digit year from the DCN is stored as a full year: 15 becomes 2015.
					pstmt.setInt(8,nYear + 2000);
					pstmt.setString(9,sVersion);
					pstmt.setInt(10,nSequenceNo);
					pstmt.setInt(11,nVerSequenceNo);
					pstmt.setString(12, dcn);
					pstmt.setInt(13,nId);
					
					if(dsDocHandle != null && !dsDocHandle.trim().equalsIgnoreCase("null"))
						pstmt.setString(14, dsDocHandle);
					else
						pstmt.setNull(14, Types.VARCHAR);
					pstmt.setString(15,dsUser);
					
					pstmt.executeUpdate();
					pstmt.close();
				}
				
			} else {
				// Logged for every DCN that already had a row, including when the handle update
				// above ran.
				logger.write("The DCN (" + dcn  + ") already exists in the database, so it not added to the DB.");
			}

		}catch(Exception e){
			// Any database error makes the method return 0, even if a row was already found or
			// written.
			logger.write("Exception in addDCN() :" + e.getMessage());
			nId = 0;
		}
		
		finally
		{
			// Errors while releasing the connection are ignored so they cannot replace the result.
			try { if (conn != null) com.waterware.db.DBServices.releaseConnection(conn); } catch (Exception ex) {}
		}
		return nId;
		
	}// end of method addDCN
	
	/**
	 * This method is used to create a connection to the database configured by the tmt.db properties. 
	 */	
	public Connection getDBConnection(){
		
		Connection conn = null;
		
		String dbUrl = null;
		String dbUserName = null;
		String dbPassword = null;
		String dbDriverName = null;
		String dbProvider = null;
		String dbName = null;
		
		try{
			
			// Without properties nothing is attempted and null is returned.
			if(dsproperties != null){
				dbUserName =   dsproperties.getProperty("tmt.db.username");
				dbPassword =   dsproperties.getProperty("tmt.db.password");
				dbUrl =        dsproperties.getProperty("tmt.db.url");
				dbDriverName = dsproperties.getProperty("tmt.db.drivername");
				dbProvider =   dsproperties.getProperty("tmt.db.provider");
				dbName = 	   dsproperties.getProperty("tmt.db.database");
			
			
				// The driver class named in tmt.db.drivername is loaded by name, and an instance
				// is registered with DriverManager before connecting.
				Class drvClass = Class.forName(dbDriverName);
				DriverManager.registerDriver((Driver) drvClass.newInstance());
				// For postgresql the database name is appended to the URL after a colon; for
				// SQLServer and MSDE it is selected with setCatalog after connecting. Providers
				// are compared case-sensitively here, unlike in addDCN.
				if (dbProvider.equals ("postgresql")) {
					conn = DriverManager.getConnection(dbUrl + ":" + dbName,dbUserName, dbPassword);
				} else {
					conn = DriverManager.getConnection(dbUrl, dbUserName, dbPassword);
				}
				if (dbProvider.equals("SQLServer") || dbProvider.equals("MSDE"))
					conn.setCatalog(dbName);
			}
			
		}catch(Exception e){
			// Any failure, such as an unknown driver class, a missing property or a refused
			// connection, is printed and null is returned.
			System.out.println("Failed to register driver: " + e); 
			e.printStackTrace(System.out);
		}

		return conn;
	}

}
