/* Stand-in for DocuShare's DSCollection (Xerox DocuShare API): a folder of the store. */
package com.xerox.docushare.object;

import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSSession;

import java.util.Hashtable;

public class DSCollection extends DSObject {
	public DSCollection(DSSession session, Hashtable properties) {
		super(session, properties);
	}
}
