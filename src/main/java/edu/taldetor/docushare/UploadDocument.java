/*
 * Stores uploaded files in a DocuShare repository, either as a new document or as a new version of
 * an existing one, and then records the result in the tmt_dcn_issued database table.
 * uploadDocument is the entry point. It takes the credential and server from the HTTP session,
 * opens a DocuShare session and reads the DCN row, then branches on that row's ds_document_type to
 * uploadDocumentFile or uploadVersionFile. Both helpers spool the upload to a temporary file in
 * dsTmpDir before handing it to DocuShare. On failure they leave a message in the uploadError
 * instance field, which the entry point folds into an error list kept under the "UploadDocErrors"
 * HTTP session attribute. printCollection and getDestinationCollections build a flat list of the
 * collection tree as "title (handle)" strings.
 */
package edu.taldetor.docushare;

import com.waterware.db.DBServices;
import com.xerox.docushare.DSAclEntry;
import com.xerox.docushare.DSAuthenticationException;
import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSCredential;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSInvalidLicenseException;
import com.xerox.docushare.DSLinkItem;
import com.xerox.docushare.DSLinkIterator;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSObjectIterator;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.DSServer;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.FileContentElement;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.object.DSUser;
import com.xerox.docushare.property.DSProperties;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UploadDocument {
    
    // why the last file or version upload failed
    private String uploadError = null;

    /**
     * Recursive depth-first walk that appends one entry per visible sub-collection to v. Each call
     * asks only for containment links that leave this one object and point at Collection objects;
     * the recursion reaches the deeper levels. Any exception is printed and swallowed, so v keeps
     * whatever was added before the failure.
     */
    public static void printCollection(DSSession session,  DSObject object,Vector v) {
        try {
            if (object.isTypeOf("Collection")) {
                DSHandle[] hObjectHandles = new DSHandle[1];
                if (object.checkPermissions(19)) {
                    hObjectHandles[0] = object.getHandle();
                }
                String role = "containment";
                String[] typelist = new String[1];
                typelist[0] = "Collection";
                
                /* get all sub-collections via containment links */
                DSLinkIterator linkIterator = session.getDestinationsLinkPairs(hObjectHandles, new String[]{role}, 1, typelist, DSSelectSet.ALL_PROPERTIES);
                
                while (linkIterator.hasNext()) {
                    DSLinkItem item = (DSLinkItem) linkIterator.nextObject();                    
                    if (item.getLinkedObject().checkPermissions(19)) {
                        // The entry is the title, a space, then the handle's string form in
                        // parentheses, the same format getDestinationCollections uses for root
                        // objects. The recursion follows directly, so each collection's
                        // descendants come right after it in v.
                        v.addElement(item.getLinkedObject().getTitle() + " " + "(" + item.getLinkedObjectHandle() + ")");                                                
                        printCollection(session, item.getLinkedObject(),v);
                    }
                }
                
            }
        } catch (Exception e) {            
            e.printStackTrace();
        }
    }
    
    /**
     * Adds each root object without a permission check, then calls printCollection on it. The
     * result is a pre-order list in which every parent comes before its children. If an error
     * occurs partway, the entries gathered so far are still returned.
     */
    public static Vector getDestinationCollections(DSSession session) {
        Vector v = null;
        try {
            v = new Vector();            
            DSObjectIterator rootObjects = session.rootObjects(DSSelectSet.ALL_PROPERTIES);
            while (rootObjects.hasNext()) {
                DSObject object = rootObjects.nextObject();
                v.addElement(object.getTitle() + " " + "(" + object.getHandle() + ")");
                printCollection(session, object,v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
	
	/**
	 * Reads the DCN id from the "dcn" parameter outside any try block, so a missing or non-numeric
	 * value throws NumberFormatException to the caller. Because the parent handle is null, a row
	 * of type 2 always ends in the "has to be uploaded before" error.
	 */
	public DSHandle uploadDocument(HttpServletRequest request, MultipartParamUtils params, int MAX_SIZE, File dsTmpDir) {
		return uploadDocument(request,params,MAX_SIZE,dsTmpDir,Integer.parseInt(params.getParameter("dcn")),null);
	}
	
	/**
	 * Returns the handle of the new document or version, or null. Problems are never thrown; they
	 * are reported through the "UploadDocErrors" session attribute. dcn_number selects the
	 * tmt_dcn_issued row, and parentObjectHandle is the document that receives a new version.
	 */
	public DSHandle uploadDocument(HttpServletRequest request, MultipartParamUtils params, int MAX_SIZE, File dsTmpDir,int dcn_number,String parentObjectHandle) {
		DSHandle dHandle = null;
		DSHandle ownerHandle = null;
		DSUser owner = null;
		Connection con = null;
		PreparedStatement ps = null;
		String author = null;
		Vector errors = null;
		boolean error = false;
		HttpSession session = request.getSession();
		DSSession dsSession = null;
		try {
			// Both attributes must already be in the HTTP session. If the server is missing, the
			// exception is caught below and the call ends with the generic "could not be uploaded"
			// message.
			DSCredential credential = (DSCredential) session.getAttribute("dsCredential");
			DSServer dsServer = (DSServer) session.getAttribute("dsServer");
			dsSession = dsServer.createSession(credential);
			dsSession.getLoginPrincipal().getHandle();
			if(dsSession != null){
				// A dcn_number of zero or below skips all work, leaving dHandle null so the
				// generic error is produced at the end.
				if ((dcn_number > 0) ) {
					con = DBServices.getConnection();
					ResultSet dcn = con.createStatement().executeQuery(
						"select keywords, telescope, group_category, document_type, year, document_version, sequence_number, dcn, ds_document_type, ds_doc_handle, ds_user from tmt_dcn_issued where id = " + dcn_number);
	                
					// If no row matches the id, nothing is uploaded and the generic error follows.
					if (dcn.next()) {
						// Document type 1 - for document file, 2 - for version upload
						if(dcn.getInt("ds_document_type") == 1)
							dHandle = this.uploadDocumentFile(request,dsSession, params, "document",MAX_SIZE, dsTmpDir);
						else if( dcn.getInt("ds_document_type") == 2 && (parentObjectHandle != null) ) {
							String parentDoc = DBServices.getString("select ds_doc_handle from tmt_dcn_issued where telescope like '" + 
								dcn.getString("telescope") + "' and group_category like '" + dcn.getString("group_category") + 
										"' and document_type = '" + dcn.getString("document_type") + "' and year = " + dcn.getInt("year") +
									" and sequence_number = " + dcn.getInt("sequence_number") + " and ds_document_type = 1");
							System.out.println("ParentDoc :"+parentDoc + "   using query :"+"select ds_doc_handle from tmt_dcn_issued where telescope like '" + 
									dcn.getString("telescope") + "' and group_category like '" + dcn.getString("group_category") + "' and document_type = '" + 
									dcn.getString("document_type") + "' and year = " + dcn.getInt("year") + " and document_version like '" + 
									dcn.getString("document_version") + "' and sequence_number = " + 
									dcn.getInt("sequence_number") + " and ds_document_type = 1 ");
							System.out.println("Parent Object :"+parentObjectHandle);
							
							// The handle must be non-blank and contain "Document"; otherwise
							// dHandle stays null and the generic error is reported.
							if(parentObjectHandle != null && (parentObjectHandle.trim().length() > 0)  && (parentObjectHandle.trim().indexOf("Document") != -1)) {
								// Get Parent Document Handle & then add the new version to this document.
								dHandle = this.uploadVersionFile(request,dsSession,params,new DSHandle(parentObjectHandle), "document",MAX_SIZE, dsTmpDir);
								System.out.println("New Version :"+dHandle.toExternalForm());
							}
						} 
						else if( dcn.getInt("ds_document_type") == 2 && (parentObjectHandle == null) ) {
							if (errors == null) {
				                errors = new Vector();             
				            }
							error = true;
				            errors.addElement("The document has to be uploaded before uploading a new version of the document.");
						}
						
						// Metadata, owner, database record and ACL are applied only when one of
						// the upload helpers returned a handle. For a version upload, that handle
						// is the one addVersion returned.
						if(dHandle != null){
							// Get the document attributes and set the title author and description and expiration date
							String title = "";
							String keywords = "";
							String description = "";
							author = "";
							
							
							// Get the new handle from the Session and set these attributes...
							title = params.getParameter("documentTitle") != null ? params.getParameter("documentTitle") : "";
							author = params.getParameter("author") != null ? params.getParameter("author") : "";
							keywords = params.getParameter("keywords") != null ? params.getParameter("keywords") : "";
							DSObject ds = dsSession.getObject(dHandle);
							// The owner is set only when the row's ds_user column holds a handle,
							// and ownerHandle is assigned only here. If no author was supplied, it
							// falls back to the owner's name joined by two spaces, e.g. "Ann" and
							// "Lee" give "Ann  Lee".
							if( ( (dcn.getString("ds_user") != null) && (dcn.getString("ds_user").trim().length() > 0) ) ){
								ownerHandle = new DSHandle(dcn.getString("ds_user"));
								owner = (DSUser) dsSession.getObject(ownerHandle);
								ds.setOwner(owner);
								if(author != null && author.trim().length()==0)
									author = owner.getFirstName()+"  "+owner.getLastName();
							}
							// A failure in this update is recorded as an error but does not stop
							// the property and ACL steps. The handle is still returned even though
							// the row may not point at the document.
							try {								
					 			Calendar cal = Calendar.getInstance();
					 			Timestamp ts = new Timestamp(cal.getTimeInMillis());
					 			// Store the document handle and upload details in the database
					 			ps = con.prepareStatement("update tmt_dcn_issued set ds_doc_handle = ?, title = ?, author = ? , keywords = ?, date_uploaded = ? where id = ?");
					 			ps.setString(1,dHandle.toExternalForm());
					 			ps.setString(2,title);
					 			ps.setString(3,author.trim());
					 			ps.setString(4,keywords);
					 			ps.setTimestamp(5,ts);
					 			ps.setInt(6,dcn_number);
					 			
					 			ps.executeUpdate();
					 			ps.close();
			 				}
			 				catch(Exception e) {
			 					e.printStackTrace();
			 					System.out.println("Exception while updating the Dcoument Number in uploadDocument()");
			 					if (errors == null) errors = new Vector();
			 					error = true;
			 					errors.addElement("The document was uploaded, but its DCN record could not be updated.");
			 				}							
							// Title and keywords are overwritten only when supplied. When keywords
							// is missing, DocuShare gets the row's keywords while the database
							// column above got an empty string.
							if(params.getParameter("documentTitle") != null) 
								ds.setTitle(params.getParameter("documentTitle"));
							if(params.getParameter("keywords") != null)
								ds.setKeywords(params.getParameter("keywords"));
							else
								ds.setKeywords(dcn.getString("keywords"));
							description = params.getParameter("description") != null ? params.getParameter("description") : "";
							ds.setDescription(description);
							ds.set("author",author);
							// The summary carries the row's dcn value, replacing the empty summary
							// that uploadDocumentFile set.
							ds.setSummary(dcn.getString("dcn"));
							System.out.println("Summary is set");							
							// The date must be in MM/dd/yyyy form, and a parse failure is silently
							// ignored. SimpleDateFormat is lenient by default, so a month of 13
							// rolls into January of the next year instead of failing.
							if(params.getParameter("expiration_date") != null && (params.getParameter("expiration_date").trim().length() > 0))
								try {
									ds.setExpirationDate(new SimpleDateFormat("MM/dd/yyyy").parse(params.getParameter("expiration_date")));
								}
								catch(Exception e) {}
							// A value that is not a valid integer is ignored, and the property
							// keeps its default.
							if(params.getParameter("max_versions") != null && (params.getParameter("max_versions").trim().length() > 0))
								try {
									System.out.println("params.getParameter(max_versions) :"+params.getParameter("max_versions"));
									ds.set("max_versions", new Integer(params.getParameter("max_versions")));
								}
								catch(Exception e){}
							
							// Save the properties and then set the ACL
							ds.save();
			               
							// The ACL is changed only after save. "yes" copies the ACL of the
							// collection named in destinationCollection; a missing value or "0"
							// leaves the ACL untouched.
							if((params.getParameter("acl") != null) && (params.getParameter("acl").trim().equalsIgnoreCase("yes")) ){
								String aclSetting = params.getParameter("destinationCollection");
								if( !(aclSetting == null || aclSetting.trim().equals("0")) ){	
									ds.replaceAclEntries(dsSession.getObject(new DSHandle(aclSetting)).getAclEntries(), true, true);
								}
							}
							else if((params.getParameter("acl") != null) && (params.getParameter("acl").trim().equalsIgnoreCase("restrictWrite")) ){
								// Only entries that grant read permission are kept, and each one's
								// permissions field is set to 100. For example, if the parent has
								// 3 entries and 2 grant read, the array has length 3 and count is
								// 2, and Arrays.copyOf trims it to those 2.
								String aclSetting = params.getParameter("destinationCollection");
								if( !(aclSetting == null || aclSetting.trim().equals("0")) ){
									DSAclEntry parentAcl[] = dsSession.getObject(new DSHandle(aclSetting)).getAclEntries();
									DSAclEntry acl[] = new DSAclEntry[parentAcl.length];
									int count = 0;
									for( int i = 0; i < parentAcl.length; i++ ){
										DSAclEntry a =  parentAcl[i];
										if(a.hasReadObjectPermission()){	
											// Replace the inherited permissions with a fixed restricted set
											a.permissions = 100;
											acl[count++] = a;			 								
										}
									}
									ds.replaceAclEntries(Arrays.copyOf(acl, count),true,true);
								}
							}		
							else if( (params.getParameter("acl") != null) && (params.getParameter("acl").trim().equalsIgnoreCase("owner")) ){		
								// This replaces the ACL with a single entry for the owner taken
								// from the row's ds_user, which is only assigned above when that
								// column is non-blank.
								ds.replaceAclEntries( new DSAclEntry[] { new DSAclEntry(ownerHandle, 127) }, false, false);
							}               
						}
						
					}
				}
			}
			else{
				// This branch runs only when createSession returned null.
				if (errors == null) {
	                errors = new Vector();             
	            }
				error = true;
	            errors.addElement("Could not create a Docushare Session object.");
			}
		} catch (DSAuthenticationException e) {
		  // Each catch only logs. error stays false unless it was set earlier, so these failures
		  // end in the generic message below.
		  System.out.println("Invalid username/password.  Please check dwe.xml settings.");
		  e.printStackTrace();
		} catch (DSInvalidLicenseException e) {
		  System.out.println("License exception.  Please contact DocuShare administrator.");
		  e.printStackTrace();
    	} catch (DSException e) {
          e.printStackTrace();
        }
		catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			// The connection and the DocuShare session are released in separate try blocks, so a
			// failure closing one does not skip the other.
			try {	
				if(con != null)
					DBServices.releaseConnection(con); 
			} catch (Exception e) {}
			try {
				if(dsSession != null)
					dsSession.close();
			} catch (Exception e) {}
		}
		// The generic message is used only when nothing else was reported. It appends the last
		// message a helper stored in uploadError, such as the size-limit text.
		if (dHandle == null && !error) {
			if (errors == null) errors = new Vector();
			error = true;
			errors.addElement("The document could not be uploaded." + (uploadError != null ? " " + uploadError : ""));
		}
		System.out.println("Errors :"+errors);
		// The previous attribute is removed first, so errors from an earlier request do not stay
		// visible after a successful upload.
		session.removeAttribute("UploadDocErrors");
		if (error == true) {	            
	        if (errors != null) {
	            session.setAttribute("UploadDocErrors", errors);
	        }
	    }
		return dHandle;
	}
	
	
	/**
	 * Creates a new document in the collection named by the "destinationCollection" parameter from
	 * the file part under key. It returns the new handle, or null when no file name was sent or
	 * any step fails. A failure records its message in uploadError.
	 */
	public DSHandle uploadDocumentFile(HttpServletRequest request,DSSession dsSession, MultipartParamUtils params, String key, int MAX_SIZE, File dsTmpDir ) {
        String fileName = null;
        InputStream fileData = null;
        DSHandle dDocument = null;
		String contentType = null;
		File tmp = null;
		BufferedOutputStream fos = null;
		try {
			fileName = params.getParameter(key);
			contentType = params.getParameterContentType(key);
			String title = params.getParameter("title");
			String destColl = params.getParameter("destinationCollection");
			String targetName = null;
			fileData = params.getParameterData(key);
			if( fileName != null ) {
				String canonicalFileName = getCanonicalName(fileName);
		        targetName = canonicalFileName;
				if( title == null )
                   title = canonicalFileName;
				// The title is cut to its first 250 characters, so a 300-character title keeps
				// characters 0 to 249.
				if(title.length() > 250)
					title = title.substring(0,250);
		        // read file into temp location     
		        tmp = File.createTempFile("tmp" + canonicalFileName, ".bin", dsTmpDir);
		        fos = new BufferedOutputStream(new FileOutputStream(tmp));
		        // read and create temporary file locally
		        byte[] by = new byte[1024];
		        int rb = 0;
		        int size = 0;
		        // read returns -1 at end of stream. size adds up the bytes actually read in each
		        // pass, which is at most 1024 per pass.
		        while ((rb = fileData.read(by)) >= 0) {
		            size += rb;
		            fos.write(by, 0, rb);
		        }
		        fos.close();
		        // reject files above the size limit
        
		        if (size > MAX_SIZE) {
		            // The whole upload is written to disk before this check. The finally block
		            // deletes the temp file in both cases, and the message becomes uploadError.
		            throw new Exception("File size greater than MAX_SIZE of " + MAX_SIZE + "Kb");
		        }
        
		        // get the collection properties and create new document
		        
		        DSCollection coll = (DSCollection) dsSession.getObject(new DSHandle(destColl));
		        // create the properties for new document
		        // NOTE that there is an additional property defined
		        // to store the original file name of the document
		        DSProperties documentProperties =
		                dsSession.getDSClass("Document").createPrototype();
        
		        documentProperties.setPropValue("title", title);
		        // empty summary
		        documentProperties.setPropValue("summary", "");
		        // The stripped client file name is stored on both the document and its first
		        // version.
		        documentProperties.setPropValue("original_file_name", targetName);
                
		        // create the properties for new version
		        DSProperties versionProperties =
		                dsSession.getDSClass("Version").createPrototype();
		        versionProperties.setPropValue("title", title);
		        versionProperties.setPropValue("revision_comments", "Initial Revision");
		        versionProperties.setPropValue("original_file_name", targetName);
                
		        // create rendition
		        DSProperties renditionProperties = dsSession.getDSClass("Rendition").createPrototype();        
		        DSContentElement[] contents = new DSContentElement[1];
		        System.out.println ("uploadDocumentFile(): content element being created with name " + targetName);
		        // The content element reads from the temp path but is given targetName, so the
		        // stored content carries the client's file name rather than the temp name.
		        contents[0] = new FileContentElement(tmp.getPath(),targetName,false);
                                       
		        // create the Document
		        DSHandle dhandle = dsSession.createDocument(
		        		documentProperties,
		                versionProperties,
		                renditionProperties,
		                contents,
		                contentType,
		                "containment",
		                coll, null, null);
		        dDocument = dhandle;
			}
		}
		catch(Exception e){			
			e.printStackTrace();
			uploadError = e.getMessage();
		}
		finally {
			// Closing again covers failures that happened before the stream was closed in the loop
			// above. The temp file is then removed on both success and failure.
			try {
				if(fos != null)
					fos.close();
			} catch (Exception e) {}
			if(tmp != null && tmp.exists())
				tmp.delete();
		}
		System.out.println("Doc Handle :" +( dDocument != null ? dDocument.toExternalForm() : "" ));
		return dDocument;
	}
	
	
	/**
	 * Adds a new version, built from the file part under key, to the document at dParentHandle. It
	 * returns the handle addVersion gives, or null on failure, with the message stored in
	 * uploadError. The revision comment comes from the "comments" parameter, defaulting to
	 * "Initial Revision".
	 */
	public DSHandle uploadVersionFile(HttpServletRequest request,DSSession dsSession, MultipartParamUtils params, DSHandle dParentHandle, String key, int MAX_SIZE, File dsTmpDir ) {
        String fileName = null;
        InputStream fileData = null;
        DSHandle dDocument = null;
		String contentType = null;
		File tmp = null;
		File newFile = null;
		try {
			fileName = params.getParameter(key);
			contentType = params.getParameterContentType(key);
			String title = params.getParameter("title");
			// The title falls back from "title" to "documentTitle" to an empty string.
			if(title == null) title = params.getParameter("documentTitle");
			if(title == null) title = "";
			String comments = params.getParameter("comments");
			if(comments == null) comments = "Initial Revision";
			String targetName = null;
			fileData = params.getParameterData(key);
			if( fileName != null ) {
				String canonicalFileName = getCanonicalName(fileName);
		        targetName = canonicalFileName;
				if( title == null )
                   title = canonicalFileName;
				if(title.length() > 250)
					title = title.substring(0,250);
		        // read file into temp location     
		        tmp = File.createTempFile("tmp" + canonicalFileName, ".bin", dsTmpDir);
		        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(tmp));
		        // read and create temporary file locally
		        byte[] by = new byte[1024];
		        int rb = 0;
		        int size = 0;
		        while ((rb = fileData.read(by)) >= 0) {
		            size += rb;
		            fos.write(by, 0, rb);
		        }
		        fos.close();
		        // reject files above the size limit
        
		        if (size > MAX_SIZE) {
		            throw new Exception("File size greater than MAX_SIZE of " + MAX_SIZE + "Kb");
		        }        
		        // copy the upload to a file carrying the original file name
		        newFile = new File(dsTmpDir+File.separator+targetName);
		        BufferedOutputStream fostr = new BufferedOutputStream(new FileOutputStream(newFile));
		        FileInputStream tempFileStream = new FileInputStream(tmp);
		        while ((rb = tempFileStream.read(by)) >= 0) {
		            fostr.write(by, 0, rb);
		        }
		        fostr.close();
		        tempFileStream.close();
		        // The cast requires the parent handle to name a document. Otherwise the
		        // ClassCastException becomes uploadError and null is returned.
		        DSDocument	dDoc = (DSDocument)dsSession.getObject(dParentHandle);
		        // create the properties for the document
		        DSProperties documentProperties =
		                dsSession.getDSClass("Document").createPrototype();        
		        documentProperties.setPropValue("title", title);
		        // empty summary
		        documentProperties.setPropValue("summary", "");
		        documentProperties.setPropValue("original_file_name", targetName);
                
		        // create the properties for new version
		        DSProperties versionProperties =
		                dsSession.getDSClass("Version").createPrototype();
		        versionProperties.setPropValue("title", title);
		        versionProperties.setPropValue("revision_comments", comments);
                
		        DSProperties renditionProperties = dsSession.getDSClass("Rendition").createPrototype();        
		        DSContentElement[] contents = new DSContentElement[1];		        
		        contents[0] = new FileContentElement(newFile.getPath(),false);
                                       
		        //Add the version to the document		        
		        DSHandle newDocHandle = dDoc.addVersion(versionProperties,renditionProperties,contents);
		        dDocument = newDocHandle;
			}
		}
		catch(Exception e){			
			e.printStackTrace();
			uploadError = e.getMessage();
		}
		finally {
			// Both the temp file and the renamed copy are deleted whether or not the version was
			// added.
			if(tmp != null && tmp.exists())
				tmp.delete();
			if(newFile != null && newFile.exists())
				newFile.delete();
		}
		System.out.println("Doc Handle :" +( dDocument != null ? dDocument.toExternalForm() : "" ));
		return dDocument;
	}


	/* Gets the name of a file without any additional file system path
	 * information. If there is no path information then the same string
	 * is returned.
	 */
	 protected String getCanonicalName(String fullName) {
		 String canonical = null;
		//Match last / or \

		int lastMatch1 = fullName.lastIndexOf("/");
		// When both separators are present, the one later in the string wins. For example,
		// "dir/sub\x.txt" has "/" at 3 and "\" at 7, so the second branch returns "x.txt". A name
		// ending in a separator gives an empty string, and a null name throws
		// NullPointerException.
		int lastMatch2 = fullName.lastIndexOf("\\");
		// fullName contains "/"
		if( (lastMatch1 != -1) && (lastMatch1 > lastMatch2) ) {
			// Extract last token as the canonical filename
			canonical = fullName.substring(lastMatch1+1, fullName.length());
		}
		// fullName contains "\"
		else if( (lastMatch2 != -1) && (lastMatch2 >= lastMatch1) ) {
			// Extract last token as canonical filename
			canonical = fullName.substring(lastMatch2+1, fullName.length());
		}
		else {
			canonical = fullName;
		}

		return canonical;
    }
	/**
	 * Creates a collection titled cTitle, contained in the collection at parentHandle, and returns
	 * its handle. Any failure, including a parent that is not a collection, is printed and yields
	 * null.
	 */
	public DSHandle createCollection(HttpServletRequest request, DSSession dsSession, String cTitle, DSHandle parentHandle) {
		DSHandle 			dhandle = null;
		DSProperties 		collProps = null;
		DSCollection 		collLocation = null;
		try {
			collLocation = (DSCollection)dsSession.getObject(parentHandle);
			// get the properties for the new folder/collection
			collProps = dsSession.getDSClass("Collection").createPrototype();        
			collProps.setPropValue("title",cTitle);

	         //create the new Collection     
			 dhandle = dsSession.createObject(collProps, "containment", collLocation, null, null);
		}
		catch(Exception e){
			e.printStackTrace();
		}	
		return dhandle;
   }
	
	
	
	/**
	 * Opens a session on the DocuShare server at localhost with fixed login arguments. It returns
	 * null if the connection or login fails.
	 */
	public  static DSSession getDSSession(){
		DSSession dsSession = null;
		try
		{
			dsSession = DSFactory.createServer("localhost").createSession("DocuShare", "admin", "PASSWORD_PLACEHOLDER");
		}
		catch(DSException e)
		{
			e.printStackTrace();
        }
        catch(Exception e)
		{
			e.printStackTrace();
        }
		return dsSession;
	}
	
	/**
	 * Walks the collection tree, then prints how many Collection instances exist. A null session
	 * causes a NullPointerException in the walk, which is caught and printed, so exit(0) is
	 * reached only on success.
	 */
	public static void main(String[] args){
	     
		try	{
			DSSession dsSession = getDSSession();
			
			Vector v = UploadDocument.getDestinationCollections(dsSession);
			// instances counts every Collection object with no permission check, so the printed
			// total can differ from the size of the filtered tree list.
			DSObjectIterator dsiterator1 = dsSession.instances("Collection",DSSelectSet.ALL_PROPERTIES);
			System.out.println("Total Size :"+dsiterator1.size());
			System.exit(0);
			
		}
		catch(Exception e){			
			e.printStackTrace();
		}
		
	}
}
