/*
 * Starts the app's screens from any caller, with one static method per destination. Each method
 * builds an explicit Intent for one activity class, sets NEW_TASK and in most cases CLEAR_TOP,
 * puts the screen's inputs into extras under fixed keys, and starts it. A few destinations get
 * their input through fields on GlobalUtils instead of extras. Those fields are assigned before
 * startActivity and are overwritten by the next such call. The karaoke entry points first send a
 * "RELEASE" event through InterfaceUtils and turn off the RECORD_VIDEO preference when the camera
 * permission is missing.
 */
package com.pelvevex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelvevex.activity.ActionNotiActivity;
import com.pelvevex.activity.CreatePostActivity;
import com.pelvevex.activity.DiscoActivity;
import com.pelvevex.activity.EditKaraokeActivity;
import com.pelvevex.activity.ImageActivity;
import com.pelvevex.activity.KaraokeInfoActivity;
import com.pelvevex.activity.MainActivity;
import com.pelvevex.activity.MessageActivity;
import com.pelvevex.activity.PhotoListActivity;
import com.pelvevex.activity.PlayVideoActivity;
import com.pelvevex.activity.SingOfflineActivity;
import com.pelvevex.activity.SongActivity;
import com.pelvevex.activity.SplashActivity;
import com.pelvevex.activity.UserListActivity;
import com.pelvevex.activity.UserMessageActivity;
import com.pelvevex.activity.UserPostActivity;
import com.pelvevex.activity.UserProfileActivity;
import com.pelvevex.activity.VideoActivity;
import com.pelvevex.activity.VideoManagerActivity;
import com.pelvevex.activity.WebNewPageActivity;
import com.pelvevex.activity.YoutubeActivity;
import com.pelvevex.activity.YoutubeUserSongActivity;
import com.pelvevex.data.SelectData;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserPostModel;

import java.io.File;
import java.util.ArrayList;

public class ReplaceToUtils {

