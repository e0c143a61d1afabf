/*
 * Collects text fields and file streams for MultipartRequest, which reads both package-private
 * maps directly. LinkedHashMap keeps parts in the order they were put, and putting a key again
 * replaces its earlier value.
 */
package com.ralsazo.volleyTool;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** The fields of a multipart/form-data request: texts and files. */
public class MultipartRequestParams {
	final Map<String, String> texts = new LinkedHashMap<String, String>();
	final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();

	public void put(String key, String value) {
		texts.put(key, value);
	}

	public void put(String key, InputStream in, String fileName, String contentType) {
		files.put(key, new FilePart(in, fileName, contentType));
	}

	/**
	 * Holds the stream unread; MultipartRequest reads and closes it when it builds the body.
	 */
	static class FilePart {
		final InputStream in;
		final String fileName;
		final String contentType;

		FilePart(InputStream in, String fileName, String contentType) {
			this.in = in;
			this.fileName = fileName;
			this.contentType = contentType;
		}
	}
}
