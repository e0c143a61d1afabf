/*
 * Builds a multipart/form-data body from MultipartRequestParams and sends it through
 * FixedJsonRequest, so the reply is parsed as a JSON object. Text fields are written first, then
 * files, each in insertion order. Every part is framed by a boundary that also appears in the
 * Content-Type header.
 */
package com.ralsazo.volleyTool;

import com.android.volley.Response;
import com.ralsazo.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/** A multipart/form-data request of MultipartRequestParams, answering a JSONObject. */
public class MultipartRequest extends FixedJsonRequest {
	private static final String CRLF = "\r\n";
	/**
	 * The boundary is fixed per request, so getBodyContentType and getBody both use the same
	 * value.
	 */
	private final String boundary = "----StuBoundary" + System.currentTimeMillis();
	private final MultipartRequestParams params;
	private byte[] body;

	public MultipartRequest(int method, MultipartRequestParams params, String url,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// No JSON body is passed; getBody below supplies the multipart body.
		super(method, url, null, listener, errorListener);
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/** Built once: the file streams can be read only once, and a retry sends the same body. */
	@Override
	public synchronized byte[] getBody() {
		if (body != null) {
			return body;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Each text part is a delimiter line, a Content-Disposition with the field name, a
			// blank line, then the value and a line break.
			for (Map.Entry<String, String> e : params.texts.entrySet()) {
				write(out, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\""
						+ e.getKey() + "\"" + CRLF + CRLF + e.getValue() + CRLF);
			}
			for (Map.Entry<String, MultipartRequestParams.FilePart> e : params.files.entrySet()) {
				MultipartRequestParams.FilePart f = e.getValue();
				// A file part also carries the file name and its own Content-Type before the blank
				// line.
				write(out, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\""
						+ e.getKey() + "\"; filename=\"" + f.fileName + "\"" + CRLF
						+ "Content-Type: " + f.contentType + CRLF + CRLF);
				byte[] buf = new byte[4096];
				int n;
				try {
					// File bytes are copied raw in 4 KB chunks, so binary data is not re-encoded.
					while ((n = f.in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					// The stream is consumed and closed here, even if reading fails, so the same
					// params can fill only one body.
					f.in.close();
				}
				write(out, CRLF);
			}
			// The closing delimiter ends with two extra dashes, as multipart requires.
			write(out, "--" + boundary + "--" + CRLF);
		} catch (IOException e) {
			LogUtil.e("MultipartRequest", e.toString());
		}
		body = out.toByteArray();
		return body;
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		// UTF-8 carries non-ASCII names and values.
		out.write(s.getBytes("UTF-8"));
	}
}
