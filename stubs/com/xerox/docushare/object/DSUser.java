/* Stand-in for DocuShare's DSUser (Xerox DocuShare API): an account of the store. */
package com.xerox.docushare.object;

import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSSession;

import java.util.Hashtable;

public class DSUser extends DSObject implements DSLoginPrincipal {
	public DSUser(DSSession session, Hashtable properties) {
		super(session, properties);
	}

	public String getFirstName() {
		return (String) get("first_name");
	}

	public String getLastName() {
		return (String) get("last_name");
	}
}
