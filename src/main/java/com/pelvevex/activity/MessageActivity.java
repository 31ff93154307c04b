/*
 * Shows a one-to-one chat between the logged-in user, read from stored preferences, and a partner
 * passed in the launching intent. Messages come in pages of up to 100 from the local store through
 * SelectData; scrolling up near the top fetches the next page, and search, pull-to-refresh and
 * back all reload from offset zero. Sending adds the message to the adapter, saves it through
 * AddData and, for another user, pushes a notification whose reply arrives through eventCompleted.
 * The activity registers itself as the shared InterfaceUtils listener in onResume and clears it in
 * onDestroy only if it is still the registered one.
 */
package com.pelvevex.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvevex.adapter.MessageAdapter;
import com.pelvevex.ads.BannerAds;
import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.data.AddData;
import com.pelvevex.data.SelectData;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.message.RequestMessage;
import com.pelvevex.model.MessageModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.util.ArrayList;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener, InterfaceUtils.EventListener {

    private RecyclerView rvMain;
    private ImageView imgSearch, imgDone, imgBack, imgToUser, imgUser;
    private EditText etComment, etSearch;
    private TextView tvToUserName, tvMessage;
    private RelativeLayout rlMessage;
    private ArrayList<MessageModel> mData;
    /**
     * Page size for every SelectData query; also part of the scroll test that decides whether an
     * older page may exist.
     */
    private final int limit = 100;
    private UserModel mFromUser, mToUser;

    private LinearLayoutManager layoutManager;
    private int firstVisibleItem;
    /**
     * Blocks repeated page loads while set. It is set by requestList and by sending to another
     * user, and cleared by refreshData, a non-empty page or the notification reply.
     */
    private boolean mIsLoading;
    /**
     * How close to the top, in items, the first visible row must be before another page is
     * requested.
     */
    private final int visibleThreshold = 5;
    private int totalItemCount;
    private MessageAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    public BannerAds mAdBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        rvMain = findViewById(R.id.rvMain);
        imgBack = findViewById(R.id.imgBack);
        imgToUser = findViewById(R.id.imgToUser);
        tvToUserName = findViewById(R.id.tvToUserName);
        etSearch = findViewById(R.id.etSearch);
        imgSearch = findViewById(R.id.imgSearch);
        imgUser = findViewById(R.id.imgUser);
        etComment = findViewById(R.id.etComment);
        rlMessage = findViewById(R.id.rlMessage);
        tvMessage = findViewById(R.id.tvMessage);
        imgDone = findViewById(R.id.imgDone);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mAdBannerView = new BannerAds(this, false);

        TouchEffectUtils.attach(imgBack);
        TouchEffectUtils.attach(imgDone);
        TouchEffectUtils.attach(imgToUser);
        TouchEffectUtils.attach(imgUser);
        TouchEffectUtils.attach(rlMessage);
        TouchEffectUtils.attach(tvToUserName);

        imgBack.setOnClickListener(this);
        imgDone.setOnClickListener(this);
        imgToUser.setOnClickListener(this);
        imgUser.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        tvToUserName.setOnClickListener(this);

        initData();
        initUser();
        initSwipe();
        onScroll();
        updateMessageSize();
        InterstitialAds.loadAdmob(getApplicationContext());
    }

    private void initData() {
        // The sender is rebuilt from user JSON saved in preferences; its id may be null when no
        // one is logged in, which sendMessage checks.
        mFromUser = ParseJsonHttp.parseUser(Utils.getStringPref(getApplicationContext(),
                "afggfhgfhtytrtrnh"));
        mToUser = new UserModel();
        // A missing extra gives id 0, stored as the string "0".
        mToUser.id = String.valueOf(getIntent().getIntExtra("to_user_id", 0));
        mToUser.name = getIntent().getStringExtra("to_user_name");
        mToUser.avatar = getIntent().getStringExtra("to_user_avatar");
        mData = SelectData.getMessFromUser(0, limit, mToUser.id, Utils.getNum(mFromUser.id), "");
        layoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacking from the end keeps the newest message at the bottom, next to the input field.
        layoutManager.setStackFromEnd(true);
        rvMain.setLayoutManager(layoutManager);
        mAdapter = new MessageAdapter(this, mData);
        rvMain.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData(""));
        etSearch.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Soft keyboard actions arrive with a null event, while hardware Enter arrives with a
            // key event. Both paths search only on the Done action, and a key event must also be
            // ACTION_DOWN so one press does not search twice.
            if (keyEvent == null) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    refreshData(textView.getText().toString());
                    Utils.hideKeyboard(this);
                    return true;
                }
            } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_ACTION_DONE) {
                refreshData(textView.getText().toString());
                Utils.hideKeyboard(this);
                return true;
            }
            return false;
        });
    }

    private void initSwipe() {
        // Swiping left or right deletes the message
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                try {
                    int pos = viewHolder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        // The position check skips a row that has already left the adapter, such
                        // as one removed during the swipe animation.
                        mAdapter.deletePos(pos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvMain);
    }

    private void initUser() {
        ViewUtils.loadURL(GlobalUtils.optionUser, mToUser.avatar, imgToUser);
        ViewUtils.loadURL(GlobalUtils.optionUser, mFromUser.avatar, imgUser);
        tvToUserName.setText(mToUser.name);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The send button shows one icon when there is text and another when the field
                    // is empty; an empty send still posts "hi".
                    if (s.length() > 0) {
                        imgDone.setImageResource(R.drawable.ic_check_all);
                    } else {
                        imgDone.setImageResource(R.drawable.ic_emoji);
                    }
                } catch (Error e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onScroll() {
        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The loaded total comes from mData, so after requestList adds a page without
                // reassigning mData, the count stays at the first page.
                totalItemCount = mData.size();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Load older messages when scrolling up near the top
                if (dy < 0) {
                    // A first page shorter than 96 rows means nothing older is stored, so no
                    // request is made. For example, with 100 rows loaded and the first visible
                    // index at 3, 3 - 5 = -2 <= 0 and the next page is requested.
                    if (!mIsLoading && totalItemCount > (limit - visibleThreshold)) {
                        if ((firstVisibleItem - visibleThreshold) <= 0) {
                            requestList();
                        }
                    }
                }
            }
        });
    }

    private void refreshData(String search) {
        // Clears the loading flag so scroll paging works again after a search or pull-to-refresh,
        // and stops the refresh spinner.
        mIsLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        mData = SelectData.getMessFromUser(0, limit, mToUser.id, Utils.getNum(mFromUser.id), search);
        mAdapter.refreshData(mData);
        // Jumps to the newest row; an empty result gives -1.
        rvMain.scrollToPosition(mData.size() - 1);
    }

    private void requestList() {
        mIsLoading = true;
        // The offset is the current mData size and the current search text is reused, so paging
        // continues inside the active search.
        ArrayList<MessageModel> data = SelectData.getMessFromUser(mData.size(), limit,
                mToUser.id, Utils.getNum(mFromUser.id), etSearch.getText().toString());
        // An empty page leaves mIsLoading true, so scrolling requests nothing more until
        // refreshData resets it.
        if (data.size() > 0) {
            mIsLoading = false;
            mAdapter.swapData(data);
        }
    }

    private void sendMessage() {
        String message = etComment.getText().toString().trim();
        if (message.equals("")) {
            message = "hi";
        }
        // A null id means no stored login, so nothing is sent and a toast asks the user to log in.
        if (mFromUser.id != null) {
            Utils.hideKeyboard(this);
            MessageModel mess = new MessageModel();
            mess.message = message;
            mess.title = mFromUser.name + " " + getString(R.string.send_a_message);
            mess.isOwner = true;
            mess.is_send = true;
            mess.from_user_avatar = mFromUser.avatar;
            mess.from_user_id = Utils.getNum(mFromUser.id);
            mess.from_user_name = mFromUser.name;
            mess.to_user_avatar = mToUser.avatar;
            mess.to_user_id = Utils.getNum(mToUser.id);
            mess.to_user_name = mToUser.name;
            mess.time = System.currentTimeMillis();
            mess.type = "message";
            mAdapter.addItem(mess);
            rvMain.scrollToPosition(mData.size() - 1);
            // Messages to oneself are only stored locally; to anyone else a notification is sent,
            // with the spinner and loading flag held until eventCompleted gets the reply.
            if (!mToUser.id.equals(mFromUser.id)) {
                mIsLoading = true;
                swipeRefreshLayout.setRefreshing(true);
                RequestMessage.sendNotification(mess);
            }
            // The message is saved locally whether or not a notification was sent.
            AddData.insertMessage(mess);
            AddData.insertUserMessage(mess, true, false);
            etComment.setText("");
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.you_must_login), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void eventCompleted(Object result) {
        // The result is a string pair: element 0 tags the request and element 1 holds the response
        // body.
        String[] responses = (String[]) result;
        // A reply from the Firebase Cloud Messaging send endpoint. The text after the endpoint
        // prefix in element 0 is read as a timestamp, so the prefix followed by "12345" gives
        // 12345. That value and the message id parsed from the body go to the adapter's
        // updateItem.
        if (responses[0].startsWith("https://fcm.googleapis.com/fcm/send")) {
            mIsLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            long message_id = ParseJsonHttp.parseMessageId(responses[1]);
            long timeStamp = Utils.getLong(responses[0].replace("https://fcm.googleapis.com/fcm/send", ""));
            mAdapter.updateItem(message_id, timeStamp);
        } else if (responses[0].startsWith("SEND_MESSAGE")) {
            MessageModel mess = ParseJsonHttp.parse_message_Json(responses[1]);
            // Only messages from this partner to the current user are shown, so incoming messages
            // from other chats are ignored here.
            if (mess.from_user_id == Utils.getNum(mToUser.id)
                    && mess.to_user_id == Utils.getNum(mFromUser.id)) {
                // The callback may run off the main thread, so adapter changes and scrolling are
                // posted to the UI thread.
                runOnUiThread(() -> {
                    mAdapter.addItem(mess);
                    rvMain.scrollToPosition(mData.size() - 1);
                });
                // Set only for messages shown in this chat.
                GlobalUtils.sBlockNoti = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes in stages: first it closes search and reloads the full list, then it clears
        // typed text, and only then leaves after marking the chat seen.
        if (etSearch.getVisibility() == View.VISIBLE) {
            etSearch.setText("");
            etSearch.setVisibility(View.GONE);
            imgSearch.setVisibility(View.VISIBLE);
            refreshData("");
        } else if (!etComment.getText().toString().equals("")) {
            etComment.setText("");
        } else {
            AddData.updateSeenMessageUser(mToUser.id);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == imgDone) {
            sendMessage();
        } else if (view == imgBack) {
            AddData.updateSeenMessageUser(mToUser.id);
            finish();
        } else if (view == rlMessage) {
            ReplaceToUtils.UserMessagePage(getApplicationContext());
            tvMessage.setVisibility(View.GONE);
        } else if (view == imgToUser || view == tvToUserName) {
            ReplaceToUtils.userProfilePage(this, mToUser.id, mToUser.name, mToUser.avatar, false);
        } else if (view == imgUser) {
            ReplaceToUtils.userProfilePage(this, mFromUser.id, mFromUser.name, mFromUser.avatar, false);
        } else if (view == imgSearch) {
            imgSearch.setVisibility(View.GONE);
            etSearch.setVisibility(View.VISIBLE);
            try {
                etSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Forces the keyboard open for the search field just focused; failures are
                    // only printed.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Shows the interstitial loaded during onCreate.
        InterstitialAds.showAdmob(this);
        mAdBannerView.releaseAd();
        // Cleared only if still this activity, so a listener another screen registered later is
        // kept.
        if (InterfaceUtils.mListener == this) {
            InterfaceUtils.mListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Set on each resume so replies reach whichever chat screen is in front.
        InterfaceUtils.mListener = this;
        mAdBannerView.resumeAd();
        super.onResume();
    }

    public void updateMessageSize() {
        // Marks this chat seen before counting, then shows the count on the badge or hides the
        // badge at zero.
        AddData.updateSeenMessageUser(mToUser.id);
        int size = SelectData.count_mess_user_not_read();
        if (size == 0) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(String.valueOf(size));
        }
    }
}
