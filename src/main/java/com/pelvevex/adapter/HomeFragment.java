/*
 * Shows one home tab as a list and loads it from the source that tab uses. Sources are local
 * records, the history database, a cached copy of earlier pages, a server request whose answer
 * returns through MainActivity to eventCompleted, or a background web search. Results land in
 * mData: addPage appends them and show pushes them to the adapter. A fresh load starts a new list,
 * and the adapter's index of that list is the offset of the next server page. mIsLoading and the
 * scroll listener together stop scrolling from requesting a page while one is loading.
 */
package com.pelvevex.adapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvevex.data.AddData;
import com.pelvevex.data.SelectData;
import com.pelvevex.dialog.LoadingDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.http.YoutubeApiHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.LocalDataUtils;
import com.pelvevex.util.Utils;

import java.util.ArrayList;

// one home tab (KeyUtils.PAGE_LIST): 0 my post, 1 follow new, 2 my record & favorite, 3 karaoke,
// 4 singers' songs, 5 history, 6 top singer, 7 top comment
public class HomeFragment extends Fragment {
    /**
     * Tab index from the constructor; it selects the data source in load and the parser in
     * eventCompleted.
     */
    private final int mPosition;
    /**
     * Replaced by a new list on a fresh load; its adapter index is passed as the offset of the
     * next server request.
     */
    private ArrayList<HomeModel> mData = new ArrayList<>();
    private MainAdapter mAdapter;
    /**
     * Used only by tab 5, where it replaces mAdapter on the RecyclerView.
     */
    private HistoryAdapter mHistoryAdapter;
    public RecyclerView rvMain;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Current search key; empty means no filter, since filter's contains test matches every text.
     */
    private String mSearch = "";
    /**
     * Set with the spinner by setLoading; the scroll listener won't ask for another page while it
     * is true.
     */
    private boolean mIsLoading;
    private boolean mIsLoaded;

