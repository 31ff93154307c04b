/*
 * Starts other apps or the system for files and links. Local files are shared as FileProvider uris
 * with a read grant, and remote files go to DownloadManager. Links are opened with ACTION_VIEW,
 * falling back to the app's web screen.
 */
package com.pelvevex.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HistoryModel;

import java.io.File;
import java.util.ArrayList;

public class OpenFileUtils {

    private static Uri getUri(Context context, String path) {
        // The authority is the package name plus ".provider" and must match the manifest's
        // FileProvider; getUriForFile throws IllegalArgumentException for a path outside its
        // configured roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    // saves a photo or file of a post into the public Download folder
    public static void downloadFile(Activity activity, String link) {
        // The name is taken from the link, e.g. a link ending in "/photo.jpg" gives "photo.jpg".
        String name = URLUtil.guessFileName(link, null, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        // The toast appears right after the request is queued, before the download has finished.
        Toast.makeText(activity, activity.getString(R.string.download_to) + " " + Environment.DIRECTORY_DOWNLOADS + "/" + name, Toast.LENGTH_LONG).show();
    }

    public static void openHistory(Context context, HistoryModel model) {
        ReplaceToUtils.webNewPageActivity(context, model.url);
    }

    public static void openLink(Context context, String link) {
        openLink(context, link, false);
    }

    // inApp: in the app's own web screen; otherwise in the app that handles the link (YouTube, browser...)
    public static void openLink(Context context, String link, boolean inApp) {
        // When inApp is false, an external app is tried first; if none handles the link, the
        // caught ActivityNotFoundException leads to the web screen below. When inApp is true, the
        // link goes straight to the web screen.
        if (!inApp) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // NEW_TASK lets this start from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        ReplaceToUtils.webNewPageActivity(context, link);
    }

    public static void openWith(Activity activity, String path) {
        Uri uri = getUri(activity, path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, Utils.getMimeType(activity, uri));
        // The read grant lets the chosen app open the content uri, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, new File(path).getName()));
    }

    public static void share(Activity activity, String path, String mime) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void shareLink(Activity activity, String link, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link comes first, then a newline, then the text, e.g. the link followed by "\n" and
        // the song title.
        intent.putExtra(Intent.EXTRA_TEXT, link + "\n" + content);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /**
     * One content uri per path, all sent under a single mime type; a path outside the provider's
     * roots throws before the chooser opens.
     */
    public static void shareMulti(Activity activity, ArrayList<String> paths, String mime) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(getUri(activity, path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mime);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
