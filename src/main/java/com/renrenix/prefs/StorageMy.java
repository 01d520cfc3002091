/*
 * Holds the signed-in user's profile, credentials, last known position and per-app tokens in one
 * store. Most values go straight to and from the store, while latitude, longitude, accuracy and
 * the token map are also cached in a static map so repeated reads skip the store. The token map is
 * serialized, encrypted when possible and marked with a prefix that tells the reader whether to
 * decrypt. clear empties store and cache, and init must run first.
 */
package com.renrenix.prefs;

import android.content.Context;

import com.renrenix.R;
import com.renrenix.classes.AppToken;
import com.renrenix.classes.Sex;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.Res;

import java.util.HashMap;

public class StorageMy {
  private static final String FILENAME = "storage_my";

  private static P prefs;
  /**
   * Keyed by the same strings as the store; once an entry is present it is returned without
   * reading the store, so each setter for a cached key writes here too.
   */
  private static final HashMap<String, Object> lazy = new HashMap<>();
  /**
   * Written before encrypted token data; its presence at the start of the stored string is the
   * only signal getAppTokens uses to decide whether to decrypt.
   */
  private static final String ENCRYPTFLAG = "d*_*b";

  public static final String DEF_STRING_UTOKEN = Res.S(R.string.store_string_utoken_def);

  public static final String STRING_UTOKEN = Res.S(R.string.store_string_utoken);
  public static final String STRING_UID = Res.S(R.string.store_string_uid);
  public static final String STRING_ULOGIN = Res.S(R.string.store_string_ulogin);
  public static final String STRING_UJLOGIN = Res.S(R.string.store_string_ujlogin);
  public static final String STRING_UJPASS = Res.S(R.string.store_string_ujpass);
  public static final String STRING_UFIRSTNAME = Res.S(R.string.store_string_ufirstname);
  public static final String STRING_ULASTNAME = Res.S(R.string.store_string_ulastname);
  public static final String STRING_UPHOTO = Res.S(R.string.store_string_uphoto);
  public static final String STRING_UEMAIL = Res.S(R.string.store_string_uemail);
  public static final String STRING_UPHONE = Res.S(R.string.store_string_uphone);
  public static final String STRING_UBIRTHDAY = Res.S(R.string.store_long_ubirthday);
  public static final String STRING_USEX = Res.S(R.string.store_string_usex);
  public static final String DOUBLE_ULA = Res.S(R.string.store_double_ula);
  public static final String DOUBLE_ULO = Res.S(R.string.store_double_ulo);
  public static final String FLOAT_UAC = Res.S(R.string.store_float_uac);
  public static final String STRING_APPTOKENS = Res.S(R.string.store_string_appTokens);

  public static void init(Context context) {
    prefs = new P(context, FILENAME);
  }

  public static void clear() {
    prefs.clearPreferences();
    // Without this, cached position and tokens would outlive the emptied store.
    lazy.clear();
  }

  /**
   * Unlike the profile strings below, which read as "" when unset, an unset token reads as
   * DEF_STRING_UTOKEN.
   */
  public static String getToken() {
    return prefs.getString(STRING_UTOKEN, DEF_STRING_UTOKEN);
  }

  public static void setToken(String token) {
    prefs.putString(STRING_UTOKEN, token);
  }

  public static String getID() {
    return prefs.getString(STRING_UID, "");
  }

  public static void setID(String id) {
    prefs.putString(STRING_UID, id);
  }

  public static String getLogin() {
    return prefs.getString(STRING_ULOGIN, "");
  }

  public static void setLogin(String login) {
    prefs.putString(STRING_ULOGIN, login);
  }

  public static String getJLogin() {
    return prefs.getString(STRING_UJLOGIN, "");
  }

  public static void setJLogin(String jlogin) {
    prefs.putString(STRING_UJLOGIN, jlogin);
  }

  public static String getJPass() {
    return prefs.getString(STRING_UJPASS, "");
  }

  public static void setJPass(String jpass) {
    prefs.putString(STRING_UJPASS, jpass);
  }

  public static String getFirstName() {
    return prefs.getString(STRING_UFIRSTNAME, "");
  }

  public static void setFirstName(String firstName) {
    prefs.putString(STRING_UFIRSTNAME, firstName);
  }

  public static String getLastName() {
    return prefs.getString(STRING_ULASTNAME, "");
  }

  public static void setLastName(String lastName) {
    prefs.putString(STRING_ULASTNAME, lastName);
  }

  public static String getPhone() {
    return prefs.getString(STRING_UPHONE, "");
  }

  public static void setPhone(String phone) {
    prefs.putString(STRING_UPHONE, phone);
  }

