/* Stand-in for DocuShare's DSLoginPrincipal (Xerox DocuShare API): a user who signs in and owns objects. */
package com.xerox.docushare;

public interface DSLoginPrincipal {
	public DSHandle getHandle();
}