    public HomeFragment(int position) {
        mPosition = position;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        rvMain = view.findViewById(R.id.rvMain);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvMain.setLayoutManager(layoutManager);
        mAdapter = new MainAdapter(getActivity(), mData, mSearch, 1);
        rvMain.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(() -> load(true));
        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Example: if getIndex gives 25 for a 25-row list, scrolling down until row 22 is
                // visible asks for the next page; an index of 20 or less never asks for more.
                int total = mAdapter.getIndex(mData);
                if (dy > 0 && !mIsLoading && total > 20 && layoutManager.findLastVisibleItemPosition() >= mData.size() - 3) {
                    load(false);
                }
            }
        });
        return view;
    }

    // only the shown tab is resumed (BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT): it loads when first shown,
    // the local tabs each time they show
    @Override
    public void onResume() {
        super.onResume();
        if (!mIsLoaded || mPosition == 2 || mPosition == 5) {
            mIsLoaded = true;
            load(true);
        }
    }

    public void search(String key) {
        mSearch = key;
        // Before the view exists only the key is stored, and the first load in onResume uses it.
        if (rvMain != null) {
            load(true);
        }
    }

    // a fresh load (first page, pull to refresh, search) or the next page
    public void load(boolean isFirst) {
        if (isFirst) {
            // A new list makes getIndex start from the first page; the adapter keeps the old rows
            // until show swaps this one in.
            mData = new ArrayList<>();
        }
        // The id is null when no user is stored, which is treated as not logged in: tab 0 then
        // just stops the spinner, while tab 1 loads without a user.
        String idUser = ParseJsonHttp.parseUser(Utils.getStringPref(getActivity(), "afggfhgfhtytrtrnh")).id;
        switch (mPosition) {
            case 0:
            case 1:
                if (mPosition == 1 || idUser != null) {
                    setLoading(true);
                    // 25 rows per page; the third argument is 1 only for tab 0.
                    RequestUser.getFollowUserSongList(25, mAdapter.getIndex(mData), mPosition == 0 ? 1 : 0, idUser);
                } else {
                    setLoading(false);
                }
                break;
            case 2:
                show(LocalDataUtils.getLocalHomeData(getActivity(), mSearch));
                // Built from the local rows just shown; a non-empty result asks the server for
                // their data, which returns as GET_RECORD and reloads this tab.
                String where = LocalDataUtils.makeRequestRecordData(mData);
                if (!where.equals("")) {
                    RequestApiKaraoke.requestRecordData(where);
                }
                break;
            case 5:
                // Up to 1000 history rows matching the search, all at once with no paging.
                mHistoryAdapter = new HistoryAdapter(getActivity(), GlobalUtils.getInstance().mDatabase.getHistoryList(mSearch, 1000));
                rvMain.setAdapter(mHistoryAdapter);
                swipeRefreshLayout.setRefreshing(false);
                break;
            default:
                ArrayList<HomeModel> cache = SelectData.getHistory(getActivity(), mSearch, mPosition);
                // Pull to refresh has the spinner running before it calls load, so it skips the
                // cache and goes to the server; an empty cache does too.
                if (isFirst && !swipeRefreshLayout.isRefreshing() && cache.size() > 0) {
                    show(cache);
                } else if (mPosition == 3 && !mSearch.equals("")) {
                    // the web search has no next page: only a fresh load runs it
                    if (isFirst) {
                        setLoading(true);
                        new SearchTask().execute(mSearch);
                    }
                } else {
                    setLoading(true);
                    RequestApiKaraoke.requestSongs(getActivity(), mAdapter.getIndex(mData), mPosition, idUser);
                }
                break;
        }
    }

    private void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
        swipeRefreshLayout.setRefreshing(isLoading);
    }

    private void show(ArrayList<HomeModel> data) {
        mData = data;
        // Sets the adapter's list and search key together, so the adapter shows the same list this
        // fragment appends to.
        mAdapter.swapData(mData, mSearch);
        setLoading(false);
        LoadingDialog.cancelLoading();
    }

    // a page from the server: cached with the filters and search it was asked for, then shown
    private void addPage(ArrayList<HomeModel> page) {
        // Tabs 0 and 1 aren't cached; the others store the page under the same search key and tab
        // that getHistory reads back.
        if (mPosition != 0 && mPosition != 1) {
            AddData.insertHistoryItems(getActivity(), page, mSearch, mPosition);
        }
        mData.addAll(page);
        show(mData);
    }

    // the server's answers for this tab, handed on by MainActivity
    public void eventCompleted(String[] data) {
        // an answer to a request of the screen before a restart: this tab loads its own once shown
        if (mAdapter == null) {
            return;
        }
        switch (data[0]) {
            case "GET_SONG":
                addPage(toHome(ParseJsonHttp.parseSongs(data[1])));
                break;
            case "GET_UPLOAD_SONG_DONE":
                // Tab 6 parses users rather than uploads; both become rows through getHomeFromSong
                // for this tab, then pass the search filter.
                ArrayList<SongModel> songs = mPosition == 6 ? ParseJsonHttp.parseUsersWithEmptySongs(data[1])
                        : ParseJsonHttp.parseUploadSongs(getActivity(), data[1]);
                addPage(filter(GlobalUtils.getInstance().getHomeFromSong(songs, mPosition)));
                break;
            case "a_post.php?action=get_follow_user_song_list":
                addPage(filter(ParseJsonHttp.parseUserPostAndSong(data[1], mPosition == 0)));
                break;
            case "GET_RECORD":
                RequestApiKaraoke.isRequestOne = true;
                LocalDataUtils.insertRecord(ParseJsonHttp.parseSongs(data[1]));
                load(true);
                break;
            case "PARENT_HOME_CLICK":
                // data[1] is a row position and data[2] a true/false flag applied to that row.
                LocalDataUtils.updateHomeList(mData, Utils.getNum(data[1]), Boolean.parseBoolean(data[2]));
                mAdapter.notifyDataSetChanged();
                break;
            case "DELETE_HISTORY":
                mHistoryAdapter.deletePos(Utils.getNum(data[1]));
                break;
            default:
                // The remaining delete events routed here, such as DELETE_MAIN, DELETE_RECORD and
                // DELETE_UPLOAD_SONG_DONE, remove the row at position data[1] from the main list.
                mAdapter.deletePos(Utils.getNum(data[1]));
                break;
        }
    }

    private ArrayList<HomeModel> toHome(ArrayList<KaraokeModel> items) {
        ArrayList<HomeModel> list = new ArrayList<>();
        for (KaraokeModel item : items) {
            HomeModel home = new HomeModel();
            // Type 3 marks a row that holds a karaoke item.
            home.mType = 3;
            home.mKaraoke = item;
            list.add(home);
        }
        return list;
    }

    // the server tabs search what they loaded
    private ArrayList<HomeModel> filter(ArrayList<HomeModel> items) {
        ArrayList<HomeModel> list = new ArrayList<>();
        for (HomeModel item : items) {
            // Rows with a user song match on title and user name, other rows on post text and
            // poster name; e.g. the search love keeps a song titled Endless Love, whatever the
            // case.
            String text = item.mUserSong != null ? item.mUserSong.mTitle + " " + item.mUserSong.mUser.name
                    : item.mPost.content + " " + item.mPost.user_post_name;
            if (text.toLowerCase().contains(mSearch.toLowerCase())) {
                list.add(item);
            }
        }
        return list;
    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList<KaraokeModel>> {
        @Override
        protected ArrayList<KaraokeModel> doInBackground(String... keys) {
            // Runs off the UI thread; onPostExecute then appends the results on the UI thread.
            return YoutubeApiHttp.search(keys[0], getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<KaraokeModel> items) {
            addPage(toHome(items));
        }
    }
}
