/*
 * Keeps three string values, the last coordinate update time and two check-in place identifiers,
 * in their own store, each with a getter that returns null when unset and a setter that overwrites
 * it; init must run first.
 */
package com.renrenix.prefs;

import android.content.Context;

public class StorageLocation {
  private static final String FILENAME = "storage_location";

  private static P prefs;
  public static final String STRING_LASTCOORDSUPDATETIME = "STRING_LASTCOORDSUPDATETIME";
  public static final String STRING_CHECKINPLACEID = "STRING_CHECKINPLACEID";
  public static final String STRING_CHECKINPLACEJID = "STRING_CHECKINPLACEJID";

  public static void init(Context context) {
    prefs = new P(context, FILENAME);
  }

  /**
   * Drops all three values at once, after which every getter returns null again.
   */
  public static void clear() {
    prefs.clearPreferences();
  }


  /**
   * The time is kept as an opaque string; nothing here parses or checks it.
   */
  public static String getLastCoordsUpdateTime() {
    return prefs.getString(STRING_LASTCOORDSUPDATETIME, null);
  }

  public static void setLastCoordsUpdateTime(String time) {
    prefs.putString(STRING_LASTCOORDSUPDATETIME, time);
  }


  public static String getCheckinPlaceId() {
    return prefs.getString(STRING_CHECKINPLACEID, null);
  }

  public static void setCheckinPlaceId(String checkinPlaceId) {
    prefs.putString(STRING_CHECKINPLACEID, checkinPlaceId);
  }


  public static String getCheckinPlaceJId() {
    return prefs.getString(STRING_CHECKINPLACEJID, null);
  }

  public static void setCheckinPlaceJId(String checkinPlaceJId) {
    prefs.putString(STRING_CHECKINPLACEJID, checkinPlaceJId);
  }

}
