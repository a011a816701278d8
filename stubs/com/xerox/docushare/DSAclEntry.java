/* Stand-in for DocuShare's DSAclEntry (Xerox DocuShare API): the permissions, one bit each, that an object gives a principal. */
package com.xerox.docushare;

import java.io.Serializable;

public class DSAclEntry implements Serializable {
	public static final int READ_OBJECT = 4;

	public int permissions;
	DSHandle principal;

	public DSAclEntry(DSHandle principal, int permissions) {
		this.principal = principal;
		this.permissions = permissions;
	}

	public boolean hasReadObjectPermission() {
		return (permissions & READ_OBJECT) != 0;
	}
}
