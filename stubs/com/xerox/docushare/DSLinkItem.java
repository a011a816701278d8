/* Stand-in for DocuShare's DSLinkItem (Xerox DocuShare API): a link to a contained object. */
package com.xerox.docushare;

public class DSLinkItem {
	private DSObject object;

	DSLinkItem(DSObject object) {
		this.object = object;
	}

	public DSObject getLinkedObject() {
		return object;
	}

	public DSHandle getLinkedObjectHandle() {
		return object.getHandle();
	}
}