  public static String getPhoto() {
    return prefs.getString(STRING_UPHOTO, "");
  }

  public static String getEmail() {
    return prefs.getString(STRING_UEMAIL, "");
  }

  public static void setPhoto(String photo) {
    prefs.putString(STRING_UPHOTO, photo);
  }

  public static void setEmail(String email) {
    prefs.putString(STRING_UEMAIL, email);
  }

  public static String getBirthday() {
    return prefs.getString(STRING_UBIRTHDAY, "2000-01-01 00:00:00");
  }

  public static void setBirthday(String date) {
    prefs.putString(STRING_UBIRTHDAY, date);
  }

  /**
   * Reads back the toString() text written by setSex, so the two must stay consistent; an unset
   * value is looked up as "undefined".
   */
  public static Sex getSex() {
    return Sex.valueOf(prefs.getString(STRING_USEX, "undefined"));
  }

  public static void setSex(Sex sex) {
    prefs.putString(STRING_USEX, sex.toString());
  }

  /**
   * The first call reads the store, 0.0 if unset, and caches it; after setLatitude(51.5), every
   * later call returns 51.5 from the cache until clear.
   */
  public static double getLatitude() {
    double ula;
    if (lazy.containsKey(DOUBLE_ULA)) {
      ula = (double)lazy.get(DOUBLE_ULA);
    } else {
      ula = prefs.getDouble(DOUBLE_ULA, 0.0);
      lazy.put(DOUBLE_ULA, ula);
    }
    return ula;
  }

  /**
   * Updating the cache as well as the store lets the next getLatitude return this value without a
   * store read.
   */
  public static void setLatitude(double latitude) {
    lazy.put(DOUBLE_ULA, latitude);

    prefs.putDouble(DOUBLE_ULA, latitude);
  }

  public static double getLongitude() {
    double ulo;
    if (lazy.containsKey(DOUBLE_ULO)) {
      ulo = (double)lazy.get(DOUBLE_ULO);
    } else {
      ulo = prefs.getDouble(DOUBLE_ULO, 0.0);
      lazy.put(DOUBLE_ULO, ulo);
    }
    return ulo;
  }

  public static void setLongitude(double longitude) {
    lazy.put(DOUBLE_ULO, longitude);

    prefs.putDouble(DOUBLE_ULO, longitude);
  }

  public static float getAccuracy() {
    float ac;
    if (lazy.containsKey(FLOAT_UAC)) {
      ac = (float)lazy.get(FLOAT_UAC);
    } else {
      ac = prefs.getFloat(FLOAT_UAC, 0f);
      lazy.put(FLOAT_UAC, ac);
    }
    return ac;
  }

  public static void setAccuracy(float accuracy) {
    lazy.put(FLOAT_UAC, accuracy);

    prefs.putFloat(FLOAT_UAC, accuracy);
  }

  /**
   * The map is cached as given, then serialized; if encryption throws, the plain string is stored
   * without the prefix and getAppTokens later reads it as unencrypted.
   */
  public static void setAppTokens(HashMap<String, AppToken> tokens) {
    lazy.put(STRING_APPTOKENS, tokens);
    String value = RenrenixUtils.objectToString(tokens);
    try {
      value = RenrenixUtils.encrypt(STRING_APPTOKENS, value);
      value = ENCRYPTFLAG + value;
    } catch (Exception e) {
      // encryption failed: store the plain serialized value
    }

    prefs.putString(STRING_APPTOKENS, value);
  }

  /**
   * Returns the cached map instance itself, so a caller's changes to it are seen by later calls
   * but reach the store only through setAppTokens.
   */
  public static HashMap<String, AppToken> getAppTokens() {
    HashMap<String, AppToken> result;
    if (lazy.containsKey(STRING_APPTOKENS))
      result = (HashMap<String, AppToken>)lazy.get(STRING_APPTOKENS);
    else {
      // Starting from an empty map means a missing entry, or a string that stringToObject turns
      // into null, yields an empty non-null map, which is then cached.
      result = new HashMap<>();
      final String sObject = prefs.getString(STRING_APPTOKENS, null);
      if (sObject != null) {
        String value = sObject;
        // decrypt is called with the same first argument that setAppTokens passes to encrypt; the
        // two calls must stay matched for stored data to be read.
        if (value.startsWith(ENCRYPTFLAG)) try {
          value = RenrenixUtils.decrypt(STRING_APPTOKENS, value.replace(ENCRYPTFLAG, ""));
        } catch (Exception e) {
        }

        Object tokens = RenrenixUtils.stringToObject(value);
        if (tokens != null) result = (HashMap<String, AppToken>)tokens;
      }

      lazy.put(STRING_APPTOKENS, result);
    }

    return result;
  }

}
