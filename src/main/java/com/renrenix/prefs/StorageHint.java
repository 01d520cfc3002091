/*
 * Records, per user ID, which in-app hints have been marked, keeping every user's flags in one
 * in-memory map that is stored as a single serialized string entry. init loads that string into
 * the map, and each setter updates the map and then rewrites the whole entry, so init must run
 * before any other call. Readers use only the in-memory map and fall back to false when the user
 * or hint is absent.
 */
package com.renrenix.prefs;

import android.content.Context;

import com.renrenix.utils.RenrenixUtils;

import java.io.Serializable;
import java.util.HashMap;

public class StorageHint {
  private static final String FILENAME = "storage_hint";

  /**
   * Assigned in init; until then this and hintsData are null, and any get or put throws a
   * NullPointerException.
   */
  private static P prefs;
  /**
   * Keyed by user ID; each value holds that user's hint flags by hint name.
   */
  private static HashMap<String, HintsData> hintsData;
  public static final String BOOL_MAPHINT1 = "BOOL_MAPHINT1";
  public static final String BOOL_MAPHINT2OR3 = "BOOL_MAPHINT2OR3";
  public static final String BOOL_PEOPLEHINT1 = "BOOL_PEOPLEHINT1";
  public static final String BOOL_PLACESHINT1 = "BOOL_PLACESHINT1";
  public static final String BOOL_PROFILEHINT1 = "BOOL_PROFILEHINT1";
  public static final String BOOL_SETTINGSHINT1 = "BOOL_SETTINGSHINT1";

  public static void init(Context context) {
    prefs = new P(context, FILENAME);

    String dataString = prefs.getString("hintsData", null);
    // Whatever stringToObject returns is cast to the map type; a null result is replaced by an
    // empty map on the next line, so hintsData is never null after init.
    hintsData = (HashMap<String, StorageHint.HintsData>)RenrenixUtils.stringToObject(dataString);
    if(hintsData == null) hintsData = new HashMap<>();
  }

  public static void clear() {

  }


  /**
   * Creates the user's entry on first write, then persists the entire map rather than the one
   * flag; for example, marking one hint for user "42" rewrites every user's flags.
   */
  private static void put(String userId, String name, boolean value) {
    HintsData data = hintsData.get(userId);
    if(data == null) {
      data = new HintsData();
      hintsData.put(userId, data);
    }

    data.putBoolean(name, value);
    prefs.putString("hintsData", RenrenixUtils.objectToString(hintsData));
  }

  /**
   * Returns defValue both when the user has no entry and when the entry lacks this hint.
   */
  private static boolean get(String userId, String name, boolean defValue) {
    HintsData data = hintsData.get(userId);
    return data != null ? data.getBoolean(name, defValue) : defValue;
  }


  /**
   * Like every public setter here, it stores only true; no public method writes false.
   */
  public static void setMapHint1(String userId) {
    put(userId, BOOL_MAPHINT1, true);
  }

  public static void setMapHint2or3(String userId) {
    put(userId, BOOL_MAPHINT2OR3, true);
  }

  public static void setPeoplesHint1(String userId) {
    put(userId, BOOL_PEOPLEHINT1, true);
  }

  public static void setPlacesHint1(String userId) {
    put(userId, BOOL_PLACESHINT1, true);
  }

  public static void setSettingsHint1(String userId) {
    put(userId, BOOL_SETTINGSHINT1, true);
  }

  public static void setProfileHint1(String userId) {
    put(userId, BOOL_PROFILEHINT1, true);
  }


  public static boolean isMapHint1(String userId) {
    return get(userId, BOOL_MAPHINT1, false);
  }

  public static boolean isMapHint2or3(String userId) {
    return get(userId, BOOL_MAPHINT2OR3, false);
  }

  public static boolean isPeoplesHint1(String userId) {
    return get(userId, BOOL_PEOPLEHINT1, false);
  }

  public static boolean isPlacesHint1(String userId) {
    return get(userId, BOOL_PLACESHINT1, false);
  }

  public static boolean isProfileHint1(String userId) {
    return get(userId, BOOL_PROFILEHINT1, false);
  }

  public static boolean isSettingsHint1(String userId) {
    return get(userId, BOOL_SETTINGSHINT1, false);
  }


  /**
   * Implements Serializable with a fixed serialVersionUID so that instances stored through the
   * map's serialization stay readable across builds of this class.
   */
  private static class HintsData implements Serializable {
    private static final long serialVersionUID = 4647908947452208314L;

    private HashMap<String, Boolean> data = new HashMap<>();

    public boolean getBoolean(String name, boolean defValue) {
      // The containsKey check keeps a stored false as false instead of replacing it with defValue.
      return data.containsKey(name) ? data.get(name) : defValue;
    }

    public void putBoolean(String name, boolean value) {
      data.put(name, value);

    }
  }

}
