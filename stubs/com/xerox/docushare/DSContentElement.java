/* Stand-in for DocuShare's DSContentElement (Xerox DocuShare API): the content of a document version. */
package com.xerox.docushare;

public interface DSContentElement {
}
