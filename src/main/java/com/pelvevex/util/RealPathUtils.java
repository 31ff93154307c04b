/*
 * Resolves a uri to a filesystem path: a file: uri gives its path directly, and a content: uri is
 * looked up through MediaStore's DATA column.
 */
package com.pelvevex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class RealPathUtils {

    // the file path behind a file: or content: uri, null when there is none
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if ("content".equals(uri.getScheme())) {
            try {
                // Only the first row's DATA value is read. Any other scheme, a null cursor, an
                // empty result, or a query that throws leaves path null, and the exception is only
                // printed.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }
}