    /**
     * Opens DiscoActivity. NEW_TASK lets the start work from a context that is not itself in an
     * activity stack. CLEAR_TOP closes any activities above an existing DiscoActivity in the task
     * instead of adding another copy on top. The same pair of flags recurs through this class.
     */
    public static void DiccoPage(Activity main) {
        Intent intent = new Intent().setClass(main, DiscoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.startActivity(intent);
    }

    /**
     * The model is handed over through GlobalUtils.getInstance().mCurrentItem rather than an
     * extra, so EditKaraokeActivity has to read it from there. It is assigned before the start so
     * it is in place when that screen reads it.
     */
    public static void EditKaraoke(Context mContext, KaraokeModel mCurrentItem) {
        Intent mainIntent = new Intent().setClass(mContext, EditKaraokeActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GlobalUtils.getInstance().mCurrentItem = mCurrentItem;
        mContext.startActivity(mainIntent);
    }

    /**
     * STATE and PATH are passed to VideoManagerActivity unchanged; their meaning belongs to that
     * screen.
     */
    public static void libraryPage(Activity curActivity, int state, String path) {
        Intent intent = new Intent().setClass(curActivity, VideoManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("STATE", state);
        intent.putExtra("PATH", path);
        curActivity.startActivity(intent);
    }

    /**
     * Creates KeyUtils.RECORD_FOLDER if it is absent, opens MainActivity, then finishes the
     * caller. mkdir creates only the last path element, and its result is not checked.
     */
    public static void MainPage(Activity mContext) {
        File myDirectory = new File(KeyUtils.RECORD_FOLDER);

        if (!myDirectory.exists())
            myDirectory.mkdir();

        Intent mainIntent = new Intent().setClass(mContext, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(mainIntent);
        // Zero for both animations shows MainActivity without a transition. finish then removes
        // the caller, so Back does not return to it.
        mContext.overridePendingTransition(0, 0);
        mContext.finish();
    }

    /**
     * Delegates to messageIntent, so the same intent can be started here or built and launched
     * elsewhere.
     */
    public static void MessagePage(Context mContext, int to_user_id, String to_user_avatar, String to_user_name) {
        mContext.startActivity(messageIntent(mContext, to_user_id, to_user_avatar, to_user_name));
    }

    /**
     * Returns, without starting it, an intent for MessageActivity that carries the recipient's id,
     * avatar and name under the to_user_* keys.
     */
    public static Intent messageIntent(Context mContext, int to_user_id, String to_user_avatar, String to_user_name) {
        Intent mainIntent = new Intent().setClass(mContext, MessageActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("to_user_id", to_user_id);
        mainIntent.putExtra("to_user_avatar", to_user_avatar);
        mainIntent.putExtra("to_user_name", to_user_name);
        return mainIntent;
    }

    public static void UserMessagePage(Context mContext) {
        Intent mainIntent = new Intent().setClass(mContext, UserMessageActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(mainIntent);
    }

    /**
     * The post goes through the static field GlobalUtils.mPostTemp, not the singleton instance
     * used elsewhere in this class. It is assigned before the start.
     */
    public static void UserPostCommentPage(Context mContext, UserPostModel mPostTemp) {
        Intent mainIntent = new Intent().setClass(mContext, UserPostActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GlobalUtils.mPostTemp = mPostTemp;
        mContext.startActivity(mainIntent);
    }

    /**
     * Full form of the karaoke info launch, used by singWithYoutube. RECORD_AUDIO is required: if
     * LocalDataUtils.checkPermissions reports it missing, a toast asks for permissions and the
     * method returns before the RELEASE event is sent.
     */
    public static void YoutubePage(Activity mContext, String videoId, String path, String mName, String mThumb, boolean isAutoPlay) {
        if (!LocalDataUtils.checkPermissions(mContext, Manifest.permission.RECORD_AUDIO, 4104)) {
            Toast.makeText(mContext, mContext.getString(R.string.please_allow_all_permissions) + " with record audio", Toast.LENGTH_LONG).show();
            return;
        }
        // Sent before the new screen starts, in all three YoutubePage overloads; what listeners do
        // with it is up to them.
        InterfaceUtils.sendEvent(new String[]{"RELEASE"});
        // If video recording is on but the camera permission is not granted, the preference is
        // switched off and a toast is shown. The next screen therefore reads it as off, and
        // navigation still goes ahead.
        if (Utils.getBooleanPreferences(mContext, "RECORD_VIDEO")) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Utils.setBooleanPreferences(mContext, "RECORD_VIDEO", false);
                Toast.makeText(mContext, mContext.getString(R.string.please_allow_all_permissions), Toast.LENGTH_LONG).show();
            }
        }
        Intent mainIntent = new Intent().setClass(mContext, KaraokeInfoActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("ID", videoId);
        mainIntent.putExtra("PATH", path);
        mainIntent.putExtra("NAME", mName);
        mainIntent.putExtra("IMAGE", mThumb);
        mainIntent.putExtra("AUTO_PLAY", isAutoPlay);
        mContext.startActivity(mainIntent);
    }

    /**
     * Lookup form: takes only the video id and fills NAME and IMAGE from the KaraokeModel that
     * SelectData returns for it. Unlike the Activity overload, it does no RECORD_AUDIO check and
     * puts no AUTO_PLAY extra.
     */
    public static void YoutubePage(Context mContext, String videoId) {
        InterfaceUtils.sendEvent(new String[]{"RELEASE"});
        if (Utils.getBooleanPreferences(mContext, "RECORD_VIDEO")) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Utils.setBooleanPreferences(mContext, "RECORD_VIDEO", false);
                Toast.makeText(mContext, mContext.getString(R.string.please_allow_all_permissions), Toast.LENGTH_LONG).show();
            }
        }
        Intent mainIntent = new Intent().setClass(mContext, KaraokeInfoActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("ID", videoId);
        mainIntent.putExtra("PATH", "");
        KaraokeModel m = SelectData.getItem(videoId);
        // When the model's mID is null, empty strings are sent, so the NAME and IMAGE extras are
        // still present.
        if (m.mID == null) {
            mainIntent.putExtra("NAME", "");
            mainIntent.putExtra("IMAGE", "");
        } else {
            mainIntent.putExtra("NAME", m.mTitle);
            mainIntent.putExtra("IMAGE", m.mImage);
        }
        mContext.startActivity(mainIntent);
    }

    /**
     * Same as the lookup form, but the name and thumbnail come from the caller and AUTO_PLAY is
     * set explicitly to false.
     */
    public static void YoutubePage(Context mContext, String videoId, String name, String mThumb) {
        InterfaceUtils.sendEvent(new String[]{"RELEASE"});
        if (Utils.getBooleanPreferences(mContext, "RECORD_VIDEO")) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Utils.setBooleanPreferences(mContext, "RECORD_VIDEO", false);
                Toast.makeText(mContext, mContext.getString(R.string.please_allow_all_permissions), Toast.LENGTH_LONG).show();
            }
        }
        Intent mainIntent = new Intent().setClass(mContext, KaraokeInfoActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("ID", videoId);
        mainIntent.putExtra("PATH", "");
        mainIntent.putExtra("NAME", name);
        mainIntent.putExtra("IMAGE", mThumb);
        mainIntent.putExtra("AUTO_PLAY", false);
        mContext.startActivity(mainIntent);
    }

    /**
     * Opens YoutubeActivity with the source path and the record path. When the camera permission
     * is missing, the RECORD_VIDEO preference is cleared without a toast, and no RELEASE event is
     * sent.
     */
    public static void YoutubePlayPage(Activity mContext, String videoId, String path, String recordPath) {
        if (Utils.getBooleanPreferences(mContext, "RECORD_VIDEO")) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Utils.setBooleanPreferences(mContext, "RECORD_VIDEO", false);
            }
        }
        Intent mainIntent = new Intent().setClass(mContext, YoutubeActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("ID", videoId);
        mainIntent.putExtra("PATH", path);
        mainIntent.putExtra("RECORD_PATH", recordPath);
        mContext.startActivity(mainIntent);
    }

    public static void actionNotiPage(Context context, String id) {
        context.startActivity(actionNotiIntent(context, id));
    }

    /**
     * Builds, without starting, the ActionNotiActivity intent with the id under the lowercase "id"
     * key.
     */
    public static Intent actionNotiIntent(Context context, String id) {
        Intent mainIntent = new Intent().setClass(context, ActionNotiActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("id", id);
        return mainIntent;
    }

    /**
     * The user id travels under "to_user_id", the same key that messageIntent uses.
     */
    public static void createPostPage(Context context, int id_user, String link) {
        Intent mainIntent = new Intent().setClass(context, CreatePostActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("to_user_id", id_user);
        mainIntent.putExtra("link", link);
        context.startActivity(mainIntent);
    }

    public static void imagePage(Context context, String link) {
        Intent mainIntent = new Intent().setClass(context, ImageActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("link", link);
        context.startActivity(mainIntent);
    }

    public static void nativePage(Context context) {
    }

    /**
     * Post id, user id, avatar and name are sent under id_post, id_user, image and name.
     */
    public static void photoListPage(Activity activity, int id, int id_user, String avatar, String name) {
        Intent mainIntent = new Intent().setClass(activity, PhotoListActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("id_post", id);
        mainIntent.putExtra("id_user", id_user);
        mainIntent.putExtra("image", avatar);
        mainIntent.putExtra("name", name);
        activity.startActivity(mainIntent);
    }

    /**
     * Remote form: record and SING are always false, so this path never asks PlayVideoActivity to
     * record or sing.
     */
    public static void playVideoPage(Activity activity, String link, String name, String image) {
        Intent mainIntent = new Intent().setClass(activity, PlayVideoActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("PATH", link);
        mainIntent.putExtra("name", name);
        mainIntent.putExtra("IMAGE", image);
        mainIntent.putExtra("record", false);
        mainIntent.putExtra("SING", false);
        activity.startActivity(mainIntent);
    }

    /**
     * Local form: the one path fills PATH, name and IMAGE alike, and the record and sing flags
     * come from the caller.
     */
    public static void playVideoPage(Activity activity, String mPath, boolean record, boolean sing) {
        Intent mainIntent = new Intent().setClass(activity, PlayVideoActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("PATH", mPath);
        mainIntent.putExtra("name", mPath);
        mainIntent.putExtra("IMAGE", mPath);
        mainIntent.putExtra("record", record);
        mainIntent.putExtra("SING", sing);
        activity.startActivity(mainIntent);
    }

    public static void singOfflinePage(Activity activity) {
        Intent mainIntent = new Intent().setClass(activity, SingOfflineActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(mainIntent);
    }

    /**
     * Routes a chosen home item. A null mID shows the cannot-use toast. An empty mID passes the
     * title plus the localized karaoke word to IntentUtils.searchApp, together with the given
     * package. Any other id queues the neighbouring songs and opens the karaoke info screen
     * without autoplay.
     */
    public static void singWithYoutube(Activity activity, ArrayList<HomeModel> mList, int mIndex, String mTitle, String mID, String mImage) {
        if (mID != null) {
            if (mID.equals("")) {
                IntentUtils.searchApp(activity.getApplicationContext(), mTitle + " " + activity.getResources().getString(R.string.karaoke), "com.google.android.youtube");
            } else {
                // mNextSongs is filled from LocalDataUtils.getSamePage using the list and the
                // tapped index before YoutubePage runs. If YoutubePage then returns early for a
                // missing RECORD_AUDIO permission, the queue stays set.
                GlobalUtils.getInstance().mNextSongs = LocalDataUtils.getSamePage(mList, mIndex);
                YoutubePage(activity, mID, "", mTitle, mImage, false);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.cannot_use_this_fun), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The numeric id is sent as a string, so 42 arrives as "42" in the "id" extra.
     */
    public static void songPage(Context context, int id) {
        Intent mainIntent = new Intent().setClass(context, SongActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("id", id + "");
        context.startActivity(mainIntent);
    }

    /**
     * Sends "FINISH_ACTIVITY" first. The song and its follow-up list then go through GlobalUtils,
     * and only AUTO_PLAY is passed as an extra.
     */
    public static void songPage(Context context, SongModel mSong, ArrayList<HomeModel> mNextSongs, boolean isAutoPlay) {
        InterfaceUtils.sendEvent(new String[]{"FINISH_ACTIVITY"});
        Intent mainIntent = new Intent().setClass(context, SongActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("AUTO_PLAY", isAutoPlay);
        GlobalUtils.getInstance().mSong = mSong;
        GlobalUtils.getInstance().mNextSongs = mNextSongs;
        context.startActivity(mainIntent);
    }

    public static void splashPage(Activity activity) {
        Intent mainIntent = new Intent().setClass(activity, SplashActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(mainIntent);
    }

    /**
     * Unlike most methods here, it adds no CLEAR_TOP, so an existing UserListActivity is not
     * cleared before the new one starts.
     */
    public static void userListPage(Activity activity, String mID, boolean is_following) {
        Intent mainIntent = new Intent().setClass(activity, UserListActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("id", mID);
        mainIntent.putExtra("is_following", is_following);
        activity.startActivity(mainIntent);
    }

    /**
     * Does nothing for a null id or the id "0". Otherwise it opens the profile, and clears
     * activities above an existing profile screen only when isClear is true.
     */
    public static void userProfilePage(Context context, String mID, String mName, String mAvatar, boolean isClear) {
        if (mID != null) {
            if (!mID.equals("0")) {
                Intent mainIntent = new Intent().setClass(context, UserProfileActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isClear) {
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                mainIntent.putExtra("id", mID);
                mainIntent.putExtra("name", mName);
                mainIntent.putExtra("avatar", mAvatar);
                context.startActivity(mainIntent);
            }
        }
    }

    /**
     * Appends ".mp4" to des, so "take1" is sent as "take1.mp4". The caller is finished right after
     * VideoActivity starts.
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

    /**
     * A null context is skipped instead of throwing.
     */
    public static void webNewPageActivity(Context mContext, String mLink) {
        if (mContext != null) {
            Intent mainIntent = new Intent().setClass(mContext, WebNewPageActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra("PATH", mLink);
            mContext.startActivity(mainIntent);
        }
    }

    /**
     * The song name goes under "song" and the id under lowercase "id", next to the uppercase
     * "PATH".
     */
    public static void youtubeUserSongPage(Context context, String mId, String path, String songName) {
        Intent mainIntent = new Intent().setClass(context, YoutubeUserSongActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("id", mId);
        mainIntent.putExtra("PATH", path);
        mainIntent.putExtra("song", songName);
        context.startActivity(mainIntent);
    }
}
