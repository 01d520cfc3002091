package com.renrenix.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file (MODE_PRIVATE) used by a Storage* class. Keys are used unchanged and
 * booleans are stored with putBoolean, so the settings screen can write the same file. Doubles
 * have no SharedPreferences type and are kept as their long bits.
 */
public class P {
	private final SharedPreferences prefs;

	public P(Context ctx, String fileName) {
		prefs = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBool(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putBool(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public double getDouble(String key, double def) {
		return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0)) : def;
	}

	public void putDouble(String key, double value) {
		prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
	}

	public float getFloat(String key, float def) {
		return prefs.getFloat(key, def);
	}

	public void putFloat(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}

	public void clearPreferences() {
		prefs.edit().clear().commit();
	}
}
