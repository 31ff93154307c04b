/*
 * Builds and shows three list dialogs (top, mine and favorite) from the shared custom_list_dialog
 * layout, each filled with MainModel rows through OptionAdapter. Every show method first calls
 * refreshDialog to close whatever dialog the static mDialog still holds, then replaces it with a
 * new one. A tapped row closes the dialog and usually stores a layout id under KeyUtils.TAB in
 * preferences before calling ReplaceToUtils.changePage. The mine dialog also reads the stored user
 * to choose between a login row and a logout row.
 */
package com.pelvevex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevex.adapter.OptionAdapter;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.MainModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.util.InterstitialUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.NativeBannerUtils;
import com.pelvevex.util.ReplaceToUtils;

import java.util.ArrayList;

/**
 * Shows the list dialogs for the top, mine and favorite pages.
 */

public class PageDialog extends InterfaceUtils {
    /**
     * Only one dialog is tracked at a time, and all three show methods overwrite it. The click
     * listeners read this field when they fire, not when they are created, so they dismiss
     * whichever dialog it holds at that moment.
     */
    private static Dialog mDialog;

    /**
     * Packs a label and drawable id into a MainModel row for OptionAdapter. Rows are added in the
     * order their positions are handled in the click switches.
     */
    private static MainModel addActionItem(String pTitle, int pImageId) {
        MainModel actionItem = new MainModel();
        actionItem.mTitle = pTitle;
        actionItem.mImageId = pImageId;
        return actionItem;
    }

    /**
     * Closes a previous dialog that is still on screen so that opening a new one never stacks a
     * second dialog. A null field or a dialog that is already hidden is left alone.
     */
    private static void refreshDialog() {
        try {
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        } catch (Exception e) {
            // If dismiss throws, the reference is dropped instead of rethrown. The caller then
            // assigns a fresh dialog anyway.
            mDialog = null;
        }
    }

