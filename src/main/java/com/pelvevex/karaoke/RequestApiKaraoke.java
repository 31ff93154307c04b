/*
 * Builds the app's server requests as TaskHttp tasks and dispatches their results. Each request
 * method creates a TaskHttp with a tag, an HTTP method, a URL and parameters from MakeParamsHttp.
 * It stores the task in the single shared GlobalUtils.getInstance().mTaskHttp field, replacing any
 * earlier task, and executes it. Results come back as string arrays whose first entry is the tag;
 * eventApi switches on that tag to show toasts or dialogs, store the login, change screens or
 * chain a further request. Some methods open LoadingDialog before sending, and the matching
 * eventApi branch cancels it.
 */
package com.pelvevex.karaoke;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelvevex.data.DeleteData;
import com.pelvevex.dialog.LoadingDialog;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.http.TaskHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.UserModel;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;

import java.util.ArrayList;

public class RequestApiKaraoke {
    /**
     * While true, requestRecordData does nothing.
     */
    public static boolean isRequestOne = false;

    public static void requestImage(final Context mc) {
        if (mc != null) {
            long timeSystem = System.currentTimeMillis();
            // The refresh runs only when more than 86,400,000 ms (24 hours) have passed since the
            // stored time. For example, with a time saved at T, a call at T+23h is skipped and a
            // call at T+25h runs.
            long timeData = Utils.getLongPref(mc, "REFRESH_TIME_DATA");
            // Refresh cached data at most once a day
            if ((timeSystem - timeData) > 1000 * 60 * 60 * 24) {
                DeleteData.clearHistory();
                // Glide's disk cache clearing has to run off the main thread, so it is posted to
                // the AsyncTask executor instead of being called inline.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(mc).clearDiskCache();
                    }
                });
                String imageApi = "http://photo.example/api/a_photo.php?action=best_date";
                GlobalUtils.getInstance().mTaskHttp = new TaskHttp("IMAGE", "GET", imageApi, null);
                GlobalUtils.getInstance().mTaskHttp.execute();
                // The new time is written as soon as the task starts, not when it finishes, so a
                // failed image request still holds off the next refresh for 24 hours.
                Utils.setLongPref(mc, "REFRESH_TIME_DATA", System.currentTimeMillis());
            }
        }
    }

    /**
     * type picks the endpoint: 0 (the signed-in user's songs), 3, 4, 6 and 7. Types without a
     * branch create no new task and leave mTaskHttp as it was. The time filter comes from the
     * preference "TIME" plus the type, so type 4 reads "TIME4".
     */
    public static void requestSongs(Context mc, int offset, int type, String idUser) {
        if (type == 0) {
            // The stored login body (written by the LOGIN_DONE branch of eventApi) is parsed again
            // here to get the current user's id, which is sent first, ahead of the offset and
            // idUser.
            UserModel mUserModel = ParseJsonHttp.parseUser(Utils.getStringPref(mc, "afggfhgfhtytrtrnh"));
            String uploadApi = "http://api.example/karaoke/api/a_song.php?action=get_song_by_user";
            String[] params = new String[]{mUserModel.id, offset + "", idUser};
            GlobalUtils.getInstance().mTaskHttp = new TaskHttp("GET_UPLOAD_SONG", "POST", uploadApi, MakeParamsHttp.my_upload(params));
        } else if (type == 3) {
            String SONG = "http://api.example/api/a_karaoke.php";
            String[] params = new String[]{offset + "", Utils.getStringPref(mc, "COUNTRY"), Utils.getStringPref(mc, "TIME" + type)};
            GlobalUtils.getInstance().mTaskHttp = new TaskHttp("GET_SONG", "POST", SONG, MakeParamsHttp.get_songs(params));
        } else if (type == 4) {
            String url = "http://api.example/karaoke/api/a_song.php?action=get_new_songs";
            String[] params = new String[]{offset + "", Utils.getStringPref(mc, "COUNTRY"), Utils.getStringPref(mc, "TIME" + type), idUser, Utils.getStringPref(mc, "SORT_TOP")};
            GlobalUtils.getInstance().mTaskHttp = new TaskHttp("GET_UPLOAD_SONG", "POST", url, MakeParamsHttp.get_new_songs(params));
        } else if (type == 6) {
            String url = "http://api.example/karaoke/api/a_song.php?action=get_top_users";
            String[] params = new String[]{offset + "", Utils.getStringPref(mc, "COUNTRY"), Utils.getStringPref(mc, "TIME" + type), idUser};
            // Types 6 and 7 use the same parameter builder and the GET_UPLOAD_SONG tag as type 4.
            // eventApi forwards that tag's result as GET_UPLOAD_SONG_DONE.
            GlobalUtils.getInstance().mTaskHttp = new TaskHttp("GET_UPLOAD_SONG", "POST", url, MakeParamsHttp.get_upload_songs(params));
        } else if (type == 7) {
            String url = "http://api.example/karaoke/api/a_song.php?action=get_all_comments";
            String[] params = new String[]{offset + "", Utils.getStringPref(mc, "COUNTRY"), Utils.getStringPref(mc, "TIME" + type), idUser};
            GlobalUtils.getInstance().mTaskHttp = new TaskHttp("GET_UPLOAD_SONG", "POST", url, MakeParamsHttp.get_upload_songs(params));
        }
        // The loading dialog is shown only when some task is stored. Exceptions from execute are
        // caught here but not in the other request methods.
        if (GlobalUtils.getInstance().mTaskHttp != null) {
            LoadingDialog.showLoading();
            try {
                GlobalUtils.getInstance().mTaskHttp.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void requestRecordData(String uid) {
        if (!isRequestOne) {
            LoadingDialog.showLoading();
            String SONG = "http://api.example/api/a_karaoke.php";
            String[] params = new String[]{uid};
            GlobalUtils.getInstance().mTaskHttp = new TaskHttp("GET_RECORD", "POST", SONG, MakeParamsHttp.get_record_data(params));
            GlobalUtils.getInstance().mTaskHttp.execute();
        }
    }


    public static void requestUpdateButton(String type, String column, String idSong) {
        String URL = "http://api.example/karaoke/api/a_song.php?action=update_item";
        String[] params = new String[]{type, column, idSong};
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("UPDATE_BUTTON", "POST", URL, MakeParamsHttp.updateButtonJson(params));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void updateUnableSong(String idSong) {
        String URL = "http://api.example/karaoke/api/a_song.php?action=update_unable_song";
        String[] params = new String[]{idSong};
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("NONE_PROCESS", "POST", URL, MakeParamsHttp.make_id(params));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void requestSongByYTID(final int offset, final String ytId, final String time, final String sort) {
        String URL = "http://api.example/karaoke/api/a_song.php?action=get_new_songs_by_yt_id";
        String[] params = new String[]{offset + "", ytId, time, sort};
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("GET_UPLOAD_SONG_DONE", "POST", URL, MakeParamsHttp.get_new_songs_yt_id(params));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void insertComment(String idSong, String idUser, String content) {
        String API_URL = "http://api.example/karaoke/api/a_song.php?action=insert_comment";
        // The tag here is the action path itself rather than one of the short tag names used
        // elsewhere.
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_song.php?action=insert_comment", "POST", API_URL, MakeParamsHttp.insert_comment(new String[]{idSong, idUser, content}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void deleteKaraoke(String idSong) {
        String API_URL = "http://api.example/karaoke/api/a_song.php?action=delete_karaoke_new";
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("NONE_PROCESS", "POST", API_URL, MakeParamsHttp.make_id(new String[]{idSong}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void blockUser(String idUser, int permission) {
        String API_URL = "http://api.example/karaoke/api/a_song.php?action=block_user";
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("USER_PROFILE", "POST", API_URL, MakeParamsHttp.block_user(new String[]{idUser, permission + ""}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void deleteComment(String idComment) {
        String API_URL = "http://api.example/karaoke/api/a_song.php?action=delete_comment";
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("NONE_PROCESS", "POST", API_URL, MakeParamsHttp.make_id(new String[]{idComment}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void likeComment(String idComment, String value) {
        String API_URL = "http://api.example/karaoke/api/a_song.php?action=like_comment";
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("NONE_PROCESS", "POST", API_URL, MakeParamsHttp.like_comment(new String[]{idComment, value}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void dislikeComment(String idComment, String value) {
        String API_URL = "http://api.example/karaoke/api/a_song.php?action=dislike_comment";
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("NONE_PROCESS", "POST", API_URL, MakeParamsHttp.like_comment(new String[]{idComment, value}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void editComment(String idComment, String content) {
        String API_URL = "http://api.example/karaoke/api/a_song.php?action=edit_comment";
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("NONE_PROCESS", "POST", API_URL, MakeParamsHttp.edit_comment(new String[]{idComment, content}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void getCommentList(String offset, String idSong, String sort) {
        String API_URL = "http://api.example/karaoke/api/a_song.php?action=get_comment_by_song";
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("GET_COMMENT_DONE", "POST", API_URL, MakeParamsHttp.get_comment_by_song(new String[]{offset, idSong, sort}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void requestUser(String uid) {
        String API_URL = "http://api.example/karaoke/api/a_song.php?action=get_user_by_id";
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("USER_PROFILE", "POST", API_URL, MakeParamsHttp.make_id(new String[]{uid}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void getSongById(String songId) {
        String API_URL = "http://api.example/karaoke/api/a_song.php?action=get_song_by_id";
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("GET_SONG_DONE", "POST", API_URL, MakeParamsHttp.make_id(new String[]{songId}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * Opens a dialog on the given Activity; the COUNT_SONG_DONE branch of eventApi cancels it.
     */
    public static void getCountSong(final Activity mContext) {
        String COUNT_API = "http://api.example/karaoke/api/a_song.php?action=count_songs";
        LoadingDialog.showDialog(mContext);
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("COUNT_SONG_DONE", "POST", COUNT_API, null);
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * Returns true when the tag in event_data[0] is handled here and false otherwise, so the
     * caller can treat other tags itself. event_data[1] is usually the server response body; the
     * outgoing actions (DELETE_SONG, PREPARE_UPLOAD, LOGIN, REGISTER, FORGET_PASS) use the later
     * entries as request arguments.
     */
    public static boolean eventApi(final Activity mContext, String[] event_data) {
        switch (event_data[0]) {
            case "UPLOAD_DONE":
            case "NONE_PROCESS":
                LoadingDialog.cancelDialog();
                // A trimmed body of "0" or "" shows the fail message and "1" shows the uploaded
                // message. Any other body is turned into text by DataTempUtils.getDisplay and
                // shown as is.
                switch (event_data[1].trim()) {
                    case "0":
                    case "":
                        Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getString(R.string.fail), Toast.LENGTH_LONG).show();
                        break;
                    case "1":
                        Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getString(R.string.uploaded), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        String msg = DataTempUtils.getDisplay(mContext.getApplicationContext(), event_data[1]);
                        Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        break;
                }
                // This test uses the untrimmed body. A body of "done" first passes through the
                // default branch above, so its toast is shown before the switch to the main page
                // with the TAB preference reset to 0.
                if (event_data[0].equals("UPLOAD_DONE")) {
                    if (event_data[1].equals("done")) {
                        Utils.setIntPreferences(mContext, "TAB", 0);
                        ReplaceToUtils.MainPage(mContext);
                    }
                }
                return true;
            case "GET_UPLOAD_SONG":
                InterfaceUtils.sendEvent("GET_UPLOAD_SONG_DONE", event_data[1]);
                return true;
            case "DELETE_SONG":
                // event_data[2] is the id of the song to delete. The server's answer comes back
                // tagged NONE_PROCESS and is handled by the toast branch above.
                GlobalUtils.getInstance().mTaskHttp = new TaskHttp("NONE_PROCESS", "POST", "http://api.example/karaoke/api/a_song.php?action=delete", MakeParamsHttp.make_id(new String[]{event_data[2]}));
                GlobalUtils.getInstance().mTaskHttp.execute();
                // The deletion event is sent right after the request starts, without waiting for
                // the server to confirm.
                InterfaceUtils.sendEvent("DELETE_UPLOAD_SONG_DONE", event_data[1]);
                return true;
            case "PREPARE_UPLOAD":
                LoadingDialog.showDialog(mContext);
                // Here the URL (event_data[1]) and the prepared parameters (event_data[2]) come
                // from the caller. The file path in event_data[3] must be attached with setFile
                // before execute.
                GlobalUtils.getInstance().mTaskHttp = new TaskHttp("UPLOAD_DONE", "POST", event_data[1], event_data[2]);
                GlobalUtils.getInstance().mTaskHttp.setFile(event_data[3]);
                GlobalUtils.getInstance().mTaskHttp.execute();
                return true;
            case "LOGIN":
                LoadingDialog.showDialog(mContext);
                String LOGIN_API = "https://api.example/karaoke/api/a_user.php?action=login";
                // LOGIN and REGISTER both use the LOGIN_DONE tag, so one branch handles both
                // results. The fixed "normal" and empty values fill the parameter slots that the
                // builder expects.
                GlobalUtils.getInstance().mTaskHttp = new TaskHttp("LOGIN_DONE", "POST", LOGIN_API, MakeParamsHttp.makeLoginJson(new String[]{event_data[1], event_data[2], "normal", "", ""}));
                GlobalUtils.getInstance().mTaskHttp.execute();
                return true;
            case "FORGET_PASS":
                String FORGET_PASS_API = "https://api.example/karaoke/api/a_user.php?action=forget_pass";
                // The "NONE" tag matches no branch here, and no dialog is shown, so the reply is
                // not shown by this method.
                GlobalUtils.getInstance().mTaskHttp = new TaskHttp("NONE", "POST", FORGET_PASS_API, MakeParamsHttp.makeEmailJson(new String[]{event_data[1]}));
                GlobalUtils.getInstance().mTaskHttp.execute();
                return true;
            case "REGISTER":
                LoadingDialog.showDialog(mContext);
                String REGISTER_API = "https://api.example/karaoke/api/a_user.php?action=register";
                GlobalUtils.getInstance().mTaskHttp = new TaskHttp("LOGIN_DONE", "POST", REGISTER_API, MakeParamsHttp.makeRegisterJson(new String[]{event_data[1], event_data[2], "normal", event_data[3]}));
                GlobalUtils.getInstance().mTaskHttp.execute();
                return true;
            case "LOGIN_DONE":
                LoadingDialog.cancelDialog();
                // A trimmed body of "", "0" or "Fail" counts as wrong credentials. Any other body
                // is parsed as a user record.
                if (!event_data[1].trim().equals("") && !event_data[1].trim().equals("0") && !event_data[1].trim().equals("Fail")) {
                    UserModel user = ParseJsonHttp.parseUser(event_data[1]);
                    // A body that parses without an id is not a user record, so it is shown to the
                    // user as the warning text.
                    if (user.id == null) {
                        CustomDialog.showWarningDialog(mContext, "Warning!", event_data[1].trim());
                    } else {
                        // Only login state 1 is advanced to 2; other states are left unchanged.
                        if (GlobalUtils.sLoginState == 1) {
                            GlobalUtils.sLoginState = 2;
                        }
                        // The trimmed body is stored under the same preference key that
                        // requestSongs type 0 parses to find the current user's id.
                        Utils.setStringPref(mContext.getApplicationContext(), "afggfhgfhtytrtrnh", event_data[1].trim());
                        ReplaceToUtils.splashPage(mContext);
                    }
                } else {
                    CustomDialog.showWarningDialog(mContext, "LOGIN", "Email or Password incorrect!");
                }
                return true;
            case "COUNT_SONG_DONE":
                ArrayList<String> mCountSongsModels = ParseJsonHttp.parseCountSongs(event_data[1]);
                // Exactly six counts are required; any other size shows the error toast. The order
                // is singers, singer songs, comments, views, then dislikes at index 4 and likes at
                // index 5, which is why likes are printed from index 5 before dislikes.
                if (mCountSongsModels.size() == 6) {
                    String str = "";
                    str += mContext.getString(R.string.singers) + ": " + Utils.formatNum(Integer.parseInt(mCountSongsModels.get(0))) + "\n\n";
                    str += mContext.getString(R.string.singers_songs) + ": " + Utils.formatNum(Integer.parseInt(mCountSongsModels.get(1))) + "\n\n";
                    str += mContext.getString(R.string.comments) + ": " + Utils.formatNum(Integer.parseInt(mCountSongsModels.get(2))) + "\n\n";
                    str += mContext.getString(R.string.views) + ": " + Utils.formatNum(Integer.parseInt(mCountSongsModels.get(3))) + "\n\n";
                    str += mContext.getString(R.string.likes) + ": " + Utils.formatNum(Integer.parseInt(mCountSongsModels.get(5))) + "\n\n";
                    str += mContext.getString(R.string.dislikes) + ": " + Utils.formatNum(Integer.parseInt(mCountSongsModels.get(4)));
                    CustomDialog.showWarningDialog(mContext, mContext.getString(R.string.statistics), str);
                } else {
                    Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
                // The dialog opened by getCountSong is cancelled here after either outcome.
                LoadingDialog.cancelDialog();
                return true;
            default:
                return false;
        }
    }
}
