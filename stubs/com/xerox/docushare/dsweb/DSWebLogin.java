/*
 * Stand-in for DocuShare's login (part of the DocuShare server): signs each browser session in with the account that
 * the context parameters name, and keeps dsServer and dsCredential in the session.
 */
package com.xerox.docushare.dsweb;

import com.xerox.docushare.DSCredential;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSServer;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DSWebLogin implements Filter {
	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) request).getSession();
		if (session.getAttribute("dsCredential") == null) {
			ServletContext context = session.getServletContext();
			DSServer server = DSFactory.createServer(context.getInitParameter("dsHost"));
			DSCredential credential = new DSCredential(context.getInitParameter("dsDomain"), context.getInitParameter("dsUser"), context.getInitParameter("dsPassword"));
			try {
				server.createSession(credential).close();
			} catch (DSException e) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
				return;
			}
			session.setAttribute("dsServer", server);
			session.setAttribute("dsCredential", credential);
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
