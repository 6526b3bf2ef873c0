/*
 * Keeps one persistent device id per install. sync loads it from shared preferences or creates and
 * stores it, then caches it in a static field that the getters read. isInitialized stays false
 * until sync runs.
 */
package com.jaltalin.kdsg;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 手机唯一标识，保存在 "openudid_prefs" 的 "openudid" 中，OpenUDID_service 对外提供。
 */
public class OpenUDID_manager {

    private static String openUDID = null;

    /**
     * A stored id always wins. Otherwise ANDROID_ID is used, and if that is missing or empty, 64
     * random bits in hex are used, with leading zeros dropped so it can be shorter than 16 digits.
     * commit writes at once, so the same id comes back on later runs.
     */
    public static void sync(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = preferences.getString("openudid", null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() == 0) {
                id = new BigInteger(64, new SecureRandom()).toString(16);
            }
            preferences.edit().putString("openudid", id).commit();
        }
        openUDID = id;
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
