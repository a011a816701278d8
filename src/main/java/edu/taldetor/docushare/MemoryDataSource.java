/*
 * Buffers a whole input stream in memory as a read-only activation DataSource with a fixed content
 * type, and refuses input over a size limit.
 */
package edu.taldetor.docushare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

class MemoryDataSource implements DataSource {
	private String contentType;

	private ByteArrayOutputStream buf;

	/**
	 * Reads one byte at a time and accepts at most max bytes. With max 3, the fourth byte raises
	 * the IOException.
	 */
	public MemoryDataSource(InputStream in, String contentType, int max) throws IOException {
		this.contentType = contentType;
		buf = new ByteArrayOutputStream();
		int c = -1;
		int i = 0;
		try {
			while ((c = in.read()) > -1) {
				buf.write(c);
				i++;
				if (i > max) {
					throw new IOException("The upload is larger than " + max + " bytes.");
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw e;
		}
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return "";
	}

	/**
	 * Each call returns a new stream over a copy of the buffer, so readers never share a read
	 * position.
	 */
	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(buf.toByteArray());
	}

	public OutputStream getOutputStream() throws IOException {
		throw new UnsupportedOperationException();
	}
}
