/*
 * Collects static helpers used across the app: network and cache availability checks, file name
 * and extension parsing, location fixes and map positioning, bitmap sizing and decoding, keyboard
 * control, string joining and trimming, and Java-serialization and DES string round trips. The
 * static fields are only final patterns and strings, so the methods share no mutable state.
 * Several overloads funnel into one worker; for example, the navigateTo variants convert a
 * Location with locationToGeoPoint and derive a zoom with getZoomLevelByAccuracy. Methods that
 * touch the network, the geocoder or files run synchronously on the caller's thread.
 */
package com.renrenix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.controllers.NetworkConnectivity;
import com.renrenix.ext.ExGeoPoint;
import com.renrenix.ext.VectorSet;
import com.renrenix.ext.ui.RenrenixMapWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.jivesoftware.smack.util.Base64;
import org.nkuznetsov.lib.cman.utils.CManUtils;
import org.nkuznetsov.lib.dman.DownloadManager;

public class RenrenixUtils {

	public static final String EMPTY_STRING = new String();

	/**
	 * Matches a whole relative path: an avatar or photo folder, a 32-character name of letters and
	 * digits, and a jpg, png or jpeg extension, in any letter case.
	 */
	private final static String EXPR_IMAGEPATH = "^(avatar|photo)/([a-z0-9]{32})\\.(jpg|png|jpeg)$";
	public final static Pattern PATTERN_IMAGEPATH  = Pattern.compile(EXPR_IMAGEPATH, Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the run of non-slash characters before the last ? or & that is followed only by
	 * non-slash characters: ".../img.png?x=1" gives "img.png", ".../img.png?a=1&b=2" gives
	 * "img.png?a=1", and a URL with neither character has no match.
	 */
	private final static String  EXPR_FILENAME = "([^\\/]+)(\\?|&)[^\\/]+$.*";
	public final static Pattern PATTERN_FILENAME  = Pattern.compile(EXPR_FILENAME);
	/**
	 * Captures the letters and digits after the final dot at the very end: "a.tar.gz" gives "gz",
	 * while "a.jpg?x" and "name." have no match.
	 */
	private final static String  EXPR_FILEEXT = "\\.([a-z0-9]+)$";
	public final static Pattern PATTERN_FILEEXT   = Pattern.compile(EXPR_FILEEXT, Pattern.CASE_INSENSITIVE);

	/**
	 * Issues a synchronous GET and reports true only for status 200. With no connection it returns
	 * false before any request, and an IOException is logged and gives false. Other exceptions,
	 * such as one from an unparsable URL, propagate. The finally block shuts the connection
	 * manager down on every path.
	 */
	public static boolean isAvaliable(String url) {
		if (!NetworkConnectivity.isConnected()) {
			return false;
		}

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url);
			// Do not keep the connection alive after the check
			client.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
				public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
					return 0;
				}
			});
			HttpResponse response = client.execute(request);
			return response.getStatusLine().getStatusCode() == 200;
		} catch (IOException e) {
			L.e(e.toString() + ": " + url);
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * The cache is keyed by CManUtils.MD5Hash of the URL string, so the URL must be written
	 * exactly as it was when downloaded.
	 */
	public static boolean isAvaliableInCache(String url) {
		return DownloadManager.getCache().isCached(CManUtils.MD5Hash(url));
	}

	/**
	 * Creates a fresh Random per call; the result spans the whole int range, negatives included.
	 */
	public static int randomInt() {
		Random r = new Random();
		return r.nextInt();
	}

	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}

	/**
	 * Returns "" rather than null when there is no extension; the letter case found in the name is
	 * kept.
	 */
	public static String getFileExtension(String fileName) {
		Matcher m = PATTERN_FILEEXT.matcher(fileName);
		if (m.find()) {
			return m.group(1);
		}
		return "";
	}

	/**
	 * Returns "" rather than null when the pattern finds nothing.
	 */
	public static String getFilenameFromURL(String url) {
		Matcher m = PATTERN_FILENAME.matcher(url);
		if (m.find()) {
			return m.group(1);
		}
		return "";
	}

	public static boolean isEnabledGPSLocation(Context context) {
		LocationManager man = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return man.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isEnabledNetworkLocation(Context context) {
		LocationManager man = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return man.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * The network provider is checked first; GPS is queried only when network location is
	 * disabled.
	 */
	public static boolean isEnabledLocation(Context context) {
		return isEnabledNetworkLocation(context) || isEnabledGPSLocation(context);
	}

	/**
	 * Picks the newer of the last GPS and network fixes by getTime, and GPS wins a tie. If only
	 * one fix exists it is returned, and if neither exists the result is null.
	 */
	public static Location getLastFix(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location gpsFix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkFix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		Location result = null;
		if (gpsFix != null) {
			if (networkFix == null || gpsFix.getTime() >= networkFix.getTime()) {
				result = gpsFix;
			} else {
				result = networkFix;
			}
		} else {
			result = networkFix;
		}

		return result;
	}

	/**
	 * Returns null when external storage is not mounted or the directory is not writable. A failed
	 * mkdirs shows up as canWrite being false.
	 */
	public static File getExternalCacheDirectory(Context context, String dir) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}

		File file = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + context.getPackageName() + "/cache/" + dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (!file.canWrite()) {
			return null;
		}

		return file;
	}

	public static boolean isExternalStorageAvaliable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * May return null when the provider has no fix yet.
	 */
	public static Location getLastFix(Context context, String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.getLastKnownLocation(provider);
	}

	public static GeoPoint getLastFixGeoPoint(Context context) {
		Location loc = getLastFix(context);
		return loc == null ? null : locationToGeoPoint(loc);
	}

	public static void navigateTo(MapView mapView, Location location) {
		navigateTo(mapView, location, true, true);
	}

	/**
	 * Centers the map first and then, if asked, sets the zoom from the fix accuracy within the
	 * default range 5 to 18; location must not be null.
	 */
	public static void navigateTo(MapView mapView, Location location, boolean animate, boolean ajustZoom) {
		navigateTo(mapView, locationToGeoPoint(location), animate);
		if (ajustZoom) {
			mapView.getController().setZoom(getZoomLevelByAccuracy(location.getAccuracy()));
		}
	}

	/**
	 * animateTo moves the view smoothly, while setCenter jumps at once.
	 */
	public static void navigateTo(MapView mapView, GeoPoint geoPoint, boolean animate) {
		if (animate) {
			mapView.getController().animateTo(geoPoint);
		} else {
			mapView.getController().setCenter(geoPoint);
		}
	}

	public static void navigateTo(RenrenixMapWrapper mapView, Location location) {
		navigateTo(mapView, location, true, true);
	}

	/**
	 * Same steps as the MapView overloads, applied to the wrapper's controller.
	 */
	public static void navigateTo(RenrenixMapWrapper mapView, Location location, boolean animate,
			boolean ajustZoom) {
		navigateTo(mapView, locationToGeoPoint(location), animate);
		if (ajustZoom) {
			mapView.getController().setZoom(getZoomLevelByAccuracy(location.getAccuracy()));
		}
	}

	public static void navigateTo(RenrenixMapWrapper mapView, GeoPoint geoPoint, boolean animate) {
		if (animate) {
			mapView.getController().animateTo(geoPoint);
		} else {
			mapView.getController().setCenter(geoPoint);
		}
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. A missing tag, any other
	 * orientation value or a read failure gives 0.
	 */
	public static int needRotateImage(File file) {
		try {
			ExifInterface intf = new ExifInterface(file.getAbsolutePath());

			switch (intf.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
				case ExifInterface.ORIENTATION_ROTATE_180: return 180;
				case ExifInterface.ORIENTATION_ROTATE_90: return 90;
				case ExifInterface.ORIENTATION_ROTATE_270: return 270;
				default: return 0;
			}
		} catch (Exception e) {
			L.e(e);
			return 0;
		}
	}

	/**
	 * Returns the smallest power of two s for which width/(2s) and height/(2s) are both below
	 * maxSize. Example: for 4000x3000 with maxSize 1024, s=1 gives 2000 and 1500, which are too
	 * big, and s=2 gives 1000 and 750, so 2 is returned. maxSize must be above zero for the loop
	 * to end by returning.
	 */
	public static int calcSimpleSize(int width, int height, int maxSize) {
		int simpleSize = 1;

		int simpleSize_ = simpleSize * 2;
		while (true) {

			if (width / simpleSize_ < maxSize && height / simpleSize_ < maxSize) {
				return simpleSize;
			}

			simpleSize = simpleSize_;
			simpleSize_ = simpleSize * 2;
		}
	}

	/**
	 * With inJustDecodeBounds set, the decode fills only the size fields and returns no bitmap, so
	 * the file is read without allocating pixels.
	 */
	public static BitmapFactory.Options decodeBitmapBounds(File file) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(file, options);
		return options;
	}

	/**
	 * Decodes the file with these options and closes it again, also when decoding fails.
	 */
	public static Bitmap decodeFile(File file, BitmapFactory.Options options) throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(file);
		try {
			// Returns null when the stream cannot be decoded, and also when only bounds were
			// requested.
			return BitmapFactory.decodeStream(fis, null, options);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				L.e(e.toString());
			}
		}
	}

	/**
	 * Converts degrees to microdegrees, truncating toward zero: 12.5 becomes 12500000 and
	 * -0.0000015 becomes -1. The accuracy is copied onto the ExGeoPoint.
	 */
	public static ExGeoPoint locationToGeoPoint(Location location) {
		int lat = (int) (location.getLatitude() * 1E6);
		int lng = (int) (location.getLongitude() * 1E6);
		ExGeoPoint point = new ExGeoPoint(lat, lng);
		point.setAccuracy(location.getAccuracy());

		return point;
	}

	/**
	 * Reverses locationToGeoPoint. Accuracy comes only from an ExGeoPoint and is 0 for a plain
	 * GeoPoint.
	 */
	public static Location geoPointToLocation(GeoPoint geoPoint) {
		Location location = new Location(EMPTY_STRING);
		float accuracy = 0L;

		if (geoPoint instanceof ExGeoPoint) {
			accuracy = ((ExGeoPoint) geoPoint).getAccuracy();
		}
		location.setAccuracy(accuracy);
		location.setLatitude(geoPoint.getLatitudeE6() / 1E6);
		location.setLongitude(geoPoint.getLongitudeE6() / 1E6);

		return location;
	}

	public static int getZoomLevelByAccuracy(float accuracy) {
		return getZoomLevelByAccuracy(accuracy, 5, 18);
	}

	/**
	 * Zero accuracy returns maxZoomLevel without checking the bounds. Otherwise the level is the
	 * integer part of log2(40075696 / accuracy), plus widthPixels / 256 - 1, clamped to the range.
	 * Example: accuracy 1000 gives log2(40075.7) = 15.29, so 15; a 720-pixel-wide display adds
	 * 720/256 - 1 = 1, giving 16. Equal bounds return that level, and a min above the max throws
	 * IllegalStateException.
	 */
	public static int getZoomLevelByAccuracy(float accuracy, int minZoomLevel, int maxZoomLevel) {
		if (accuracy != 0L) {

			if (minZoomLevel == maxZoomLevel) {
				return minZoomLevel;
			}

			if (minZoomLevel > maxZoomLevel) {
				throw new IllegalStateException("Min zoom level more than max zoon level");
			}


			double distance = 40075696 / (double) accuracy;
			double zoom = Math.log(distance) / Math.log(2);
			int iZoom = (int) zoom;
			
			iZoom = iZoom + App.getDisplayMetrics().widthPixels / 256 - 1;

			if (iZoom < minZoomLevel) {
				iZoom = minZoomLevel;
			}

			if (iZoom > maxZoomLevel) {
				iZoom = maxZoomLevel;
			}

			return iZoom;
		}

		return maxZoomLevel;
	}

	/**
	 * After 250 ms, dispatches a synthetic press and release at (0,0) straight to the view so it
	 * reacts as if it had been tapped.
	 */
	public static void showKeyboard(final EditText view) {
		// Call onClick on view for 'trick'
		view.postDelayed(new Runnable() {
			public void run() {
				view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 250);
	}

	/**
	 * Distances above 1000 are divided by 1000 and shown with two decimals in the default locale,
	 * followed by one string resource. Distances of 1000 and below are rounded to whole units and
	 * followed by another. Example: 1534.2 gives "1.53", while 999.6 rounds to 1000 and stays in
	 * the second branch.
	 */
	public static String getDistanceAsText(Location loc1, Location loc2) {
		float distance = loc1.distanceTo(loc2);
		if (distance > 1000) {
			distance /= 1000;
			return String.format("%.2f%s", distance, Res.S(R.string.maptrixutil_01));
		} else {
			distance = Math.round(distance);
			return ( (int) distance) + Res.S(R.string.maptrixutil_02);
		}
	}

	/**
	 * True for null, or for a location whose latitude, longitude and accuracy are all exactly
	 * zero; a fix at 0,0 with nonzero accuracy counts as real.
	 */
	public static boolean isNullLocation(Location location) {
		return location == null ||
				( (location.getLatitude() == 0.0D && location.getLongitude() == 0.0D) &&
					 location.getAccuracy() == 0.0F );
	}

	/**
	 * Copies in 8192-byte chunks until the end of the stream; neither stream is flushed or closed
	 * here, which is left to the caller.
	 */
	public static void isToOs(InputStream is, OutputStream os) throws IOException {
		byte[] data = new byte[8192];
		int readed;
		while ((readed = is.read(data)) != -1) {
			os.write(data, 0, readed);
		}	
	}

	/**
	 * Buffers the whole stream in memory and leaves the input stream open.
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] data = new byte[8192];
		int readed;
		while ((readed = is.read(data)) != -1) {
			os.write(data, 0, readed);
		}

		return os.toByteArray();
	}

	/**
	 * Does nothing when the window has no focused view, because the hide call needs that view's
	 * window token.
	 */
	public static void hideKeyboard(Activity context) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = context.getWindow().getCurrentFocus();
		if (focus == null) {
			return;
		}
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * An empty array yields EMPTY_STRING and a single element is returned as it is. Null elements
	 * appear as "null" through concatenation. Example: (", ", "a", "b", "c") gives "a, b, c".
	 */
	public static String implode(String delimiter, String... values) {
		String result = EMPTY_STRING;

		if (values.length > 0) {
			result = values[0];
		}

		for (int i = 1; i < values.length; i++) {
			result += delimiter + values[i];
		}

		return result;
	}

	/**
	 * Copies the collection into an array in iteration order, then joins it.
	 */
	public static String implode(String delimiter, Collection<String> collection) {
		String[] values = new String[collection.size()];
		int i = 0;
		for (String val : collection) {
			values[i++] = val;
		}
		return implode(delimiter, values);
	}

	public static boolean isCorrectURL(String url) {
		return URLUtil.isValidUrl(url);
	}

	public static boolean isCorrectImagePath(String path) {
		return PATTERN_IMAGEPATH.matcher(path).matches();
	}

	@SuppressLint("NewApi")
	public static boolean isGeocoderPresent() {
		// Geocoder.isPresent exists only from Gingerbread on; older versions report false without
		// calling it.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Geocoder.isPresent() : false;
	}

	public static String getAddress(Context context, Location location) {

		try {
			Geocoder coder = new Geocoder(context);
			List<Address> results = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

			Vector<String> addrLines = new VectorSet<String>();
			addrLines.add(results.get(0).getAddressLine(0));
			addrLines.add(results.get(0).getSubLocality());
			addrLines.add(results.get(0).getAddressLine(1));
			addrLines.add(results.get(0).getAdminArea());

			// remove(null) drops one null per pass, so the loop repeats until none remain.
			while (addrLines.contains(null)) {
				addrLines.remove(null);
			}

			return RenrenixUtils.implode(", ", addrLines);

		} catch (Exception e) {
			L.e(e.toString());
			return null;
		}
	}

	/**
	 * True when every bit of flag is set in value: value 6 with flag 4 gives true, value 6 with
	 * flag 5 gives false, and flag 0 always gives true.
	 */
	public static boolean isFlagSet(int value, int flag) {
		return (value & flag) == flag;
	}

	/**
	 * Ends an active fling through private AbsListView members reached by reflection. When no
	 * fling is running nothing happens, and any reflection failure is ignored without logging.
	 */
	public static void stopScroll(AbsListView lv) {
		try {
			Field f = AbsListView.class.getDeclaredField("mFlingRunnable");
			f.setAccessible(true);
			Object obj = f.get(lv);
			if (obj != null) {
				Method method = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
				method.setAccessible(true);
				method.invoke(obj);
			}
		} catch (Exception e) {}
	}

	/**
	 * Java-serializes the object and Base64-encodes the bytes; stringToObject reverses it. A
	 * failure, such as a non-serializable field, is logged and returns EMPTY_STRING.
	 */
	public static String objectToString(Serializable object) {
		String result = EMPTY_STRING;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);

			// serialize and pass the object
			oos.writeObject(object);
			oos.close();

			result = Base64.encodeBytes(bos.toByteArray());
			bos.close();
		} catch (Exception e) {
			L.e(e.toString());
		}

		return result;
	}

	/**
	 * Any Base64 or deserialization failure is logged and yields null; callers cast the result to
	 * the type they stored.
	 */
	public static Object stringToObject(String serStr) {
		Object result = null;

		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(serStr));
			ObjectInputStream ois = new ObjectInputStream(bis);
			result = ois.readObject();
			ois.close();
			bis.close();
		} catch (Exception e) {
			L.e(e);
		}

		return result;
	}

	public static boolean isCameraPresent(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Multiplies by the display density, so 10 dip at density 1.5 gives 15 pixels; the result is
	 * not rounded.
	 */
	public static float dipToPixels(float dip) {
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, App.getDisplayMetrics()
			);
	}

	/**
	 * Collapses each run of newlines into one and removes a single trailing newline, so
	 * "a\n\n\nb\n\n" becomes "a\nb"; carriage returns are left as they are.
	 */
	public static String strip(String src) {
		if (src == null)
			return null;

		return src.replaceAll("\\n{1,}", "\n").replaceAll("\\n$", "");
	}

	/**
	 * Returns the text after the first or last occurrence of needle, or the whole string when
	 * needle is absent. Example: ("a/b/c", "/", true) gives "b/c", and with false gives "c".
	 */
	public static String getStringAfter(String str, String needle, boolean first) {
		int idx = first ? str.indexOf(needle) : str.lastIndexOf(needle);
		return str.substring(idx < 0 ? 0 : idx + needle.length());
	}

	/**
	 * Sizes the child to wrap its content and anchors it at the location's point, offset by x and
	 * y with the given alignment.
	 */
	public static MapView.LayoutParams getMapLayoutParams(Location location, int x, int y,
			int alignMode) {
		return new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				locationToGeoPoint(location), x, y, alignMode);
	}

	public static MapView.LayoutParams getMapLayoutParams(GeoPoint geoPoint, int x, int y,
			int alignMode) {
		return new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				geoPoint, x, y, alignMode);
	}

	public static Intent getURLIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and places no call; the number is
	 * concatenated without URI encoding.
	 */
	public static Intent getCallIntent(String phone) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
	}

	/**
	 * Compares the value case-sensitively against each constant's name(); a null value or a type
	 * with no constants gives false.
	 */
	public static <E extends Enum<E>> boolean isEnumValue(Class<E> type, String value) {
		if (value == null) {
			return false;
		}

		E[] consts = type.getEnumConstants();
		if (consts != null) {
			for (E v : consts) {
				if (v.name().equals(value)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A count of 0 returns the same vector, not a copy. Otherwise up to count elements are copied
	 * from offset, stopping at the end: size 5, offset 3, count 4 gives elements 3 and 4. A
	 * negative count, or an offset at or past the end, gives an empty vector.
	 */
	public static <E> Vector<E> getSubCollection(Vector<E> collection, int offset, int count) {
		if (count == 0) {
			return collection;
		}

		Vector<E> newCollection = new Vector<E>();
		int sizes = collection.size();
		int idx = offset;
		while (count > 0 && sizes > idx) {
			newCollection.add(collection.get(idx++));
			count--;
		}

		return newCollection;
	}

	/**
	 * getBytes uses the platform default charset, and DESKeySpec takes the first 8 of those bytes,
	 * so key strings that share them give the same key. Example: "abc" is repeated to "abcabcabc".
	 */
	private static SecretKey getKey(String srcKey) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException {

		StringBuilder keyStr = new StringBuilder();

		keyStr.append(srcKey);

		// Repeat the key until it is at least 8 bytes long, as DES requires
		if (keyStr.length() != 0) {
			while (keyStr.length() < 8) {
				keyStr.append(srcKey);
			}
		}

		DESKeySpec keySpec = new DESKeySpec(keyStr.toString().getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		return keyFactory.generateSecret(keySpec);
	}

	/**
	 * Uses the provider's default mode and padding for "DES" and encodes the text with the default
	 * charset. The ciphertext is Base64-encoded with option 2 of Smack's Base64; decrypt with the
	 * same key string reverses it.
	 */
	public static String encrypt(String key, String what)
			throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		return Base64.encodeBytes(cipher.doFinal(what.getBytes()), 2);
	}

	/**
	 * Base64-decodes the input, decrypts it with the key from getKey and builds the text with the
	 * default charset. A mismatched key or damaged input surfaces as one of the declared
	 * exceptions.
	 */
	public static String decrypt(String key, String what) throws IllegalBlockSizeException,
			BadPaddingException, IOException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		String result = new String(cipher.doFinal(Base64.decode(what)));
		return result;
	}
}
