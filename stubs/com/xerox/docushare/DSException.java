/* Stand-in for DocuShare's DSException (Xerox DocuShare API): the failure of a DocuShare call. */
package com.xerox.docushare;

public class DSException extends Exception {
	public DSException(String message) {
		super(message);
	}
}
