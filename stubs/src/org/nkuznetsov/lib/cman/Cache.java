// Replacement for org.nkuznetsov.lib's Cache, which no registry serves: a directory of files, one
// per key (the file name is the key), aged by modification time. Only what the app and the
// replacement DownloadManager call, written from their callers.
package org.nkuznetsov.lib.cman;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Cache {
	
	private final File dir;
	
	public Cache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}
	
	private File file(String key) {
		return new File(dir, key);
	}
	
	/** True if an entry exists for key, whatever its age. */
	public boolean isCached(String key) {
		return file(key).isFile();
	}
	
	/** True if an entry exists for key and was written less than maxAgeSec seconds ago. */
	public boolean isCached(String key, int maxAgeSec) {
		File f = file(key);
		long age = System.currentTimeMillis() - f.lastModified();
		return f.isFile() && age >= 0 && age < maxAgeSec * 1000L;
	}
	
	/** The whole entry, or null if there is none or it cannot be read. */
	public byte[] get(String key) {
		try (InputStream in = new FileInputStream(file(key))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
	
	/** Stores data under key; written to a temporary file and renamed, so readers never see half an entry. */
	public boolean put(String key, byte[] data) {
		File tmp = null;
		try {
			dir.mkdirs();
			tmp = File.createTempFile(key, ".tmp", dir);
			try (OutputStream out = new FileOutputStream(tmp)) {
				out.write(data);
			}
			File f = file(key);
			if (tmp.renameTo(f) || (f.delete() && tmp.renameTo(f))) return true;
		} catch (IOException e) {
			// a failed write only means no cache entry
		}
		if (tmp != null) tmp.delete();
		return false;
	}
}
