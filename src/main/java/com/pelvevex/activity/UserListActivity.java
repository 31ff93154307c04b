/*
 * Shows a searchable, paged grid of users tied by following to the user whose id arrives in the
 * "id" extra; the "is_following" extra sets the direction passed to RequestUser. Each request
 * reports back through eventCompleted once onResume registers this activity as
 * InterfaceUtils.mListener. Pages of 25 are requested at an offset computed by
 * MainAdapter.getIndex over the loaded items. Clearing the search, submitting it, pulling to
 * refresh or going back with a query each empty mData and reload from the start. The logged-in
 * user's follower counts are also fetched once and stored in preferences.
 */
package com.pelvevex.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvevex.adapter.MainAdapter;
import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;

import java.util.ArrayList;

public class UserListActivity extends AppCompatActivity implements InterfaceUtils.EventListener {
    private RecyclerView rvMain;
    private EditText svMain;
    private ArrayList<HomeModel> mData;
    private MainAdapter mAdapter;
    private ImageView imgClean;
    private GridLayoutManager gridLayoutManager;
    private String mID;
    private boolean mIsFollowing;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Number of positions from the end at which scrolling down triggers the next page.
     */
    private final int visibleThreshold = 5;
    /**
     * Set by each request and cleared only when a page returns items, so an empty page stops
     * scroll paging; search, refresh and back still reload regardless.
     */
    private boolean isLoading;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The logged-in user parsed in onCreate; its id is sent with every list request and with the
     * follow-count request.
     */
    UserModel fUser;

    private void initData() {
        int statusBarHeight = Utils.getStatusBarHeight(getApplicationContext());
        LinearLayout llMain = findViewById(R.id.llMain);
        llMain.setPadding(0, statusBarHeight, 0, 0);
        mData = new ArrayList<>();
        // One column in portrait, two otherwise.
        int num = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), num);
        rvMain.setLayoutManager(gridLayoutManager);
        mAdapter = new MainAdapter(this, mData, svMain.getText().toString(), 1);
        rvMain.setAdapter(mAdapter);
        requestUserList();
        onScroll();
        RequestUser.count_follow(fUser.id);
    }

    private void initSearch() {
        imgClean.setOnClickListener(view -> {
            svMain.setText("");
            mData = new ArrayList<>();
            requestUserList();
            Utils.hideKeyboard(this);
        });
        svMain.setOnEditorActionListener((textView, actionId, event) -> {
            // A null event comes from the soft keyboard's action button. A hardware key sends both
            // down and up events, so only key-down reloads, once per press.
            if (event == null) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mData = new ArrayList<>();
                    requestUserList();
                    Utils.hideKeyboard(this);
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_ACTION_DONE) {
                mData = new ArrayList<>();
                requestUserList();
                Utils.hideKeyboard(this);
                return true;
            }
            return false;
        });
    }

    private void onScroll() {
        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
                super.onScrolled(mRecyclerView, dx, dy);
                // Loads more when scrolling down, not already loading, with over 20 items, and
                // with the last visible position within five of the count. Example: 25 items with
                // position 20 visible gives 25 <= 25, so the next page is requested.
                totalItemCount = mAdapter.getIndex(mData);
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                if (dy > 0) { // scrolling down
                    if (!isLoading && totalItemCount > 20) {
                        if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            requestUserList();
                        }
                    }
                }
            }
        });
    }

    private void requestUserList() {
        isLoading = true;
        swipeRefreshLayout.setRefreshing(true);
        RequestUser.getFollowUserList(25, mAdapter.getIndex(mData), mID, fUser.id, mIsFollowing, svMain.getText().toString());
    }

    @Override
    public void eventCompleted(Object object) {
        String[] data = (String[]) object;
        if ("a_user.php?action=get_follow_user_list".equals(data[0])) {
            ArrayList<SongModel> users = ParseJsonHttp.parseUsersWithEmptySongs(data[1]);
            // Users are wrapped as HomeModel rows for MainAdapter; an empty page leaves isLoading
            // true.
            ArrayList<HomeModel> items = GlobalUtils.getInstance().getHomeFromSong(users, 14);
            if (items.size() > 0) {
                mData.addAll(items);
                isLoading = false;
            }
            mAdapter.swapData(mData, svMain.getText().toString());
            swipeRefreshLayout.setRefreshing(false);
        } else if ("a_user.php?action=count_follow".equals(data[0])) {
            // The same payload yields both counts, which are stored under fixed preference keys.
            int countFollowers = ParseJsonHttp.getCountFollow(data[1], false);
            int countFollowing = ParseJsonHttp.getCountFollow(data[1], true);
            Utils.setIntPreferences(getApplicationContext(), "user_idcount_follower", countFollowers);
            Utils.setIntPreferences(getApplicationContext(), "user_idcount_following", countFollowing);
        }
    }

    @Override
    public void onBackPressed() {
        // With a query entered, back clears it and reloads the unfiltered list instead of leaving.
        if (!svMain.getText().toString().equals("")) {
            svMain.setText("");
            mData = new ArrayList<>();
            requestUserList();
        } else {
            InterstitialAds.showAdmob(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        rvMain = findViewById(R.id.rvMain);
        svMain = findViewById(R.id.svMain);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        imgClean = findViewById(R.id.imgClean);
        mID = getIntent().getStringExtra("id");
        mIsFollowing = getIntent().getBooleanExtra("is_following", false);
        // fUser and mID must be set before initData, which sends both with the first request.
        String json = Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh");
        fUser = ParseJsonHttp.parseUser(json);
        initData();
        initSearch();
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            svMain.setText("");
            mData = new ArrayList<>();
            requestUserList();
            Utils.hideKeyboard(this);
        });
        svMain.setHint(getString(R.string.Find_a_friend));
        InterstitialAds.loadAdmob(getApplicationContext());
    }

    @Override
    public void onResume() {
        InterfaceUtils.mListener = this;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The shared listener is cleared only if it still points here, so a screen that registered
        // after this one keeps receiving results.
        if (InterfaceUtils.mListener == this) {
            InterfaceUtils.mListener = null;
        }
        super.onDestroy();
    }

}
