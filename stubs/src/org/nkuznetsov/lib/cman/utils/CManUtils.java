// Replacement for org.nkuznetsov.lib's CManUtils, which no registry serves: only MD5Hash, the one
// member the app calls (cache keys and resize-server URL signatures), written from its callers.
package org.nkuznetsov.lib.cman.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CManUtils {
	
	private CManUtils() {}
	
	/** Standard MD5 of the UTF-8 bytes of s, as 32 lowercase hex digits (zero-padded). */
	public static String MD5Hash(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e); // every Java/Android runtime has MD5
		}
	}
}
