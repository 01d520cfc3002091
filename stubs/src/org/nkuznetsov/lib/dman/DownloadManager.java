// Replacement for org.nkuznetsov.lib's DownloadManager, which no registry serves: one HTTP request
// over java.net.HttpURLConnection (GET, form POST or multipart POST), with GET answers cached in
// Cache under CManUtils.MD5Hash(url). Only the members the app calls, written from its callers.
package org.nkuznetsov.lib.dman;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.nkuznetsov.lib.cman.Cache;
import org.nkuznetsov.lib.cman.utils.CManUtils;

public class DownloadManager {
	
	private static final int CONNECT_TIMEOUT = 15000, READ_TIMEOUT = 30000;
	private static volatile Cache cache;
	
	private final String url;
	private final List<Object[]> fields = new ArrayList<Object[]>(); // {name, String or File}, in order
	private boolean multipart;
	private byte[] body;
	private Exception executeException;
	
	public DownloadManager(String url) {
		this.url = url;
	}
	
	/** Creates the cache in the app's cache directory ("dman"); call once at start-up. */
	public static void initCache(Context context) {
		cache = new Cache(new File(context.getCacheDir(), "dman"));
	}
	
	/** The shared cache, or null before initCache. */
	public static Cache getCache() {
		return cache;
	}
	
	/** A GET through execute(cacheTimeSec): the body, or null unless the code is 200 or 0 (cached). */
	public static InputStream get(String url, int cacheTimeSec) {
		DownloadManager dm = new DownloadManager(url);
		int code = dm.execute(cacheTimeSec);
		return code == 200 || code == 0 ? dm.getResponseStream() : null;
	}
	
	/** Adds a form field; the request becomes a POST (urlencoded, or a part when a file is added too). */
	public void addString(String field, String value) {
		fields.add(new Object[] { field, value == null ? "" : value });
	}
	
	/** Adds a file; the request becomes a multipart/form-data POST. */
	public void addFile(String field, File f) {
		fields.add(new Object[] { field, f });
		multipart = true;
	}
	
	public String getRequestURL() {
		return url;
	}
	
	public Exception getExecuteException() {
		return executeException;
	}
	
	/** The body of the last execute (error body for non-200 codes), or null if it failed or never ran. */
	public InputStream getResponseStream() {
		return body == null ? null : new ByteArrayInputStream(body);
	}
	
	/**
	 * Runs the request. Returns the HTTP status code, 0 if a GET was answered from a cache entry younger
	 * than cacheTimeSec (cacheTimeSec <= 0: no cache), or -1 on failure (see getExecuteException).
	 */
	public int execute(int cacheTimeSec) {
		body = null;
		executeException = null;
		Cache c = cache;
		boolean cacheable = fields.isEmpty() && cacheTimeSec > 0 && c != null;
		String key = cacheable ? CManUtils.MD5Hash(url) : null;
		if (cacheable && c.isCached(key, cacheTimeSec) && (body = c.get(key)) != null) return 0;
		try {
			String method = fields.isEmpty() ? "GET" : "POST";
			String boundary = "----dman" + UUID.randomUUID().toString().replace("-", "");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Redirects are returned: the app reports 301 and 302 itself.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod(method);
			if (method.equals("POST")) writeBody(conn, boundary);
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			body = in == null ? new byte[0] : readAll(in);
			if (cacheable && code == 200) c.put(key, body);
			return code;
		} catch (Exception e) {
			body = null;
			executeException = e;
			return -1;
		}
	}
	
	private void writeBody(HttpURLConnection conn, String boundary) throws IOException {
		conn.setDoOutput(true);
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			for (Object[] f : fields) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode((String) f[0], "UTF-8")).append('=')
						.append(URLEncoder.encode((String) f[1], "UTF-8"));
			}
			byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data);
			}
			return;
		}
		// Multipart: every part's head and text are built first so the exact length is known and the
		// files can be streamed from disk.
		List<byte[]> heads = new ArrayList<byte[]>();
		long length = 0;
		for (Object[] f : fields) {
			StringBuilder h = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(quote((String) f[0])).append('"');
			if (f[1] instanceof File) {
				File file = (File) f[1];
				if (!file.isFile()) throw new IOException("Not a file: " + file);
				String type = URLConnection.guessContentTypeFromName(file.getName());
				h.append("; filename=\"").append(quote(file.getName())).append("\"\r\nContent-Type: ")
						.append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
				length += file.length() + 2; // the file, then CRLF
			} else {
				h.append("\r\n\r\n").append((String) f[1]).append("\r\n");
			}
			byte[] head = h.toString().getBytes(StandardCharsets.UTF_8);
			heads.add(head);
			length += head.length;
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		length += tail.length;
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(length);
		try (OutputStream out = conn.getOutputStream()) {
			byte[] buf = new byte[8192];
			for (int i = 0; i < fields.size(); i++) {
				out.write(heads.get(i));
				Object value = fields.get(i)[1];
				if (value instanceof File) {
					try (InputStream in = new FileInputStream((File) value)) {
						for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
					}
					out.write(new byte[] { '\r', '\n' });
				}
			}
			out.write(tail);
		}
	}
	
	private static String quote(String s) {
		return s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
	}
	
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
