/* Stand-in for DocuShare's DSClass (Xerox DocuShare API): a class of objects (Document, Version, Rendition, Collection, URL). */
package com.xerox.docushare.property;

public class DSClass {
	private String name;

	public DSClass(String name) {
		this.name = name;
	}

	public DSProperties createPrototype() {
		return new DSProperties(name);
	}
}
