package com.renrenix;

import com.renrenix.prefs.StorageMy;

/**
 * Whether a user is signed in, and what start-up still has to fetch.
 */
public class Autorization {

	/** A user token is stored. */
	public static boolean isAutorized() {
		return !StorageMy.getToken().equals(StorageMy.DEF_STRING_UTOKEN);
	}

	/** The user token sent with every call made for the user. */
	public static String checkAndGetToken() {
		return StorageMy.getToken();
	}

	/** No GCM registration id is known yet. */
	public static boolean needToRegInGCM() {
		return App.getGcmId().length() == 0;
	}

	/** No usable configuration is loaded. */
	public static boolean needToUpdConfig() {
		return App.getConfig() == null;
	}
}
