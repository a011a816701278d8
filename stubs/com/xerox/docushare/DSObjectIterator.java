/* Stand-in for DocuShare's DSObjectIterator (Xerox DocuShare API): the objects that a query found. */
package com.xerox.docushare;

import java.util.Vector;

public class DSObjectIterator {
	private Vector objects;
	private int next = 0;

	DSObjectIterator(Vector objects) {
		this.objects = objects;
	}

	public boolean hasNext() {
		return next < objects.size();
	}

	public DSObject nextObject() {
		return (DSObject) objects.elementAt(next++);
	}

	public int size() {
		return objects.size();
	}
}
