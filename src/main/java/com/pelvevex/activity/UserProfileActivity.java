/*
 * Shows one user's profile and that user's posts, and lets the signed-in owner edit their own
 * profile. onCreate binds views, then initUser builds mUser from the intent extras and mOwner from
 * stored JSON, and requests the full profile. initSongList then requests the first page of posts.
 * Every server reply comes back through eventCompleted, keyed by event[0], because onResume
 * registers this screen as InterfaceUtils.mListener. Changing the avatar runs from onClick through
 * onActivityResult and imageRotate, which set mFileName, and updateUser then uploads it with the
 * edited fields.
 */
package com.pelvevex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvevex.adapter.MainAdapter;
import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.data.AddData;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.http.TaskHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.user.GetDataUser;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.LocalDataUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.RealPathUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Implements both listener interfaces, so one onClick handles every registered view and
 * eventCompleted receives every asynchronous result.
 */
public class UserProfileActivity extends AppCompatActivity implements InterfaceUtils.EventListener, View.OnClickListener {

    /**
     * Path of the newly picked avatar that updateUser attaches to the upload. It is null until an
     * image is accepted, and imageRotate may repoint it to a re-encoded cache copy.
     */
    private String mFileName;
    private EditText etName, etAboutMe;
    private TextView tvId, tvCountry, tvTime, etMail, tvTop, tvFollowers, tvFollowing, tvWriteAPost;
    private ImageView imgIcon, imgFacebook, imgGoogle, imgSendMail, imgUserOwner;
    private Button tvUpdate, tvChangePass, btnBlock, btnCountry, btnFollow;
    private LinearLayout btnMessage, llTop;
    /**
     * mUser first holds only the id, avatar and name from the intent, and showUserInfo later
     * replaces it with the parsed server profile. mOwner is the signed-in user read from
     * preferences, and the code treats a null id as not signed in.
     */
    private UserModel mUser, mOwner;
    /**
     * True only when someone is signed in and their id equals the viewed user's id; it stays false
     * otherwise.
     */
    private boolean isUser;

    /**
     * Set when a page comes back empty, which stops scroll-triggered loading until a swipe refresh
     * clears it.
     */
    private boolean isLastPos;

    /**
     * Number of items left below the last visible row at which the next page is requested.
     */
    private final int visibleThreshold = 5;
    private RecyclerView lvListSong;
    private ArrayList<HomeModel> mSongs;
    /**
     * Blocks overlapping page requests: loadSong sets it and the page-result cases in
     * eventCompleted clear it.
     */
    private boolean mIsLoading;
    private int lastVisibleItem, totalItemCount;
    private FloatingActionButton btnUserFav, btnTop;
    private MainAdapter mSongAdapter;
    private CardView cvWriteAPost;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as a field so the scroll listener can ask it for the last visible position.
     */
    private GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        btnTop = findViewById(R.id.btnTop);
        tvTop = findViewById(R.id.tvTop);
        imgIcon = findViewById(R.id.imgIcon);
        tvId = findViewById(R.id.tvId);
        etName = findViewById(R.id.etName);
        etMail = findViewById(R.id.etMail);
        etAboutMe = findViewById(R.id.etAboutMe);
        tvUpdate = findViewById(R.id.tvUpdate);
        tvChangePass = findViewById(R.id.tvChangePass);
        btnBlock = findViewById(R.id.btnBlock);
        btnFollow = findViewById(R.id.btnFollow);
        btnUserFav = findViewById(R.id.btnUserFav);
        imgFacebook = findViewById(R.id.imgFacebook);
        imgGoogle = findViewById(R.id.imgGoogle);
        imgSendMail = findViewById(R.id.imgSendMail);
        lvListSong = findViewById(R.id.lvListSong);
        tvFollowers = findViewById(R.id.tvFollowers);
        tvFollowing = findViewById(R.id.tvFollowing);
        llTop = findViewById(R.id.llTop);
        tvWriteAPost = findViewById(R.id.tvWriteAPost);
        imgUserOwner = findViewById(R.id.imgUserOwner);
        cvWriteAPost = findViewById(R.id.cvWriteAPost);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        btnMessage = findViewById(R.id.btnMessage);
        tvTime = findViewById(R.id.tvTime);
        btnCountry = findViewById(R.id.btnCountry);
        tvCountry = findViewById(R.id.tvCountry);

