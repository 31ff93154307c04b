/*
 * Shows a tabbed music library and runs actions on its items. At creation TaskItem loads every
 * tab's list into Globals on a background thread, and swapData redraws each tab and its title. A
 * second pass, TaskBackgroundItem, then reloads with the storage scan for tab 1. Toolbar clicks go
 * through clickSelect: it gathers checked items into Globals.sItemPaths and appends an action key,
 * which resetSelect pops and carries out. Dialogs and list rows send String arrays to
 * eventCompleted. The state shared between steps lives in Globals, in preferences (the current
 * tab, and a saved sub-list key per tab) and in sItemPaths.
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.pelvevex.adapter.PageFragment;
import com.pelvevex.command.ReplaceTo;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.holder.LibraryView;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.util.ExplorerUtils;
import com.pelvevex.util.Globals;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.OpenFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements InterfaceUtils.EventListener so that dialog and row events reach eventCompleted;
 * onResume registers this activity as the receiver.
 */
public class LibraryActivity extends AppCompatActivity
        implements InterfaceUtils.EventListener, View.OnClickListener {
    /**
     * Holds every view and the fragment adapter, so it is built before any listener is set.
     */
    private LibraryView mView;
    /**
     * Delays search reloads until typing pauses; it is restarted on each edit.
     */
    private CountDownTimer countDownTimer;
    /**
     * Shows the text-entry dialogs for renaming and for a new playlist, and reports the typed text
     * back through eventCompleted.
     */
    private CustomDialog sCustomDialog;
    /**
     * Keeps the last single-item PLAYLISTS event, so that the later PLAYLISTS2 event can still
     * find that item's position and page.
     */
    private String[] mResults;
    /**
     * Drives select-all: it starts false, so the first tap checks every item and the next tap
     * unchecks them.
     */
    private boolean isResetData;
    /**
     * Passed through unchanged when this screen restarts itself or opens the player.
     */
    String mPath;
    int mState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = new LibraryView(this);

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
        // Runs for 1000 ms in total. The 1 ms ticks do nothing; only onFinish has an effect.
        countDownTimer = new MyCountDownTimer(1000, 1);
        sCustomDialog = new CustomDialog();
        // Replaces the shared list and password dialog helper on each creation; onResume points
        // its listener at this activity.
        Globals.sVD = new ViewDialog();
        sCustomDialog.setListener(this);
        overridePendingTransition(0, 0);

        // Empty until the loads fill it in; TaskItem falls back to this list when no current songs
        // were set.
        Globals.getInstance().mData = new ArrayList<>();
        new TaskItem().execute();
        mView.etName.setHint("Search...");
        // Registers the search watcher and tab listener once; a second call would add duplicate
        // watchers.
        search();

        // Read only by handlers that leave or restart this screen, so reading them after starting
        // the load is enough.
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
        // Claims events again each time the screen returns, because onBackPressed hands
        // InterfaceUtils.mListener back to Globals.mListener.
        InterfaceUtils.mListener = this;
        Globals.sVD.setListener(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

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
                // Cancel then start restarts the full second. If 'a' is typed and then 'b' 300 ms
                // later, the page reloads once, at about 1300 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                assert countDownTimer != null;
                countDownTimer.start();
            }
        });

        mView.tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Saves the visible tab to preferences. Selection, favorites and delete read
                // CUR_PAGE rather than the pager.
                Utils.setIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On any scroll state change with a filter present, the filter is cleared and the
                // current tab reloaded. setText also fires afterTextChanged, so the countdown
                // starts again and reloads the tab once more a second later.
                if (!mView.etName.getText().toString().equals("")) {
                    mView.etName.setText("");
                    new changePageTask(mView.viewPager.getCurrentItem()).execute();
                }
            }
        });
    }

    /**
     * Sets mIsCheck on every item of the current tab to !isResetData: (true, true) unchecks all
     * and (false, false) checks all. When sItemPaths holds more than one entry, its last entry is
     * taken as an action key and carried out on the entries before it.
     */
    private void resetSelect(boolean isHide, boolean isResetData) {
        int i;
        // Only a hide call closes the selection bar; select-all passes false to keep it open.
        if (isHide) {
            mView.tvSelect.setImageResource(R.drawable.ic_check_all);
            mView.llSelect.setVisibility(View.GONE);
            mView.tvSelectAll.setVisibility(View.GONE);
        }

        int curPage = Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE);
        ArrayList<ItemModel> fItems = Globals.getInstance().getItems(curPage);
        for (i = 0; i < fItems.size(); i++) {
            fItems.get(i).mIsCheck = !(isResetData);
        }
        // Redraws the tab so the checkboxes show the new marks before any action runs.
        swapData(curPage);

        ArrayList<ItemModel> fItems1 = new ArrayList<>();
        // clickSelect adds a key only after addItemPaths found at least one checked path, so its
        // lists reach at least two entries here.
        if (Globals.sItemPaths.size() > 1) {
            // Pops the key so that later loops see only paths.
            String fKey = Globals.sItemPaths.get(Globals.sItemPaths.size() - 1);
            Globals.sItemPaths.remove(Globals.sItemPaths.size() - 1);
            String save_page = Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + curPage);
            String type = Globals.getInstance().getType(curPage);
            // In an opened sub-list, and on PLAY_SONG or RECENTS tabs, the entries are song paths.
            // Each is looked up in the database, and any that are not found are dropped.
            if (!save_page.equals("") || type.equals(KeyUtils.PLAY_SONG) || type.equals(KeyUtils.RECENTS)) {
                for (i = 0; i < Globals.sItemPaths.size(); i++) {
                    ItemModel fItem = Globals.getInstance().mDatabase.getMusic(Globals.sItemPaths.get(i));
                    if (fItem != null) {
                        fItems1.add(fItem);
                    }
                }
            } else {
                // Otherwise the entries are group keys such as folders or playlists. Each is
                // expanded into its songs, and sItemPaths is rebuilt from the expanded paths.
                for (i = 0; i < Globals.sItemPaths.size(); i++) {
                    // For delete, each group is kept as a placeholder item of type 1, so
                    // deleleItem removes the whole group by name.
                    if (fKey.equals(KeyUtils.DELETE)) {
                        ItemModel fItem = new ItemModel();
                        fItem.mDir = Globals.sItemPaths.get(i);
                        fItem.mDisplayName = Globals.sItemPaths.get(i);
                        fItem.mName = Globals.sItemPaths.get(i);
                        fItem.mMusicType = 1;
                        fItems1.add(fItem);
                    } else if (type.equals(KeyUtils.PLAYLISTS)) {
                        fItems1.addAll(Globals.getInstance().mDatabase.getPlaylist(Globals.sItemPaths.get(i), ""));
                    } else {
                        fItems1.addAll(Globals.getInstance().mDatabase
                                .getItemFromType(type, Globals.sItemPaths.get(i), ""));
                    }
                }
                Globals.sItemPaths = new ArrayList<>();
                for (i = 0; i < fItems1.size(); i++) {
                    Globals.sItemPaths.add(fItems1.get(i).mDir);
                }
            }

            // Each item is added to the "Favorite" playlist, then the playlist tab (page 0) is
            // reloaded.
            if (fKey.equals(KeyUtils.FAVOURITE)) {
                for (i = 0; i < fItems1.size(); i++) {
                    addToLyric("Favorite", fItems1.get(i).mDir, curPage, fItems1.get(i).mMusicType);
                }
                new changePageTask(0).execute();
            } else if (fKey.equals(KeyUtils.PLAYLISTS)) {
                // Leaves the paths in sItemPaths. The chosen playlist comes back as a PLAYLISTS2
                // event, and eventCompleted adds those paths to it.
                Globals.sVD.showListDialog(this);
            } else if (fKey.equals(KeyUtils.DELETE)) {
                // Cleared first, because deleleItem rebuilds sItemPaths from the items it is
                // given.
                Globals.sItemPaths = new ArrayList<>();
                deleleItem(fItems1, curPage);
            } else if (fKey.equals(KeyUtils.SHARE)) {
                // Shares the song paths gathered above as one multi-item send.
                IntentUtils.shareMulti(getApplicationContext(), Globals.sItemPaths, "audio/*");
            }
        }
    }

    @Override
    public void onClick(View v) {
        clickSelect(v);
    }

    /**
     * Finds the tapped toolbar view by identity and runs its action.
     */
    private void clickSelect(View v) {
        if (v == mView.tvSelect) {
            if (mView.llSelect.getVisibility() == View.GONE) {
                // Selection opens on page 4 only while the HIDE preference is true, the flag that
                // eventCompleted sets after a password is entered.
                if (mView.viewPager.getCurrentItem() != 4
                        || Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.HIDE)) {
                    mView.tvSelect.setImageResource(R.drawable.ic_clear);
                    mView.llSelect.setVisibility(View.VISIBLE);
                    mView.tvSelectAll.setVisibility(View.VISIBLE);
                    // Starts with an empty list, so no leftover action key fires when the
                    // selection closes.
                    Globals.sItemPaths = new ArrayList<>();
                    swapData(Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE));
                }
            } else {
                resetSelect(true, true);
            }
        } else if (v == mView.tvStreamNetwork) {
            // Lets the user pick an audio item from MediaStore; request code 1000 matches the
            // check in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            Intent fIntent = Intent.createChooser(intent, "Gallery");
            startActivityForResult(fIntent, 1000);
        } else if (v == mView.tvSelectAll) {
            // Passes the current flag and then flips it, so taps alternate between check-all and
            // uncheck-all.
            resetSelect(false, isResetData);
            isResetData = !isResetData;
        } else if (v == mView.imgMenu) {
            // Toggles SAVE_LIST between 0 and 1. The screen then reopens itself with the same
            // state and path and closes this copy.
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST) == 0) {
                Utils.setIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST, 1);
            } else {
                Utils.setIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST, 0);
            }
            initList();
            ReplaceTo.libraryPage(this, mState, mPath);
            finish();
        } else if (v == mView.imgAddToFavorite) {
            // Favorite and playlist actions are ignored on page 0, the playlist tab.
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE) != 0) {
                // addItemPaths must run before resetSelect, because resetSelect clears every
                // mIsCheck mark.
                if (addItemPaths()) {
                    Globals.sItemPaths.add(KeyUtils.FAVOURITE);
                    resetSelect(true, true);
                }
            }
        } else if (v == mView.imgAddToPlaylist) {
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE) != 0) {
                if (addItemPaths()) {
                    Globals.sItemPaths.add(KeyUtils.PLAYLISTS);
                    resetSelect(true, true);
                }
            }
        } else if (v == mView.imgDelete) {
            if (addItemPaths()) {
                Globals.sItemPaths.add(KeyUtils.DELETE);
                resetSelect(true, true);
            }
        } else if (v == mView.imgShare) {
            if (addItemPaths()) {
                Globals.sItemPaths.add(KeyUtils.SHARE);
                resetSelect(true, true);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // When the path lookup returns an empty string, the URI's own path is used instead.
            String mFileName = Utils.getRealPathFromURI(this, uri);

            if (mFileName.equals("")) {
                assert uri != null;
                mFileName = uri.getPath();
            }

            // Registers the picked file, then reloads every tab so that it appears.
            ExplorerUtils.insertAudioDetails(new File(mFileName));
            new TaskItem().execute();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Rebuilds sItemPaths from the checked items of the current tab. It returns false when nothing
     * is checked, so the caller skips the action.
     */
    private boolean addItemPaths() {
        Globals.sItemPaths = new ArrayList<>();
        ArrayList<ItemModel> fItems = Globals.getInstance().getItems(Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE));
        for (ItemModel fItem : fItems) {
            if (fItem.mIsCheck) {
                Globals.sItemPaths.add(fItem.mDir);
            }
        }

        return Globals.sItemPaths.size() > 0;
    }

    /**
     * Redraws the first registered fragment whose page matches, with checkboxes when the selection
     * bar is visible, then rebuilds that tab's title and item count.
     */
    private void swapData(int page) {
        String title = Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + page);
        for (int i = 0; i < mView.mFragmentAdapter.getRegisteredFragmentCount(); i++) {
            PageFragment fPage = mView.mFragmentAdapter.getRegisteredFragment(i);
            if (fPage.mPage == page) {
                if (mView.llSelect.getVisibility() == View.VISIBLE) {
                    fPage.swapData(true);
                } else {
                    fPage.swapData(false);
                }
                break;
            }
        }

        // With no sub-list open, the title is the plain tab title. Otherwise the key is appended.
        // For example, folder "/sdcard/Music/Pop" on tab T gives "T_Pop". A title longer than 25
        // characters is cut to 25 plus "...", then " (n)" adds the item count.
        if (title.equals("")) {
            title = KeyUtils.tabTitles[page];
        } else {
            if (Globals.getInstance().getType(page).equals(KeyUtils.FOLDER)) {
                title = new File(title).getName();
            }
            title = KeyUtils.tabTitles[page] + "_" + title;
            if (title.length() > 25) {
                title = title.substring(0, 25) + "...";
            }
        }

        mView.mFragmentAdapter.tabTitles[page] = title + " (" + Globals.getInstance().getItems(page).size() + ")";
        mView.mFragmentAdapter.notifyDataSetChanged();
        mView.tabsStrip.notifyDataSetChanged();
    }

    @Override
    public void eventCompleted(Object result) {
        // Entry 0 is the action key. Entry 1 is a position or a name, entry 2 a page, and entry 3
        // any typed text.
        String[] fResult = (String[]) result;

        int pos = 0, page = 0;
        ItemModel fItem = new ItemModel();
        if (fResult[0].equals(KeyUtils.NEW_PASSWORD)
                || fResult[0].equals(KeyUtils.PASSWORD)
                || fResult[0].equals(KeyUtils.CHANGE_PASSWORD)) {
            // After a password is created, entered or changed, hidden items are shown and entry 2
            // is stored as the password, then every tab reloads.
            Utils.setBooleanPreferences(getApplicationContext(), KeyUtils.HIDE, true);
            Utils.setStringPreferences(getApplicationContext(), KeyUtils.PASSWORD, fResult[2]);
            new TaskItem().execute();
        } else {
            // A non-numeric entry 1 leaves pos at 0.
            if (Utils.isNumber(fResult[1])) {
                pos = Integer.parseInt(fResult[1]);
            }
            // The item is looked up by page and position only when a page is given. The stream,
            // play and PLAYLISTS2 events skip this lookup, and so do events without a page; for
            // these, fItem stays a blank ItemModel.
            if (!fResult[0].equals(KeyUtils.STREAM_NETWORK)
                    && !fResult[0].equals(KeyUtils.PLAY) && !fResult[0].equals(KeyUtils.PLAYLISTS2)) {
                if (fResult.length > 2) {
                    page = Integer.parseInt(fResult[2]);
                    fItem = Globals.getInstance().getItems(page).get(pos);
                }
            }
            // Reuses the group delete path with a single item.
            if (fResult[0].equals(KeyUtils.DELETE)) {
                Globals.sItemPaths = new ArrayList<>();
                ArrayList<ItemModel> fItems = new ArrayList<>();
                fItems.add(fItem);
                deleleItem(fItems, page);
            } else if (fResult[0].equals(KeyUtils.OPEN_WITH)) {
                OpenFileUtils.openWith(this, fItem.mDir);
            } else if (fResult[0].equals(KeyUtils.PROPERTIES)) {
                Globals.sVD.showPropertiesDialog(this, fItem);
            } else if (fResult[0].equals(KeyUtils.RENAME)) {
                // Stores the item's key, then the action key. Songs (types 0 and 2) use their
                // path; groups use their display name, or mName on a folder tab. rename later
                // loops over every entry but the last.
                Globals.sItemPaths = new ArrayList<>();
                if (fItem.mMusicType == 0 || fItem.mMusicType == 2) {
                    Globals.sItemPaths.add(fItem.mDir);
                } else {
                    String name = fItem.mDisplayName;
                    if (Globals.getInstance().getType(page).equals(KeyUtils.FOLDER)) {
                        name = fItem.mName;
                    }
                    Globals.sItemPaths.add(name);
                }
                Globals.sItemPaths.add(fResult[0]);
                sCustomDialog.showEditTextDialog(this, KeyUtils.RENAME2, "Rename", fItem.mDisplayName, fItem.mDisplayName, pos, page);
            } else if (fResult[0].equals(KeyUtils.RENAME2)) {
                // Song items are renamed through the ID and display-name fields. Groups are
                // renamed through the tab's own type, with entry 3 as the new name.
                if (fItem.mMusicType == 0 || fItem.mMusicType == 2) {
                    rename(KeyUtils.ID, KeyUtils.DISPLAY_NAME, fResult[3], page);
                } else {
                    rename(Globals.getInstance().getType(page), Globals.getInstance().getType(page), fResult[3], page);
                }
            } else if (fResult[0].equals(KeyUtils.SHARE)) {
                // A group is expanded into its songs and shared as several items; a single song is
                // shared directly.
                if (fItem.mMusicType == 1) {
                    ArrayList<String> fItemS = new ArrayList<>();
                    ArrayList<ItemModel> fItems = getItems(page, fItem.mDir);
                    for (int i = 0; i < fItems.size(); i++) {
                        fItemS.add(fItems.get(i).mDir);
                    }
                    IntentUtils.shareMulti(getApplicationContext(), fItemS, "audio/*");
                } else {
                    IntentUtils.share(getApplicationContext(), fItem.mDir, "audio/*");
                }
            } else if (fResult[0].equals(KeyUtils.PLAY_SONG)) {
                // Page 4 asks for a password while HIDE is false: a new one if none is stored,
                // otherwise the existing one.
                if (page == 4 && !Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.HIDE)) {
                    if (!Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.HIDE)) {
                        if (Utils.getStringPreferences(getApplicationContext(), KeyUtils.PASSWORD).equals("")) {
                            Globals.sVD.showPasswordDialog(this, KeyUtils.NEW_PASSWORD, "Create new password");
                        } else {
                            Globals.sVD.showPasswordDialog(this);
                        }
                        Toast.makeText(getApplicationContext(), "Please, enter password to view hidden photos!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // pos indexes mCurSongs, which getPageData sets to the visible tab's songs,
                    // not the page list.
                    Globals.getInstance().mCurrentItem = Globals.getInstance().mCurSongs.get(pos);
                    refreshRecent();
                    // The play is logged in recents before the player opens.
                    ReplaceTo.videoPage(this, mState, Globals.getInstance().mCurrentItem.mDir, mPath);
                }
            } else if (fResult[0].equals(KeyUtils.FOLDER)) {
                // Opening a group saves its name, or mName on a folder tab, as the tab's sub-list
                // key. pos -1 clears the key and goes back to the group list. getPageData reads
                // this key on reload.
                int fPage = mView.viewPager.getCurrentItem();
                if (pos == -1) {
                    Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + fPage, "");
                } else {
                    ItemModel fItems = Globals.getInstance().getItems(mView.viewPager.getCurrentItem()).get(pos);
                    if (Globals.getInstance().getType(fPage).equals(KeyUtils.FOLDER)) {
                        Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + fPage, fItems.mName);
                    } else {
                        Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + fPage, fItems.mDisplayName);
                    }
                }
                new changePageTask(fPage).execute();
            } else if (fResult[0].equals(KeyUtils.ADD_TO_FAVORITE)) {
                // Adds the item, or a group's songs, to "Favorite", then reloads the playlist tab.
                addToLyric("Favorite", fItem.mDir, page, fItem.mMusicType);
                new changePageTask(0).execute();
            } else if (fResult[0].equals(KeyUtils.PLAYLISTS)) {
                // one item: not the paths a group action left behind
                Globals.sItemPaths = new ArrayList<>();
                mResults = fResult;
                Globals.sVD.showListDialog(this);
            } else if (fResult[0].equals(KeyUtils.PLAYLISTS2)) {
                // This value marks the "create new playlist" entry of the list dialog
                if (fResult[1].equals("Addddddddddd")) {
                    Globals.sVD.mDialog.dismiss();
                    sCustomDialog.showEditTextDialog(this, KeyUtils.PLAYLISTS2, "New playlist", "New playlist", "New playlist", pos, page);
                } else {
                    // A fourth entry, the name typed in the new-playlist dialog, overrides entry
                    // 1.
                    String name = fResult[1];
                    if (fResult.length > 3) {
                        name = fResult[3];
                    }
                    Globals.sVD.mDialog.dismiss();
                    // Paths left by a toolbar PLAYLISTS action take priority and are cleared after
                    // use. Otherwise the single item saved in mResults is added.
                    if (Globals.sItemPaths.size() > 0) {
                        for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                            addToLyric(name, Globals.sItemPaths.get(i), Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE), 0);
                        }
                        Globals.sItemPaths = new ArrayList<>();
                    } else {
                        pos = Integer.parseInt(mResults[1]);
                        page = Integer.parseInt(mResults[2]);
                        fItem = Globals.getInstance().getItems(page).get(pos);
                        addToLyric(name, fItem.mDir, page, fItem.mMusicType);
                    }
                    new changePageTask(0).execute();
                }

            } else if (fResult[0].equals(KeyUtils.STREAM_NETWORK)) {
                // Saves the entry-3 address as a type 2 item with zero size and time, then reloads
                // every tab.
                fItem = new ItemModel();
                fItem.mMusicType = 2;
                fItem.mDir = fResult[3];
                fItem.mDisplayName = new File(fItem.mDir).getName();
                fItem.mName = new File(fItem.mDir).getName();
                fItem.mArtist = "... x ... (" + KeyUtils.STREAM_NETWORK + ")";
                fItem.mSize = "0";
                fItem.mTime = "0";
                Globals.getInstance().mDatabase.insertMusic(fItem);
                new TaskItem().execute();
            } else if (fResult[0].equals(KeyUtils.HIDE)) {
                // Wraps the item in a one-item list for hide.
                ArrayList<ItemModel> fItems = new ArrayList<>();
                fItems.add(fItem);
                hide(fItems);
            } else {
                Toast.makeText(getApplicationContext(), "Cannot use this function", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Hidden files carry an extra ".hv" suffix; hiding toggles it on or off
    private void hide(ArrayList<ItemModel> fItems) {
        // Without the suffix, a song (type 0) is renamed with ".hv" added, and a group has each of
        // its songs on the current tab renamed. With the suffix, the last three characters are
        // dropped, so "a.mp3.hv" becomes "a.mp3".
        for (int i = 0; i < fItems.size(); i++) {
            if (!fItems.get(i).mDir.toUpperCase().endsWith(".HV")) {
                if (fItems.get(i).mMusicType == 0) {
                    FileUtils.renameFile(new File(fItems.get(i).mDir), new File(fItems.get(i).mDir + ".hv"));
                } else {
                    ArrayList<ItemModel> _fItems = getItems(mView.viewPager.getCurrentItem(), fItems.get(i).mDir);
                    for (int j = 0; j < _fItems.size(); j++) {
                        FileUtils.renameFile(new File(_fItems.get(j).mDir), new File(_fItems.get(j).mDir + ".hv"));
                    }
                }
            } else {
                FileUtils.renameFile(new File(fItems.get(i).mDir), new File(fItems.get(i).mDir.substring(0, fItems.get(i).mDir.length() - 3)));
            }
        }
        // Reloads every tab so the renamed files are listed again.
        new TaskItem().execute();
    }

    /**
     * Adds dir to playlist key. A group (type 1) is expanded into its songs on the given page and
     * each song is added.
     */
    private void addToLyric(String key, String dir, int page, int type) {
        if (type == 1) {
            ArrayList<ItemModel> fItems = getItems(page, dir);
            for (int i = 0; i < fItems.size(); i++) {
                Globals.getInstance().mDatabase.insertPlaylist(key, fItems.get(i).mDir);
            }
        } else {
            Globals.getInstance().mDatabase.insertPlaylist(key, dir);
        }
    }

    /**
     * On the playlist tab only database rows change: a song is removed from the open playlist, and
     * a group row removes that whole playlist with "ALL". On other tabs the file paths are
     * gathered and OptionTask deletes the files and their music rows.
     */
    private void deleleItem(ArrayList<ItemModel> fItem, int page) {
        if (page == 0) {
            for (int i = 0; i < fItem.size(); i++) {
                if (fItem.get(i).mMusicType == 0 || fItem.get(i).mMusicType == 2) {
                    Globals.getInstance().mDatabase
                            .deletePlaylist(Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + page),
                                    fItem.get(i).mDir);
                } else {
                    Globals.getInstance().mDatabase.deletePlaylist(fItem.get(i).mDisplayName, "ALL");
                }
            }
        } else {
            Globals.sItemPaths = new ArrayList<>();
            // The first item's type decides the branch for the whole list.
            if (fItem.get(0).mMusicType == 0 || fItem.get(0).mMusicType == 2) {
                for (int i = 0; i < fItem.size(); i++) {
                    Globals.sItemPaths.add(fItem.get(i).mDir);
                }
            } else {
                for (int j = 0; j < fItem.size(); j++) {
                    String key = fItem.get(j).mDisplayName;
                    // Page 2 lists folders, whose key is mName rather than the display name.
                    if (page == 2) {
                        key = fItem.get(j).mName;
                    }

                    // The songs are read before deleteStyle removes the group entry, because the
                    // group entry is what finds them.
                    ArrayList<ItemModel> _fItems = Globals.getInstance().mDatabase
                            .getItemFromType(Globals.getInstance().getType(page), key, "");
                    Globals.getInstance().mDatabase.deleteStyle(Globals.getInstance().getType(page), key);
                    for (int i = 0; i < _fItems.size(); i++) {
                        Globals.sItemPaths.add(_fItems.get(i).mDir);
                    }
                }
            }

            // OptionTask copies sItemPaths when it is created, here, before anything can replace
            // the list.
            new OptionTask().execute();
        }

        // Redraws this tab now; OptionTask reloads every tab after its deletes finish.
        new changePageTask(page).execute();
    }

    /**
     * Loops to size minus 1 to skip the trailing action key. For folders the new path keeps the
     * parent: "/sdcard/Music/Pop" renamed to "Rock" becomes "/sdcard/Music/Rock". The database
     * rows are then updated to match.
     */
    private void rename(String key, String type, String name, int page) {
        for (int i = 0; i < Globals.sItemPaths.size() - 1; i++) {
            if (key.equals(KeyUtils.FOLDER)) {
                name = Globals.sItemPaths.get(i).substring(0, Globals.sItemPaths.get(i).lastIndexOf("/")) + "/" + name;
                FileUtils.renameFile(new File(Globals.sItemPaths.get(i)), new File(name));
            }
            if (key.equals(KeyUtils.PLAYLISTS)) {
                Globals.getInstance().mDatabase.updateRenamePlaylist(Globals.sItemPaths.get(i), name);
            } else {
                Globals.getInstance().mDatabase.updateRename(key, Globals.sItemPaths.get(i), type, name);
            }
        }
        new changePageTask(page).execute();
    }

    /**
     * Expands a group into its songs: from the playlist table on a playlist tab, otherwise by the
     * tab's type.
     */
    private ArrayList<ItemModel> getItems(int page, String dir) {
        ArrayList<ItemModel> fItems;
        if (Globals.getInstance().getType(page).equals(KeyUtils.FOLDER)) {
            fItems = Globals.getInstance().mDatabase
                    .getItemFromType(Globals.getInstance().getType(page), dir, "");
        } else if (Globals.getInstance().getType(page).equals(KeyUtils.PLAYLISTS)) {
            fItems = Globals.getInstance().mDatabase.getPlaylist(dir, "");
        } else {
            fItems = Globals.getInstance().mDatabase.getItemFromType(Globals.getInstance().getType(page), dir, "");
        }

        return fItems;
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the selection. The next hands events back to
        // Globals.mListener and sends "ChangeState" with "100" before closing.
        if (mView.llSelect.getVisibility() != View.GONE) {
            resetSelect(true, true);
        } else {
            InterfaceUtils.mListener = Globals.mListener;
            String[] fData = new String[]{"ChangeState", "100"};
            InterfaceUtils.sendEvent(fData);
            super.onBackPressed();
        }
    }

    /**
     * Logs the current item with the time in milliseconds, then reloads recents with the search
     * filter. With 16 or more, the entry at index 15 is removed from both the database and the
     * list, so one entry is trimmed per play. Tab 3 is then redrawn.
     */
    private void refreshRecent() {
        Globals.getInstance().mDatabase
                .insertRecent(Globals.getInstance().mCurrentItem.mDir, Calendar.getInstance().getTimeInMillis());
        Globals.getInstance().mRecentData = Globals.getInstance().mDatabase.getRecents(mView.etName.getText().toString());
        if (Globals.getInstance().mRecentData.size() > 15) {
            Globals.getInstance().mDatabase.deleteTable(KeyUtils.RECENTS, Globals.getInstance().mRecentData.get(15).mDir);
            Globals.getInstance().mRecentData.remove(15);
        }
        swapData(3);
    }

    /**
     * Runs on a background thread and loads one tab using the search text. With no saved key, each
     * page index has its own top-level list. With a key, it loads that playlist or group's
     * contents.
     */
    private void getPageData(int mPage, boolean isbackground) {
        String key = Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + mPage);
        ArrayList<ItemModel> fItems = new ArrayList<>();
        if (key.equals("")) {
            switch (mPage) {
                case 0:
                    fItems = Globals.getInstance().mDatabase.getPlaylists(mView.etName.getText().toString());
                    break;
                case 1:
                    // Only the background pass scans storage; other loads use getMusic.
                    if (isbackground) {
                        fItems = ExplorerUtils.scanStorageMusic(mView.etName.getText().toString());
                    } else {
                        fItems = ExplorerUtils.getMusic(getApplicationContext(), mView.etName.getText().toString());
                    }
                    break;
                case 2:
                    fItems = Globals.getInstance().mDatabase
                            .getMusicTypes(KeyUtils.FOLDER, mView.etName.getText().toString());
                    break;
                case 3:
                    fItems = Globals.getInstance().mDatabase.getRecents(mView.etName.getText().toString());
                    break;
                case 4:
                    fItems = Globals.getInstance().mDatabase.getMusics(mView.etName.getText().toString(), true);
                    break;
            }
        } else {
            if (mPage == 0) {
                fItems = Globals.getInstance().mDatabase.getPlaylist(key, mView.etName.getText().toString());
            } else {
                fItems = Globals.getInstance().mDatabase
                        .getItemFromType(Globals.getInstance().getType(mPage), key, mView.etName.getText().toString());
            }
        }
        Globals.getInstance().setItems(mPage, fItems);
        // Only the visible tab sets mCurSongs. A list that is empty, or whose first row is a
        // group, falls back to mData.
        if (mView.viewPager.getCurrentItem() == mPage) {
            if (fItems.size() > 0 && fItems.get(0).mMusicType != 1) {
                Globals.getInstance().setCurSongs(fItems);
            } else {
                Globals.getInstance().setCurSongs(Globals.getInstance().mData);
            }
        }
    }

    /**
     * Puts back the settings icon, which ends the progress animation the tasks put in its place.
     */
    private void initList() {
        mView.imgSetting.setImageResource(R.drawable.ic_setting);
    }

    /**
     * Finishes one second after the last edit and reloads the visible tab with the current filter.
     */
    public class MyCountDownTimer extends CountDownTimer {
        MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            new changePageTask(mView.viewPager.getCurrentItem()).execute();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class changePageTask extends AsyncTask<Void, Void, Void> {
        int mPage;

        changePageTask(int page) {
            this.mPage = page;
        }

        protected void onPreExecute() {
            mView.imgSetting.setImageResource(R.anim.progress_bg);
            // The cast needs the resource set just above to be an animation list.
            AnimationDrawable yourAnimation = (AnimationDrawable) mView.imgSetting.getDrawable();
            yourAnimation.start();
        }

        protected Void doInBackground(Void... unused) {
            getPageData(mPage, false);
            return null;
        }

        protected void onPostExecute(Void unused) {
            initList();
            swapData(mPage);
        }
    }

    /**
     * Deletes the copied paths' files and music rows in the background, then reloads every tab.
     */
    @SuppressLint("StaticFieldLeak")
    private class OptionTask extends AsyncTask<Void, Void, Void> {
        // the paths chosen now: a new selection replaces Globals.sItemPaths while this runs
        private final ArrayList<String> mPaths = new ArrayList<>(Globals.sItemPaths);

        protected void onPreExecute() {
            mView.imgSetting.setImageResource(R.anim.progress_bg);
            AnimationDrawable yourAnimation = (AnimationDrawable) mView.imgSetting.getDrawable();
            yourAnimation.start();
        }

        /**
         * Each path is deleted from storage and then from the music table.
         */
        protected Void doInBackground(Void... unused) {
            for (int i = 0; i < mPaths.size(); i++) {
                FileUtils.deleteFiles(new File(mPaths.get(i)));
                Globals.getInstance().mDatabase.deleteTable(KeyUtils.MUSIC, mPaths.get(i));
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            initList();
            new TaskItem().execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class TaskBackgroundItem extends AsyncTask<Void, Void, Void> {
        int size = 0;

        protected void onPreExecute() {
            size = Globals.getInstance().mData.size();
        }

        protected Void doInBackground(Void... unused) {
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                getPageData(i, true);
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                swapData(i);
            }
            if (Globals.getInstance().mData.size() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.note_download_video), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class TaskItem extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            mView.imgSetting.setImageResource(R.anim.progress_bg);
            AnimationDrawable yourAnimation = (AnimationDrawable) mView.imgSetting.getDrawable();
            yourAnimation.start();
        }

        protected Void doInBackground(Void... unused) {
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                getPageData(i, false);
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            initList();
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                swapData(i);
            }
            if (Globals.getInstance().mCurSongs.size() == 0) {
                Globals.getInstance().setCurSongs(Globals.getInstance().mData);
            }
            new TaskBackgroundItem().execute();
        }
    }
}
