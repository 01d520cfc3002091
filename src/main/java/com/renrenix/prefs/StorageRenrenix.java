/*
 * Keeps app-wide settings (location and GPS options, notification sound and vibration, sharing
 * choices, a configuration string and an invites flag) in one store. Each getter returns its
 * stored value or a default; some keys and defaults are resolved from resources when the class
 * loads, while the sharing ones are fixed literals. Changing the invites flag also sends a message
 * through Messenger.
 */
package com.renrenix.prefs;

import android.content.Context;

import com.renrenix.R;
import com.renrenix.messenger.Messenger;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.Res;

public class StorageRenrenix {

	public static final String FILENAME = "storage_renrenix";
	private static P prefs;

	public static final boolean DEF_NOTIFICATION_VIBRATE = Res.B(R.bool.prefs_notifyvibrate_def);
	public static final boolean DEF_NOTIFICATION_SOUND = Res.B(R.bool.prefs_notifysound_def);
	/**
	 * All three sharing options default to true, so they stay on until false is stored.
	 */
	public static final boolean DEF_BOOL_SHARECHECKIN = true;
	public static final boolean DEF_BOOL_SHAREFEEDBACK = true;
	public static final boolean DEF_BOOL_SHAREPHOTO = true;
	public static final boolean DEF_BOOL_LOCANYWHERE = Res.B(R.bool.prefs_locanywhere_def);
	public static final boolean DEF_BOOL_GPS = Res.B(R.bool.prefs_gps_def);

	public static final String STRING_CONFIGURATION = "STRING_CONFIGURATION";
	public static final String BOOL_LOCANYWHERE = Res.S(R.string.prefs_locanywhere_key);
	public static final String BOOL_GPS = Res.S(R.string.prefs_gps_key);
	public static final String BOOL_NOTIFICATION_VIBRATE = Res.S(R.string.prefs_notifyvibrate_key);
	public static final String BOOL_NOTIFICATION_SOUND = Res.S(R.string.prefs_notifysound_key);
	public static final String BOOL_SHARECHECKIN = "BOOL_SHARECHECKIN";
	public static final String BOOL_SHAREFEEDBACK = "BOOL_SHAREFEEDBACK";
	public static final String BOOL_SHAREPHOTO = "BOOL_SHAREPHOTO";
	public static final String BOOL_HASINVITES = "BOOL_HASINVITES";

	/**
	 * Must run before any getter or setter, which otherwise use a null prefs.
	 */
	public static void init(Context context) {
		prefs = new P(context, FILENAME);
	}


	public static void clear() {
		prefs.clearPreferences();
	}

	
	
	public static boolean isLocAnywhere() {
		return prefs.getBool(BOOL_LOCANYWHERE, DEF_BOOL_LOCANYWHERE);
	}

	public static boolean isGPSAnywhere() {
		return prefs.getBool(BOOL_GPS, DEF_BOOL_GPS);
	}

	public static String getConfiguration() {
		// Returns RenrenixUtils.EMPTY_STRING, not null, when no configuration is stored.
		return prefs.getString(STRING_CONFIGURATION, RenrenixUtils.EMPTY_STRING);
	}

	/**
	 * Stores the string as given, and getConfiguration returns it unchanged.
	 */
	public static void setConfiguration(String namespacesArray) {
		prefs.putString(STRING_CONFIGURATION, namespacesArray);
	}

	public static boolean isNotificationSound() {
		return prefs.getBool(BOOL_NOTIFICATION_SOUND, DEF_NOTIFICATION_SOUND);
	}

	public static boolean isNotificationVibrate() {
		return prefs.getBool(BOOL_NOTIFICATION_VIBRATE, DEF_NOTIFICATION_VIBRATE);
	}
	/**
	 * Each sharing getter reads the key its matching setter writes.
	 */
	public static boolean isShareCheckin() {
		return prefs.getBool(BOOL_SHARECHECKIN, DEF_BOOL_SHARECHECKIN);
	}
	public static boolean isShareFeedback() {
		return prefs.getBool(BOOL_SHAREFEEDBACK, DEF_BOOL_SHAREFEEDBACK);
	}
	public static boolean isSharePhoto() {
		return prefs.getBool(BOOL_SHAREPHOTO, DEF_BOOL_SHAREPHOTO);
	}
	public static void setShareCheckin(boolean shareCheckin) {
		prefs.putBool(BOOL_SHARECHECKIN, shareCheckin);
	}
	public static void setShareFeedback(boolean shareFeedback) {
		prefs.putBool(BOOL_SHAREFEEDBACK, shareFeedback);
	}
	public static void setSharePhoto(boolean sharephoto) {
		prefs.putBool(BOOL_SHAREPHOTO, sharephoto);
	}

  /**
   * Reads as false when never set.
   */
  public static boolean hasInvites() {
    return prefs.getBool(BOOL_HASINVITES, false);
  }

  /**
   * Writes and notifies only on a real change: with false stored, setInvites(false) does nothing,
   * while setInvites(true) writes true and sends MESSAGE_INVITE once; a second setInvites(true)
   * does nothing again.
   */
  public static void setInvites(boolean hasInvites) {
    if(hasInvites() != hasInvites) {
      prefs.putBool(BOOL_HASINVITES, hasInvites);
      // notify listeners that the invites state changed
      Messenger.sendMessage(Messenger.MESSAGE_INVITE);
    }
  }
}
