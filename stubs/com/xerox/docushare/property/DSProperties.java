/* Stand-in for DocuShare's DSProperties (Xerox DocuShare API): the properties of an object that is to be made, with its class. */
package com.xerox.docushare.property;

import java.util.Hashtable;

public class DSProperties extends Hashtable {
	public DSProperties(String className) {
		put("class", className);
	}

	public void setPropValue(String name, Object value) {
		if (value == null)
			remove(name);
		else
			put(name, value);
	}
}
