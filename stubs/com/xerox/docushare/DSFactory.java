/* Stand-in for DocuShare's DSFactory (Xerox DocuShare API): every server it gives reaches the one store of DSStore. */
package com.xerox.docushare;

public class DSFactory {
	public static DSServer createServer(String host) {
		return new DSServer();
	}
}
