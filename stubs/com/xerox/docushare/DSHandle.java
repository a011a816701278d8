/* Stand-in for DocuShare's DSHandle (Xerox DocuShare API): an object's name in the store, Class-N (Collection-1, Document-7). */
package com.xerox.docushare;

import java.io.Serializable;

public class DSHandle implements Serializable {
	private String handle;

	public DSHandle(String handle) {
		this.handle = handle;
	}

	public String toExternalForm() {
		return handle;
	}

	public String toString() {
		return handle;
	}
}
