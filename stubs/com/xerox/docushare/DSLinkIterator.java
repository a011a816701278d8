/* Stand-in for DocuShare's DSLinkIterator (Xerox DocuShare API): the links that a query found. */
package com.xerox.docushare;

import java.util.Vector;

public class DSLinkIterator {
	private Vector items;
	private int next = 0;

	DSLinkIterator(Vector items) {
		this.items = items;
	}

	public boolean hasNext() {
		return next < items.size();
	}

	public Object nextObject() {
		return items.elementAt(next++);
	}
}
