/* Stand-in for DocuShare's DSAuthenticationException (Xerox DocuShare API): an unknown user or a wrong password. */
package com.xerox.docushare;

public class DSAuthenticationException extends DSException {
	public DSAuthenticationException(String message) {
		super(message);
	}
}
