/* Stand-in for DocuShare's DSInvalidLicenseException (Xerox DocuShare API): the server's licence refuses the call. */
package com.xerox.docushare;

public class DSInvalidLicenseException extends DSException {
	public DSInvalidLicenseException(String message) {
		super(message);
	}
}
