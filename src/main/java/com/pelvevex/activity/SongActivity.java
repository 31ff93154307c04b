/*
 * Shows one uploaded karaoke song with its paged comment list. The song comes from GlobalUtils, or
 * is first fetched by id when the activity is started from a link or with an "id" extra. Network
 * calls go through RequestApiKaraoke, and each result comes back to eventCompleted as a String
 * array whose first element names the event, because onResume registers this activity as
 * InterfaceUtils.mListener. Comments load in pages by offset: refreshData restarts from an empty
 * list, and scrolling near the end asks for the next page. A header view holds the comment box,
 * sort toggle and action buttons, and their clicks all land in onClick.
 */
package com.pelvevex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvevex.adapter.CommentAdapter;
import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.data.DeleteData;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.message.RequestMessage;
import com.pelvevex.model.CommentModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;
import com.pelvevex.view.SongHeaderView;

import java.io.File;
import java.util.ArrayList;

public class SongActivity extends AppCompatActivity implements View.OnClickListener, InterfaceUtils.EventListener {
    private ListView lvMain;
    private ArrayList<CommentModel> mData;
    private CommentAdapter mAdapter;
    private ImageView imgYoutube;
    private FrameLayout flYoutubeInfo;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last positions reported by the scroll listener; isScrollCompleted reads them together with
     * mCurrentScrollState when scrolling stops.
     */
    private int mCurrentFirstVisibleItem;
    private int mCurrentVisibleItemCount;
    private int mCurrentScrollState;
    /**
     * True while a comment page request is outstanding; it is cleared only when a page returns at
     * least one comment, so an empty page stops further paging until refreshData runs again.
     */
    private boolean mIsLoading;
    private SongModel mItem;
    private UserModel mUser;
    private SongHeaderView mHeaderView;
    private TextView tvSongName;
    private LinearLayout llMain;
    /**
     * Playback source for the song: the remote path built from mItem.mLink, or a local download
     * with the same file name when one exists.
     */
    private String mPath;

    /**
     * Needs the song already set in GlobalUtils; it runs from onCreate, or from eventCompleted
     * once a linked song has been fetched. initList must come before the file check because it
     * creates mHeaderView.
     */
    private void initData() {
        TouchEffectUtils.attach(flYoutubeInfo);
        flYoutubeInfo.setOnClickListener(this);
        mItem = GlobalUtils.getInstance().mSong;
        // Without a song or a link there is nothing to show, so the activity sets
        // GlobalUtils.sIsReset and closes.
        if (mItem == null || mItem.mLink == null) {
            GlobalUtils.sIsReset = true;
            finish();
            return;
        }
        initList();
        mPath = "http://songs.example/karaoke/song/" + mItem.mLink;
        // A file under RECORD_FOLDER/Download with the same name as the remote one counts as
        // already downloaded; the download button is then hidden and playback uses the local path.
        String localPath = KeyUtils.RECORD_FOLDER + "Download/" + new File(mPath).getName();
        File file = new File(localPath);
        if (file.exists()) {
            mHeaderView.tvDownload.setVisibility(View.GONE);
            mPath = localPath;
        }
        intMain();
        initUser();
        onScroll();
        InterstitialAds.loadFAN(getApplicationContext());
    }

    private void initStatusBar() {
        int statusBarHeight = Utils.getStatusBarHeight(getApplicationContext());
        llMain.setPadding(0, statusBarHeight, 0, 0);
    }

    private void initUser() {
        // Reads the stored user JSON; a null id means nobody is logged in, so the avatar stays
        // hidden and posting is refused later in onClick.
        String json = Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh");
        mUser = ParseJsonHttp.parseUser(json);
        if (mUser.id != null) {
            mHeaderView.imgUser.setVisibility(View.VISIBLE);
            ViewUtils.loadURL(GlobalUtils.optionUser, mUser.avatar, mHeaderView.imgUser);
        }
        mHeaderView.etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is shown only while the comment box holds text.
                if (s.length() > 0) {
                    if (mHeaderView.imgDone.getVisibility() == View.GONE) {
                        mHeaderView.imgDone.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mHeaderView.imgDone.getVisibility() == View.VISIBLE) {
                        mHeaderView.imgDone.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The label follows the stored sort order; any value other than TOP, including an unset
        // one, shows the NEW label.
        if (Utils.getStringPref(getApplicationContext(), "SORT_COMMENT").equals("TOP")) {
            mHeaderView.btnSort.setText(getString(R.string.top));
        } else {
            mHeaderView.btnSort.setText(getString(R.string.new_));
        }
    }

    private void intMain() {
        ImageView view = findViewById(R.id.imgBackground);
        String imgUrl = Utils.getStringPref(getApplicationContext(), "IMAGE");
        ViewUtils.loadURL(GlobalUtils.optionBur, imgUrl, view);

        // mSong supplies the cover image and the ids used by onClick, so a song without it closes
        // the activity.
        if (mItem.mSong == null) {
            finish();
            return;
        }
        ViewUtils.loadURL(GlobalUtils.optionSong, mItem.mSong.mImage, imgYoutube);
        mHeaderView.imgDone.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The pull spinner is stopped here, and refreshData turns the indicator back on while
            // the first page loads.
            swipeRefreshLayout.setRefreshing(false);
            refreshData();
        });
        tvSongName.setText(mItem.mTitle);
        refreshData();
    }