        btnUserFav.setOnClickListener(this);
        imgFacebook.setOnClickListener(this);
        imgGoogle.setOnClickListener(this);
        imgSendMail.setOnClickListener(this);
        imgIcon.setOnClickListener(this);
        tvWriteAPost.setOnClickListener(this);
        imgUserOwner.setOnClickListener(this);
        btnFollow.setOnClickListener(this);
        btnBlock.setOnClickListener(this);
        tvFollowers.setOnClickListener(this);
        tvFollowing.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        btnCountry.setOnClickListener(this);

        // Add touch fx
        TouchEffectUtils.attach(imgFacebook);
        TouchEffectUtils.attach(imgGoogle);
        TouchEffectUtils.attach(imgSendMail);
        TouchEffectUtils.attach(imgIcon);
        TouchEffectUtils.attach(btnFollow);
        TouchEffectUtils.attach(tvFollowers);
        TouchEffectUtils.attach(tvFollowing);
        TouchEffectUtils.attach(tvWriteAPost);
        TouchEffectUtils.attach(imgUserOwner);
        TouchEffectUtils.attach(btnMessage);

        // initUser must run before initSongList, because loadSong reads mUser.id, which is only
        // assigned in initUser.
        initUser();
        initStatusBar();
        initSongList();
        // The ad is only loaded here; onDestroy shows it when the screen closes.
        InterstitialAds.loadAdmob(getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        InterstitialAds.showAdmob(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The listener is a single shared field, so other screens can replace it. Re-registering
        // on every resume sends replies back here after returning from another page.
        InterfaceUtils.mListener = this;
        super.onResume();
    }

    /**
     * Mirrors mUser.isFollow on the button. It runs after showUserInfo, after the follow-status
     * reply, and right after a follow click, before the server confirms.
     */
    private void changeFollow() {
        if (mUser.isFollow) {
            btnFollow.setText(getString(R.string.unfollow));
            btnFollow.setTextColor(Color.BLACK);
            btnFollow.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        } else {
            btnFollow.setText(getString(R.string.follow));
            // Colour resources are read as text and parsed, so they must resolve to a form
            // Color.parseColor accepts.
            btnFollow.setTextColor(Color.parseColor(getString(R.color.colorAccentPress)));
            btnFollow.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(getString(R.color.colorAccent))));
        }
    }

    /**
     * Shows at most one contact icon, chosen from the email field. A valid address shows the mail
     * icon. Any other value of 20 or more characters shows the Google icon, and a shorter one,
     * such as a 10-character id, shows the Facebook icon.
     */
    private void getUserProfile() {
        if (mUser.email != null) {
            if (!Utils.verifyEmail(mUser.email)) {
                if (mUser.email.length() >= 20)
                    imgGoogle.setVisibility(View.VISIBLE);
                else
                    imgFacebook.setVisibility(View.VISIBLE);

            } else {
                imgSendMail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the EXIF orientation of the picked file. For 90, 180 or 270 degrees, the bitmap Glide
     * decodes is written back as a JPEG at quality 90 into the cache, so the uploaded file is the
     * displayed bitmap rather than the original file with its orientation tag.
     */
    private void imageRotate(String file) {
        try {
            switch (new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Glide.with(this).asBitmap().load(mFileName).apply(GlobalUtils.optionUserNotCache).into(new BitmapImageViewTarget(imgIcon) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            super.onResourceReady(resource, transition);
                            try {
                                // A fixed file name is used, so each pick overwrites the previous
                                // re-encoded copy.
                                File mImgFile = new File(getCacheDir(), "temp.jpg");
                                if (mImgFile.exists()) {
                                    mImgFile.delete();
                                }

                                FileOutputStream out = new FileOutputStream(mImgFile);
                                resource.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                out.flush();
                                out.close();
                                // mFileName is switched only after the write succeeds; on any
                                // failure it keeps the original path and the image is simply
                                // displayed.
                                mFileName = mImgFile.getPath();
                            } catch (Exception | Error e) {
                                ViewUtils.loadURL(GlobalUtils.optionUserNotCache, mFileName, imgIcon);
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    // For normal or unknown orientation the original file is shown and uploaded
                    // as-is.
                    ViewUtils.loadURL(GlobalUtils.optionUserNotCache, mFileName, imgIcon);
                    break;
            }
        } catch (Exception e) {
            ViewUtils.loadURL(GlobalUtils.optionUserNotCache, mFileName, imgIcon);
        }
    }

    /**
     * Sets up the post list and requests the first page. A swipe refresh swaps in a new empty
     * list, so the offsets that loadSong computes start again from that empty list.
     */
    private void initSongList() {
        isLastPos = false;
        mSongs = new ArrayList<>();
        // one column in portrait, two otherwise
        int spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        lvListSong.setLayoutManager(gridLayoutManager);
        // The adapter is given the first list here. Later lists reach it only through swapData
        // when a page arrives.
        mSongAdapter = new MainAdapter(this, mSongs, "", 1);
        lvListSong.setAdapter(mSongAdapter);
        loadSong();

        // Attached after the first request so scrolling can trigger further pages.
        onScroll();

        swipeRefreshLayout.setOnRefreshListener(() -> {
            isLastPos = false;
            // The pull indicator is dropped at once; loadSong turns the spinner back on when there
            // is a user id to load.
            swipeRefreshLayout.setRefreshing(false);

            mSongs = new ArrayList<>();
            loadSong();
        });
    }

    /**
     * Pushes the top row down by the status bar height so its contents sit below the status bar.
     */
    private void initStatusBar() {
        int statusHeight = Utils.getStatusBarHeight(getApplicationContext());
        llTop.setPadding(0, statusHeight, 0, 0);
    }

    private void initUser() {
        GlobalUtils.initData(getApplicationContext());
        // The spinner stays on until the first reply reaches eventCompleted, which turns it off
        // for any event.
        swipeRefreshLayout.setRefreshing(true);
        // receive user
        mUser = new UserModel();
        mUser.id = getIntent().getStringExtra("id");
        mUser.avatar = getIntent().getStringExtra("avatar");
        mUser.name = getIntent().getStringExtra("name");

        // receive owner
        mOwner = ParseJsonHttp.parseUser(Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh"));

        if (mOwner.id != null) {
            cvWriteAPost.setVisibility(View.VISIBLE);
            ViewUtils.loadURL(GlobalUtils.optionUserNotCache, mOwner.avatar, imgUserOwner);
            isUser = mOwner.id.equals(mUser.id);
        } else {
            cvWriteAPost.setVisibility(View.GONE);
        }

        tvUpdate.setVisibility(View.GONE);

        // Owner view: editing hooks, the country picker and the change-password entry are enabled,
        // and the follow button is hidden because following oneself is not offered.
        if (isUser) {
            etName.setText(mOwner.name);
            RequestApiKaraoke.requestUser(mOwner.id);
            // An owner email that does not pass verifyEmail hides the change-password entry.
            if (!Utils.verifyEmail(mOwner.email)) {
                tvChangePass.setVisibility(View.GONE);
            }
            tvUpdate.setOnClickListener(this);
            tvChangePass.setOnClickListener(this);

            // add touch fx
            TouchEffectUtils.attach(tvUpdate);
            TouchEffectUtils.attach(tvChangePass);

            btnCountry.setVisibility(View.VISIBLE);
            btnCountry.setText(Utils.getStringPref(getApplicationContext(), "my_country"));

            // Any focus change, gained or lost, reveals the save button, so just tapping a field
            // marks the profile as edited.
            etName.setOnFocusChangeListener((view, b) -> showUpdateUI());
            etAboutMe.setOnFocusChangeListener((view, b) -> showUpdateUI());

            btnFollow.setVisibility(View.GONE);

        } else {
            tvWriteAPost.setText(getString(R.string.write_something_to) + " " + mUser.name);
            etName.setText(mUser.name);
            tvChangePass.setVisibility(View.GONE);

            RequestApiKaraoke.requestUser(mUser.id);
        }

        // The star shows as selected when this user id is already stored locally under the
        // "FAV_USER" key.
        if (GlobalUtils.getInstance().mDatabase.isSongLikeExist(mUser.id, "FAV_USER")) {
            btnUserFav.setImageResource(R.drawable.icon_star_select);
        }
    }

    /**
     * Requests 25 items starting from the song and post offsets the adapter computes from the
     * current list. The reply arrives as the "a_post.php?action=get_post_by_user" event, and no
     * request is made while the user id is null.
     */
    private void loadSong() {
        if (mUser.id != null) {
            swipeRefreshLayout.setRefreshing(true);
            mIsLoading = true;
            RequestUser.get_post_by_user(mSongAdapter.getSongIndex(mSongs), mSongAdapter.getUserPostIndex(mSongs), 25, mUser.id, "");
        }

    }

    /**
     * Loads the next page only on downward scrolls, when no request is pending and the end has not
     * been reached. For example, with 25 items and last visible position 21, 25 <= 21 + 5 triggers
     * a load. A list of 20 or fewer items never pages.
     */
    private void onScroll() {
        lvListSong.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = mSongAdapter.getIndex(mSongs);
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                if (dy > 0 && !isLastPos && !mIsLoading) {
                    if (totalItemCount > 20 && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        loadSong();
                    }
                }
            }
        });
    }

    /**
     * Handles the post-menu actions. For "EDIT_POST", event[1..3] feed the adapter and the edit
     * request. Otherwise event[1] is the chosen menu label, matched against the same localized
     * strings, so changing those resources changes the matching. event[2] identifies the post,
     * event[3] is its text and event[4] is the download source.
     */
    private void post_setting(String[] event) {
        if (event[0].equals("EDIT_POST")) {

            // The adapter is changed before the request is sent, so the edit shows immediately
            // whatever the server replies.
            mSongAdapter.changeUserPost(event[3], event[1]);
            RequestUser.edit_user_post(event[3], event[2], event[1]);

        } else {
            String delete = getString(R.string.delete);
            String edit = getString(R.string.edit);
            String str_copy = getString(R.string.copy_text);
            String str_report = getString(R.string.report_violations);
            String save_image = getString(R.string.download_photo);


            if (event[1].equals(delete)) {

                mSongAdapter.deleteUserPost(event[2]);
                RequestUser.delete_user_post(event[2], mOwner.id);

            } else if (event[1].equals(edit)) {


                // The dialog is given the "EDIT_POST" tag, the tag the first branch of this method
                // handles, along with the stored owner's id.
                ViewDialog.showEditPostDialog(this, "EDIT_POST", getString(R.string.edit), event[3], (ParseJsonHttp.parseUser(Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh")).id), event[2]);

            } else if (event[1].equals(str_copy)) {

                Utils.copyToClipboard(this, event[3]);
            } else if (event[1].equals(str_report)) {
                GetDataUser.createReportList(this, event[2], event[2]);
            } else if (event[1].equals(save_image)) {
                OpenFileUtils.downloadFile(this, event[4]);
            }
        }
    }

    /**
     * Rank 0 hides the badge. Otherwise, for example, rank 3 shows "TOP" above "3", and the tint
     * comes from Utils.getTopColor(3).
     */
    private void showTop() {
        if (mUser.rank == 0) {
            tvTop.setVisibility(View.GONE);
            btnTop.setVisibility(View.GONE);
        } else {
            tvTop.setVisibility(View.VISIBLE);
            btnTop.setVisibility(View.VISIBLE);
            tvTop.setText("TOP\n" + mUser.rank);
            btnTop.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Utils.getTopColor(mUser.rank))));
        }
    }

    /**
     * Has an effect only for the owner; the save button stays visible until updateUser or the back
     * dialog hides it.
     */
    private void showUpdateUI() {
        if (isUser) {
            if (tvUpdate.getVisibility() == View.GONE) {
                tvUpdate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces mUser with the parsed profile, so any state held only on the old object, such as a
     * follow toggle, is replaced by the parsed values. Nothing changes if the data has no id.
     */
    private void showUserInfo(String data) {
        mUser = ParseJsonHttp.parseUser(data);
        if (mUser.id != null) {
            // A zero count hides its label. For the owner, non-zero counts are also cached in
            // preferences.
            if (mUser.count_follower == 0) {
                tvFollowers.setVisibility(View.GONE);
            } else {
                tvFollowers.setVisibility(View.VISIBLE);
                tvFollowers.setText(mUser.count_follower + " " + getString(R.string.followers));
                if (isUser) {
                    Utils.setIntPreferences(getApplicationContext(), "user_idcount_follower", mUser.count_follower);
                }
            }

            if (mUser.count_following == 0) {
                tvFollowing.setVisibility(View.GONE);
            } else {
                tvFollowing.setVisibility(View.VISIBLE);
                tvFollowing.setText(getString(R.string.following) + " " + mUser.count_following);
                if (isUser) {
                    Utils.setIntPreferences(getApplicationContext(), "user_idcount_following", mUser.count_following);
                }
            }

            etMail.setText(mUser.email);
            etAboutMe.setText(mUser.description.trim());
            etName.setText(mUser.name);
            tvTime.setText(Utils.toDuration(mUser.time, getApplicationContext()));

            if ((mUser.country != null) && (!mUser.country.equals(""))) {
                tvCountry.setText(mUser.country);
                tvCountry.setVisibility(View.VISIBLE);
            } else {
                tvCountry.setVisibility(View.GONE);
            }

            tvId.setText(getString(R.string.songs) + ": " + Utils.formatNum(mUser.total_songs) + " - " + getString(R.string.views) + ": " + Utils.formatNum(mUser.total_views));

            // A permission of "1000" labels the button as unlock, matching the toggle in onClick.
            if (mUser.permission != null && mUser.permission.equals("1000")) {
                btnBlock.setText(getString(R.string.unlock));
            } else {
                btnBlock.setText(getString(R.string.block));
            }

            // For the owner, the fresh profile JSON is saved as the stored owner and re-read, so
            // mOwner matches the preference. For other users, an empty "about" field is hidden.
            if (isUser) {
                Utils.setStringPref(getApplicationContext(), "afggfhgfhtytrtrnh", data);
                mOwner = ParseJsonHttp.parseUser(Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh"));
            } else {
                if (etAboutMe.getText().toString().equals("")) {
                    etAboutMe.setVisibility(View.GONE);
                } else {
                    etAboutMe.setVisibility(View.VISIBLE);
                }
            }


            getUserProfile();
            showTop();
            changeFollow();

            if (isUser) {
                // The avatar URL is upsized by swapping its size query; URLs without that exact
                // substring load unchanged. The owner uses the non-caching options so a newly
                // uploaded avatar appears.
                ViewUtils.loadURL(GlobalUtils.optionUserNotCache, mUser.avatar.replace("width=256&height=256", "width=512&height=512"), imgIcon);
                etAboutMe.setEnabled(true);
            } else {
                ViewUtils.loadURL(GlobalUtils.optionUser, mUser.avatar.replace("width=256&height=256", "width=512&height=512"), imgIcon);
                // Other users' "about" text is shown read-only.
                etAboutMe.setEnabled(false);

                etAboutMe.setLongClickable(false);
                etAboutMe.setClickable(false);
            }

        }
    }

    /**
     * Sends the id, name, trimmed "about" text, email and an empty fifth value, plus mFileName
     * (null when no new avatar was picked). The result comes back as "UPDATE_INFO". The task is
     * stored on the shared GlobalUtils instance, replacing any earlier one.
     */
    private void updateUser() {
        tvUpdate.setVisibility(View.GONE);

        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("UPDATE_INFO",
                "POST", "https://karaoke-api.example/karaoke/api/a_user.php?action=update_profile",
                MakeParamsHttp.makeUpdateUserJson(new String[]{mUser.id, etName.getText().toString(), etAboutMe.getText().toString().trim(),
                        etMail.getText().toString(), ""}));

        GlobalUtils.getInstance().mTaskHttp.setFile(mFileName);
        GlobalUtils.getInstance().mTaskHttp.execute();

        // Clear image caching
        if (mFileName != null) {
            try {
                Glide.get(getApplicationContext()).clearMemory();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AsyncTask.execute(() -> Glide.get(getApplicationContext()).clearDiskCache());
        }
    }

    /**
     * event[0] is the tag and event[1] usually the payload. Each event first goes to
     * RequestApiKaraoke.eventApi and then to GetDataUser.getPost; if either returns true, the
     * switch below is skipped for that event.
     */
    @Override
    public void eventCompleted(Object eventObj) {
        String[] event = (String[]) eventObj;
        swipeRefreshLayout.setRefreshing(false);

        if (RequestApiKaraoke.eventApi(this, event)) {
            return;
        }

        if (GetDataUser.getPost(getApplicationContext(), event)) {
            return;
        }

        switch (event[0]) {
            case "CHANGE_PASSWORD":
                // The three values from the password dialog are sent. The reply is tagged
                // "LOGIN_DONE", which this switch does not handle.
                GlobalUtils.getInstance().mTaskHttp = new TaskHttp("LOGIN_DONE", "POST", "https://karaoke-api.example/karaoke/api/a_user.php?action=change_pass", MakeParamsHttp.makeChangePassJson(new String[]{event[1], event[2], event[3]}));
                GlobalUtils.getInstance().mTaskHttp.execute();
                break;
            // Overwrites the stats line with the rank and song count when the payload parses to a
            // user with an id.
            case "USER_MY_POS":
                UserModel model = ParseJsonHttp.parseUser(event[1]);
                if (model.id != null) {
                    tvId.setText(getString(R.string.rank) + ": " + model.rank + " - " + getString(R.string.songs) + ": " + model.total_songs);
                }

                break;
            case "a_user.php?action=is_follow_user":
                mUser.isFollow = Utils.convertToBool(event[1]);
                changeFollow();
                break;
            // The profile is applied only when it has an id. The follow status is then requested
            // only when someone is signed in, and its reply is handled by the is_follow_user case
            // above.
            case "USER_PROFILE":
                if (ParseJsonHttp.parseUser(event[1]).id != null) {
                    showUserInfo(event[1]);

                    if (mOwner.id != null) {
                        RequestUser.isFollowUser(mOwner.id, mUser.id);
                    }
                }
                break;
            // The chosen country from the list dialog is saved under both preference keys and
            // shown on the button.
            case "COUNTRY_UPLOAD":
                Utils.setStringPref(getApplicationContext(), "COUNTRY", event[1]);
                Utils.setStringPref(getApplicationContext(), "my_country", event[1]);
                btnCountry.setText(event[1]);
                break;
            // An empty page marks the end. Clearing mIsLoading lets the scroll listener request
            // the next page.
            case "a_post.php?action=get_post_by_user":
                ArrayList<HomeModel> list = ParseJsonHttp.parseUserPostAndSong(event[1], true);
                if (list.size() == 0) {
                    isLastPos = true;
                }

                if (list.size() > 0) {
                    mSongs.addAll(list);
                }

                mSongAdapter.swapData(mSongs, "");
                mIsLoading = false;
                break;
            // Songs are converted with type 0 for the owner and 4 for others, then appended. A
            // non-empty result is also passed to AddData.insertHistoryItems with this user's id.
            case "GET_UPLOAD_SONG_DONE":
                ArrayList<SongModel> songs = ParseJsonHttp.parseUploadSongs(getApplicationContext(), event[1]);
                int homeType = 4;
                if (isUser) {
                    homeType = 0;
                }

                ArrayList<HomeModel> items = GlobalUtils.getInstance().getHomeFromSong(songs, homeType);

                if (items.size() == 0) {
                    isLastPos = true;
                }

                if (items.size() > 0) {
                    mSongs.addAll(items);
                    AddData.insertHistoryItems(getApplicationContext(), mSongs, mUser.id, 700);
                }

                mSongAdapter.swapData(mSongs, "");
                mIsLoading = false;
                break;
            // event[1] must be a numeric position; a value that does not parse is logged and
            // ignored.
            case "DELETE_UPLOAD_SONG_DONE":

                try {
                    int pos = Integer.parseInt(event[1]);
                    mSongAdapter.deletePos(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "EDIT_POST":
            case "POST SETTING":
                post_setting(event);
                break;
            // The update counts as successful only when the trimmed reply is not empty, "0" or
            // "Fail" and parses to a user with an id. The reply is then stored as the owner and
            // GlobalUtils.sIsReset is set.
            case "UPDATE_INFO":
                if (!event[1].trim().equals("") && !event[1].trim().equals("0") && !event[1].trim().equals("Fail")) {
                    if (ParseJsonHttp.parseUser(event[1]).id != null) {
                        Utils.setStringPref(getApplicationContext(), "afggfhgfhtytrtrnh", event[1].trim());
                        mOwner = ParseJsonHttp.parseUser(Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh"));
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.successfully), Toast.LENGTH_LONG).show();
                        GlobalUtils.sIsReset = true;
                    } else {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.fail), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.fail), Toast.LENGTH_LONG).show();
                }
                break;
            case "a_user.php?action=follow_friend":
                // A reply of "1" shows the uploaded message, "0" or empty shows failure, and any
                // other text is shown through DataTempUtils.getDisplay.
                switch (event[1].trim()) {
                    case "1":
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.uploaded), Toast.LENGTH_LONG).show();
                        break;
                    case "0":
                    case "":
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.fail), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), DataTempUtils.getDisplay(getApplicationContext(), event[1]), Toast.LENGTH_LONG).show();
                        break;

                }

                break;
            default:
                break;
        }
    }

    /**
     * Handles the avatar picker started with request code 1000. With no URI the path stays "", and
     * that file does not exist, so the method returns. A null path also returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String realPath = "";

            if (data.getData() != null) {
                realPath = RealPathUtils.getPathFromUri(this, data.getData());
            }

            if (realPath == null) {
                return;
            }

            File file = new File(realPath);
            if (!file.exists()) {
                return;
            }

            String type = Utils.getMimeType(getApplicationContext(), Uri.fromFile(file));

            // Only these four MIME types are accepted. Any other, such as "image/webp", shows the
            // cannot-upload message followed by that type.
            if (type.equals("image/jpeg") || type.equals("image/png") || type.equals("image/jpg") || type.equals("image/gif")) {
                mFileName = realPath;
                imageRotate(realPath);
                showUpdateUI();
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.cannot_upload) + " " + type, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Unsaved owner edits raise a dialog that cannot be dismissed by tapping outside. The "yes"
     * label saves and stays on the screen; "no" closes without saving.
     */
    @Override
    public void onBackPressed() {
        if (isUser && tvUpdate.getVisibility() == View.VISIBLE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.update));
            builder.setMessage(getString(R.string.save_and_edit))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.yes), (dialog, id) -> {
                        updateUser();
                        tvUpdate.setVisibility(View.GONE);
                    })

                    .setPositiveButton(getString(R.string.no), (dialog, id) -> {
                        dialog.cancel();
                        finish();
                    });

            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches by view identity; each view registered in onCreate or initUser has a branch here.
     */
    @Override
    public void onClick(View view) {
        if (view == imgIcon) {
            if (isUser) {
                // The owner picks a new avatar, and the result returns to onActivityResult under
                // request code 1000.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Gallery"), 1000);
            } else {

                // Other users: posts with mType 900 and type_post 2 are copied into the shared
                // mUserPostTemps before the photo list opens at index 0.
                GlobalUtils.getInstance().mUserPostTemps = new ArrayList<>();
                for (HomeModel model : mSongs) {
                    if (model.mType == 900 && model.mPost != null && model.mPost.type_post == 2) {
                        GlobalUtils.getInstance().mUserPostTemps.add(model.mPost);
                    }
                }

                ReplaceToUtils.photoListPage(this, 0, Utils.getNum(mUser.id), mUser.avatar, mUser.name);

            }

        } else if (view == tvUpdate) {
            swipeRefreshLayout.setRefreshing(true);
            updateUser();
        } else if (view == tvChangePass) {
            ViewDialog.showChangePassDialog(this);
        } else if (view == btnBlock) {
            swipeRefreshLayout.setRefreshing(true);

            // Toggles the permission value: a current "1000" sends 0, and any other value sends
            // 1000.
            int permission_user = 1000;
            if (mUser.permission.equals("1000")) {
                permission_user = 0;
            }
            RequestApiKaraoke.blockUser(mUser.id, permission_user);
        } else if (view == btnUserFav) {
            // isLike is the opposite of the stored favourite state. The same call records either
            // state through mIsLike, and a notification is sent only when the user becomes a
            // favourite.
            boolean isLike = !GlobalUtils.getInstance().mDatabase.isSongLikeExist(mUser.id, "FAV_USER");
            SongModel mSongModel = new SongModel();
            mSongModel.mUser = mUser;
            mSongModel.mSong = new KaraokeModel();
            mSongModel.mIsLike = isLike;
            GlobalUtils.getInstance().mDatabase.insertSongLike(mSongModel, "FAV_USER");

            if (isLike) {
                btnUserFav.setImageResource(R.drawable.icon_star_select);
            } else {
                btnUserFav.setImageResource(R.drawable.icon_star);
            }

            if (mOwner != null && isLike && mUser != null) {
                RequestUser.insert_action_noti(Utils.getNum(mOwner.id), Utils.getNum(mUser.id), Utils.getNum(mUser.id), "like_user", getString(R.string.likes), getString(R.string.you), "");
            }
        } else if (view == imgFacebook) {
            try {
                OpenFileUtils.openLink(this, "https://m.facebook.com/search/top/?q=" + URLEncoder.encode(mUser.name, "UTF-8"), false);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (view == imgGoogle) {
            OpenFileUtils.openLink(this, "https://plus.google.com/" + mUser.email, false);
        } else if (view == imgSendMail) {
            IntentUtils.sendMail(this, mUser.email, getResources().getString(R.string.app_name), "");

        } else if (view == btnFollow) {
            // Following requires sign-in. The state is flipped and shown before the request
            // completes, and nothing happens without a network connection.
            if (mOwner.id == null) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.login_and_follow_your_idol), Toast.LENGTH_LONG).show();
            } else {
                if (mUser.id != null && Utils.isNetworkAvailable(getApplicationContext())) {
                    mUser.isFollow = !mUser.isFollow;
                    RequestUser.requestFollow(mOwner.id, mUser.id, mUser.isFollow);
                    changeFollow();
                }
            }
        } else if (view == tvFollowers) {
            ReplaceToUtils.userListPage(this, mUser.id, false);
        } else if (view == tvFollowing) {
            ReplaceToUtils.userListPage(this, mUser.id, true);
        } else if (view == tvWriteAPost) {
            ReplaceToUtils.createPostPage(getApplicationContext(), Utils.getNum(mUser.id), "");
        } else if (view == imgUserOwner) {
            ReplaceToUtils.userProfilePage(this, mOwner.id, mOwner.name, mOwner.avatar, false);
        } else if (view == btnMessage) {
            if (mOwner.id == null || mUser.id == null) {
                Toast.makeText(this, getString(R.string.login_to_write_your_post), Toast.LENGTH_LONG).show();
            } else {
                ReplaceToUtils.MessagePage(this, Utils.getNum(mUser.id), mUser.avatar, mUser.name);
            }
        } else if (view == btnCountry) {
            // The country list dialog returns the choice as a "COUNTRY_UPLOAD" event, handled in
            // eventCompleted.
            ViewDialog.showListDialog(this, "COUNTRY_UPLOAD", LocalDataUtils.getCoutryList(Utils.getCountry(getApplicationContext())), "", "", "");
        }
    }
}
