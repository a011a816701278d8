/* Stand-in for DocuShare's DatabaseException (Xerox DocuShare API): an object that the store does not hold. */
package com.xerox.docushare.db;

import com.xerox.docushare.DSException;

public class DatabaseException extends DSException {
	public DatabaseException(String message) {
		super(message);
	}
}
