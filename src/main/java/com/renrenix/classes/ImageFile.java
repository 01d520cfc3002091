/*
 * Wraps a server image path and turns it into URLs for a modify type and a size. getURL asks
 * InstrumentsAPI for the URL and remembers it in two static SparseArrays shared by all instances.
 * One array holds the URL under an int key; the other holds the full input string for that key.
 * When two inputs hash to the same key, the string comparison fails, so the slot is refilled
 * instead of returning another image's URL. Equality and hashing use the path alone.
 */
package com.renrenix.classes;

import android.util.SparseArray;

import com.renrenix.api.InstrumentsAPI;
import com.renrenix.utils.RenrenixUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageFile implements Serializable {

	private static final long serialVersionUID = -9003734742966987082L;
	/**
	 * Matches a letters-only prefix, a slash, then a name of letters, digits, underscores and
	 * dots: "plc/abc_1.jpg" gives "abc_1.jpg", while "plc/51037691813b1-jpeg" fails on the hyphen.
	 */
	private static final Pattern PATTERN_IMAGEPATH = Pattern.compile("^[a-z]{1,}/([0-9a-z_\\.]{1,})$", Pattern.CASE_INSENSITIVE);
	// Cache of generated URLs, keyed by modification type, size and path
	private static final SparseArray<String> urlCache = new SparseArray<String>();
	// Full identity of the inputs stored under each key in urlCache
	private static final SparseArray<String> urlCacheIds = new SparseArray<String>();
	
	private String imageName;
	private String imagePath;
	
	/**
	 * Mixes the ordinal and the three string hashes with small multipliers; int overflow wraps, so
	 * distinct inputs can share a key.
	 */
	private static final int calculateKey(ImageModifyType im, String x, String y, String path) {
		return (((((im.ordinal()+742)*54+x.hashCode())*55+y.hashCode())*56+path.hashCode()));
	}
	
	/**
	 * Length prefixes keep the joined string unambiguous: x="10", y="0" gives "2|10|1|0" but
	 * x="1", y="00" gives "1|1|2|00".
	 */
	private static String cacheId(ImageModifyType im, String x, String y, String path) {
		return im.ordinal()+"|"+x.length()+"|"+x+"|"+y.length()+"|"+y+"|"+path;
	}
	
	public ImageFile(String name, String path) {
		imageName = name;
		imagePath = path;
	}
	
	/**
	 * imageName stays null when the path does not match the pattern.
	 */
	public ImageFile(String path) {
		imagePath = path;
		Matcher m = PATTERN_IMAGEPATH.matcher(path);
		if(m.matches())
			imageName = m.group(1);
	}
	
	public String getURL(ImageModifyType im, String x, String y) {
		int key = calculateKey(im, x, y, imagePath);
		String id = cacheId(im, x, y, imagePath);
		// A cached URL is used only when the stored identity string equals this call's identity;
		// otherwise the slot is recomputed and overwritten.
		String val = id.equals(urlCacheIds.get(key)) ? urlCache.get(key) : null;
		if(val==null) {
			val = InstrumentsAPI.getImageUrl(im, x, y, imagePath);
			urlCache.put(key, val);
			urlCacheIds.put(key, id);
		}
		return val;
	}
	
	public String getImageName() {
		return imageName;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	@Override
	public int hashCode() {
		return imagePath.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj!=this) {
			if(!(obj instanceof ImageFile)) return false;
			ImageFile f = (ImageFile)obj;
			// Comparing hashes first rejects most mismatches before the string comparison.
			if(f.hashCode()!=hashCode()) return false;
			if(!imagePath.equals(f.imagePath)) return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Gives a 100 by 100 resize URL, taken through the same cache as getURL.
		return getURL(ImageModifyType.resize, "100", "100");
	}
	
	public boolean isCorrect() {
		if(imagePath==null) return false;
		return RenrenixUtils.isCorrectImagePath(imagePath);
	}
}
