/*
 * Holds the external storage root as a string, computed once at class load.
 */
package com.pelvevex.command;

import android.os.Environment;

public class URLCommand
{
    public static String SDCARD_PATH = "" + Environment.getExternalStorageDirectory();
}
