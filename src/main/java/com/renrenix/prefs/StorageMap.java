/*
 * Persists five on/off map filter flags in their own store. Their keys and defaults come from
 * resource ids through Res, evaluated once when the class loads, so each getter returns the
 * resource default until its setter has written a value. init must be called before any getter or
 * setter.
 */
package com.renrenix.prefs;

import android.content.Context;

import com.renrenix.R;
import com.renrenix.utils.Res;

public class StorageMap {
  private static final String FILENAME = "storage_map";

  private static P prefs;

  /**
   * These defaults apply only when no value is stored, so after clear the getters fall back to
   * them again.
   */
  public static final boolean DEF_BOOL_FPLACES = Res.B(R.bool.store_fplaces_def);
  public static final boolean DEF_BOOL_FNEAR = Res.B(R.bool.store_fnear_def);
  public static final boolean DEF_BOOL_RALL = Res.B(R.bool.store_rall_def);
  public static final boolean DEF_BOOL_RMAN = Res.B(R.bool.store_rman_def);
  public static final boolean DEF_BOOL_RWOMAN = Res.B(R.bool.store_rwoman_def);

  /**
   * Stored values are found by these resolved key strings, so changing a key resource makes
   * earlier values unreachable and the getter returns its default.
   */
  public static final String BOOL_FPLACES = Res.S(R.string.store_bool_fplaces);
  public static final String BOOL_FNEAR = Res.S(R.string.store_bool_fnear);
  public static final String BOOL_RALL = Res.S(R.string.store_bool_rall);
  public static final String BOOL_RMAN = Res.S(R.string.store_bool_rman);
  public static final String BOOL_RWOMAN = Res.S(R.string.store_bool_rwoman);

  public static void init(Context context) {
    prefs = new P(context, FILENAME);
  }

  public static void clear() {
    prefs.clearPreferences();
  }

  /**
   * The flags are independent: setting RAll does not touch RMan or RWoman, so any combination can
   * be stored.
   */
  public static boolean getRAll() {
    return prefs.getBool(BOOL_RALL, DEF_BOOL_RALL);
  }

  public static boolean getRMan() {
    return prefs.getBool(BOOL_RMAN, DEF_BOOL_RMAN);
  }

  public static boolean getRWoman() {
    return prefs.getBool(BOOL_RWOMAN, DEF_BOOL_RWOMAN);
  }

  public static boolean getFPlaces() {
    return prefs.getBool(BOOL_FPLACES, DEF_BOOL_FPLACES);
  }

  public static boolean getFNear() {
    return prefs.getBool(BOOL_FNEAR, DEF_BOOL_FNEAR);
  }


  /**
   * For example, setRAll(false) followed by getRAll() returns false whatever DEF_BOOL_RALL is.
   */
  public static void setRAll(boolean filter) {
    prefs.putBool(BOOL_RALL, filter);
  }

  public static void setRMan(boolean filter) {
    prefs.putBool(BOOL_RMAN, filter);
  }

  public static void setRWoman(boolean filter) {
    prefs.putBool(BOOL_RWOMAN, filter);
  }

  public static void setFPlaces(boolean filter) {
    prefs.putBool(BOOL_FPLACES, filter);
  }

  public static void setFNear(boolean filter) {
    prefs.putBool(BOOL_FNEAR, filter);
  }
}
