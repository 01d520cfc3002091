/*
 * Stores one flag, false until setPeoplesShown marks it true; only clear resets it, and init must
 * run first.
 */
package com.renrenix.prefs;

import android.content.Context;

public class StoragePeople {
  private static final String FILENAME = "storage_peoples";

  private static P prefs;
  private static final String BOOL_PEOPLESSHOWN = "BOOL_PEOPLESSHOWN";

  public static void init(Context context) {
    prefs = new P(context, FILENAME);
  }

  public static void clear() {
    prefs.clearPreferences();
  }


  public static boolean isPeoplesShown() {
    return prefs.getBool(BOOL_PEOPLESSHOWN, false);
  }

  /**
   * Takes no argument, so it can only mark the flag as shown.
   */
  public static void setPeoplesShown() {
    prefs.putBool(BOOL_PEOPLESSHOWN, true);
  }
}
