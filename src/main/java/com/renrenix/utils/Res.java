/*
 * Gives static shorthand access to strings, string arrays, booleans and drawables through one
 * Context stored by init. init must run before any other method, since each one dereferences that
 * context.
 */
package com.renrenix.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Res {
	private static Context cContext;

	public static void init(Context context) {
		cContext = context;
	}

	public static String S(int id) {
		return cContext.getString(id);
	}
	
	public static String S(int id, Object... format) {
		return cContext.getString(id, format);
	}

	public static Drawable D(int id) {
		return cContext.getResources().getDrawable(id);
	}

	public static String[] SA(int id) {
		return cContext.getResources().getStringArray(id);
	}
	
	public static boolean B(int id) {
		return cContext.getResources().getBoolean(id);
	}
}
