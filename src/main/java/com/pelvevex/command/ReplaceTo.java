/*
 * Starts each app screen with an explicit Intent, passing the screen's data as extras under string
 * keys that the target activity must read back. Most helpers add NEW_TASK and CLEAR_TOP, so an
 * existing copy of the target at the top of the stack is reused. MainPage and videoPage finish the
 * caller after starting; the other helpers leave it running. changePage finishes the caller and
 * reopens the main screen, either in favourites mode or not, based on the tab id last saved in
 * preferences.
 */
package com.pelvevex.command;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.pelvevex.activity.DiscoActivity;
import com.pelvevex.activity.LibraryActivity;
import com.pelvevex.activity.MainActivity;
import com.pelvevex.activity.SplashActivity;
import com.pelvevex.activity.VideoActivity;
import com.pelvevex.activity.YoutubeActivity;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.util.KeyUtils;

public class ReplaceTo {

    /**
     * The caller is finished before routing, so if the saved tab id matches no case (for example
     * when none was saved yet), the screen just closes and nothing replaces it.
     */
    public static void changePage(AppCompatActivity activity) {
        activity.finish();
        // Seven of the eight tab ids open the normal main screen; only tvFavSong opens it in
        // favourites mode.
        switch (Utils.getIntPreferences(activity.getApplicationContext(), KeyUtils.TAB)) {
            case R.id.tvMyRecord:
                MainPage(activity);
                break;
            case R.id.tvMyUpload:
                MainPage(activity);
                break;
            case R.id.tvRecent:
                MainPage(activity);
                break;
            case R.id.tvFavCover:
                MainPage(activity);
                break;
            case R.id.tvTopSong:
                MainPage(activity);
                break;
            case R.id.tvTopCover:
                MainPage(activity);
                break;
            case R.id.tvTopSinger:
                MainPage(activity);
                break;
            case R.id.tvFavSong:
                FavPage(activity);
                break;
        }
        // Zero animation ids suppress the close and open transitions, so the switch looks like an
        // in-place redraw.
        activity.overridePendingTransition(0, 0);
    }

    public static void splashPage(Activity curActivity) {
        Intent intent = new Intent().setClass(curActivity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        curActivity.startActivity(intent);
    }

    /**
     * IS_FAV is false here and true in FavPage, so MainActivity uses this one flag to choose which
     * list to show.
     */
    public static void MainPage(Activity curActivity) {
        Intent intent = new Intent().setClass(curActivity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IS_FAV", false);
        curActivity.startActivity(intent);
        curActivity.finish();
    }

    public static void libraryPage(Activity curActivity, int state, String path) {
        Intent intent = new Intent().setClass(curActivity, LibraryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("STATE", state);
        intent.putExtra("PATH", path);
        curActivity.startActivity(intent);
    }

    /**
     * Unlike MainPage, this adds no CLEAR_TOP and does not finish the caller itself; changePage
     * has already finished it.
     */
    public static void FavPage(Activity curActivity) {
        Intent intent = new Intent().setClass(curActivity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IS_FAV", true);
        curActivity.startActivity(intent);
    }

    public static void DiccoPage(Activity curActivity) {
        Intent intent = new Intent().setClass(curActivity, DiscoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        curActivity.startActivity(intent);
    }

    /**
     * The ".mp4" suffix is appended to des, so "song" arrives as "song.mp4"; a null des arrives as
     * "null.mp4" through string concatenation.
     */
    public static void YoutubePage(Activity curActivity, String id, int state, String path, String des, String name, String image) {
        Intent intent = new Intent().setClass(curActivity, YoutubeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ID", id);
        intent.putExtra("STATE", state);
        intent.putExtra("PATH", path);
        intent.putExtra("DES", des + ".mp4");
        intent.putExtra("NAME", name);
        intent.putExtra("IMAGE", image);
        curActivity.startActivity(intent);
    }

    /**
     * Finishes the caller after starting, so Back from the video screen does not return to it.
     */
    public static void videoPage(Activity curActivity, int state, String path, String des) {
        Intent intent = new Intent().setClass(curActivity, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PATH", path);
        intent.putExtra("STATE", state);
        intent.putExtra("DES", des + ".mp4");
        curActivity.startActivity(intent);
        curActivity.finish();
    }
}
