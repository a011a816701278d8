/* Stand-in for DocuShare's DSCredential (Xerox DocuShare API): a signed-in account, kept in the browser session by DocuShare's login. */
package com.xerox.docushare;

public class DSCredential {
	String domain, user, password;

	public DSCredential(String domain, String user, String password) {
		this.domain = domain;
		this.user = user;
		this.password = password;
	}
}
