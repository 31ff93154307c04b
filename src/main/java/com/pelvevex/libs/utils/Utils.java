/*
 * Each preference and audio method forwards unchanged to com.pelvevex.util.Utils, with the string
 * pair going to getStringPref and setStringPref there; only the path lookup and the number check
 * do work of their own.
 */
package com.pelvevex.libs.utils;

import android.content.Context;
import android.net.Uri;

import com.pelvevex.util.RealPathUtils;

// The media manager's older twin of com.pelvevex.util.Utils: same preferences, same audio defaults.
public class Utils {

    public static int getBufferSize(Context context) {
        return com.pelvevex.util.Utils.getBufferSize(context);
    }

    public static int getSamplerate(Context context) {
        return com.pelvevex.util.Utils.getSamplerate(context);
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        return com.pelvevex.util.Utils.getBooleanPreferences(context, key);
    }

    public static void setBooleanPreferences(Context context, String key, boolean value) {
        com.pelvevex.util.Utils.setBooleanPreferences(context, key, value);
    }

    public static int getIntPreferences(Context context, String key) {
        return com.pelvevex.util.Utils.getIntPreferences(context, key);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        com.pelvevex.util.Utils.setIntPreferences(context, key, value);
    }

    public static String getStringPreferences(Context context, String key) {
        return com.pelvevex.util.Utils.getStringPref(context, key);
    }

    public static void setStringPreferences(Context context, String key, String value) {
        com.pelvevex.util.Utils.setStringPref(context, key, value);
    }

    // "" when the uri has no file path
    public static String getRealPathFromURI(Context context, Uri uri) {
        String path = RealPathUtils.getPathFromUri(context, uri);
        // A null from RealPathUtils becomes an empty string, so callers test with isEmpty rather
        // than checking for null.
        return path == null ? "" : path;
    }

    // with its sign: the media manager's "-1" (VideoManagerActivity: a folder's back button) is a position
    public static boolean isNumber(String value) {
        // matches needs the whole string to fit: "12" and "-1" pass, while "+3", "1.5" and ""
        // fail, and value must not be null. Length isn't limited, so a passing string can still
        // overflow an int.
        return value.matches("-?\\d+");
    }
}
