/*
 * Every request goes through service(), which chooses by path info and content type between
 * download, deletion, folder or URL creation, and multipart document upload. The multipart body is
 * parsed first, with a limit one MB above MAX_FILE_SIZE, and a parse failure ends the request with
 * a redirect. Uploads are handed to UploadDocument; a new version of an existing document first
 * reserves a number through DCNManagement. Errors gathered from the upload call and from HTTP
 * session attributes are shown as an HTML list with a link back to the form; otherwise the client
 * is redirected to the destination collection or to the new document, and failures in the other
 * branches redirect to index.jsp with the message.
 */
package edu.taldetor.docushare.servlets;

import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSServer;
import com.xerox.docushare.DSSession;

import edu.taldetor.docushare.DCNManagement;
import edu.taldetor.docushare.MultipartParamUtils;
import edu.taldetor.docushare.UploadDocument;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ContentsServlet extends ContentsBaseServlet {

   private final String version = "$Revision: 1.2 $";

   /**
    * All configuration is read by the base class.
    */
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
   }


   /**
    * Method defines handling for various HTTP POST commands
    */
   public void service(HttpServletRequest request, HttpServletResponse response) {

      // Path info is tested before the content type, so the download and delete routes take
      // priority over any kind of body.
      String pathinfo = request.getPathInfo();
      // each request has its own parameters
      MultipartParamUtils params = null;

      try {

         // Parsing happens on every request, downloads included, so a malformed or oversized body
         // ends the request before routing; with the default limit this is 3145728 + 1048576 =
         // 4194304 bytes.
         params = new MultipartParamUtils(request, this.MAX_FILE_SIZE+ONE_MB);

      } catch ( Exception e ) {

         this.handleException(request, response, e);

         return;

      }
      String contentType = request.getContentType();

      // A substring match anywhere in the path, so "/x/download/h" matches, and a path that
      // contains both "download" and "delete" is treated as a download.
      if ( (pathinfo != null) && (pathinfo.indexOf("download") > -1) ) {

         try {
            this.handleFileDownload(request, response);
         } catch (Exception e) {
            this.handleException(request, response, e);
         }

      } else if ( (pathinfo != null) && (pathinfo.indexOf("delete") > -1) ) {

         try {
            this.handleDeleteDocument(request, response);
         } catch (Exception e) {
            this.handleException(request, response, e);
         }
      } else if ( contentType == null || contentType.indexOf("multipart/form-data") == -1 ) {

         // A body that is not multipart, or a request with no content type, counts as a folder or
         // URL creation, and addtype is read from the plain request parameters.
         String addType = request.getParameter("addtype");
         try {
            this.handleCreateDocument(request, response, addType);
         } catch (Exception e) {
            this.handleException(request, response, e);
         }
      // what to do if multipart mime type specified is screwed?
      } else if ( contentType.indexOf("multipart/form-data") != -1 ) {

         // errors stays null unless a step adds to it; whether it is non-empty decides which
         // response is sent below.
         Vector errors = null;
         DSHandle dshandle = null;
         try {

            // The presence of a document parameter is what separates a real upload from an empty
            // form.
            if ( params.getParameter("document") != null ) {

               String docName = params.getParameter("document");
               System.out.println("Dest Collection :"+params.getParameter("destinationCollection"));
               if ( docName != null ) {

                  // the ParentDocument field is only present with the grouping upload
                  // (new version of an existing document), not with the regular upload

      				try {
      					// The presence of ParentDocument selects the upload path that adds a
      					// version to an existing document.
      					if ( params.getParameter("ParentDocument") != null ) {

      						//if grouping then get the id of the parent document
                        // for new version
      						String ParentDocument = params.getParameter("ParentDocument");
      						// The reserved number is passed to the upload; when it comes back as
      						// 0, the error list is taken from the DCN_Errors session attribute
      						// further down.
      						int ident = DCNManagement.reserveDocumentNumberForVersion(request, params, ParentDocument);
      						System.out.println("ID :"+ident);
      						UploadDocument ud = new UploadDocument();

                           System.out.println("DOCS DIR :"+docsDir);
                           //returns a DSHandle
                           dshandle = ud.uploadDocument(request,params,this.MAX_FILE_SIZE + ONE_MB, docsDir, ident, ParentDocument);
                           // The upload reports errors through an HTTP session attribute, which is
                           // read and then removed so the same errors are not shown again on a
                           // later request.
                           HttpSession session = request.getSession();
      					    if(session.getAttribute("UploadDocErrors") != null)
      							errors = (Vector)session.getAttribute("UploadDocErrors");
      						session.removeAttribute("UploadDocErrors");
      						// When ident is 0, any upload errors read above are replaced by
      						// DCN_Errors, which may be null, and that attribute is not removed
      						// here.
      						if(ident == 0)
      							errors = (Vector)session.getAttribute("DCN_Errors");

      					} else {

      						UploadDocument ud = new UploadDocument();

                           System.out.println("DOCS DIR :"+docsDir);
                           dshandle = ud.uploadDocument(request,params,this.MAX_FILE_SIZE + ONE_MB, docsDir);
                           HttpSession session = request.getSession();
      					    if(session.getAttribute("UploadDocErrors") != null)
      							errors = (Vector)session.getAttribute("UploadDocErrors");
      						session.removeAttribute("UploadDocErrors");

      					}
      				} catch(Exception e) {System.out.println("####### CONTENTS SERVLET EXCEPTION ############");e.printStackTrace();
      					// An exception from either upload path becomes a single error entry,
      					// creating the list if needed.
      					if(errors == null) errors = new Vector();
      					errors.addElement("The document could not be uploaded. " + e.getMessage());
      				}

               }

            } else {

               // A form with no document parameter produces one error and skips the upload.
               if(errors == null) errors = new Vector();
               errors.addElement("Please select a document to upload.");

            }

         } catch (Exception e) {

            // After this redirect, control still reaches the output block below.
            this.handleException(request, response, e);

         }
         try{
         	// The branches give three outcomes: an error page, a redirect to the collection view,
         	// or a redirect for a new version; when none applies, nothing is written.
         	if(errors != null && errors.size() > 0) {
         		PrintWriter out = response.getWriter();
         	 	response.setContentType("text/html");
         	 	out.println("<HTML><HEAD><link rel=stylesheet href='http://www.university.example/aux/main.css' type='text/css'></head>");
              	out.println("<body bgcolor='white'>");
              	out.println("<table><tr><td>The following errors occured:</td></tr>");
              	out.println("<tr><td>&nbsp;</td></tr>");

              	for(int i = 0; i < errors.size(); i++) {
                 	out.println("<tr><td><ul><font color='red'>"+
                 	errors.elementAt(i)+"</font></ul></td></tr>");
              	}
                // The link carries the submitted values back to the form; a missing parameter is
                // added as the text "null" by string concatenation.
                String url = request.getContextPath();
                url = url
                   + "/jsp/tmt/addDocument.jsp"
                   + "?dcn="+params.getParameter("dcn")
                   + "&title="+(params.getParameter("title") != null ? "" +
                         params.getParameter("title") + "" : "");
                url = url
                   + "&document='"+params.getParameter("document")+"'";
                // When destCollection is non-blank, the value of destinationCollection is sent
                // under the name destCollection; otherwise it is sent under destinationCollection.
                if(params.getParameter("destCollection") != null && params.getParameter("destCollection").trim().length() > 0)
                   url = url + "&destCollection="+params.getParameter("destinationCollection");
                else
                   url = url + "&destinationCollection="+params.getParameter("destinationCollection");
                url = url
                   + "&acl="+params.getParameter("acl")
      	            + "&show_all_dcns="+params.getParameter("show_all_dcns");
                System.out.println("Redir :"+url);
              	out.println("<tr><td>&nbsp;</td></tr>");
              	// The URL is escaped before it goes inside the double-quoted href attribute.
              	out.println("<tr><td>Click <a href=\""+escapeHtml(url)+"\">here</a> to fix the problems.</td></tr>");
              	out.println("</table>");
              	out.println("</body></html>");
              	out.flush();
              	out.close();
      	} else if (params.getParameter("destinationCollection") != null) {

                  // A successful upload with a destination collection returns the client to that
                  // collection's view.
                  String url = request.getContextPath();
                  System.out.println("Dest Collection :"+params.getParameter("destinationCollection"));
                  url = url + "/dsweb/View/" + params.getParameter("destinationCollection");
                  System.out.println("Redir :"+url);
                  response.sendRedirect(response.encodeRedirectURL(url));
               } else if (params.getParameter("ParentDocument") != null && dshandle != null) {

         			// A version upload without a destination collection goes to the services page
         			// for the new handle's external form.
         			String url = request.getContextPath();
         			url = url + "/dsweb/Services/" + dshandle.toExternalForm();
                  System.out.println("Redir :"+url);
         			response.sendRedirect(response.encodeRedirectURL(url));

      			}
		}
         catch (IOException io){}



      } else {
         // catch-all just in case
         try {
            PrintWriter out = response.getWriter();
            response.setContentType("text/html");
            out.println("<HTML><HEAD><link rel=stylesheet href='http://www.university.example/aux/main.css' type='text/css'></head>");
            out.println("<body bgcolor='white'>");
            out.println("<center><table width=840 cellpadding=0 cellspacing=0 border=0><tr><td>");
            out.println("<a href='http://www.university.example/'><img border=0 width=840 height=69 src='/docushare/jsp/tmt/palomar.jpg'></a>");
            out.println("</td></tr>");
            out.println("<tr><td><a href='/docushare/jsp/tmt/index.jsp'>TMT Home</a></td></tr>");
            out.println("</table>");
            out.println("</body></html>");
            out.flush();
            out.close();
         } catch (IOException io){}
      }


   }


   /**
    * Escapes characters that would break out of an HTML attribute value
    */
   private static String escapeHtml(String s) {
      // The ampersand is replaced first so that the entities produced by the later replacements
      // are not escaped again; "<" becomes "&lt;" and not "&amp;lt;".
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }




   /**
    * Not used; uploads are handled in service()

    */
   protected void handleFileUpload(HttpServletRequest request, HttpServletResponse response) throws Exception {
   }



   /**
    * Helper method for handling add

    */
   protected void handleCreateDocument( HttpServletRequest request, HttpServletResponse response, String addType) throws Exception {

      // A server connection and a session are opened for each call and closed in finally before
      // the redirect.
      DSServer serv = null;
      DSSession session = null;

      String parent = request.getParameter("parent");
      String title  = request.getParameter("title");

      try {
         serv = DSFactory.createServer(dsHost);
         session = serv.createSession(dsDomain, dsUser, dsPassword);

         // A null or unrecognized addType reaches the exception below, for example "Unknown
         // Creation type: null".
         if( "folder".equals(addType) ) {
            // Let's see what kind of creation it is
            handleCreateFolder(session, parent, title);
         } else if ( "url".equals(addType) ) {
            handleCreateURL(session, parent, title, request.getParameter("url") );
         } else {
            throw new Exception("Unknown Creation type: "+ addType);
         }
      } finally {
         try {
            // The session is closed before the server it came from.
            if (session != null) session.close();
            if (serv != null) serv.close();
         } catch (DSException dse) {}
      }

      // The redirect is reached only when creation succeeded; exceptions propagate to service,
      // which redirects to index.jsp instead.
      String url = request.getContextPath();
      url = url + "/success.jsp";
      response.sendRedirect(url);

   }


   /**
    * Helper method for handling deletes

    */
   protected void handleDeleteDocument(HttpServletRequest request, HttpServletResponse response) throws Exception {
      String pathinfo = request.getPathInfo();
      String parent  = request.getParameter("parent");

      DSServer serv = null;
      DSSession session = null;
      try {
         serv = DSFactory.createServer(dsHost);
         session = serv.createSession(dsDomain, dsUser, dsPassword);
         // Extract the handles to delete
    // NOTE: the list delivered will always be a number of handles buried
    // as item-'handle'=on
    Enumeration elist = request.getParameterNames();
    // The values of parameters whose names start with "item-" are collected and passed on as
    // handles to delete.
    Vector enames = new Vector();
        while ( elist.hasMoreElements() ) {
      String ename = (String)elist.nextElement();
      if ( ename.startsWith("item-") ) {
       enames.add(request.getParameter(ename));
      }
    }
    // With no matching parameters nothing is deleted, and the client is still redirected to
    // success.jsp.
    if ( !enames.isEmpty() ) {
     handleDeleteObject(session, ((String[])enames.toArray(new String[0])) );
         }
      } catch (Exception e) {

      System.out.println("ContentsServlet.handleDeleteDocument " +
          e.getMessage());
      // The exception is rethrown so that service redirects with the message; finally still closes
      // the session and the server.
      throw e;

      } finally {
         try {
            if (session != null) session.close();
            if (serv != null) serv.close();
         } catch (DSException dse) {}
      }

      String url = request.getContextPath();
      url = url + "/success.jsp";
      response.sendRedirect(url);

   }


   /**
    * Helper method for exception handling

    */
   protected void handleException( HttpServletRequest request, HttpServletResponse response, Exception e) {
      System.out.println(e.getMessage());
      String url = request.getContextPath();
      try {
         // String.valueOf turns a null message into "null", so the encoder always gets a string,
         // which is URL-encoded as UTF-8 for the errmessg parameter.
         url = url + "/index.jsp?errmessg="+URLEncoder.encode(String.valueOf(e.getMessage()), "UTF-8");
         response.sendRedirect(response.encodeRedirectURL(url));
      } catch (IOException io) {}
   }
}  // end ContentsServlet
