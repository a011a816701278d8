/* Stand-in for DocuShare's DSSelectSet (Xerox DocuShare API): which properties a call reads; the stand-in reads them all. */
package com.xerox.docushare;

public class DSSelectSet {
	public static final DSSelectSet ALL_PROPERTIES = new DSSelectSet();
}
