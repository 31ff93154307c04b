/*
 * Shows a paged list of action notifications for the id passed in the intent, taken first from the
 * local table and otherwise from the server. Requests go out through RequestUser, and their
 * results come back to eventCompleted because the activity registers itself as
 * InterfaceUtils.mListener while resumed. Each page received is stored locally and appended to
 * mData, the list the adapter also uses. Pull-to-refresh clears the table and the list and loads
 * again from the start, and swiping a row removes it locally, on the server and from the adapter.
 */
package com.pelvevex.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvevex.adapter.ActionNotiAdapter;
import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.data.AddData;
import com.pelvevex.data.DeleteData;
import com.pelvevex.data.SelectData;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.ActionNotiModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.Utils;

import java.util.ArrayList;

public class ActionNotiActivity extends AppCompatActivity implements View.OnClickListener, InterfaceUtils.EventListener {
    /**
     * Set by requestList and cleared only when a non-empty page arrives, so an empty reply leaves
     * it set and scrolling stops asking for more.
     */
    private boolean isLoading;
    private final int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private String mID;

    private RecyclerView rvMain;
    private ImageView imgVoice;
    private SwipeRefreshLayout swipeRefreshLayout;

    private EditText svMain;
    private ImageView imgClean;

    private GridLayoutManager gridLayoutManager;
    private ActionNotiAdapter mAdapter;
    private ArrayList<ActionNotiModel> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);

        rvMain = findViewById(R.id.rvMain);
        imgVoice = findViewById(R.id.imgVoice);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        svMain = findViewById(R.id.svMain);
        imgClean = findViewById(R.id.imgClean);

        mID = getIntent().getStringExtra("id");

        initData();

        // The table is cleared and the empty list is handed to the adapter before the request, so
        // the offset from getIndex starts from the empty list and the cached rows do not return.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            DeleteData.deleleTable("TABLE_ACTION_NOTI");
            mData = new ArrayList<>();
            mAdapter.swapData(mData);

            requestList();
        });

        InterstitialAds.loadAdmob(this);
    }

    @Override
    public void onResume() {
        // Responses are delivered to whatever listener is set, so this activity claims it whenever
        // it comes to the front.
        InterfaceUtils.mListener = this;
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Cleared only if still pointing here, so a listener registered by another screen is left
        // alone.
        if (InterfaceUtils.mListener == this) {
            InterfaceUtils.mListener = null;
        }
        super.onDestroy();
    }

    private void initData() {
        imgClean.setVisibility(View.GONE);
        imgVoice.setImageResource(R.drawable.ic_back);

        // The disabled search field doubles as the screen title, and the voice icon becomes a back
        // button.
        svMain.setEnabled(false);
        svMain.setText("Notifications");

        imgVoice.setOnClickListener(this);
        TouchEffectUtils.attach(imgVoice);

        int statusBarHeight = Utils.getStatusBarHeight(getApplicationContext());
        LinearLayout llMain = findViewById(R.id.llMain);
        llMain.setPadding(0, statusBarHeight, 0, 0);

        mData = SelectData.getActionNotiList();

        // One column in portrait, two in any other orientation.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2);
        rvMain.setLayoutManager(gridLayoutManager);

        mAdapter = new ActionNotiAdapter(this, mData);
        rvMain.setAdapter(mAdapter);

        // The server is asked only when nothing is cached; otherwise the spinner is stopped.
        if (mData.size() == 0)
            requestList();
        else
            swipeRefreshLayout.setRefreshing(false);


        onScroll();

        RequestUser.update_is_read_noti(mID);

        initSwipe();
    }

    private void initSwipe() {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // NO_POSITION serves as "not decided", which falls back to the LEFT and RIGHT
                // directions given to the callback; 0 disables swiping for that row.
                int swipeDirs = RecyclerView.NO_POSITION;

                try {
                    int position = viewHolder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        ActionNotiModel message = mData.get(position);
                        String post_title = message.post_title;

                        // Ad rows cannot be swiped away
                        if (post_title.equals("AD_ITEM")) {
                            swipeDirs = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (swipeDirs == RecyclerView.NO_POSITION)
                    return super.getSwipeDirs(recyclerView, viewHolder);
                else {
                    return swipeDirs;
                }


            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means rows cannot be dragged to reorder.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                try {
                    int position = viewHolder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        ActionNotiModel message = mData.get(position);

                        // The adapter position indexes mData directly, so the row is removed from
                        // the table and the server before deletePos shifts the list.
                        DeleteData.deleleID("TABLE_ACTION_NOTI", message.id);

                        RequestUser.delete_action_noti(String.valueOf(message.id));

                        mAdapter.deletePos(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvMain);
    }

    private void onScroll() {
        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 25 items and item 20 the last visible, 25 <= 20 + 5 loads the next
                // page; lists of 20 or fewer never page, and neither does scrolling up.
                totalItemCount = mAdapter.getIndex(mData);
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                if (dy > 0 && !isLoading) {
                    if (totalItemCount > 20 && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        requestList();
                    }
                }
            }
        });
    }

    private void requestList() {
        isLoading = true;
        swipeRefreshLayout.setRefreshing(true);

        // The page offset comes from the adapter's getIndex over the current list.
        RequestUser.get_action_noti(mID, mAdapter.getIndex(mData));
    }

    @Override
    public void eventCompleted(Object params) {
        // The spinner stops for any completed event, even ones from other endpoints.
        swipeRefreshLayout.setRefreshing(false);
        String[] obj = (String[]) params;
        // obj[0] is the endpoint and obj[1] the response body; only notification list replies are
        // handled here.
        if (("a_post.php?action=get_action_noti").equals(obj[0])) {
            ArrayList<ActionNotiModel> arrayList = ParseJsonHttp.parseActionNotiList(obj[1]);
            if (arrayList.size() > 0) {
                for (ActionNotiModel model : arrayList) {
                    AddData.insertActionInfo(model);
                }
                mData.addAll(arrayList);

                isLoading = false;
            }
            // Called even for an empty page so the adapter redraws after a refresh.
            mAdapter.swapData(mData);
        }
    }


    @Override
    public void onBackPressed() {
        // The interstitial is shown before the activity finishes.
        InterstitialAds.showAdmob(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == imgVoice) {
            finish();
        }
    }
}