    /**
     * Returns true when an id extra or a link URI was supplied, so onCreate skips initData; the
     * song is then fetched, and initData runs on GET_SONG_DONE. The extra takes precedence over
     * the link's song query parameter. A missing or non-numeric id shows a toast and returns to
     * the splash page.
     */
    private boolean isOpenFromLink() {
        Intent appLinkIntent = getIntent();
        Uri appLinkData = appLinkIntent.getData();
        String id = appLinkIntent.getStringExtra("id");
        if (appLinkData == null && id == null) {
            return false;
        }
        if (id == null) {
            id = appLinkData.getQueryParameter("song");
        }
        if (id == null || !Utils.isNumber(id)) {
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_create_link), Toast.LENGTH_LONG).show();
            ReplaceToUtils.splashPage(this);
            finish();
        } else {
            swipeRefreshLayout.setRefreshing(true);
            RequestApiKaraoke.getSongById(id);
        }
        return true;
    }

    /**
     * Requests the next page once scrolling stops with the last visible row within three of the
     * list size. Example: 30 comments, first visible 20 and 8 visible gives 28 >= 27, so offset
     * "30" is requested. Lists of 20 or fewer comments are treated as complete and never page.
     */
    private void isScrollCompleted() {
        if (mIsLoading) {
            return;
        }
        if (mCurrentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int size = mData.size();
            if (mCurrentFirstVisibleItem + mCurrentVisibleItemCount >= (size - 3)) {
                if (size <= 20) {
                    return;
                }
                mIsLoading = true;
                RequestApiKaraoke.getCommentList("" + mData.size(), mItem.mID, Utils.getStringPref(getApplicationContext(), "SORT_COMMENT"));
            }
        }
    }

    private void onScroll() {
        lvMain.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mCurrentScrollState = scrollState;
                isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCurrentFirstVisibleItem = firstVisibleItem;
                mCurrentVisibleItemCount = visibleItemCount;
            }
        });
    }

    /**
     * Starts over from offset "0" with a fresh list; the adapter keeps showing the old rows until
     * eventCompleted swaps in the response.
     */
    private void refreshData() {
        mIsLoading = true;
        mData = new ArrayList<>();
        lvMain.setSelection(0);
        RequestApiKaraoke.getCommentList("" + mData.size(), mItem.mID, Utils.getStringPref(getApplicationContext(), "SORT_COMMENT"));
        swipeRefreshLayout.setRefreshing(true);
    }

    private void showAds() {
        mHeaderView.startDownload();
    }

    @Override
    public void eventCompleted(Object object) {
        // data[0] names the event and data[1] usually carries the JSON payload; only events for
        // which RequestApiKaraoke.eventApi returns false are handled below.
        String[] data = (String[]) object;
        swipeRefreshLayout.setRefreshing(false);
        if (!RequestApiKaraoke.eventApi(this, data)) {
            switch (data[0]) {
                case "a_song.php?action=insert_comment":
                    // After a comment is inserted, the notification is sent and the case falls
                    // through, so the response is parsed as the new comment list.
                    RequestMessage.sendNotiFromCommentSong(getApplicationContext(), mItem, mUser);
                case "GET_COMMENT_DONE":
                    ArrayList<CommentModel> comments = ParseJsonHttp.parseComments(getApplicationContext(), data[1]);
                    // An empty page leaves mIsLoading true, which stops further paging; the
                    // adapter is still refreshed, so an emptied list shows as empty.
                    if (comments.size() > 0) {
                        mData.addAll(comments);
                        mIsLoading = false;
                    }
                    mAdapter.swapData(mData, mItem.mUser != null ? mItem.mUser.id : "");
                    break;
                case "WATCH_A_VIDEO":
                    showAds();
                    break;
                case "GET_SONG_DONE":
                    GlobalUtils.getInstance().mSong = ParseJsonHttp.parseUploadSong(data[1]);
                    // A parsed song without an id is treated as removed: a toast is shown, the
                    // notification table is cleared, and the app returns to the splash page.
                    if (GlobalUtils.getInstance().mSong.mID != null) {
                        GlobalUtils.initData(getApplicationContext());
                        initData();
                        if (mHeaderView != null) {
                            mHeaderView.initAds();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.this_post_may_be_removed), Toast.LENGTH_LONG).show();
                        DeleteData.deleleTable("TABLE_ACTION_NOTI");
                        ReplaceToUtils.splashPage(this);
                        finish();
                    }
                    break;
                case "EDIT_COMMENT":
                    swipeRefreshLayout.setRefreshing(true);
                    // The local row at index data[3] is updated right away rather than waiting for
                    // the server reply.
                    RequestApiKaraoke.editComment(data[1], data[2]);
                    mData.get(Integer.parseInt(data[3])).mContent = data[2];
                    mAdapter.swapData(mData, mItem.mUser != null ? mItem.mUser.id : "");
                    break;
                case "REPLY":
                    // data[1] is prepended to whatever is already typed; the cursor then moves to
                    // the end and the keyboard is forced open.
                    mHeaderView.etComment.setText(data[1] + mHeaderView.etComment.getText().toString());
                    mHeaderView.etComment.requestFocus();
                    mHeaderView.etComment.setSelection(mHeaderView.etComment.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                    break;
                case "a_user.php?action=is_follow_user":
                    mUser.isFollow = Utils.convertToBool(data[1]);
                    mHeaderView.changeFollow(mUser.isFollow);
                    break;
                case "OPEN_NEXT_SONG":
                    mHeaderView.openNextSong();
                    break;
                case "CHANGE_PLAY_VOICE_ONLY":
                    ReplaceToUtils.playVideoPage(this, mPath, mItem.mTitle, mItem.mUser != null ? mItem.mUser.avatar : "");
                    break;
            }
        }
    }

    /**
     * Creates the header and the adapter over mData. The header becomes the first ListView row, so
     * positions reported while scrolling include it.
     */
    public void initList() {
        mData = new ArrayList<>();
        View view = LayoutInflater.from(this).inflate(R.layout.group_song_header, null);
        mHeaderView = new SongHeaderView(this, view, mItem);
        mHeaderView.btnReport.setOnClickListener(this);
        mHeaderView.btnSing.setOnClickListener(this);
        mHeaderView.imgUser.setOnClickListener(this);
        mHeaderView.btnSort.setOnClickListener(this);
        lvMain.addHeaderView(view);
        mAdapter = new CommentAdapter(this, mData);
        lvMain.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        // A back press with text in the comment box only clears it; with an empty box, or before
        // the header exists, an interstitial is shown and the activity closes.
        if (mHeaderView == null || mHeaderView.etComment.getText().toString().equals("")) {
            InterstitialAds.showFAN();
            super.onBackPressed();
        } else {
            mHeaderView.etComment.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.flYoutubeInfo) {
            ReplaceToUtils.youtubeUserSongPage(getApplicationContext(), mItem.mSong.mID, mPath, mItem.mID);
        } else if (v.getId() == mHeaderView.btnSort.getId()) {
            String sort;
            if (Utils.getStringPref(getApplicationContext(), "SORT_COMMENT").equals("TOP")) {
                mHeaderView.btnSort.setText(getString(R.string.new_));
                sort = "NEW";
            } else {
                mHeaderView.btnSort.setText(getString(R.string.top));
                sort = "TOP";
            }
            Utils.setStringPref(getApplicationContext(), "SORT_COMMENT", sort);
            refreshData();
        } else if (v.getId() == mHeaderView.imgDone.getId()) {
            String cmt = mHeaderView.etComment.getText().toString().trim();
            if (!cmt.equals("")) {
                if (mUser.id != null) {
                    // The list is emptied before posting, so the comment list returned after the
                    // insert replaces the old rows instead of being appended.
                    mData = new ArrayList<>();
                    Utils.hideKeyboard(this);
                    RequestApiKaraoke.insertComment(mItem.mID, mUser.id, cmt);
                    swipeRefreshLayout.setRefreshing(true);
                    mHeaderView.etComment.setText("");
                    lvMain.setSelection(0);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.you_must_login), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.cannot_post_an_empty_comment), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.btnReport) {
            if (mItem.mSong != null) {
                ViewDialog.showConfirmReportDialog(this, mItem.mSong.mID, mItem.mTitle);
            }
        } else if (v.getId() == R.id.imgUser) {
            if (mUser.id != null) {
                ReplaceToUtils.userProfilePage(this, mUser.id, mUser.name, mUser.avatar, false);
            }
        } else if (v.getId() == R.id.btnSing) {
            // Starts singing with the next-song list from index 0 and closes this screen.
            ReplaceToUtils.singWithYoutube(this, GlobalUtils.getInstance().mNextSongs, 0, mItem.mSong.mTitle, mItem.mSong.mID, mItem.mSong.mImage);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        overridePendingTransition(0, 0);
        lvMain = findViewById(R.id.lvMain);
        imgYoutube = findViewById(R.id.imgYoutube);
        flYoutubeInfo = findViewById(R.id.flYoutubeInfo);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        tvSongName = findViewById(R.id.tvSongName);
        llMain = findViewById(R.id.llMain);
        // Status-bar padding is applied on both paths, even when the activity is already
        // finishing.
        if (!isOpenFromLink()) {
            initData();
        }
        initStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registers this activity to receive results from the request classes while it is in
        // front; once the header exists, its ads are set up again on each resume.
        InterfaceUtils.mListener = this;
        if (mHeaderView != null) {
            mHeaderView.initAds();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
