/*
 * Static helpers used across the app. They give typed access to the default SharedPreferences,
 * including a string list stored as one JSON-array string, and lenient number parsing that falls
 * back to 0. They convert dates between UTC server strings, epoch milliseconds and local display
 * strings, and format sizes and times. They also check links and e-mail addresses and wrap Android
 * system services for clipboard, keyboard, network, audio and screen metrics. Every setter goes
 * through getPref and saves with apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.pelvevex.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    /**
     * Shape of the date-time strings parsed and produced by getServerFormat, always in UTC.
     */
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static SharedPreferences getPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPref(Context context, String key) {
        return getPref(context).getString(key, "");
    }

    public static void setStringPref(Context context, String key, String value) {
        getPref(context).edit().putString(key, value).apply();
    }

    public static int getIntPreferences(Context context, String key) {
        return getPref(context).getInt(key, 0);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        return getPref(context).getBoolean(key, false);
    }

    public static void setBooleanPreferences(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }

    public static long getLongPref(Context context, String key) {
        return getPref(context).getLong(key, 0);
    }

    public static void setLongPref(Context context, String key, long value) {
        getPref(context).edit().putLong(key, value).apply();
    }

    /**
     * Reads back a list stored by setArrayPref. A missing key yields "", and any text that is not
     * a JSON array of strings makes the parse throw, so both cases return an empty list rather
     * than failing.
     */
    public static ArrayList<String> getArrayPref(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getStringPref(context, key));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            // no list stored yet
        }
        return list;
    }

    public static void setArrayPref(Context context, String key, String value) {
        // Read-modify-write of the whole list: the new value is appended even if already present,
        // e.g. stored ["a"] plus "b" or "a" becomes ["a","b"] or ["a","a"].
        ArrayList<String> list = getArrayPref(context, key);
        list.add(value);
        setStringPref(context, key, new JSONArray(list).toString());
    }

    /**
     * Trims, then parses; null, empty, non-integer ("4.2") or out-of-int-range text all give 0, so
     * 0 cannot tell a real zero from bad input.
     */
    public static int getNum(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isNumber(String value) {
        // One or more digits, no sign or decimal point: "12" is true, "" and "-1" are false.
        return value.matches("\\d+");
    }

    public static boolean convertToBool(String value) {
        // Only the exact strings "1" and "true" count; "TRUE", "yes" and null give false.
        return "1".equals(value) || "true".equals(value);
    }

    public static String formatNum(int num) {
        // Locale.US fixes the grouping separator to a comma whatever the device language, e.g.
        // 1234567 becomes "1,234,567".
        return String.format(Locale.US, "%,d", num);
    }

    public static String getTopColor(int rank) {
        // Ranks 1, 2 and 3 each get their own colour string; any other rank, including 0 or
        // negatives, shares the default.
        switch (rank) {
            case 1:
                return "#FFC107";
            case 2:
                return "#9E9E9E";
            case 3:
                return "#A1887F";
            default:
                return "#2196F3";
        }
    }

    public static void setPercent(ProgressBar progressBar, int like, int dislike) {
        progressBar.setMax(100);
        // Likes as a whole percentage of all votes, with integer division truncating: 3 likes and
        // 1 dislike give 300/4 = 75, 1 and 2 give 33. No votes at all puts the bar at the
        // midpoint, 50, instead of dividing by zero.
        progressBar.setProgress(like + dislike == 0 ? 50 : like * 100 / (like + dislike));
    }

    private static SimpleDateFormat getServerFormat() {
        // A new formatter on each call, so no SimpleDateFormat instance (which keeps mutable parse
        // state) is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static long convertDateToLocalMilisecord(String date) {
        try {
            // Parses a server string as UTC into epoch milliseconds, e.g. "1970-01-01 00:01:00"
            // gives 60000; null or a string in another shape gives 0.
            return getServerFormat().parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String convertMilisecondToDateTime(long time) {
        return getServerFormat().format(new Date(time));
    }

    public static String convertMilisecondToDate(long time) {
        // No time zone is set here, so the device's default zone is used, unlike the UTC server
        // format.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(time));
    }

    public static String changeDateFormat(String date) {
        // Turns a UTC server string into local "dd/MM/yyyy HH:mm"; an unparseable input becomes 0
        // and so shows the epoch in local time.
        return convertMilisecondToDate(convertDateToLocalMilisecord(date));
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String toDuration(long time, Context context) {
        // Relative text such as "5 minutes ago" measured against now, with a minute as the
        // smallest unit shown.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String toDuration(String date, Context context) {
        return toDuration(convertDateToLocalMilisecord(date), context);
    }

    public static String convertMilisecondToHours(long time) {
        // Whole seconds, truncating leftover milliseconds. 3725000 ms is 3725 s and gives
        // "1:02:05"; 65000 ms is under an hour and gives "01:05".
        long seconds = time / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String convertMilisecondToMinute(int time) {
        // Minutes are not wrapped at 60, so 125000 gives "02:05" and 3900000 gives "65:00".
        return String.format(Locale.US, "%02d:%02d", time / 60000, time / 1000 % 60);
    }

    // "HH:MM:SS.xx", as ffmpeg prints it
    public static int convertTimeToMilisecord(String time) {
        try {
            String[] parts = time.trim().split(":");
            // Hours and minutes must be integers while seconds may carry a fraction: "00:01:02.50"
            // gives (0 + 60 + 2.5) * 1000 = 62500. Fewer than three fields or non-numeric text
            // throws and returns 0.
            return (int) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2])) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String convertByte(long size) {
        // Binary units with one decimal: 1536 gives "1.5 KB", 1048576 gives "1.0 MB", and anything
        // larger stays in MB.
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
    }

    public static String replaceSpecialCharacters(String value) {
        // Strips backslash, slash, colon, asterisk, question mark, both quote marks, angle
        // brackets and pipe, e.g. "a/b:c" becomes "abc".
        return value.replaceAll("[\\\\/:*?\"'<>|]", "");
    }

    public static boolean isURL(String value) {
        return value != null && Patterns.WEB_URL.matcher(value.trim()).matches();
    }

    public static boolean verifyEmail(String value) {
        // Unlike isURL this does not trim, so an address with a leading or trailing space fails.
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    public static String addHttp(String link) {
        return link.startsWith("http") ? link : "http://" + link;
    }

    public static String getHost(String link) {
        String host = link == null ? null : Uri.parse(link).getHost();
        return host == null ? "unknown" : host;
    }

    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
    }

    public static String getCountry(Context context) {
        // The country of the configured locale, named in English whatever the device language.
        return context.getResources().getConfiguration().locale.getDisplayCountry(Locale.US);
    }

    public static void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void hideKeyboard(Activity activity) {
        // The keyboard is tied to a window token, so nothing is hidden when no view has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling this while the keyboard is already
        // up can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isHeadPhone(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Wired headsets and Bluetooth A2DP output both count.
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    public static int getSamplerate(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The property arrives as a string; when it is missing or unparseable getNum gives 0, and
        // 44100 is used instead.
        int rate = getNum(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
        return rate == 0 ? 44100 : rate;
    }

    public static int getBufferSize(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Same fallback pattern as getSamplerate, with 512 frames when the property is
        // unavailable.
        int size = getNum(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
        return size == 0 ? 512 : size;
    }

    public static int getScreenWidth() {
        // Uses system resources, so no Context is needed; the value is in physical pixels.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform dimen by name; if the platform has none the id is 0 and the height
        // is reported as 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static String getTempFolder() {
        File folder = new File(KeyUtils.RECORD_FOLDER, ".temp");
        // Created on every call; an existing folder is left as is, and the result of mkdirs is not
        // checked.
        folder.mkdirs();
        return folder.getPath();
    }

    // false when the image could not be written
    public static boolean saveBitmap(String path, Bitmap bitmap, boolean isJpeg) {
        try {
            // Creates missing parent folders so the stream can open at a path in a new directory.
            new File(path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(path);
            try {
                // Quality 90 affects JPEG only; PNG is lossless and ignores it. The finally block
                // closes the stream even when compress throws.
                return bitmap.compress(isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
