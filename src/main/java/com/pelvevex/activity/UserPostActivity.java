/*
 * Shows one user post with its comments. It loads the post from the intent or a shared global,
 * draws the header, lists comments with paged loading, and lets the user comment, like, dislike
 * and open post options. The startup order matters: setItem, initUser, initList, refreshData. The
 * adapter needs mUser, and refreshData needs the adapter. Network replies come back through
 * eventCompleted once onResume has made this activity the global listener. Their first element
 * picks which handler updates mPost, mData and the adapter.
 */
package com.pelvevex.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvevex.adapter.MainAdapter;
import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.data.DeleteData;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.message.RequestMessage;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.model.UserPostModel;
import com.pelvevex.user.GetDataUser;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Screen for one post and its comment thread. mIsLoading and isLastPos gate paging, mData is the
 * list the adapter shows, and mPost is replaced whenever a full post arrives from the server.
 */
public class UserPostActivity extends AppCompatActivity implements InterfaceUtils.EventListener, View.OnClickListener {
    private TextView tvDislike, tvTime, tvComment, tvLike, tvUserPostName,
            tvToWall, tvUserWallName, tvContent, tvSeeMore;
    private ImageView imgOption, imgUserPostAva, imgUserWallAva, btnLike, btnDisLike,
            imgUser, imgDone, imgMedia;
    private RelativeLayout rlComment, rlLike, rlDislike;
    private UserPostModel mPost;
    private UserModel mUser;
    private ArrayList<HomeModel> mData;
    private EditText etComment;
    private ProgressBar pbLike;
    private RecyclerView rvMain;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager gridLayoutManager;
    private MainAdapter mAdapter;
    private boolean mIsLoading, isLastPos;
    /**
     * Number of rows before the end at which the next comment page is requested.
     */
    private final int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private CardView cvMedia, cvUserWallAva;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post_comment);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tvDislike = findViewById(R.id.tvDislike);
        tvLike = findViewById(R.id.tvLike);
        tvTime = findViewById(R.id.tvTime);
        tvComment = findViewById(R.id.tvComment);
        pbLike = findViewById(R.id.pbLike);
        imgUserPostAva = findViewById(R.id.imgUserPostAva);
        tvUserPostName = findViewById(R.id.tvUserPostName);
        tvToWall = findViewById(R.id.tvToWall);
        cvUserWallAva = findViewById(R.id.cvUserWallAva);
        imgUserWallAva = findViewById(R.id.imgUserWallAva);
        tvUserWallName = findViewById(R.id.tvUserWallName);
        imgOption = findViewById(R.id.imgOption);
        tvContent = findViewById(R.id.tvContent);
        tvSeeMore = findViewById(R.id.tvSeeMore);
        btnLike = findViewById(R.id.btnLike);
        btnDisLike = findViewById(R.id.btnDisLike);
        rlComment = findViewById(R.id.rlComment);
        rlLike = findViewById(R.id.rlLike);
        rlDislike = findViewById(R.id.rlDislike);
        imgUser = findViewById(R.id.imgUser);
        etComment = findViewById(R.id.etComment);
        imgDone = findViewById(R.id.imgDone);
        rvMain = findViewById(R.id.rvMain);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        cvMedia = findViewById(R.id.cvMedia);
        imgMedia = findViewById(R.id.imgMedia);
        TouchEffectUtils.attach(rlLike);
        TouchEffectUtils.attach(rlDislike);
        TouchEffectUtils.attach(tvUserPostName);
        TouchEffectUtils.attach(imgUserPostAva);
        TouchEffectUtils.attach(imgUserWallAva);
        TouchEffectUtils.attach(tvUserWallName);
        TouchEffectUtils.attach(imgOption);
        TouchEffectUtils.attach(tvSeeMore);
        TouchEffectUtils.attach(tvContent);
        TouchEffectUtils.attach(imgDone);
        TouchEffectUtils.attach(imgUser);
        imgUser.setOnClickListener(this);
        cvMedia.setOnClickListener(this);
        // getIntExtra returns 0 when the extra is absent, so 0 means no id was passed. The post
        // then comes from the shared GlobalUtils.mPostTemp instead of being rebuilt from the
        // extras.
        int idPost = getIntent().getIntExtra("id_post", 0);
        if (idPost != 0) {
            mPost = new UserPostModel();
            mPost.id = idPost;
            mPost.content = getIntent().getStringExtra("message");
        } else {
            mPost = GlobalUtils.mPostTemp;
        }
        // setItem runs before the user, list and data are ready. refreshData may replace mPost,
        // and setItem is then called again from eventCompleted.
        setItem();
        initUser();
        initList();
        refreshData();
        // The pull-to-refresh spinner is stopped at once, but refreshData turns it back on while
        // the first page loads.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            refreshData();
        });
        /*
         * Load ad.
         * */
        InterstitialAds.loadAdmob(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        /*
         * Show ad.
         * */
        InterstitialAds.showAdmob(this);
        // The ad loaded in onCreate is shown here as the screen closes, before the superclass
        // teardown.
        super.onDestroy();
    }


    @Override
    public void onResume() {
        // Registering in onResume rather than onCreate makes this activity take back the shared
        // callback slot whenever it returns to the foreground, since other screens may have
        // replaced it.
        InterfaceUtils.mListener = this;
        super.onResume();
    }

    /**
     * Builds the comment list and adapter. It needs mUser from initUser, because it reads mUser.id
     * to tell the adapter who the viewer is.
     */
    private void initList() {
        // Keeps a post object present so the adapter setup and later mPost.id reads have something
        // to work on.
        if (mPost == null) {
            mPost = new UserPostModel();
        }
        mData = new ArrayList<>();
        // One column in portrait and two in any other orientation.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 : 2);
        rvMain.setLayoutManager(gridLayoutManager);
        mAdapter = new MainAdapter(this, mData, "", 1);
        // The viewer id is parsed from its string form, and 0 is passed when no one is logged in.
        // The post author and wall owner ids go along with it.
        mAdapter.setUserId(mUser.id != null ? Integer.parseInt(mUser.id) : 0, mPost.id_user, mPost.id_user_follow);
        rvMain.setAdapter(mAdapter);
        onScroll();
    }

    private void initUser() {
        // The logged-in user is stored as JSON in a preference under a fixed key, the same key
        // that post_setting and the option menu read again.
        String jSon = Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh");
        mUser = ParseJsonHttp.parseUser(jSon);
        // A null id means no logged-in user, so the avatar shortcut to the user's own profile is
        // hidden.
        if (mUser.id != null) {
            imgUser.setVisibility(View.VISIBLE);
            ViewUtils.loadURL(GlobalUtils.optionUser, mUser.avatar, imgUser);
        } else {
            imgUser.setVisibility(View.GONE);
        }
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is shown only while the draft has at least one character, and
                // hidden again when it is cleared.
                if (s.length() > 0) {
                    if (imgDone.getVisibility() == View.GONE) {
                        imgDone.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (imgDone.getVisibility() == View.VISIBLE) {
                        imgDone.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        imgDone.setOnClickListener(this);
    }

    /**
     * Infinite scroll. On a downward scroll it asks for the next page, using the current item
     * count as the offset. It does this only when no request is pending, the end has not been
     * reached, more than 20 items are loaded, and the last visible row is within 5 of the end.
     */
    private void onScroll() {
        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 25 items and row 20 visible, 25 <= 20 + 5 holds, so a request with
                // offset "25" is sent. With 20 items or fewer, no further page is ever requested.
                totalItemCount = mAdapter.getIndex(mData);
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                if (dy > 0 && !isLastPos && !mIsLoading
                        && totalItemCount > 20 && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    mIsLoading = true;
                    RequestUser.get_user_post_comment_by_post_id(String.valueOf(totalItemCount), String.valueOf(mPost.id));
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        });
    }

    /**
     * Resets paging and shows an empty list, then requests the first page at offset "0". Replies
     * are appended in eventCompleted.
     */
    private void refreshData() {
        isLastPos = false;
        mIsLoading = true;
        mData = new ArrayList<>();
        mAdapter.swapData(mData, "");
        RequestUser.get_user_post_comment_by_post_id("0", String.valueOf(mPost.id));
        swipeRefreshLayout.setRefreshing(true);
        // When both owner ids are 0, the post's details are not known yet, so the full post is
        // fetched by id and setItem runs again when it arrives.
        if (mPost != null && mPost.id_user_follow == 0 && mPost.id_user == 0) {
            RequestUser.get_post_by_id(String.valueOf(mPost.id));
        }
    }

    @Override
    public void eventCompleted(Object object) {
        String[] param = (String[]) object;
        if (!GetDataUser.getPost(getApplicationContext(), param)) {
            switch (param[0]) {
                case "a_post.php?action=get_post_by_id":
                    mPost = ParseJsonHttp.parseUserPost(param[1]);
                    // An id of 0 from the parser means no post came back. The user is told it may
                    // have been removed, and the stored notification action table is cleared.
                    if (mPost.id != 0) {
                        setItem();
                        // The owner ids are only known now, so the adapter gets them again and is
                        // redrawn with the current comments.
                        mAdapter.setUserId(mUser.id != null ? Integer.parseInt(mUser.id) : 0, mPost.id_user, mPost.id_user_follow);
                        mAdapter.swapData(mData, "");
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.this_post_may_be_removed), Toast.LENGTH_LONG).show();
                        DeleteData.deleleTable("TABLE_ACTION_NOTI");
                    }
                    break;
                case "a_post.php?action=insert_user_post_comment":
                    mIsLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    // A new comment is added to the adapter and the list jumps to the top so the
                    // user sees it. A notification about the comment is then sent for this post.
                    final HomeModel mComment = ParseJsonHttp.parseUserPostComment(param[1]);
                    if (mComment != null) {
                        mAdapter.addItem(mComment);
                        rvMain.scrollToPosition(0);
                        RequestMessage.sendNotiFromCommentPost(getApplicationContext(), mPost, mComment.mComment);
                    }
                    break;
                case "a_post.php?action=get_user_post_comment_by_post_id":
                    // Handles one page of comments. The first page replaces the empty list, and
                    // later pages are appended. An empty page sets isLastPos, which stops onScroll
                    // from asking again until refreshData clears it.
                    mIsLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    ArrayList<HomeModel> comments = ParseJsonHttp.parseUserPostComments(param[1]);
                    if (comments.size() > 0) {
                        if (mData.size() == 0) {
                            mData = comments;
                        } else {
                            mData.addAll(comments);
                        }
                        mAdapter.swapData(mData, "");
                    } else {
                        isLastPos = true;
                    }
                    break;
                case "EDIT_POST":
                case "POST SETTING":
                    post_setting(param);
                    break;
                case "DELETE_COMMENT":
                    // The server delete is sent, and the row at the position in param[3] is
                    // removed locally without waiting for a reply.
                    RequestUser.delete_user_post_comment(param[1]);
                    mAdapter.deletePos(Utils.getNum(param[3]));
                    break;
                case "EDIT_COMMENT":
                    // param[1] is the comment id and param[2] the new text. The text is changed
                    // locally at the same time as the server request.
                    RequestUser.edit_user_post_comment(param[1], param[2]);
                    mAdapter.changeUserPostComment(param[1], param[2]);
                    break;
                case "REPLY":
                    // The reply text in param[1] goes in front of the current draft. The cursor
                    // moves to the end, and the keyboard is forced open so the user can keep
                    // typing.
                    etComment.setText(param[1] + etComment.getText().toString());
                    etComment.requestFocus();
                    etComment.setSelection(etComment.getText().length());
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                    break;
            }
        }
    }

    /**
     * Handles the option menu picks and the edit dialog result. Menu picks are matched by their
     * localized label text, so the labels must be the same strings that the menu in setItem adds.
     */
    private void post_setting(String[] param) {
        if (param[0].equals("EDIT_POST")) {
            // For an edit, param[1] is the new text and is shown at once. The server update takes
            // param[3], param[2] and the text, and the shared GlobalUtils.sIsReset flag is raised.
            GlobalUtils.sIsReset = true;
            mPost.content = param[1];
            tvContent.setText(mPost.content);
            RequestUser.edit_user_post(param[3], param[2], param[1]);
        } else {
            String delete = getString(R.string.delete);
            String edit = getString(R.string.edit);
            String copy = getString(R.string.copy_text);
            String report = getString(R.string.report_violations);
            String download = getString(R.string.download_photo);
            // For menu picks, param[2] is used as the post id and param[3] as the post text, the
            // order in which setItem's dialog was given them.
            if (param[1].equals(delete)) {
                GlobalUtils.sIsReset = true;
                String jSon = Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh");
                UserModel mUser = ParseJsonHttp.parseUser(jSon);
                // Deleting sends the request with the stored user id and closes this screen at
                // once, without waiting for the reply.
                RequestUser.delete_user_post(param[2], mUser.id);
                finish();
            } else if (param[1].equals(edit)) {
                String jSon = Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh");
                UserModel mUser = ParseJsonHttp.parseUser(jSon);
                ViewDialog.showEditPostDialog(this, "EDIT_POST", getString(R.string.edit), param[3], mUser.id, param[2]);
            } else if (param[1].equals(copy)) {
                /*
                 * Copy post content.
                 * */
                Utils.copyToClipboard(this, param[3]);
            } else if (param[1].equals(report)) {
                // The report list and the download take their ids and link from mPost, not from
                // the dialog's parameters.
                GetDataUser.createReportList(this, String.valueOf(mPost.id), String.valueOf(mPost.id_user));
            } else if (param[1].equals(download)) {
                OpenFileUtils.downloadFile(this, mPost.link);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press with a draft only clears it. Leaving the screen takes a back press
        // with an empty draft.
        if (etComment.getText().toString().equals("")) {
            super.onBackPressed();
        } else {
            etComment.setText("");
        }
    }

    /****************************
     * SET ITEM
     **************************/
    public void setItem() {
        if (mPost != null) {
            showLikeButton(btnLike, tvLike, "LIKE_POST", mPost.id, mPost.count_like);
            showLikeButton(btnDisLike, tvDislike, "DISLIKE_POST", mPost.id, mPost.count_dislike);
            // The comment count row is hidden when there are no comments.
            if (mPost.count_comment == 0) {
                rlComment.setVisibility(View.GONE);
            } else {
                rlComment.setVisibility(View.VISIBLE);
                tvComment.setText(Utils.formatNum(mPost.count_comment) + " " + rlComment.getContext().getString(R.string.comments));
            }
            ViewUtils.loadURL(GlobalUtils.optionUser, mPost.user_post_avatar, imgUserPostAva);
            tvUserPostName.setText(mPost.user_post_name);
            tvTime.setText(Utils.toDuration(mPost.time, tvTime.getContext()) + " - " + Utils.changeDateFormat(mPost.time));
            clickUserProfile(tvUserPostName, mPost.id_user, mPost.user_post_name, mPost.user_post_avatar);
            clickUserProfile(imgUserPostAva, mPost.id_user, mPost.user_post_name, mPost.user_post_avatar);
            // The wall part is shown only when the post sits on another user's wall, meaning
            // id_user_follow is set and differs from the author.
            if (mPost.id_user_follow == 0 || mPost.id_user_follow == mPost.id_user) {
                cvUserWallAva.setVisibility(View.GONE);
                tvUserWallName.setVisibility(View.GONE);
                tvToWall.setVisibility(View.GONE);
            } else {
                ViewUtils.loadURL(GlobalUtils.optionUser, mPost.user_follow_avatar, imgUserWallAva);
                tvUserWallName.setText(mPost.user_follow_name);
                cvUserWallAva.setVisibility(View.VISIBLE);
                tvUserWallName.setVisibility(View.VISIBLE);
                tvToWall.setVisibility(View.VISIBLE);
                clickUserProfile(cvUserWallAva, mPost.id_user_follow, mPost.user_follow_name, mPost.user_follow_avatar);
                clickUserProfile(tvUserWallName, mPost.id_user_follow, mPost.user_follow_name, mPost.user_follow_avatar);
            }
            // The menu is built on each tap from the stored user. Copy is always offered. Delete
            // is offered to the author or wall owner, and edit only to the author. Download is
            // offered for type 2 posts, and report for any type other than 0.
            imgOption.setOnClickListener(v -> {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(getString(R.string.copy_text));
                String jSon = Utils.getStringPref(v.getContext(), "afggfhgfhtytrtrnh");
                UserModel mUser = ParseJsonHttp.parseUser(jSon);
                /*
                 * Check is user own.
                 * */
                if (mUser.id != null) {
                    if (mPost.id_user_follow == Utils.getNum(mUser.id) || mPost.id_user == Utils.getNum(mUser.id)) {
                        strings.add(getString(R.string.delete));
                        /*
                         * User cannot edit post on wall.
                         * */
                        if (mPost.id_user == Utils.getNum(mUser.id)) {
                            strings.add(getString(R.string.edit));
                        }
                    }
                }
                if (mPost.type_post == 2) {
                    strings.add(getString(R.string.download_photo));
                }
                if (mPost.type_post != 0) {
                    strings.add(getString(R.string.report_violations));
                }
                ViewDialog.showListDialog(this, "POST SETTING", strings, String.valueOf(mPost.id), mPost.content, mPost.link);
            });

            tvContent.setText(mPost.content);
            // Runs after layout so that getLineCount is valid. If the text fills the line limit,
            // "see more" appears and raises the limit to 1000 lines. Otherwise the limit is set to
            // 5.
            tvContent.post(() -> {
                if (tvContent.getLineCount() >= tvContent.getMaxLines()) {
                    tvSeeMore.setVisibility(View.VISIBLE);
                    tvSeeMore.setOnClickListener(v -> {
                        tvContent.setMaxLines(1000);
                        tvSeeMore.setVisibility(View.GONE);
                    });
                } else {
                    tvContent.setMaxLines(5);
                    tvSeeMore.setVisibility(View.GONE);
                }
            });
            tvContent.setOnClickListener(view -> {
                ViewDialog.showTextDialog(this, mPost.content, 0L);
            });
            // The bar shows the share of likes against dislikes and is redrawn after every vote.
            Utils.setPercent(pbLike, mPost.count_like, mPost.count_dislike);

            /*
             * Like post.
             * */
            showLikeButton(btnLike, tvLike, "LIKE_POST", mPost.id, mPost.count_like);
            // The like state is a boolean preference keyed by "LIKE_POST" plus the post id. Each
            // tap flips it and moves the count by one, never below 0. For example, with a count of
            // 3 and a stored like, a tap stores false and sends 2. The new total is sent to the
            // server, and a notification is sent only when the like is turned on.
            rlLike.setOnClickListener(v -> {
                if (Utils.isNetworkAvailable(v.getContext())) {
                    boolean isLike = Utils.getBooleanPreferences(v.getContext(), "LIKE_POST" + mPost.id);
                    isLike = !isLike;
                    Utils.setBooleanPreferences(v.getContext(), "LIKE_POST" + mPost.id, isLike);
                    // The total is worked out on the device and sent whole, so the server count
                    // follows this screen's copy of mPost.
                    mPost.count_like += (!isLike) ? -1 : 1;
                    if (mPost.count_like < 0) {
                        mPost.count_like = 0;
                    }
                    RequestUser.like_item("user_post", "count_like", String.valueOf(mPost.id), String.valueOf(mPost.count_like));
                    showLikeButton(btnLike, tvLike, "LIKE_POST", mPost.id, mPost.count_like);
                    Utils.setPercent(pbLike, mPost.count_like, mPost.count_dislike);
                    /*
                     * Add to noti.
                     * */
                    if (isLike)
                        addToNoti("like_post");
                }
            });
            // Same toggle as likes, under "DISLIKE_POST" plus the id, updating count_dislike. Like
            // and dislike are kept apart, so both can be on at once.
            rlDislike.setOnClickListener(v -> {
                if (Utils.isNetworkAvailable(v.getContext())) {
                    boolean isDislike = Utils.getBooleanPreferences(v.getContext(), "DISLIKE_POST" + mPost.id);
                    isDislike = !isDislike;
                    Utils.setBooleanPreferences(v.getContext(), "DISLIKE_POST" + mPost.id, isDislike);
                    mPost.count_dislike += (!isDislike) ? -1 : 1;
                    if (mPost.count_dislike < 0) {
                        mPost.count_dislike = 0;
                    }
                    RequestUser.like_item("user_post", "count_dislike", String.valueOf(mPost.id), String.valueOf(mPost.count_dislike));
                    showLikeButton(btnDisLike, tvDislike, "DISLIKE_POST", mPost.id, mPost.count_dislike);
                    Utils.setPercent(pbLike, mPost.count_like, mPost.count_dislike);
                    /*
                     * Add to noti.
                     * */
                    if (isDislike)
                        addToNoti("dislike_post");
                }
            });
            /*
             * Load photo.
             * */
            switch (mPost.type_post) {
                case 0:
                    /*
                     * Disable media.
                     * */
                    cvMedia.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                    cvMedia.setVisibility(View.VISIBLE);
                    ViewUtils.loadURL(GlobalUtils.optionSongFullImage, mPost.image, imgMedia);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Sending needs text that is not blank after trimming and a logged-in user. The spinner
        // and mIsLoading stay on until the insert reply arrives in eventCompleted.
        if (v == imgDone) {
            if (!etComment.getText().toString().trim().equals("")) {
                if (mUser.id != null) {
                    mIsLoading = true;
                    swipeRefreshLayout.setRefreshing(true);
                    Utils.hideKeyboard(this);
                    RequestUser.insert_user_post_comment(String.valueOf(mPost.id), mUser.id, etComment.getText().toString());
                    etComment.setText("");
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.you_must_login), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.cannot_post_an_empty_comment), Toast.LENGTH_LONG).show();
            }
        } else if (v == imgUser) {
            if (mUser.id != null) {
                ReplaceToUtils.userProfilePage(this, mUser.id, mUser.name, mUser.avatar, false);
            }
        } else if (v == cvMedia) {
            // For type 1 posts, a link with the app's fixed song-page prefix is turned into a song
            // id by stripping the prefix. A non-zero id opens the song screen in the app, and 0
            // opens the link itself. Other links open with the flag set to true. Type 2 posts open
            // the image page for the link.
            if (mPost.type_post == 1) {
                if (mPost.link != null && mPost.link.startsWith("https://sites.google.com/view/kakoke/home?song=")) {
                    int id_song = Utils.getNum(mPost.link.replace("https://sites.google.com/view/kakoke/home?song=", ""));
                    if (id_song != 0) {
                        ReplaceToUtils.songPage(Objects.requireNonNull(v).getContext(), id_song);
                    } else {
                        OpenFileUtils.openLink(this, mPost.link, false);
                    }
                } else {
                    OpenFileUtils.openLink(this, mPost.link, true);
                }
            } else if (mPost.type_post == 2) {
                ReplaceToUtils.imagePage(getApplicationContext(), mPost.link);
            }
        }
    }

    /**
     * Sets the label and icon for one vote button. A count of 0 shows only the word, and a higher
     * count shows the formatted number first. The stored preference for typeLike plus id picks the
     * pressed icon, blue text for likes and red text for dislikes, or white text and the plain
     * icon.
     */
    private void showLikeButton(ImageView imageView, TextView textView, String typeLike, int id, int count) {
        boolean isLike = Utils.getBooleanPreferences(imageView.getContext(), typeLike + id);
        if (count == 0) {
            textView.setVisibility(View.VISIBLE);
            if (typeLike.equals("LIKE_POST")) {
                textView.setText(textView.getContext().getString(R.string.likes));
            } else {
                textView.setText(textView.getContext().getString(R.string.dislikes));
            }
        } else {
            textView.setVisibility(View.VISIBLE);
            if (typeLike.equals("LIKE_POST")) {
                textView.setText(Utils.formatNum(count) + " " + textView.getContext().getString(R.string.likes));
            } else {
                textView.setText(Utils.formatNum(count) + " " + textView.getContext().getString(R.string.dislikes));
            }
        }
        textView.setTextColor(Color.WHITE);
        if (typeLike.equals("LIKE_POST")) {
            if (!isLike) {
                imageView.setImageResource(R.drawable.ic_like);
            } else {
                textView.setTextColor(Color.parseColor(getString(R.color.blue)));
                imageView.setImageResource(R.drawable.ic_like_press);
            }
        } else {
            if (!isLike) {
                imageView.setImageResource(R.drawable.ic_dislike);
            } else {
                textView.setTextColor(Color.RED);
                imageView.setImageResource(R.drawable.ic_dislike_press);
            }
        }
    }

    /**
     * Binds a tap on the view to the profile of the given user. The values are captured when the
     * listener is bound, so setItem must run again after mPost changes.
     */
    private void clickUserProfile(View view, int id_user, String nick_name, String user_avatar) {
        view.setOnClickListener(v ->
                ReplaceToUtils.userProfilePage(v.getContext(), String.valueOf(id_user), nick_name, user_avatar, false));
    }

    /**
     * Skipped when the post or user is missing. The viewer id is turned into a number with
     * Utils.getNum, and the post author, post id and text are passed along with the action name,
     * which is given twice.
     */
    private void addToNoti(String typeAction) {
        if (mPost != null && mUser != null) {
            RequestUser.insert_action_noti(Utils.getNum(mUser.id), mPost.id_user, mPost.id, typeAction, typeAction, mPost.content, "");
        }
    }
}
