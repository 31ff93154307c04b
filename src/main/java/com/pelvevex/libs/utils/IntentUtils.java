/*
 * Builds and fires intents for returning a picked file, for searching and for sending mail.
 */
package com.pelvevex.libs.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class IntentUtils {

    // hands the picked file back to the screen that asked for one
    public static void backData(Activity activity, String path) {
        Intent data = new Intent();
        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".provider", and the path must lie in its configured folders, or getUriForFile
        // throws IllegalArgumentException. The caller still has to finish the activity for the
        // result to be delivered.
        data.setData(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path)));
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, data);
    }

    // searches inside the given app, or on the web when that app isn't installed
    public static void searchApp(Context context, String query, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(pkg);
        intent.putExtra(SearchManager.QUERY, query);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(query)));
        }
        // NEW_TASK lets a context that is not an activity start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendMail(Activity activity, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The mailto uri limits the chooser to mail apps, and the chooser's title is the address
        // itself.
        activity.startActivity(Intent.createChooser(intent, email));
    }
}
