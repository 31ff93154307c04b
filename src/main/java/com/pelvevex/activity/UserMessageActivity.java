/*
 * Shows a searchable list of message contacts, read from local storage through SelectData and
 * filtered by the text in the search field. When the local result is empty and search text is
 * present, a server search is sent through RequestUser. The reply comes back through the static
 * InterfaceUtils listener and is appended to the list in eventCompleted. The isLoading flag shared
 * between getLocalData, the scroll listener and eventCompleted decides whether scrolling near the
 * end requests more rows. Swiping a row either way removes it through the adapter.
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvevex.adapter.UserMessageAdapter;
import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.data.SelectData;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.UserMessageModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.Utils;

import java.util.ArrayList;

public class UserMessageActivity extends AppCompatActivity implements InterfaceUtils.EventListener{
    /**
     * Paging starts when the last visible position is within this many rows of the count, e.g. a
     * count of 25 with position 20 visible gives 25 <= 20 + 5, so it requests more.
     */
    private final int visibleThreshold = 5;
    private GridLayoutManager gridLayoutManager;
    private ArrayList<UserMessageModel> mData;
    private UserMessageAdapter mAdapter;
    private RecyclerView rvMain;
    private EditText svMain;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView imgClean;
    UserModel fUser;

    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * True blocks scroll paging. It is set when local rows exist or a request is in flight, and
     * cleared only by a server reply that carries at least one row.
     */
    private boolean isLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        rvMain = findViewById(R.id.rvMain);
        svMain = findViewById(R.id.svMain);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        imgClean = findViewById(R.id.imgClean);
        // Reads a stored preference string and parses it into the current user model.
        fUser = ParseJsonHttp.parseUser(Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh"));

        initData();
        initSearch();
        initSwipe();
        // The field is cleared before getLocalData runs, so a pull to refresh only reloads local
        // rows and never starts a server search; that is why the spinner can be stopped at once.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            svMain.setText("");
            getLocalData();
            Utils.hideKeyboard(UserMessageActivity.this);
        });
        svMain.setHint(getString(R.string.Find_a_friend));

        // Loaded here so the interstitial can be shown when the screen is left with the back
        // button.
        InterstitialAds.loadAdmob(getApplicationContext());
    }

    @Override
    public void onResume() {
        // The listener is one static field, so server replies go to whichever screen registered
        // last; it is re-registered on every resume.
        InterfaceUtils.mListener = this;
        getLocalData();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cleared only if it still points here, so a newer screen's registration is kept.
        if (InterfaceUtils.mListener == this) {
            InterfaceUtils.mListener = null;
        }
        super.onDestroy();
    }

    private void getLocalData(){
        // Replaces the list object; the adapter gets the new list through swapData below.
        mData = SelectData.getMessUserList(svMain.getText().toString());

        // Any local rows switch scroll paging off. An empty result falls back to a server search,
        // which is sent only when the search text is not empty.
        if (mData.size() > 0){
            isLoading = true;
        }else {
            requestUserList();
        }
        mAdapter.swapData(mData);
    }

    private void initData() {
        int height = Utils.getStatusBarHeight(getApplicationContext());
        LinearLayout llMain = findViewById(R.id.llMain);
        llMain.setPadding(0, height, 0, 0);
        mData = new ArrayList<>();
        int span = 2;
        // One column in portrait, two in landscape or any other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            span = 1;
        }
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), span);
        rvMain.setLayoutManager(gridLayoutManager);
        mAdapter = new UserMessageAdapter(UserMessageActivity.this, mData);
        rvMain.setAdapter(mAdapter);
        onScroll();
    }

    private void initSearch() {
        imgClean.setOnClickListener(view -> {
            svMain.setText("");
            getLocalData();
            Utils.hideKeyboard(UserMessageActivity.this);
        });

        svMain.setOnEditorActionListener((v, actionId, event) -> {
            // A null event comes from the soft keyboard action. A hardware key reports both down
            // and up, so only ACTION_DOWN is handled to avoid searching twice.
            if (null == event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getLocalData();
                    Utils.hideKeyboard(UserMessageActivity.this);
                    return true;
                } // Capture Enter key press
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_ACTION_DONE) {
                getLocalData();
                Utils.hideKeyboard(UserMessageActivity.this);
                return true; // Capture Enter key press
            }

            return false; // Pass on to other listeners.
        });
    }

    private void initSwipe(){
        // Drag flags are set, but onMove returns false, so only swiping has an effect, and both
        // directions delete.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                try {
                    int pos = viewHolder.getAdapterPosition();
                    // A holder can report NO_POSITION while layout is changing, and deleting with
                    // it would fail.
                    if (pos != RecyclerView.NO_POSITION) {
                        mAdapter.deletePos(pos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(rvMain);
    }

    private void onScroll() {
        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = mAdapter.getIndex(mData);
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    // All four must hold: scrolling down, no request pending, more than 20 rows,
                    // and the end is near.
                    if (dy > 0 && !isLoading && totalItemCount > 20 && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    requestUserList();
                }
            }
        });
    }

    private void requestUserList() {
        if (!svMain.getText().toString().equals("")){
            isLoading = true;
            swipeRefreshLayout.setRefreshing(true);
            // The adapter's index for the current list is sent as the offset, so the reply
            // continues after the rows already shown.
            RequestUser.search_user_with_key(mAdapter.getIndex(mData), svMain.getText().toString());
        }
    }

    @Override
    public void eventCompleted(Object object) {
        // Element 0 names the request or event, and element 1 holds the response body.
        String[] result = (String[]) object;
        if ("a_user.php?action=search_user_with_key".equals(result[0])) {
            ArrayList<UserMessageModel> temp = ParseJsonHttp.parseUserMessages(result[1]);
            // An empty reply leaves isLoading true, so scrolling sends no further requests until a
            // new search.
            if (temp.size() > 0) {
                mData.addAll(temp);
                isLoading = false;
                mAdapter.swapData(mData);
            }
            swipeRefreshLayout.setRefreshing(false);
        }else if (result[0].startsWith("SEND_MESSAGE")){
            // Posted with runOnUiThread because getLocalData updates the adapter and reads the
            // search field.
            runOnUiThread(this::getLocalData);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first clears an active search. Only with an empty field does it show the
        // interstitial and close the screen.
        if (!svMain.getText().toString().equals("")){
            svMain.setText("");
            getLocalData();
        }else {
            InterstitialAds.showAdmob(UserMessageActivity.this);
            super.onBackPressed();
        }
    }
}
