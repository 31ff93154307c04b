/*
 * Runs a tabbed media library screen whose pages come from a local database, storage scans and
 * saved preferences. Background tasks load each page into the GlobalUtils singleton and then
 * redraw the page fragments and tab titles. Selection mode collects the checked entries into the
 * shared static sItemPaths list and appends an action tag as its last element, which resetSelect
 * pops and carries out. Single-item menus, dialogs and password prompts report back through
 * eventCompleted as string arrays. The preferences CUR_PAGE and SAVE_PAGE plus a page index decide
 * which page and which opened entry each step works on.
 */
package com.pelvevex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.pelvevex.adapter.PageFragment;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.MainModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.LocalDataUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.view.VideoManagerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import static com.pelvevex.util.GlobalUtils.sItemPaths;

/**
 * Receives view clicks and also InterfaceUtils events, which eventCompleted handles for dialogs
 * and per-item menus.
 */
public class VideoManagerActivity extends AppCompatActivity implements InterfaceUtils.EventListener,
        View.OnClickListener {

    /**
     * Holds the event from a single-item PLAYLISTS request, so that PLAYLISTS2 can later read the
     * item position from index 1 and the page from index 2.
     */
    private String[] mResults;
    /**
     * Restarted on every search edit, so a reload runs only after one second with no typing.
     */
    private CountDownTimer countDownTimer;

    private VideoManagerView mView;

    /**
     * Copied from the STATE and PATH intent extras (STATE defaults to 0) and passed unchanged to
     * ReplaceToUtils when leaving this screen.
     */
    int mState;
    String mPath;

    /**
     * Read by select-all: false means the next press checks every item, and true means it unchecks
     * them.
     */
    private boolean isResetData;

    /**
     * Edit-text dialog used for rename and new playlist, whose results come back to eventCompleted
     * because this activity is its listener.
     */
    private CustomDialog sCustomDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the library the view reads: opened here when a VIEW intent starts the app at this screen
        GlobalUtils.initData(getApplicationContext());
        // The view is built before anything else because every later line reads its widgets.
        mView = new VideoManagerView(this);
        mView.tvSelect.setOnClickListener(this);
        mView.imgAddToPlaylist.setOnClickListener(this);
        mView.imgAddToFavorite.setOnClickListener(this);
        mView.imgDelete.setOnClickListener(this);
        mView.imgShare.setOnClickListener(this);
        mView.tvSelectAll.setOnClickListener(this);
        mView.imgMenu.setOnClickListener(this);
        mView.tvStreamNetwork.setOnClickListener(this);

        TouchEffectUtils.attach(mView.tvSelectAll);
        TouchEffectUtils.attach(mView.tvSelect);
        TouchEffectUtils.attach(mView.imgAddToPlaylist);
        TouchEffectUtils.attach(mView.imgAddToFavorite);
        TouchEffectUtils.attach(mView.imgDelete);
        TouchEffectUtils.attach(mView.imgShare);
        TouchEffectUtils.attach(mView.tvStreamNetwork);

        initList();
        isResetData = false;
        // 1000 ms in total with a 1 ms tick. onTick does nothing, so only onFinish matters.
        countDownTimer = new MyCountDownTimer(1000, 1);
        sCustomDialog = new CustomDialog();
        // A fresh shared dialog helper is created on each creation, and its listener is set in
        // onResume.
        GlobalUtils.sVD = new ViewDialog();
        sCustomDialog.setListener(this);

        overridePendingTransition(0, 0);
        // The shared list is emptied before the first load, and it later serves as the fallback
        // for the current song list.
        GlobalUtils.getInstance().mData = new ArrayList<>();
        // Loads every page, then chains a second pass that scans storage.
        new TaskItem().execute();
        mView.etName.setHint("Search...");

        // Registers the search and page listeners once per creation.
        search();

        // The extras are read here but used only when leaving for another page.
        mPath = getIntent().getStringExtra("PATH");
        mState = getIntent().getIntExtra("STATE", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view may be absent, so it is destroyed only when present.
        if (mView.ads != null) {
            mView.ads.destroy();
        }
    }

    @Override
    public void onResume() {
        // Takes back the event target on each resume, because onBackPressed hands it to
        // GlobalUtils.mListener before leaving.
        InterfaceUtils.mListener = this;
        GlobalUtils.sVD.setListener(this);
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Makes search debounced and records page changes. Each text edit restarts the timer, and a
     * swipe while a query is typed clears the query and reloads the page shown.
     */
    @SuppressLint("DefaultLocale")
    public void search() {
        mView.etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling first means a burst of edits gives one reload, one second after the
                // last keystroke.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer.start();
            }
        });

        mView.tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Other methods read the current page from this preference rather than from the
                // pager, so it must be saved on every page change.
                Utils.setIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE,
                        position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // setText("") also fires afterTextChanged, which restarts the timer for a further
                // reload of the current page.
                if (!mView.etName.getText().toString().equals("")) {
                    mView.etName.setText("");
                    new changePageTask(mView.viewPager.getCurrentItem()).execute();
                }
            }
        });
    }

    /**
     * Redraws the current page's check boxes. If sItemPaths holds paths followed by an action tag,
     * it carries out that action. hideSelectBar leaves selection mode, and each item's mIsCheck
     * becomes the opposite of uncheckAll.
     */
    @SuppressLint("RestrictedApi")
    private void resetSelect(boolean hideSelectBar, boolean uncheckAll) {
        if (hideSelectBar) {
            mView.tvSelect.setImageResource(R.drawable.ic_check_all);
            mView.llSelect.setVisibility(View.GONE);
            mView.tvSelectAll.setVisibility(View.GONE);
            // all unchecked below: the next "select all" checks them
            isResetData = false;
        }

        // The page is taken from the CUR_PAGE preference, matching addItemPaths, which filled
        // sItemPaths.
        int curPage = Utils.getIntPreferences(getApplicationContext(),
                KeyUtils.CUR_PAGE);
        ArrayList<MainModel> lstData = GlobalUtils.getInstance().getItems(curPage);
        for (int i = 0; i < lstData.size(); i++) {
            // For example, uncheckAll false checks every item, which is how select-all works.
            lstData.get(i).mIsCheck = !uncheckAll;
        }
        // Redraws the fragment with the new check states and refreshes the tab title.
        swapData(curPage);

        ArrayList<MainModel> selectedItems = new ArrayList<>();
        // At least one path plus the trailing action tag is needed. A single checked item gives
        // size 2.
        if (sItemPaths.size() > 1) {
            // The action tag is always the last element, because clickSelect appends it after
            // addItemPaths.
            String action = sItemPaths.get(sItemPaths.size() - 1);
            sItemPaths.remove(sItemPaths.size() - 1);
            String folder = Utils.getStringPreferences(getApplicationContext(),
                    KeyUtils.SAVE_PAGE + curPage);
            String type = GlobalUtils.getInstance().getType(curPage);
            // With no entry opened on this page, and the page type being neither PLAY_SONG nor
            // RECENTS, the checked values are group names rather than track paths.
            if (folder.equals("") && !type.equals(KeyUtils.PLAY_SONG) &&
                    !type.equals(KeyUtils.RECENTS)) {
                for (int i = 0; i < sItemPaths.size(); i++) {
                    // For DELETE, builds type 1 placeholders whose name fields all hold the group
                    // name, so deleleItem can look them up by mDisplayName, or by mFileName on
                    // page 2.
                    if (action.equals(KeyUtils.DELETE)) {
                        MainModel selectedItem = new MainModel();
                        selectedItem.mDir = sItemPaths.get(i);
                        selectedItem.mDisplayName = sItemPaths.get(i);
                        selectedItem.mFileName = sItemPaths.get(i);
                        selectedItem.mMusicType = 1;
                        selectedItems.add(selectedItem);
                    } else {
                        // Any other action expands each group into its tracks, through the
                        // playlist table for playlists and the type table otherwise.
                        if (type.equals(KeyUtils.PLAYLISTS)) {
                            selectedItems.addAll(GlobalUtils.getInstance().mDatabase.getPlaylist(sItemPaths.get(i), ""));
                        } else {
                            selectedItems.addAll(GlobalUtils.getInstance().mDatabase.getItemFromType(
                                    type, sItemPaths.get(i), ""));
                        }
                    }
                }
                // sItemPaths now holds the expanded track paths, which SHARE uses and which the
                // later PLAYLISTS2 event adds to the chosen list.
                sItemPaths = new ArrayList<>();
                for (int i = 0; i < selectedItems.size(); i++) {
                    sItemPaths.add(selectedItems.get(i).mDir);
                }
            } else {
                // Inside an opened entry, or on a track page, each path is looked up as one track.
                // A path with no match is left out of selectedItems but stays in sItemPaths.
                for (int i = 0; i < sItemPaths.size(); i++) {
                    MainModel model = GlobalUtils.getInstance().mDatabase.getMusic(sItemPaths.get(i));
                    if (model != null) {
                        selectedItems.add(model);
                    }
                }
            }

            // Adds each item to the "Favorite" playlist, then reloads page 0 so that list shows
            // the new entries.
            if (action.equals(KeyUtils.FAVOURITE)) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    addToPlaylist("Favorite", selectedItems.get(i).mDir,
                            curPage, selectedItems.get(i).mMusicType);
                }
                new changePageTask(0).execute();
            } else if (action.equals(KeyUtils.PLAYLISTS)) {
                // Only opens the list chooser. sItemPaths stays filled so the PLAYLISTS2 event can
                // add these tracks once a list is picked.
                GlobalUtils.sVD.showListDialog(this);
            } else if (action.equals(KeyUtils.DELETE)) {
                // Cleared first because deleleItem rebuilds sItemPaths from selectedItems.
                sItemPaths = new ArrayList<>();
                deleleItem(selectedItems, curPage);
            } else if (action.equals(KeyUtils.SHARE)) {
                OpenFileUtils.shareMulti(this, sItemPaths, "audio/*");
            }
        }
    }


    @Override
    public void onClick(View view) {
        clickSelect(view);
    }

    /**
     * Dispatches each toolbar button. The group actions collect the checked items, append their
     * action tag and let resetSelect leave selection mode and run the action.
     */
    @SuppressLint("RestrictedApi")
    private void clickSelect(View view) {
        if (view == mView.tvSelect) {
            if (mView.llSelect.getVisibility() == View.GONE) {
                // Selection mode is refused on page index 4 unless the HIDE preference is true.
                if (mView.viewPager.getCurrentItem() != 4 ||
                        Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.HIDE)) {
                    mView.tvSelect.setImageResource(R.drawable.ic_clear);
                    mView.llSelect.setVisibility(View.VISIBLE);
                    mView.tvSelectAll.setVisibility(View.VISIBLE);

                    // Starts with an empty list, so no paths and tag left from an earlier action
                    // can fire in resetSelect.
                    sItemPaths = new ArrayList<>();
                    // Redraws the current page with check boxes, since the select bar is now
                    // visible.
                    swapData(Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE));
                }
            } else {
                // Pressing again while selecting leaves selection mode and unchecks everything.
                resetSelect(true, true);
            }
        } else if (view == mView.tvStreamNetwork) {
            // Picks an audio item from the media store. Request code 1000 is matched in
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(Intent.createChooser(intent, "Gallery"), 1000);
        } else if (view == mView.tvSelectAll) {
            // The first press passes false, so all items get checked. The flag then flips, so the
            // next press unchecks them. The select bar stays open throughout.
            resetSelect(false, isResetData);
            isResetData = !isResetData;
        } else if (view == mView.imgMenu) {
            // Flips SAVE_LIST between 0 and 1, then replaces this screen with the library page.
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST) == 0) {
                Utils.setIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST, 1);
            } else {
                Utils.setIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST, 0);
            }
            initList();

            ReplaceToUtils.libraryPage(this, mState, mPath);
            finish();
        } else if (view == mView.imgAddToFavorite) {
            // Favorite and playlist actions are ignored on page 0. addItemPaths returns false when
            // nothing is checked, and the bar then stays open.
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE) != 0) {
                if (addItemPaths()) {
                    sItemPaths.add(KeyUtils.FAVOURITE);
                    resetSelect(true, true);
                }
            }
        } else if (view == mView.imgAddToPlaylist) {
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE) != 0) {
                if (addItemPaths()) {
                    sItemPaths.add(KeyUtils.PLAYLISTS);
                    resetSelect(true, true);
                }
            }

        } else if (view == mView.imgDelete) {
            // Delete and share work on every page, including page 0.
            if (addItemPaths()) {
                sItemPaths.add(KeyUtils.DELETE);
                resetSelect(true, true);
            }
        } else if (view == mView.imgShare) {
            if (addItemPaths()) {
                sItemPaths.add(KeyUtils.SHARE);
                resetSelect(true, true);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add the picked audio file to the library
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Uri uri = data.getData();

            // Falls back to the raw URI path when no file path can be resolved.
            String path = Utils.getRealPathFromURI(this, uri);
            if (path.equals("")) {
                path = uri.getPath();
            }

            // Records the file in the library, then reloads all pages so it shows up.
            LocalDataUtils.insertAudioDetails(new File(path));
            new TaskItem().execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds sItemPaths from the mDir of every checked item on the CUR_PAGE page and returns
     * whether any were found. Callers append the action tag afterwards.
     */
    private boolean addItemPaths() {
        sItemPaths = new ArrayList<>();
        int curPage = Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE);
        ArrayList<MainModel> lstData = GlobalUtils.getInstance().getItems(curPage);
        for (MainModel item : lstData) {
            if (item.mIsCheck) {
                sItemPaths.add(item.mDir);
            }
        }
        return sItemPaths.size() > 0;
    }


    /**
     * Redraws the first registered fragment whose mPage matches the page, with check boxes while
     * the select bar is visible. It then rebuilds that page's tab title from the opened entry, if
     * any, and the item count. If no fragment matches, only the title changes.
     */
    private void swapData(int page) {
        String stringPreferences = Utils.getStringPreferences(getApplicationContext(),
                KeyUtils.SAVE_PAGE + page);

        String title = "";
        for (int i = 0; i < mView.mFragmentAdapter.getRegisteredFragmentCount(); i++) {
            PageFragment fragment = mView.mFragmentAdapter.getRegisteredFragment(i);
            if (fragment.mPage == page) {
                if (mView.llSelect.getVisibility() == View.VISIBLE) {
                    fragment.swapData(true);
                } else {
                    fragment.swapData(false);
                }
                break;
            }
        }
        // A non-empty SAVE_PAGE value means an entry is opened on this page. Folder pages show
        // only the last path segment.
        if (!stringPreferences.equals("")) {
            if (GlobalUtils.getInstance().getType(page).equals(KeyUtils.FOLDER)) {
                File file = new File(stringPreferences);
                title = KeyUtils.tabTitles[page] + "_" + file.getName();
            } else {
                title = KeyUtils.tabTitles[page] + "_" + stringPreferences;
            }
            // The cut happens before the count is added. For example, a 30-character title becomes
            // its first 25 characters plus "...", followed by " (12)" when 12 items are loaded.
            if (title.length() > 25) {
                title = title.substring(0, 25) + "...";
            }

        } else {
            title = KeyUtils.tabTitles[page];
        }
        title = title + " (" + GlobalUtils.getInstance().getItems(page).size()
                + ")";

        mView.mFragmentAdapter.tabTitles[page] = title;
        // Both the pager adapter and the tab strip are notified, so the new title appears.
        mView.mFragmentAdapter.notifyDataSetChanged();
        mView.tabsStrip.notifyDataSetChanged();
    }

    /**
     * Handles events shaped as [action, position or name, page, entered text], as each branch
     * below reads them. The three password actions store event[2] as the password, set HIDE to
     * true and reload every page.
     */
    @Override
    public void eventCompleted(Object result) {
        String[] event = (String[]) result;
        MainModel selectedItem = new MainModel();
        if (event[0].equals(KeyUtils.NEW_PASSWORD) ||
                event[0].equals(KeyUtils.PASSWORD) || event[0].equals(KeyUtils.CHANGE_PASSWORD)) {
            Utils.setBooleanPreferences(getApplicationContext(), KeyUtils.HIDE, true);
            Utils.setStringPreferences(getApplicationContext(), KeyUtils.PASSWORD, event[2]);
            new TaskItem().execute();
            return;
        }
        int pos = 0;
        // A non-numeric second field, such as a playlist name, leaves pos at 0.
        if (Utils.isNumber(event[1])) {
            pos = Integer.parseInt(event[1]);
        }

        int curPage = 0;
        // Only actions other than these three, with at least three fields, name a page and an
        // item. Otherwise curPage stays 0 and selectedItem stays an empty model.
        if (!(event[0].equals(KeyUtils.STREAM_NETWORK) || event[0].equals(KeyUtils.PLAY) ||
                event[0].equals(KeyUtils.PLAYLISTS2)) &&
                event.length > 2) {
            curPage = Integer.parseInt(event[2]);
            selectedItem = GlobalUtils.getInstance().getItems(curPage).get(pos);
        }

        // Deletes one item through the same path as a group delete.
        if (event[0].equals(KeyUtils.DELETE)) {
            sItemPaths = new ArrayList<>();
            ArrayList<MainModel> lstData = new ArrayList<>();
            lstData.add(selectedItem);
            deleleItem(lstData, curPage);
        } else if (event[0].equals(KeyUtils.OPEN_WITH)) {
            OpenFileUtils.openWith(this, selectedItem.mDir);
        } else if (event[0].equals(KeyUtils.PROPERTIES)) {
            GlobalUtils.sVD.showPropertiesDialog(this, selectedItem);
        } else if (event[0].equals(KeyUtils.RENAME)) {
            // sItemPaths gets the item key and then the tag. The key is the path for types 0 and
            // 2, and the display name, or the file name on folder pages, for groups. rename later
            // skips the trailing tag.
            sItemPaths = new ArrayList<>();
            if (selectedItem.mMusicType == 0 || selectedItem.mMusicType == 2) {
                sItemPaths.add(selectedItem.mDir);
            } else {
                String fileName = selectedItem.mDisplayName;
                if (GlobalUtils.getInstance().getType(curPage).equals(KeyUtils.FOLDER)) {
                    fileName = selectedItem.mFileName;
                }
                sItemPaths.add(fileName);
            }
            sItemPaths.add(event[0]);
            // The dialog answers with RENAME2 and the new name in event[3].
            sCustomDialog.showEditTextDialog(this, KeyUtils.RENAME2, "Rename",
                    selectedItem.mDisplayName, selectedItem.mDisplayName, pos, curPage);
        } else if (event[0].equals(KeyUtils.RENAME2)) {
            // Tracks are renamed by their ID column into DISPLAY_NAME. Groups use the page type as
            // both table and column.
            if (selectedItem.mMusicType == 0 || selectedItem.mMusicType == 2) {
                rename(KeyUtils.ID, KeyUtils.DISPLAY_NAME, event[3], curPage);
            } else {
                rename(GlobalUtils.getInstance().getType(curPage),
                        GlobalUtils.getInstance().getType(curPage), event[3], curPage);
            }

        } else if (event[0].equals(KeyUtils.SHARE)) {
            // A type 1 group is shared as all of its tracks. Any other item is shared as its own
            // path.
            if (selectedItem.mMusicType == 1) {
                ArrayList<String> itemPaths = new ArrayList<>();
                ArrayList<MainModel> items = getItems(curPage, selectedItem.mDir);
                for (int i = 0; i < items.size(); i++) {
                    itemPaths.add(items.get(i).mDir);
                }
                OpenFileUtils.shareMulti(this, itemPaths, "audio/*");
            } else {
                OpenFileUtils.share(this, selectedItem.mDir, "audio/*");
            }
        } else if (event[0].equals(KeyUtils.PLAY_SONG)) {
            // On page 4, while HIDE is false, playing asks for a password. It offers to create one
            // when none is stored and otherwise asks for the stored one. A correct entry reaches
            // the password branch at the top, which sets HIDE.
            if (curPage == 4 &&
                    !Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.HIDE)) {
                if (!Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.HIDE)) {
                    if (Utils.getStringPreferences(getApplicationContext(), KeyUtils.PASSWORD).equals("")) {
                        GlobalUtils.sVD.showPasswordDialog(this, KeyUtils.NEW_PASSWORD,
                                "Create new password");
                    } else {
                        GlobalUtils.sVD.showPasswordDialog(this);
                    }

                    Toast.makeText(getApplicationContext(),
                            getApplicationContext().getString(R.string.please_enter_password),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // pos indexes mCurSongs, which getPageData set from the current page. The item is
                // recorded in recents before the video page opens.
                GlobalUtils.getInstance().mCurrentItem = GlobalUtils.getInstance().mCurSongs.get(pos);

                refreshRecent();
                ReplaceToUtils.videoPage(this, mState,
                        GlobalUtils.getInstance().mCurrentItem.mDir, mPath);
            }
        } else if (event[0].equals(KeyUtils.FOLDER)) {
            // pos -1 clears the opened entry for the current page. Otherwise the item's file name
            // (on folder pages) or display name is saved, and the reload then lists that entry's
            // contents.
            String folder = "";
            int page = mView.viewPager.getCurrentItem();
            if (pos == -1) {
                Utils.setStringPreferences(getApplicationContext(),
                        KeyUtils.SAVE_PAGE + page, folder);
            } else {
                MainModel item = GlobalUtils.getInstance().getItems(
                        mView.viewPager.getCurrentItem()).get(pos);
                if (GlobalUtils.getInstance().getType(page).equals(KeyUtils.FOLDER)) {
                    folder = item.mFileName;
                    Utils.setStringPreferences(getApplicationContext(),
                            KeyUtils.SAVE_PAGE + page, folder);
                } else {
                    folder = item.mDisplayName;
                    Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + page,
                            folder);
                }
            }
            new changePageTask(page).execute();
        } else if (event[0].equals(KeyUtils.ADD_TO_FAVORITE)) {
            // Reloads page 0 so the favorite list shows the item.
            addToPlaylist("Favorite", selectedItem.mDir, curPage, selectedItem.mMusicType);
            new changePageTask(0).execute();
        } else if (event[0].equals(KeyUtils.PLAYLISTS)) {
            // one item: not the paths a group action left behind
            sItemPaths = new ArrayList<>();
            mResults = event;
            GlobalUtils.sVD.showListDialog(this);
        } else if (event[0].equals(KeyUtils.PLAYLISTS2)) {
            // The fixed marker in the second field means a new list is requested. The chooser
            // closes and a name dialog opens, which reports back as PLAYLISTS2 with the name in
            // event[3].
            if (event[1].equals("Addddddddddd")) {
                ViewDialog.mDialog.dismiss();
                sCustomDialog.showEditTextDialog(this, KeyUtils.PLAYLISTS2, "New playlist",
                        "New playlist", "New playlist", pos, curPage);
            } else {
                // The playlist name is event[1] for a picked list, or event[3] when it comes from
                // the name dialog.
                String playlist = event[1];
                if (event.length > 3) {
                    playlist = event[3];
                }
                ViewDialog.mDialog.dismiss();
                // Paths left by a group action are added one by one as plain tracks, with type 0.
                // Otherwise the single item saved in mResults is added.
                if (sItemPaths.size() > 0) {
                    for (int i = 0; i < sItemPaths.size(); i++) {
                        addToPlaylist(playlist, sItemPaths.get(i),
                                Utils.getIntPreferences(getApplicationContext(),
                                        KeyUtils.CUR_PAGE), 0);
                    }
                    sItemPaths = new ArrayList<>();
                } else {
                    pos = Integer.parseInt(mResults[1]);
                    int page = Integer.parseInt(mResults[2]);
                    selectedItem = GlobalUtils.getInstance().getItems(page).get(pos);
                    addToPlaylist(playlist, selectedItem.mDir, page, selectedItem.mMusicType);
                }
                new changePageTask(0).execute();
            }
        } else if (event[0].equals(KeyUtils.STREAM_NETWORK)) {
            // event[3] holds the entered address. It is stored as a type 2 track named after its
            // last path segment, with size and time "0".
            MainModel item = new MainModel();
            item.mMusicType = 2;
            item.mDir = event[3];
            item.mDisplayName = new File(item.mDir).getName();
            item.mFileName = new File(item.mDir).getName();
            item.mArtist = "... x ... (" + KeyUtils.STREAM_NETWORK + ")";
            item.mSize = "0";
            item.mTime = "0";
            GlobalUtils.getInstance().mDatabase.insertMusic(item);
            new TaskItem().execute();
        } else if (event[0].equals(KeyUtils.HIDE)) {
            ArrayList<MainModel> lstData = new ArrayList<>();
            lstData.add(selectedItem);
            hide(lstData);
        } else {
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.cannot_use_this_fun),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles a ".hv" suffix, checked case-insensitively. For example, "a.mp4" becomes "a.mp4.hv",
     * and "a.mp4.hv" loses its last three characters and becomes "a.mp4" again. Hiding a group
     * renames each of its tracks, while unhiding renames only the item's own path. Every page is
     * reloaded afterwards.
     */
    private void hide(ArrayList<MainModel> lstData) {
        for (int i = 0; i < lstData.size(); i++) {
            if (!lstData.get(i).mDir.toUpperCase().endsWith(".HV")) {
                if (lstData.get(i).mMusicType == 0) {
                    FileUtils.renameFile(new File(lstData.get(i).mDir),
                            new File(lstData.get(i).mDir + ".hv"));
                } else {
                    ArrayList<MainModel> history = getItems(mView.viewPager.getCurrentItem(),
                            lstData.get(i).mDir);
                    for (int j = 0; j < history.size(); j++) {
                        FileUtils.renameFile(new File(history.get(j).mDir),
                                new File(history.get(j).mDir + ".hv"));
                    }
                }
            } else {
                FileUtils.renameFile(new File(lstData.get(i).mDir),
                        new File(lstData.get(i).mDir.substring(0, lstData.get(i).mDir.length() - 3)));
            }
        }
        new TaskItem().execute();
    }


    /**
     * A type 1 group is expanded into its tracks via getItems. Any other type is inserted as the
     * single path dir.
     */
    private void addToPlaylist(String playlistName, String dir, int curPage, int musicType) {
        if (musicType == 1) {
            ArrayList<MainModel> items = getItems(curPage, dir);
            for (int i = 0; i < items.size(); i++) {
                GlobalUtils.getInstance().mDatabase.insertPlaylist(playlistName, items.get(i).mDir);
            }
        } else {
            GlobalUtils.getInstance().mDatabase.insertPlaylist(playlistName, dir);
        }

    }

    /**
     * On pages other than 0, the files are deleted. The paths are collected into sItemPaths and
     * handed to OptionTask, and the first item's type decides how the whole list is treated. On
     * page 0, only playlist rows are removed.
     */
    private void deleleItem(ArrayList<MainModel> lstData, int curPage) {
        if (curPage != 0) {
            sItemPaths = new ArrayList<>();
            if (lstData.get(0).mMusicType == 0 ||
                    lstData.get(0).mMusicType == 2) {
                for (int i = 0; i < lstData.size(); i++) {
                    sItemPaths.add(lstData.get(i).mDir);
                }
            } else {
                for (int i = 0; i < lstData.size(); i++) {
                    String name = lstData.get(i).mDisplayName;
                    // Page 2 groups are keyed by file name, and other pages by display name.
                    if (curPage == 2) {
                        name = lstData.get(i).mFileName;
                    }
                    ArrayList<MainModel> items = GlobalUtils.getInstance().mDatabase.getItemFromType(
                            GlobalUtils.getInstance().getType(curPage), name, "");
                    // The group row is removed after its track paths are fetched. Reversing these
                    // two calls would find no tracks.
                    GlobalUtils.getInstance().mDatabase.deleteStyle(
                            GlobalUtils.getInstance().getType(curPage), name);
                    for (int j = 0; j < items.size(); j++) {
                        sItemPaths.add(items.get(j).mDir);
                    }
                }
            }

            new OptionTask().execute();
        } else {
            for (int i = 0; i < lstData.size(); i++) {
                if (lstData.get(i).mMusicType == 0 ||
                        lstData.get(i).mMusicType == 2) {
                    // A track is removed from the playlist currently opened on page 0. A playlist
                    // row removes the whole list, using "ALL".
                    GlobalUtils.getInstance().mDatabase.deletePlaylist(
                            Utils.getStringPreferences(getApplicationContext(),
                                    KeyUtils.SAVE_PAGE + curPage), lstData.get(i).mDir);
                } else {
                    GlobalUtils.getInstance().mDatabase.deletePlaylist(
                            lstData.get(i).mDisplayName, "ALL");
                }
            }
        }
        // Redraws the page at once. OptionTask later reloads everything once the files are gone.
        new changePageTask(curPage).execute();
    }

    /**
     * sItemPaths holds the keys followed by one action tag, so only size-1 entries are renamed.
     * For folders, the directory keeps its parent: "/a/b/old" with the name "new" becomes
     * "/a/b/new" on disk before the database update.
     */
    private void rename(String table, String column, String name, int curPage) {
        int size = sItemPaths.size() - 1;
        String newPath = name;
        for (int i = 0; i < size; i++) {
            if (table.equals(KeyUtils.FOLDER)) {
                String temp = GlobalUtils.sItemPaths.get(i).substring(0,
                        GlobalUtils.sItemPaths.get(i).lastIndexOf("/"));
                newPath = temp + "/" + newPath;
                FileUtils.renameFile(new File(sItemPaths.get(i)), new File(newPath));
            }

            if (table.equals(KeyUtils.PLAYLISTS)) {
                GlobalUtils.getInstance().mDatabase.updateRenamePlaylist(
                        sItemPaths.get(i), newPath);
            } else {
                GlobalUtils.getInstance().mDatabase.updateRename(table,
                        sItemPaths.get(i), column, newPath);
            }
        }
        new changePageTask(curPage).execute();
    }

    /**
     * Returns the tracks belonging to a named group on the given page, from the playlist table
     * when the page type is PLAYLISTS and from the type table otherwise.
     */
    private ArrayList<MainModel> getItems(int curPage, String name) {
        if (GlobalUtils.getInstance().getType(curPage).equals(KeyUtils.FOLDER)) {
            return GlobalUtils.getInstance().mDatabase.getItemFromType(
                    GlobalUtils.getInstance().getType(curPage), name, "");
        } else if (GlobalUtils.getInstance().getType(curPage).equals(
                KeyUtils.PLAYLISTS)) {
            return GlobalUtils.getInstance().mDatabase.getPlaylist(name, "");
        } else {
            return GlobalUtils.getInstance().mDatabase.getItemFromType(
                    GlobalUtils.getInstance().getType(curPage), name, "");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode. Only when the bar is hidden does it hand events to
        // GlobalUtils.mListener and send "TurnOffKaraoke", so that listener rather than this
        // activity receives it.
        if (mView.llSelect.getVisibility() != View.GONE) {
            resetSelect(true, true);
        } else {
            InterfaceUtils.mListener = GlobalUtils.mListener;
            InterfaceUtils.sendEvent(new String[]{"TurnOffKaraoke", "100", "unknow"});
            super.onBackPressed();
        }
    }

    private void refreshRecent() {
        // Stamps the current item with the current time in milliseconds.
        GlobalUtils.getInstance().mDatabase.insertRecent(
                GlobalUtils.getInstance().mCurrentItem.mDir,
                Calendar.getInstance().getTimeInMillis());

        // Recents are read back using the current search text as the filter.
        GlobalUtils.getInstance().mRecentData = GlobalUtils.getInstance().
                mDatabase.getRecents(
                        mView.etName.getText().toString());
        //Remove over 15 items
        if (GlobalUtils.getInstance().mRecentData.size() > 15) {
            // Only the entry at index 15, the sixteenth, is removed, so each call trims by at most
            // one.
            GlobalUtils.getInstance().mDatabase.deleteTable(KeyUtils.RECENTS,
                    GlobalUtils.getInstance().mRecentData.get(15).mDir);
            GlobalUtils.getInstance().mRecentData.remove(15);
        }
        // Page 3 is the one filled from recents in getPageData.
        swapData(3);
    }

    /**
     * Reloads the current page, with the search text as it stands when one second has passed.
     */
    public class MyCountDownTimer extends CountDownTimer {
        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            new changePageTask(mView.viewPager.getCurrentItem()).execute();
        }
    }

    /**
     * Runs on background threads. It picks each page's source by index and by the opened entry
     * saved under SAVE_PAGE, filters by the search text and stores the result in GlobalUtils. For
     * the page shown, it also sets mCurSongs, using mData instead when the list is empty or starts
     * with a type 1 group.
     */
    private void getPageData(int page, boolean disableBuiltIn) {
        String linkVideo = Utils.getStringPreferences(getApplicationContext(),
                KeyUtils.SAVE_PAGE + page);
        ArrayList<MainModel> lstData = new ArrayList<>();

        // Opens the database here as well, if it is not open yet, before any query.
        if (GlobalUtils.getInstance().mDatabase == null) {
            GlobalUtils.initData(getApplicationContext());
        }
        if (linkVideo.equals("")) {
            switch (page) {
                case 0:
                    lstData = GlobalUtils.getInstance().mDatabase.getPlaylists(
                            mView.etName.getText().toString());
                    break;
                case 1:
                    // The second pass (disableBuiltIn true) scans storage. The first pass queries
                    // through the application context instead.
                    if (disableBuiltIn) {
                        lstData = LocalDataUtils.scanStorageMusic(
                                mView.etName.getText().toString());
                    } else {
                        lstData = LocalDataUtils.getMusic(getApplicationContext(),
                                mView.etName.getText().toString());
                    }
                    break;
                case 2:
                    lstData = GlobalUtils.getInstance().mDatabase.getMusicTypes(KeyUtils.FOLDER,
                            mView.etName.getText().toString());
                    break;
                case 3:
                    lstData = GlobalUtils.getInstance().mDatabase.getRecents(
                            mView.etName.getText().toString());
                    break;
                case 4:
                    lstData = GlobalUtils.getInstance().mDatabase.getMusics(
                            mView.etName.getText().toString(), true);
                    break;
            }
        } else {
            // With an entry opened, page 0 lists that playlist's tracks, and other pages list the
            // items of their type under that name.
            if (page == 0) {
                lstData = GlobalUtils.getInstance().mDatabase.getPlaylist(linkVideo,
                        mView.etName.getText().toString());
            } else {
                lstData = GlobalUtils.getInstance().mDatabase.getItemFromType(
                        GlobalUtils.getInstance().getType(page), linkVideo,
                        mView.etName.getText().toString());
            }
        }
        GlobalUtils.getInstance().setItems(page, lstData);

        if (mView.viewPager.getCurrentItem() == page) {
            if (lstData.size() > 0 && lstData.get(0).mMusicType != 1) {
                GlobalUtils.getInstance().setCurSongs(lstData);
            } else {
                GlobalUtils.getInstance().setCurSongs(GlobalUtils.getInstance().mData);
            }
        }
    }

    /**
     * Reloads all pages, with a spinner on the settings icon, and redraws every tab. It falls back
     * to mData when no current songs were set, then starts the storage-scan pass.
     */
    @SuppressLint("StaticFieldLeak")
    private class TaskItem extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Starts the progress animation. initList puts the static icon back when the work
            // ends.
            mView.imgSetting.setImageResource(R.anim.progress_bg);
            ((AnimationDrawable) mView.imgSetting.getDrawable()).start();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                getPageData(i, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            initList();
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                swapData(i);
            }
            if (GlobalUtils.getInstance().mCurSongs.size() == 0) {
                GlobalUtils.getInstance().setCurSongs(GlobalUtils.getInstance().mData);
            }
            // The second pass starts only after the first has drawn its results.
            new TaskBackgroundItem().execute();
        }
    }

    /**
     * Ends the spinner by swapping in the static settings icon.
     */
    private void initList() {
        mView.imgSetting.setImageResource(R.drawable.ic_setting);
    }

    /**
     * Reloads one page in the background and redraws only that page and its title.
     */
    @SuppressLint("StaticFieldLeak")
    private class changePageTask extends AsyncTask<Void, Void, Void> {
        int mPage;

        changePageTask(int page) {
            mPage = page;
        }

        @Override
        protected void onPreExecute() {
            mView.imgSetting.setImageResource(R.anim.progress_bg);
            ((AnimationDrawable) mView.imgSetting.getDrawable()).start();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getPageData(mPage, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            initList();
            swapData(mPage);
        }
    }

    /**
     * Reloads every page from the storage scan, redraws all tabs, and shows a note when the shared
     * list is still empty.
     */
    @SuppressLint("StaticFieldLeak")
    private class TaskBackgroundItem extends AsyncTask<Void, Void, Void> {
        int size = 0;

        @Override
        protected void onPreExecute() {
            size = GlobalUtils.getInstance().mData.size();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                getPageData(i, true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                swapData(i);
            }
            if (GlobalUtils.getInstance().mData.size() == 0) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.note_download_video),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the collected files and their music rows in the background, then reloads every page.
     */
    @SuppressLint("StaticFieldLeak")
    private class OptionTask extends AsyncTask<Void, Void, Void> {
        // the paths chosen now: a new selection replaces sItemPaths while this runs
        private final ArrayList<String> mPaths = new ArrayList<>(sItemPaths);

        @Override
        protected void onPreExecute() {
            mView.imgSetting.setImageResource(R.anim.progress_bg);
            ((AnimationDrawable) mView.imgSetting.getDrawable()).start();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < mPaths.size(); i++) {
                // Each file is deleted before its MUSIC row is removed.
                FileUtils.deleteFiles(new File(mPaths.get(i)));
                GlobalUtils.getInstance().mDatabase.deleteTable(KeyUtils.MUSIC,
                        mPaths.get(i));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            initList();
            new TaskItem().execute();
        }
    }
}
