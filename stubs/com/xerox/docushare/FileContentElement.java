/* Stand-in for DocuShare's FileContentElement (Xerox DocuShare API): a version's content, read from a file. */
package com.xerox.docushare;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileContentElement implements DSContentElement {
	String path, name;
	private InputStream in = null;

	public FileContentElement(String path, String name, boolean temporary) {
		this.path = path;
		this.name = name;
	}

	public FileContentElement(String path, boolean temporary) {
		this(path, new File(path).getName(), temporary);
	}

	public void open() throws IOException {
		in = new FileInputStream(path);
	}

	public int read(byte[] buf) throws IOException {
		return in.read(buf);
	}

	public boolean isOpen() {
		return in != null;
	}

	public void destroy() throws IOException {
		in.close();
		in = null;
	}
}
