/*
 * Static helpers for files on disk. Those that do I/O or media reads catch their errors, print
 * them and carry on, so callers get 0, an empty string or nothing back instead of an exception.
 */
package com.pelvevex.libs.utils;

import android.media.MediaMetadataRetriever;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileUtils {

    public static String convertKBToGB(long kb) {
        // Units step by 1024: 512 gives "512 KB", 1536 gives "1.5 MB" and 3145728 gives "3.00 GB";
        // Locale.US keeps the decimal point a dot.
        if (kb < 1024) {
            return kb + " KB";
        } else if (kb < 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", kb / 1024f);
        }
        return String.format(Locale.US, "%.2f GB", kb / (1024f * 1024f));
    }

    public static void copyFile(File src, File des) {
        try {
            Files.copy(src, des);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // deletes a file, or a folder with everything in it
    public static void deleteFiles(File file) {
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because a folder has to be empty before delete succeeds.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    // media duration in ms, 0 when it can't be read
    public static int getFileTime(String path) {
        int time = 0;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(path);
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    time = Integer.parseInt(duration);
                }
            } finally {
                // Placed in finally so the retriever is released even when setDataSource throws; a
                // non-numeric duration is caught below and gives 0.
                mmr.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    // the file's extension, without the dot
    public static String getExtension(String name) {
        if (!name.contains(".")) {
            return "";
        }
        // Uses the last dot, so "a.tar.gz" gives "gz" and "file." gives an empty string.
        return name.substring(name.lastIndexOf(".") + 1);
    }

    public static String readText(String path) {
        try {
            return Files.asCharSource(new File(path), Charsets.UTF_8).read();
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file and an empty one both come back as an empty string.
            return "";
        }
    }

    public static void renameFile(File from, File to) {
        from.renameTo(to);
    }
}
