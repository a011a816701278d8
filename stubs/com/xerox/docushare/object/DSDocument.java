/* Stand-in for DocuShare's DSDocument (Xerox DocuShare API): a document of the store, whose content is that of its latest version. */
package com.xerox.docushare.object;

import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.DSStore;
import com.xerox.docushare.FileContentElement;
import com.xerox.docushare.property.DSProperties;

import java.io.File;
import java.util.Hashtable;

public class DSDocument extends DSObject {
	public DSDocument(DSSession session, Hashtable properties) {
		super(session, properties);
	}

	private Hashtable latestVersion() {
		return DSStore.get(new DSHandle((String) get("version")));
	}

	public DSContentElement[] getContentElements() {
		File file = new File(DSStore.folder(), (String) latestVersion().get("file"));
		return new DSContentElement[] { new FileContentElement(file.getPath(), getOriginalFileName(), false) };
	}

	public String getOriginalFileName() {
		return (String) latestVersion().get("original_file_name");
	}

	public String getContentType() {
		return (String) latestVersion().get("content_type");
	}

	public int getSize() {
		return ((Integer) latestVersion().get("size")).intValue();
	}

	public DSHandle addVersion(DSProperties version, DSProperties rendition, DSContentElement[] contents) throws DSException {
		Hashtable ver = DSStore.create(version, session.getLoginPrincipal().getHandle(), null);
		ver.put("document", DSStore.handle(properties));
		DSStore.keep(ver, contents[0], null);
		set("version", DSStore.handle(ver));
		DSStore.write();
		return new DSHandle(DSStore.handle(ver));
	}
}
