/*
 * Builds the app's dialogs for login, registration, password change, choice lists, edits, sharing,
 * upload and progress, plus an instance part used by the media manager. Every dialog goes through
 * show, which first dismisses the one held in the static mDialog, so only the latest dialog is
 * tracked and updateProgressDialog can reach the progress bar. Choices leave as string-array
 * events. The static dialogs send them through InterfaceUtils.sendEvent to whatever listener is
 * registered, and the instance dialogs pass them to their own listener through sendData. Social
 * logins start here and finish in the activity's onActivityResult.
 */
package com.pelvevex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.pelvevex.adapter.SearchHomePageAdapter;
import com.pelvevex.adapter.TextAdapter;
import com.pelvevex.adapter.VideoManagerAdapter;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.MainModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class ViewDialog {
    /**
     * Request code for the Google sign-in activity; MainActivity matches it in onActivityResult to
     * read the result.
     */
    public static final int GOOGLE_SIGN_IN = 4105;
    /**
     * The dialog last passed to show; it stays referenced after being dismissed, so checks go by
     * isShowing or by its type.
     */
    public static Dialog mDialog;

    public static void refreshDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private static void show(Dialog dialog) {
        // Dismissing first makes a new dialog replace the current one; e.g. the register link
        // swaps the login dialog for the registration one.
        refreshDialog();
        mDialog = dialog;
        mDialog.show();
    }

    private static String getText(View view, int id) {
        // Trimmed, so input made only of spaces counts as empty.
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }

    public static void showLoginDialog(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_login, null);
        // Shown before the listeners are set; the view is already inflated, so findViewById finds
        // the buttons either way.
        show(new AlertDialog.Builder(activity).setTitle(R.string.login).setView(view).create());
        view.findViewById(R.id.btnLogin).setOnClickListener(v -> {
            String email = getText(view, R.id.etEmail);
            String pass = getText(view, R.id.etPassword);
            // Both fields must be non-empty; the dialog closes before the LOGIN event carries
            // email, then password.
            if (email.equals("") || pass.equals("")) {
                Toast.makeText(activity, activity.getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
            } else {
                refreshDialog();
                InterfaceUtils.sendEvent("LOGIN", email, pass);
            }
        });
        view.findViewById(R.id.tvForgetPass).setOnClickListener(v -> {
            String email = getText(view, R.id.etEmail);
            // The reset request only goes out for a well-formed address; otherwise the dialog
            // stays open with a hint.
            if (Utils.verifyEmail(email)) {
                refreshDialog();
                InterfaceUtils.sendEvent("FORGET_PASS", email);
                Toast.makeText(activity, activity.getString(R.string.check_your_email), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, activity.getString(R.string.enter_your_email), Toast.LENGTH_LONG).show();
            }
        });
        view.findViewById(R.id.tvRegister).setOnClickListener(v -> showRegisterDialog(activity));
        view.findViewById(R.id.btnFacebook).setOnClickListener(v -> {
            refreshDialog();
            // Only the public profile is asked for; the result comes back through the Facebook
            // callback manager in the activity's onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        });
        view.findViewById(R.id.btnGoogle).setOnClickListener(v -> {
            refreshDialog();
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
            // Started for a result so the activity receives the sign-in data under GOOGLE_SIGN_IN.
            activity.startActivityForResult(GoogleSignIn.getClient(activity, gso).getSignInIntent(), GOOGLE_SIGN_IN);
        });
    }

    public static void showRegisterDialog(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_register, null);
        show(new AlertDialog.Builder(activity).setTitle(R.string.register).setView(view).create());
        view.findViewById(R.id.btnRegister).setOnClickListener(v -> {
            String name = getText(view, R.id.etName);
            String email = getText(view, R.id.etEmail);
            String pass = getText(view, R.id.etPassword);
            // Checks run in order: a missing name and a bad email share one message, then an empty
            // password is checked; REGISTER carries email, password and name in that order.
            if (name.equals("") || !Utils.verifyEmail(email)) {
                Toast.makeText(activity, activity.getString(R.string.enter_your_email), Toast.LENGTH_LONG).show();
            } else if (pass.equals("")) {
                Toast.makeText(activity, activity.getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
            } else {
                refreshDialog();
                InterfaceUtils.sendEvent("REGISTER", email, pass, name);
            }
        });
    }

    public static void showChangePassDialog(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_change_pass, null);
        // The positive button's handler is replaced right after show, because the button exists
        // only once the dialog is shown; the replacement keeps the dialog open on bad input, where
        // the default handler would close it.
        show(new AlertDialog.Builder(activity).setTitle(R.string.change_password).setView(view)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, null).create());
        ((AlertDialog) mDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String pass = getText(view, R.id.etNewPass);
            // The new password must be non-empty and equal to the confirmation; the old one goes
            // out unchecked.
            if (pass.equals("") || !pass.equals(getText(view, R.id.etConfirmPass))) {
                Toast.makeText(activity, activity.getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
            } else {
                UserModel user = ParseJsonHttp.parseUser(Utils.getStringPref(activity, "afggfhgfhtytrtrnh"));
                refreshDialog();
                // Event order: user id, old password, new password.
                InterfaceUtils.sendEvent("CHANGE_PASSWORD", user.id, getText(view, R.id.etOldPass), pass);
            }
        });
    }

    // a choice is kept in the preference named by the type, then handed on with the caller's data
    public static void showListDialog(Activity activity, String type, ArrayList<String> list, String data1, String data2, String data3) {
        ListView listView = new ListView(activity);
        listView.setAdapter(new TextAdapter(activity, list, type));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            refreshDialog();
            String choice = list.get(position);
            // Reports are neither stored as a preference nor sent as an event; data1 and data2 go
            // to the report with the chosen reason.
            if (type.equals("REPORT VIOLENCE")) {
                RequestUser.report(data1, data2, choice);
                Toast.makeText(activity, activity.getString(R.string.if_repeated_violations_your_account_may), Toast.LENGTH_LONG).show();
            } else {
                Utils.setStringPref(activity, type, choice);
                // Event shape is [type, choice, data1, data2, data3]; e.g. MainActivity opens type
                // TIME3 on tab 3, so the choice is saved under TIME3 and returns as event TIME3.
                InterfaceUtils.sendEvent(type, choice, data1, data2, data3);
            }
        });
        show(new AlertDialog.Builder(activity).setView(listView).create());
    }

    public static void showSortTopDialog(Activity activity, String key) {
        // The four choices are sort fields; key becomes the event type, and MainActivity reloads
        // the shown tab on SORT_TOP and SORT_TOP5.
        showListDialog(activity, key, new ArrayList<>(Arrays.asList("time", "count_like", "count_view", "count_dislike")), "", "", "");
    }

    public static void showSearchEngineList(Activity activity) {
        RecyclerView recyclerView = new RecyclerView(activity);
        // Three columns of search-engine entries; the adapter gets no list from here.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(new SearchHomePageAdapter());
        show(new AlertDialog.Builder(activity).setView(recyclerView).create());
    }

    private static void showEditDialog(Activity activity, String title, String content, EditListener listener) {
        EditText editText = new EditText(activity);
        editText.setText(content);
        // OK hands on the trimmed text, empty text included; cancel sends nothing.
        show(new AlertDialog.Builder(activity).setTitle(title).setView(editText).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.onDone(editText.getText().toString().trim())).create());
    }

    public static void showEditCommentDialog(Activity activity, String type, String id, String content, String pos) {
        // Comment edits send [type, id, text, pos].
        showEditDialog(activity, activity.getString(R.string.edit), content, text -> InterfaceUtils.sendEvent(type, id, text, pos));
    }

    public static void showEditPostDialog(Activity activity, String type, String title, String content, String idUser, String idPost) {
        // Post edits send [type, text, idUser, idPost], with the text second, unlike the comment
        // form.
        showEditDialog(activity, title, content, text -> InterfaceUtils.sendEvent(type, text, idUser, idPost));
    }

    public static void showTextDialog(Activity activity, String text, long time) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(R.string.copy_text,
                (dialog, which) -> Utils.copyToClipboard(activity, text));
        // A time of 0 or less leaves the dialog without a date title.
        if (time > 0) {
            builder.setTitle(Utils.convertMilisecondToDate(time));
        }
        show(builder.create());
    }

    private static void showEventList(Activity activity, int title, String[] names, String[] events) {
        // Not cancelable, so back can't dismiss it without a choice; index which picks the event
        // at the same position, so names and events must line up.
        show(new AlertDialog.Builder(activity).setTitle(title).setCancelable(false)
                .setItems(names, (dialog, which) -> InterfaceUtils.sendEvent(events[which])).create());
    }

    public static void confirmRecord(Activity activity) {
        // Save and edit, just save and delete map to SAVE_AND_EDIT, JUST_SAVE and Delete.
        showEventList(activity, R.string.saved, new String[]{activity.getString(R.string.save_and_edit),
                activity.getString(R.string.just_save), activity.getString(R.string.delete)}, new String[]{"SAVE_AND_EDIT", "JUST_SAVE", "Delete"});
    }

    public static void showConfirmExitAdDialog(Activity activity, String message, boolean isCancel) {
        // isCancel decides whether back dismisses it; only OK sends OK_PRO_SING.
        show(new AlertDialog.Builder(activity).setMessage(message).setCancelable(isCancel).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> InterfaceUtils.sendEvent("OK_PRO_SING")).create());
    }

    public static void showConfirmReportDialog(Activity activity, String id, String name) {
        show(new AlertDialog.Builder(activity).setTitle(R.string.report_violations).setMessage(name)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Reported with the reason karaoke; the success toast shows without waiting
                    // for the request.
                    RequestUser.report(id, name, "karaoke");
                    Toast.makeText(activity, activity.getString(R.string.successfully), Toast.LENGTH_LONG).show();
                }).create());
    }

    public static void showShareDialog(Activity activity, KaraokeModel karaoke, SongModel song) {
        // The user is read when the dialog opens, and its id feeds the create-post choice.
        UserModel user = ParseJsonHttp.parseUser(Utils.getStringPref(activity, "afggfhgfhtytrtrnh"));
        // A server song gets the app's share-page link with its id; otherwise the link is a video
        // link built from the karaoke item's id.
        String link = song != null ? "https://share.example/home?song=" + song.mID : "https://youtu.be/" + karaoke.mID;
        show(new AlertDialog.Builder(activity).setTitle(R.string.share)
                .setItems(new String[]{activity.getString(R.string.share), activity.getString(R.string.create_a_post)}, (dialog, which) -> {
                    // Index 1 creates a post with the link; index 0 shares the link for a server
                    // song, or else the local file, typed as video for .mp4 and as audio for
                    // anything else.
                    if (which == 1) {
                        ReplaceToUtils.createPostPage(activity, Utils.getNum(user.id), link);
                    } else if (song != null) {
                        OpenFileUtils.shareLink(activity, link, song.mTitle);
                    } else {
                        String path = DataTempUtils.getSharePath(karaoke.mDir);
                        OpenFileUtils.share(activity, path, path.endsWith(".mp4") ? "video/*" : "audio/*");
                    }
                }).create());
    }

    public static void showConfirmUploadDialog(Activity activity, KaraokeModel item) {
        UserModel user = ParseJsonHttp.parseUser(Utils.getStringPref(activity, "afggfhgfhtytrtrnh"));
        // Without a logged-in user the item waits in mWaitUploadItem and the login dialog opens;
        // the wait is cleared once a user exists.
        if (user.id == null) {
            GlobalUtils.getInstance().mWaitUploadItem = item;
            showLoginDialog(activity);
            return;
        }
        GlobalUtils.getInstance().mWaitUploadItem = null;
        EditText editText = new EditText(activity);
        editText.setHint(R.string.write_something_to);
        // PREPARE_UPLOAD carries the upload endpoint, parameters built from user id, item id,
        // title, image, the typed caption and the stored country, and the local path of the file
        // to upload.
        show(new AlertDialog.Builder(activity).setTitle(R.string.upload).setMessage(R.string.tap_upload_button_means_you_agree_with_the_policy)
                .setView(editText).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.upload, (dialog, which) ->
                        InterfaceUtils.sendEvent("PREPARE_UPLOAD", "https://api.example/karaoke/api/a_song.php?action=upload",
                                MakeParamsHttp.upload_song(new String[]{user.id, item.mID, item.mTitle, item.mImage,
                                        editText.getText().toString().trim(), Utils.getStringPref(activity, "my_country")}),
                                DataTempUtils.getUploadPath(item.mDir))).create());
    }

    public static void showProgressDialog(Activity activity, int max, String title) {
        // Horizontal bar up to max and not cancelable; going through show makes it mDialog, so
        // updateProgressDialog can reach it.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(title);
        dialog.setMax(max);
        dialog.setCancelable(false);
        show(dialog);
    }

    // called from background threads too
    public static void updateProgressDialog(String text, int value) {
        // Views are changed on the main thread; mDialog is read when the post runs, and anything
        // but a progress dialog, null included, is skipped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDialog instanceof ProgressDialog) {
                ((ProgressDialog) mDialog).setMessage(text);
                ((ProgressDialog) mDialog).setProgress(value);
            }
        });
    }

    // the media manager's dialogs hand their choices to its listener: [event, position, page, text]
    private InterfaceUtils.EventListener mListener;

    public void setListener(InterfaceUtils.EventListener listener) {
        mListener = listener;
    }

    public void sendData(String[] data) {
        // With no listener set, the choice is dropped.
        if (mListener != null) {
            mListener.eventCompleted(data);
        }
    }

    // the playlists to add to, and last the entry that makes a new one (VideoManagerAdapter, page 100)
    public void showListDialog(Activity activity) {
        // Empty filter; the new-playlist entry is appended last, so its position comes after every
        // stored playlist.
        ArrayList<MainModel> list = GlobalUtils.getInstance().mDatabase.getPlaylists("");
        MainModel add = new MainModel();
        add.mMusicType = 1;
        add.mDisplayName = activity.getString(R.string.new_playlist);
        add.mSize = "";
        add.mImageId = android.R.drawable.ic_menu_add;
        list.add(add);
        ListView listView = new ListView(activity);
        listView.setAdapter(new VideoManagerAdapter(activity, list, 100));
        show(new AlertDialog.Builder(activity).setTitle(R.string.add_to_playlist).setView(listView).create());
    }

    public void showOptionDialog(Activity activity, MainModel item, int pos, int page) {
        // A file ending in .HV, in any case, counts as hidden; the label switches between hide and
        // unhide, but both send KeyUtils.HIDE.
        boolean hidden = item.mDir != null && item.mDir.toUpperCase().endsWith(".HV");
        String[] names = {activity.getString(R.string.open_with), activity.getString(R.string.share),
                activity.getString(R.string.add_to_favorite), activity.getString(R.string.add_to_playlist),
                activity.getString(R.string.rename), activity.getString(hidden ? R.string.unhide : R.string.hide),
                activity.getString(R.string.delete), activity.getString(R.string.properties)};
        String[] events = {KeyUtils.OPEN_WITH, KeyUtils.SHARE, KeyUtils.ADD_TO_FAVORITE, KeyUtils.PLAYLISTS,
                KeyUtils.RENAME, KeyUtils.HIDE, KeyUtils.DELETE, KeyUtils.PROPERTIES};
        // Each label index maps to the event at the same index; sent as [event, pos, page] with no
        // text element.
        show(new AlertDialog.Builder(activity).setTitle(item.mDisplayName)
                .setItems(names, (dialog, which) -> sendData(new String[]{events[which], pos + "", page + ""})).create());
    }

    public void showPropertiesDialog(Activity activity, MainModel item) {
        // The properties text takes dir, size, time, artist and date in that order.
        show(new AlertDialog.Builder(activity).setTitle(item.mDisplayName).setPositiveButton(R.string.ok, null)
                .setMessage(activity.getString(R.string.properties_text, item.mDir, item.mSize, item.mTime, item.mArtist, item.mDate)).create());
    }

    // a new password for the hidden tab
    public void showPasswordDialog(Activity activity, String event, String title) {
        // Sent as [event, empty position, text].
        showPasswordDialog(activity, title, text -> sendData(new String[]{event, "", text}));
    }

    // the hidden tab's password, checked against the one kept
    public void showPasswordDialog(Activity activity) {
        showPasswordDialog(activity, activity.getString(R.string.please_enter_password), text -> {
            // Exact, untrimmed match with the stored password; on a mismatch a toast shows and the
            // dialog still closes, since OK's default handler dismisses it.
            if (text.equals(Utils.getStringPref(activity, KeyUtils.PASSWORD))) {
                sendData(new String[]{KeyUtils.PASSWORD, "", text});
            } else {
                Toast.makeText(activity, activity.getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showPasswordDialog(Activity activity, String title, EditListener listener) {
        EditText editText = new EditText(activity);
        // Masks input; the text isn't trimmed here, unlike showEditDialog.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        show(new AlertDialog.Builder(activity).setTitle(title).setView(editText).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Empty input sends nothing.
                    if (!editText.getText().toString().equals("")) {
                        listener.onDone(editText.getText().toString());
                    }
                }).create());
    }

    /**
     * Receives the text from an edit or password dialog's OK button.
     */
    private interface EditListener {
        void onDone(String text);
    }
}
