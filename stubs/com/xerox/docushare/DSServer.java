/* Stand-in for DocuShare's DSServer (Xerox DocuShare API): signs the accounts of the store in. */
package com.xerox.docushare;

import java.util.Hashtable;

public class DSServer {
	public DSSession createSession(String domain, String user, String password) throws DSException {
		DSStore.load();
		Hashtable account = DSStore.account(user);
		if (account == null || !account.get("password").equals(password))
			throw new DSAuthenticationException("Login failed for user " + user);
		return new DSSession("User-" + account.get("id"));
	}

	public DSSession createSession(DSCredential credential) throws DSException {
		return createSession(credential.domain, credential.user, credential.password);
	}

	public void close() throws DSException {
	}
}