    /**
     * Top dialog: the four rows map positions 0 to 3 onto the top song, cover, singer and comment
     * tabs.
     */
    public static void showTopDialog(final Activity context) {
        refreshDialog();
        final ArrayList<MainModel> arrayList = new ArrayList<>();
        mDialog = new Dialog(context);
        // The title feature must be removed before setContentView, because Android rejects
        // requestWindowFeature after content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_list_dialog);
        // Tapping outside the dialog cancels it, in addition to the cancel button.
        mDialog.setCanceledOnTouchOutside(true);
        RelativeLayout rlCMCDCancel = (RelativeLayout) mDialog
                .findViewById(R.id.rlCMCDCancel);
        RelativeLayout rlOk = (RelativeLayout) mDialog.findViewById(R.id.rlOk);
        ListView listView = (ListView) mDialog.findViewById(R.id.lvCMCDContent);
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvCMCDTitle);
        tvTitle.setText(R.string.top);
        FrameLayout fmAds = (FrameLayout) mDialog
                .findViewById(R.id.fmAds);
        Utils.getBooleanPreferences(fmAds.getContext(), KeyUtils.IS_REMOVE_ADS);
        // Native banner ads are disabled in this dialog
        if (false) {
            NativeBannerUtils.getView(fmAds);
        } else {
            fmAds.setVisibility(View.GONE);
        }
        TouchEffectUtils.attach(rlCMCDCancel);
        arrayList.add(addActionItem(
                context.getResources().getString(R.string.top_song),
                R.drawable.ic_bar_top_karaoke));
        arrayList.add(addActionItem(
                context.getResources().getString(R.string.top_cover),
                R.drawable.ic_bar_top_song));
        arrayList.add(addActionItem(
                context.getResources().getString(R.string.top_singer),
                R.drawable.ic_bar_top_singer));
        arrayList.add(addActionItem(
                context.getResources().getString(R.string.top_comment),
                R.drawable.ic_comment_press));
        // The adapter gets the application context while the dialog keeps the Activity. The
        // Activity is still needed later for changePage and for the dialog window.
        listView.setAdapter(new OptionAdapter(context
                .getApplicationContext(), arrayList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                // The dialog is dismissed before the switch runs, so it is already closing when
                // the new page or login dialog appears.
                mDialog.dismiss();
                switch (pos) {
                case 0:
                    // For example, tapping the first row (pos 0) sets InterstitialUtils.isShow to
                    // false and stores R.id.rlTopSong under KeyUtils.TAB before the page change.
                    InterstitialUtils.isShow = false;
                    Utils.setIntPreferences(arg1.getContext(), KeyUtils.TAB, R.id.rlTopSong);
                    ReplaceToUtils.changePage(context);
                    break;
                case 1:
                    InterstitialUtils.isShow = false;
                    Utils.setIntPreferences(arg1.getContext(), KeyUtils.TAB, R.id.rlTopCover);
                    ReplaceToUtils.changePage(context);
                    break;
                case 2:
                    InterstitialUtils.isShow = false;
                    Utils.setIntPreferences(arg1.getContext(),
                            KeyUtils.TAB, R.id.rlTopSinger);
                    ReplaceToUtils.changePage(context);
                    break;
                case 3:
                    InterstitialUtils.isShow = false;
                    Utils.setIntPreferences(arg1.getContext(),
                            KeyUtils.TAB, R.id.rlTopComment);
                    ReplaceToUtils.changePage(context);
                // Case 3 has no break and falls into default, which only breaks, so the outcome
                // matches the other cases.
                default:
                    break;
                }
            }
        });
        rlCMCDCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // These list dialogs act on a row tap, so the OK button is hidden and only the cancel
        // button remains.
        rlOk.setVisibility(View.GONE);
        // show() throws BadTokenException when the Activity's window token is no longer valid, for
        // example while it is finishing. The error is reported by a toast on the application
        // context instead of crashing.
        try {
            mDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Toast.makeText(context.getApplicationContext(), "BadTokenException", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Mine dialog: row 0 depends on login state, and rows 1 to 4 open record, download, recent and
     * upload tabs.
     */
    public static void showMineDialog(final Activity context) {
        refreshDialog();
        final ArrayList<MainModel> arrayList = new ArrayList<>();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_list_dialog);
        mDialog.setCanceledOnTouchOutside(true);
        RelativeLayout rlCMCDCancel = (RelativeLayout) mDialog
                .findViewById(R.id.rlCMCDCancel);
        RelativeLayout rlOk = (RelativeLayout) mDialog.findViewById(R.id.rlOk);
        ListView listView = (ListView) mDialog.findViewById(R.id.lvCMCDContent);
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvCMCDTitle);
        tvTitle.setText(R.string.mine);
        FrameLayout fmAds = (FrameLayout) mDialog
                .findViewById(R.id.fmAds);
        Utils.getBooleanPreferences(fmAds.getContext(), KeyUtils.IS_REMOVE_ADS);
        // Native banner ads are disabled in this dialog
        if (false) {
            NativeBannerUtils.getView(fmAds);
        } else {
            fmAds.setVisibility(View.GONE);
        }
        TouchEffectUtils.attach(rlCMCDCancel);
        // The user is parsed from the string stored under KeyUtils.USER_ID when the dialog is
        // built. It is captured as final, so the later click on row 0 uses the same state that
        // chose its label.
        final UserModel fUser = ParseJsonHttp.parseUser(Utils.getStringPref(context.getApplicationContext(), KeyUtils.USER_ID));
        // A null id means no logged-in user, so row 0 offers login; otherwise it offers logout
        // with the same icon.
        if (fUser.id == null) {
            arrayList.add(addActionItem(
                    context.getString(R.string.login),
                    R.drawable.ic_google_plus));
        } else {
            arrayList.add(addActionItem(
                    context.getString(R.string.log_out),
                    R.drawable.ic_google_plus));
        }
        arrayList.add(addActionItem(context.getResources()
                .getString(R.string.my_record), R.drawable.ic_bar_my_record));
        arrayList
                .add(addActionItem(context.getResources().getString(R.string.my_download),
                        R.drawable.ic_download));
        arrayList.add(addActionItem(
                context.getResources().getString(R.string.recent),
                R.drawable.ic_bar_recent));
        arrayList.add(addActionItem(
                context.getResources().getString(R.string.my_upload),
                R.drawable.ic_upload));
        listView.setAdapter(new OptionAdapter(context
                .getApplicationContext(), arrayList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                mDialog.dismiss();
                switch (pos) {
                case 0:
                    // This repeats the label check, so a login row opens ViewDialog's login
                    // dialog. A logout row clears the stored USER_ID to an empty string and then
                    // calls changePage without writing a new tab.
                    if (fUser.id == null) {
                        ViewDialog.showLoginDialog(context);
                    } else {
                        Utils.setStringPref(context.getApplicationContext(),
                                KeyUtils.USER_ID, "");
                        ReplaceToUtils.changePage(context);
                    }
                    break;
                case 1:
                    InterstitialUtils.isShow = false;
                    Utils.setIntPreferences(arg1.getContext(), KeyUtils.TAB, R.id.rlMyRecord);
                    ReplaceToUtils.changePage(context);
                    break;
                case 2:
                    InterstitialUtils.isShow = false;
                    Utils.setIntPreferences(arg1.getContext(), KeyUtils.TAB, R.id.rlDownloadBar);
                    ReplaceToUtils.changePage(context);
                    break;
                case 3:
                    InterstitialUtils.isShow = false;
                    Utils.setIntPreferences(arg1.getContext(), KeyUtils.TAB, R.id.rlRecent);
                    ReplaceToUtils.changePage(context);
                    break;
                // Unlike the other tab rows in this class, this one stores R.id.rlMyUpload without
                // setting InterstitialUtils.isShow first.
                case 4:
                    Utils.setIntPreferences(arg1.getContext(), KeyUtils.TAB, R.id.rlMyUpload);
                    ReplaceToUtils.changePage(context);
                    break;
                default:
                    break;
                }
            }
        });
        rlCMCDCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        rlOk.setVisibility(View.GONE);
        try {
            mDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Toast.makeText(context.getApplicationContext(), "BadTokenException", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Favorite dialog: three rows, with positions 0 to 2 storing the favorite song, cover and
     * singer tab ids.
     */
    public static void showFavoriteDialog(final Activity context) {
        refreshDialog();
        final ArrayList<MainModel> arrayList = new ArrayList<>();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_list_dialog);
        mDialog.setCanceledOnTouchOutside(true);
        RelativeLayout rlCMCDCancel = (RelativeLayout) mDialog
                .findViewById(R.id.rlCMCDCancel);
        RelativeLayout rlOk = (RelativeLayout) mDialog.findViewById(R.id.rlOk);
        ListView listView = (ListView) mDialog.findViewById(R.id.lvCMCDContent);
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvCMCDTitle);
        tvTitle.setText(R.string.favorite);
        FrameLayout fmAds = (FrameLayout) mDialog
                .findViewById(R.id.fmAds);
        Utils.getBooleanPreferences(fmAds.getContext(), KeyUtils.IS_REMOVE_ADS);
        // Native banner ads are disabled in this dialog
        if (false) {
            NativeBannerUtils.getView(fmAds);
        } else {
            fmAds.setVisibility(View.GONE);
        }
        TouchEffectUtils.attach(rlCMCDCancel);
        arrayList.add(addActionItem(
                context.getResources().getString(R.string.fav_song),
                R.drawable.ic_bar_fav_karaoke));
        arrayList.add(addActionItem(
                context.getResources().getString(R.string.fav_cover),
                R.drawable.ic_bar_fav_song));
        arrayList.add(addActionItem(
                context.getResources().getString(R.string.fav_singer),
                R.drawable.ic_bar_fav_singer));
        listView.setAdapter(new OptionAdapter(context
                .getApplicationContext(), arrayList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                mDialog.dismiss();
                // Positions come from the list built above, so any position outside 0 to 2 reaches
                // default and only closes the dialog.
                switch (pos) {
                case 0:
                    InterstitialUtils.isShow = false;
                    Utils.setIntPreferences(arg1.getContext(), KeyUtils.TAB, R.id.rlFavSong);
                    ReplaceToUtils.changePage(context);
                    break;
                case 1:
                    InterstitialUtils.isShow = false;
                    Utils.setIntPreferences(arg1.getContext(), KeyUtils.TAB, R.id.rlFavCover);
                    ReplaceToUtils.changePage(context);
                    break;
                case 2:
                    InterstitialUtils.isShow = false;
                    Utils.setIntPreferences(arg1.getContext(), KeyUtils.TAB, R.id.rlFavSinger);
                    ReplaceToUtils.changePage(context);
                    break;
                default:
                    break;
                }
            }
        });
        rlCMCDCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        rlOk.setVisibility(View.GONE);
        // This catch works the same way as in the other two dialogs: a stale Activity window
        // yields a toast instead of a crash.
        try {
            mDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Toast.makeText(context.getApplicationContext(), "BadTokenException", Toast.LENGTH_LONG)
                    .show();
        }
    }
}
