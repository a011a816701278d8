/*
 * Stand-in for DocuShare's own pages (part of the DocuShare server), /dsweb/View/<handle> and /dsweb/Services/<handle>:
 * an object's title, handle and summary; for a collection, its children with download links, a form that deletes the
 * checked ones and a form that adds a folder or a URL, each posted to ContentsServlet.
 */
package com.xerox.docushare.dsweb;

import com.xerox.docushare.DSCredential;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLinkItem;
import com.xerox.docushare.DSLinkIterator;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.DSServer;
import com.xerox.docushare.DSSession;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DSWebView extends HttpServlet {
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo();
		String handle = path.substring(path.lastIndexOf("/") + 1);
		String contents = request.getContextPath() + "/contents";
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><title>DocuShare " + handle + "</title></head><body>");
		try {
			HttpSession hs = request.getSession();
			DSSession session = ((DSServer) hs.getAttribute("dsServer")).createSession((DSCredential) hs.getAttribute("dsCredential"));
			DSObject object = session.getObject(new DSHandle(handle));
			out.println("<h2>" + object.getTitle() + " (" + handle + ")</h2>");
			out.println("<p>Summary: " + (object.getSummary() != null ? object.getSummary() : "") + "</p>");
			if (object.isTypeOf("Document"))
				out.println("<p><a href='" + contents + "/download/" + handle + "'>Download</a></p>");
			if (object.isTypeOf("Collection")) {
				DSLinkIterator children = session.getDestinationsLinkPairs(new DSHandle[] { object.getHandle() }, new String[] { "containment" }, 1, new String[] { "Collection", "Document", "URL" }, DSSelectSet.ALL_PROPERTIES);
				out.println("<form method='post' action='" + contents + "/delete'><ul>");
				for (int n = 0; children.hasNext(); n++) {
					DSLinkItem item = (DSLinkItem) children.nextObject();
					String child = item.getLinkedObjectHandle().toExternalForm();
					out.println("<li><input type='checkbox' name='item-" + n + "' value='" + child + "'> <a href='" + child + "'>" + item.getLinkedObject().getTitle() + "</a> (" + child + ")"
							+ (item.getLinkedObject().isTypeOf("Document") ? " <a href='" + contents + "/download/" + child + "'>download</a>" : "")
							+ (item.getLinkedObject().isTypeOf("URL") ? " <a href='" + item.getLinkedObject().get("url") + "'>" + item.getLinkedObject().get("url") + "</a>" : "") + "</li>");
				}
				out.println("</ul><input type='submit' value='Delete checked'></form>");
				out.println("<form method='post' action='" + contents + "'><input type='hidden' name='parent' value='" + handle + "'>");
				out.println("Add <select name='addtype'><option value='folder'>folder</option><option value='url'>URL</option></select>");
				out.println("Title <input name='title'> URL <input name='url'> <input type='submit' value='Add'></form>");
			}
		} catch (Exception e) {
			out.println("<p>" + e.getMessage() + "</p>");
		}
		out.println("<p><a href='" + request.getContextPath() + "/jsp/tmt/index.jsp'>TMT Home</a></p></body></html>");
	}
}
