/*
 * Reads the repository connection settings and an upload size limit from init parameters, then
 * offers helpers that subclasses call to create collections, URL objects and documents, delete
 * objects, and stream a document's first content element back to the client. init must run before
 * any helper, because the helpers read dsHost, dsUser, dsPassword, dsDomain, MAX_FILE_SIZE and the
 * static docsDir that it sets. An upload is buffered to a temp file in docsDir before the document
 * is created, and that file is deleted whether or not creation succeeds. Errors are either
 * rethrown to the caller or rendered as an HTML page by handleException.
 */
package edu.taldetor.docushare.servlets;

import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.DSServer;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.FileContentElement;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.property.DSProperties;

import edu.taldetor.docushare.MultipartParamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ContentsBaseServlet extends HttpServlet {

   private final String version = "$Revision: 1.1.1.1 $";

   /**
    * ONE_MB is 1024 * 1024 bytes, so the default limit works out to 3 * 1048576 = 3145728 bytes.
    */
   public final int ONE_MB = 1048576;
   public final int DEF_MAX_FILE_SIZE = 3 * ONE_MB;
   /**
    * Holds a byte count, compared against the number of bytes read in handleCreateFile; it is set
    * once in init.
    */
   protected int MAX_FILE_SIZE;
   /**
    * Being static, this is shared by every instance of every subclass, so the last servlet to run
    * init decides its value; it stays null until then.
    */
   protected static File docsDir;

   protected MultipartParamUtils params;

   /**
    * Each of these is null when the matching context parameter is absent.
    */
   protected String dsHost, dsUser, dsPassword, dsDomain, dsRoot;



   public void init(ServletConfig config) throws ServletException {
            super.init(config);
      // The context-wide parameter wins; the servlet's own init parameter is only read when the
      // context one is missing.
      String dsMax = this.getServletContext().getInitParameter("maxFileSize");
      this.dsHost = this.getServletContext().getInitParameter("dsHost");
      this.dsUser = this.getServletContext().getInitParameter("dsUser");
      this.dsPassword = this.getServletContext().getInitParameter("dsPassword");
      this.dsDomain = this.getServletContext().getInitParameter("dsDomain");
      this.dsRoot = this.getServletContext().getInitParameter("dsRoot");
      if ( dsMax == null )
         dsMax = config.getInitParameter("maxFileSize");
      // A missing or non-numeric value falls back to the default, so "abc" gives 3145728, while a
      // numeric value such as "5000000" is used as it stands, including zero or a negative number.
      if ( dsMax == null )
         MAX_FILE_SIZE = DEF_MAX_FILE_SIZE;
      else {
         try {
            MAX_FILE_SIZE = Integer.parseInt(dsMax);
         } catch (java.lang.NumberFormatException e) {
            MAX_FILE_SIZE = DEF_MAX_FILE_SIZE;
         }
      }
      // The container supplies this temp directory as a context attribute, and uploads are
      // buffered in it.
      docsDir = (File)getServletContext().getAttribute("javax.servlet.context.tempdir");
   }


   /**
    * @return File representation of the 'javax.servlet.context.tempdir'
    */
   public static File getDocumentsDir() {
      // Returns null if no subclass has run init yet.
      return docsDir;
   }


   /**
    * Abstract method defining handling for document creation
    */
   protected abstract void handleCreateDocument( HttpServletRequest request, HttpServletResponse response, String addType) throws Exception;


   /**
    * Abstract method defining handling for file uplaod
    */
   protected abstract void handleFileUpload( HttpServletRequest request, HttpServletResponse response) throws Exception;


   /**
    * Abstract method defining handling for document deletion
    */
   protected abstract void handleDeleteDocument( HttpServletRequest request, HttpServletResponse response) throws Exception;


   /*****************************************************************************
    * Utility methods for handling various POST methods
    *
    *****************************************************************************/
   /**
    * Helper method for creating collections

    */
   protected DSHandle handleCreateFolder(DSSession session, String parent, String title) throws Exception {

      // The parent lookup runs before the title is checked, and the cast throws ClassCastException
      // if the handle names something other than a collection.
      DSCollection ds_parent = (DSCollection)session.getObject(new DSHandle(parent), new DSSelectSet());

      if ( (null == title) || (title.equals("") ) )
         throw new Exception("Missing required parameters");

      // The collection is built from a prototype of the Collection class and linked to the parent
      // by a containment link; the new object's handle is returned.
      DSProperties props = session.getDSClass("Collection").createPrototype();
      props.setPropValue("title", title);
      return session.createObject(props, "containment", ds_parent, null, null );

   }


   /**
    * Helper method for creating URLs

    */
   protected DSHandle handleCreateURL(DSSession session, String parent, String title, String url) throws Exception {

      // fetch the parent collection that will contain the new URL object
      DSCollection ds_parent = (DSCollection)session.getObject(new DSHandle(parent), new DSSelectSet());

      // check our parameters, throw an appropriate Exception
      if( (null == url) || (url.equals("") ) )
         throw new Exception("Missing required parameters");

      // Both url and title must be non-empty; a null and an empty string are rejected with the
      // same message.
      if ( (null == title) || (title.equals("") ) )
         throw new Exception("Missing required parameters");


      DSProperties props = session.getDSClass("URL").createPrototype();
      props.setPropValue("url", url);
      props.setPropValue("title", title);
      return session.createObject(props, "containment", ds_parent, null, null );

   }


   /**
    * Helper method for deleting objects

    */
   protected void handleDeleteObject(DSSession session, String[] handles) throws DSException {
      // The loop keeps going after a failure, so every handle is attempted, but only the last
      // DSException is kept and rethrown.
      DSException failure = null;
      for( int i=0; i<handles.length  ; i++ ) {
         try {
            session.deleteObject(new DSHandle(handles[i]), null, true );
         } catch (DSException e) { failure = e; }
      }
      // the others are deleted; the last failure is reported
      if ( failure != null )
         throw failure;
   }


   /**
    * Helper method for deleting single objects

    */
   protected void handleDeleteObject(DSSession session, String handle) {
      // Any DSException is swallowed here, so the caller cannot tell whether the delete succeeded.
      try {
         session.deleteObject(new DSHandle(handle), null, true );
      } catch (DSException e) { }
     }


   /**
    * Helper method for uploading files

    */
   protected DSHandle handleCreateFile(DSSession session, InputStream stream, String parent, String filename, String type, String title, String summary) throws Exception {
      // Declared outside the try so that the finally block can remove the temp file on every path.
      File destFile = null;
      try {
         // title and summary are not checked here and are passed on even when they are null.
         if( (null == filename) || (null == type) || (null == stream))
            throw new Exception("Missing required parameters.");

         // Strips any client-side path, so "C:\docs\a.txt" becomes "a.txt" before the name is used
         // for the temp file and the stored original name.
         filename = this.getCanonicalName(filename);

         log("real filename: " + filename);

System.out.println("handleCreateFile(): filename is " + filename);
         //make temp file
         destFile = File.createTempFile("tmp" + filename, ".bin", docsDir);
System.out.println("handleCreateFile(): temp file being at " + destFile.toString());

         // stream from multipart buffer to file
         BufferedOutputStream destStream = new BufferedOutputStream(new FileOutputStream(destFile));
         byte[] buf = new byte[1024];
         int len = 0;
         int filesize = 0;
         // read returns -1 at end of stream, so the loop copies chunk by chunk until then, adding
         // each chunk's length to filesize.
         while ((len = stream.read(buf)) >= 0){
            filesize += len;
            destStream.write(buf, 0, len);
         }
         destStream.close();

         // The check runs only after the whole stream has been written, so with a limit of 3145728
         // a 4 MB upload is fully copied and then rejected, and the finally block deletes the
         // copy.
         if ( filesize > this.MAX_FILE_SIZE ) {
            throw new Exception("File size greater than MAX_SIZE of " + this.MAX_FILE_SIZE + "Kb");
         }


         DSCollection ds_parent = (DSCollection)session.getObject(new DSHandle(parent));

         DSProperties docStubProto = session.getDSClass("Document").createPrototype();
         docStubProto.setPropValue("title", title);
         docStubProto.setPropValue("summary", summary);
         docStubProto.setPropValue("original_file_name", filename);

         DSProperties versionProto = session.getDSClass("Version").createPrototype();
         versionProto.setPropValue("title", title);
         versionProto.setPropValue("revision_comments", "Initial Revision");

         DSProperties repProto = session.getDSClass("Rendition").createPrototype();

         System.out.println("handleCreateFile(): content element being created with name " + filename);
         // The content element points at the temp file's path but carries the client's filename,
         // so the file must still exist when createDocument runs; it is removed only in the
         // finally block.
         FileContentElement primeElem = new FileContentElement(destFile.getPath(), filename, false);

         // One call creates the document from the stub, version and rendition prototypes, with a
         // single content element, using type as its content type, contained in the parent
         // collection.
         DSHandle handle = session.createDocument(
            docStubProto,
            versionProto,
            repProto,
            new DSContentElement[] { primeElem },
            type,
            "containment",
            ds_parent,
            null,
            null );

         return handle;

      } catch (Exception e) {
         log("handleCreateFile Exception:", e);
         // Only the message survives the rethrow; the full stack trace was logged on the line
         // above.
         throw new Exception(e.getMessage());
      } finally {
         try {
            // Runs on success and on failure, so no temp file is left in docsDir.
            if ( (destFile != null) && (destFile.exists()) )
               destFile.delete();
         } catch (Exception e) {}
      }

   }

   /**
    * Helper method for downloading/viewing files

    */
   protected void handleFileDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {

      // get encoded filename
      String pathinfo = request.getPathInfo();
      // This is thrown before any session is opened, so it reaches the caller instead of
      // handleException.
      if ( pathinfo == null )
         throw new IllegalArgumentException("Bad argument list -- no extra path info.");
      // NOTE: must account for possible slashes in pathinfo!
      String encfile = pathinfo.substring(pathinfo.lastIndexOf("/") + 1);

      DSServer serv = null;
      DSSession session = null;
      ServletOutputStream out = null;
      FileContentElement contentElem = null;
      try {
         // Each download opens its own server connection and session with the configured account;
         // both are closed in finally.
         serv = DSFactory.createServer(dsHost);
         session = serv.createSession(dsDomain, dsUser, dsPassword);


         DSDocument doc = (DSDocument)session.getObject(new DSHandle(encfile));
         DSContentElement[] celist = doc.getContentElements();
         // When the document has no content elements, no headers or body are written.
         if ( celist.length > 0 ) {
            // Only the first content element is streamed, and the cast assumes that it is
            // file-backed.
            contentElem =
             (FileContentElement)celist[0];
            contentElem.open();
            // Set headers
            response.setHeader("Content-disposition", "filename=\"" + doc.getOriginalFileName() + "\";");
            response.setContentType(doc.getContentType());
            // The length header comes from the document's size, not from the element being
            // streamed.
            response.setContentLength(doc.getSize());
            // get outputstream
            out = response.getOutputStream();
            // transfer binary stream to servlet response
            byte buf[] = new byte[131072];
            int bytesRead;
            while ((bytesRead = contentElem.read(buf)) != -1){
               out.write(buf, 0, bytesRead);
            }
         }

      } catch (Exception e) {
         log("handleFileDownload Exception: ", e);
         handleException(response, e);

      } finally {
         try {
            // out is still null if the failure happened before getOutputStream; the
            // NullPointerException that follows is swallowed by the catch.
            out.close();
         } catch (Exception e) {}
         try {
            if (contentElem != null) {
               if ( contentElem.isOpen() ) {
                  contentElem.destroy();
               }
            }
         } catch (Exception e) {}
         // The server is closed only when a session was created, inside the same try as the
         // session close.
         if( session != null) {
            try {
               session.close();
               serv.close();
            } catch (Exception e) {}
         }
      }
   }


   /**
    * Helper method for handling exceptions

    */
   protected void handleException(HttpServletResponse response, Exception e) {
      // The message is logged before the HTML error page is written to the response.
      log(e.getMessage());
      try {
         PrintWriter out = response.getWriter();
         response.setContentType("text/html");
         out.println("<html><head><title>Content Error</title></head>");
         out.println("<body><font face=\"arial,helvetica,sans-serif\">");
         out.println("<b>Error</b><br><font size=\"-1\">");
         if (e instanceof Exception) {
            out.println("You are not authorized to download the requested " +
            "file. " + e.getMessage() );
         }
         else {
            out.println("An general error occurred while processing your request. " + e.getMessage() );
         }
         out.println("</font></font></body></html>");
         out.flush();
         out.close();

      } catch (IOException io) {
         log(io.getMessage());
      }
   }



   /**
    * Returns a reasonable filename when IE
    * specifies a full file path to the file to be uploaded instead of
    * simply the file name you would expect.  Of course other browsers
    * (i.e. Netscape) act normally.
    */
   protected String getCanonicalName(String s) {
      // Whichever separator occurs later decides the cut, so "a/b\c.txt" gives i1 = 1 and i2 = 3
      // and returns "c.txt"; a name with no separator comes back unchanged.
      int i1, i2;
      i1 = s.lastIndexOf("/");      // Unix file separator
      i2 = s.lastIndexOf("\\");   // MS-DOS file separator
      if ( (i1 != -1) && (i1 > i2) )
         return s.substring(i1 + 1, s.length());
      if ( (i2 != -1) && (i2 >= i1) )
         return s.substring(i2 + 1, s.length());
      return s;
   }

}  // end contentbaseservlet
