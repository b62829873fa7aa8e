/*
 * Wraps one private SharedPreferences file in static getters and putters. InitSupplyApplyPref must
 * run before any other call, since every method uses the static pref it sets. Writes use apply(),
 * so they reach memory at once and disk in the background. Values are strings under fixed key
 * names, except the sign-in and sign-up flags, which are booleans.
 */
package com.dravitec.supplyapply.stuff;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravitec.supplyapply.R;

/**
 * The app's stored settings and signed-in user, behind static methods. A null user id means a guest.
 */
public class SupplyApplyPref {
    public static final String PREF_NAME = "SupplyApplyPref";
    public static final String CENTRALIZE_BASEURL = "CENTRALIZE_BASEURL";
    private static final String FCMTOKEN = "FCMTOKEN";
    private static SharedPreferences pref;
    /**
     * Read from resources at init; returned whenever no base URL has been saved.
     */
    private static String defaultBaseUrl;

    public static void InitSupplyApplyPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        defaultBaseUrl = context.getString(R.string.base_url);
    }

    private static void put(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public static String GETCENTRALIZE_BASEURL() {
        return pref.getString(CENTRALIZE_BASEURL, defaultBaseUrl);
    }

    public static String GETFCMTOKEN() {
        // null until PUTFCMTOKEN has stored a token.
        return pref.getString(FCMTOKEN, null);
    }

    public static void PUTFCMTOKEN(String token) {
        put(FCMTOKEN, token);
    }

    public static String GETUSERID() {
        return pref.getString("USERID", null);
    }

    public static String GETJSONCOOKIEE() {
        // Defaults to an empty string rather than null, unlike the user id.
        return pref.getString("JSONCOOKIEE", "");
    }

    public static boolean GETSIGNIN_STATUS() {
        return pref.getBoolean("SIGNIN_STATUS", false);
    }

    /**
     * Only ever sets true; within this class only SHAREDPREF_Clear takes it back to false.
     */
    public static void PUTSIGNIN_STATUS() {
        pref.edit().putBoolean("SIGNIN_STATUS", true).apply();
    }

    public static void PUTSIGNUP_STATUS() {
        pref.edit().putBoolean("SIGNUP_STATUS", true).apply();
    }

    public static void PUTAPPTOKEN(String value) {
        put("APPTOKEN", value);
    }

    public static void PUTUSERID(String value) {
        put("USERID", value);
    }

    public static void PUTUSERNAME(String value) {
        put("USERNAME", value);
    }

    public static void PUTUSEREMAIL(String value) {
        put("USEREMAIL", value);
    }

    public static void PUTUSERPHONE(String value) {
        put("USERPHONE", value);
    }

    public static void PUTUSERPASS(String value) {
        put("USERPASS", value);
    }

    public static void PUTJSONCOOKIEE(String value) {
        put("JSONCOOKIEE", value);
    }

    public static void PUTUSERLICENSE(String value) {
        put("USERLICENSE", value);
    }

    /** Signs out: every stored value goes but the base URL and the FCM token. */
    public static void SHAREDPREF_Clear() {
        // Reads the raw stored value, not the default, so a URL never saved stays unsaved instead
        // of pinning the resource default.
        String baseUrl = pref.getString(CENTRALIZE_BASEURL, null);
        String token = GETFCMTOKEN();
        // The editor applies clear() before the puts, so the two values survive; putString with
        // null removes that key, so a missing URL or token stays missing.
        pref.edit().clear().putString(CENTRALIZE_BASEURL, baseUrl).putString(FCMTOKEN, token).apply();
    }
}
