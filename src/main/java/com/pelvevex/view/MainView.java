/*
 * Binds the main screen's widgets from the activity layout and from the navigation drawer header,
 * adds touch feedback, and routes their clicks through one onClick that compares the clicked view
 * against the held fields. Construction also refills the shared tab title array in KeyUtils and
 * sizes the status-bar spacers. When a stored user has an id, it also fetches the Firebase
 * instance token to report the user and subscribe to a per-user topic. After construction,
 * initPager links the pager and tabs, and changeTab then picks the saved page. changeOptionSong
 * updates the drawer's sort, time and country buttons and the search hint for that page. The
 * remaining public methods refresh badges, follow counts, the avatar and the ad containers on
 * demand.
 */
package com.pelvevex.view;

import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelvevex.adapter.HomeFragmentAdapter;
import com.pelvevex.ads.BannerAds;
import com.pelvevex.ads.NativeMainAds;
import com.pelvevex.data.DeleteData;
import com.pelvevex.data.SelectData;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.UserModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

public class MainView implements View.OnClickListener {
    private final RelativeLayout rlMessage;
    private final TextView tvMessage;
    public AutoCompleteTextView etAMSearchContent;
    public ImageView imgVoice;
    public ImageView imgAMSearchClean;
    public ImageView imgBackground;
    private final NavigationView nav_view;
    private final DrawerLayout drawer_layout;
    private final FrameLayout flBar;
    public Button tvTime;
    public Button tvCountry;
    private final Button tvSortTop;
    private final TextView tvFollowers;
    private final TextView tvFollowing;
    private final TextView tvWriteAPost;
    private final ImageView imgIcon;
    private final TabLayout tabs;
    public ViewPager vpMain;
    public HomeFragmentAdapter mPageAdapter;
    private final RelativeLayout rlActionNoti;
    private final TextView tvActionNotiNum;
    private final TextView tvSingOffline;
    public FloatingActionButton btnUp;
    private final FrameLayout flSearchType;
    public ImageView imgSearch;
    private final FrameLayout flBanner;
    private final FrameLayout fmNativeAd;
    public BannerAds mAdBannerView;
    private final CardView cvMain;
    private final AppCompatActivity mActivity;

    public MainView(AppCompatActivity mainActivity) {
        mActivity = mainActivity;
        rlMessage = mainActivity.findViewById(R.id.rlMessage);
        tvMessage = mainActivity.findViewById(R.id.tvMessage);
        etAMSearchContent = mainActivity.findViewById(R.id.etAMSearchContent);
        imgVoice = mainActivity.findViewById(R.id.imgVoice);
        imgAMSearchClean = mainActivity.findViewById(R.id.imgAMSearchClean);
        imgBackground = mainActivity.findViewById(R.id.imgBackground);
        nav_view = mainActivity.findViewById(R.id.nav_view);
        drawer_layout = mainActivity.findViewById(R.id.drawer_layout);
        flBar = mainActivity.findViewById(R.id.flBar);
        // The sort, time and country buttons live in the drawer header (header view 0), not in the
        // activity layout, so they are found through nav_view rather than through mainActivity.
        tvTime = nav_view.getHeaderView(0).findViewById(R.id.tvTime);
        tvCountry = nav_view.getHeaderView(0).findViewById(R.id.tvCountry);
        tvSortTop = nav_view.getHeaderView(0).findViewById(R.id.tvSortTop);
        tvFollowers = mainActivity.findViewById(R.id.tvFollowers);
        tvFollowing = mainActivity.findViewById(R.id.tvFollowing);
        tvWriteAPost = mainActivity.findViewById(R.id.tvWriteAPost);
        imgIcon = mainActivity.findViewById(R.id.imgIcon);
        tabs = mainActivity.findViewById(R.id.tabs);
        vpMain = mainActivity.findViewById(R.id.vpMain);
        rlActionNoti = mainActivity.findViewById(R.id.rlActionNoti);
        tvActionNotiNum = mainActivity.findViewById(R.id.tvActionNotiNum);
        tvSingOffline = mainActivity.findViewById(R.id.tvSingOffline);
        btnUp = mainActivity.findViewById(R.id.btnUp);
        flSearchType = mainActivity.findViewById(R.id.flSearchType);
        imgSearch = mainActivity.findViewById(R.id.imgSearch);
        flBanner = mainActivity.findViewById(R.id.flBanner);
        fmNativeAd = mainActivity.findViewById(R.id.fmNativeAd);
        // The banner ad object is created here with the activity; this class itself only toggles
        // the visibility of flBanner.
        mAdBannerView = new BannerAds(mainActivity, true);
        cvMain = mainActivity.findViewById(R.id.cvMain);
        TouchEffectUtils.attach(imgAMSearchClean);
        TouchEffectUtils.attach(imgVoice);
        TouchEffectUtils.attach(tvFollowers);
        TouchEffectUtils.attach(tvFollowing);
        TouchEffectUtils.attach(imgIcon);
        TouchEffectUtils.attach(rlActionNoti);
        TouchEffectUtils.attach(imgIcon);
        TouchEffectUtils.attach(rlMessage);
        TouchEffectUtils.attach(tvSingOffline);
        TouchEffectUtils.attach(tvWriteAPost);
        TouchEffectUtils.attach(flSearchType);
        // Every listener set here is this object, so onClick needs a branch for each of these
        // views; tvSortTop gets its own lambda below instead.
        imgIcon.setOnClickListener(this);
        tvFollowers.setOnClickListener(this);
        tvFollowing.setOnClickListener(this);
        tvWriteAPost.setOnClickListener(this);
        rlActionNoti.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        tvSingOffline.setOnClickListener(this);
        flSearchType.setOnClickListener(this);
        // The array is static in KeyUtils, so each new MainView replaces it with strings in the
        // current locale; the third title joins two strings with " & ".
        KeyUtils.PAGE_LIST = new String[]{mainActivity.getString(R.string.my_post),
                mainActivity.getString(R.string.follow_new),
                mainActivity.getString(R.string.my_record) + " & " + mainActivity.getString(R.string.favorite),
                mainActivity.getString(R.string.karaoke),
                mainActivity.getString(R.string.singers_songs),
                mainActivity.getString(R.string.history),
                mainActivity.getString(R.string.top_singer),
                mainActivity.getString(R.string.top_comment),
                mainActivity.getString(R.string.recent),
                mainActivity.getString(R.string.fav_song),
                mainActivity.getString(R.string.my_record),
                mainActivity.getString(R.string.fav_cover),
                mainActivity.getString(R.string.fav_singer),
                mainActivity.getString(R.string.my_download)};
        // On pager page 5 the sort dialog is given the key "SORT_TOP5", so that page's sort choice
        // is stored apart from the shared "SORT_TOP". The drawer closes once the dialog is shown.
        tvSortTop.setOnClickListener(v -> {
            String keyOption = "SORT_TOP";
            if (vpMain.getCurrentItem() == 5) {
                keyOption = "SORT_TOP5";
            }
            ViewDialog.showSortTopDialog(mActivity, keyOption);
            drawer_layout.closeDrawer(Gravity.START);
        });
        // Both init steps rely on the view lookups above, so they run last.
        initStatusBar();
        initData();
    }

    /**
     * The token arrives asynchronously. The listener sends the user id, token and stored country
     * through RequestUser.count_action_noti, then subscribes to the topic "user" + id, e.g.
     * "user42" for id 42. With no result the token stays "" and the report is still sent.
     * Exceptions thrown when starting the request or inside the callback are printed and dropped.
     */
    private void createMessengerId(String userId) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        try {
                            String token = "";
                            if (task.isComplete() && task.getResult() != null) {
                                token = task.getResult().getToken();
                            }
                            RequestUser.count_action_noti(userId, token, Utils.getStringPref(mActivity, "my_country"));
                            FirebaseMessaging.getInstance().subscribeToTopic("user" + userId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A messaging token is requested only when the stored user record parses to a non-null id.
     */
    private void initData() {
        UserModel userModel = ParseJsonHttp.parseUser(Utils.getStringPref(mActivity.getApplicationContext(), "afggfhgfhtytrtrnh"));
        if (userModel.id != null) {
            createMessengerId(userModel.id);
        }
    }

    /**
     * One LayoutParams object of full width and status-bar height is given to both the main spacer
     * flBar and the drawer header spacer, so each is exactly as tall as the status bar.
     */
    private void initStatusBar() {
        int statusHeight = Utils.getStatusBarHeight(mActivity.getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusHeight);
        flBar.setLayoutParams(params);
        FrameLayout fmMenuStatusBar = nav_view.getHeaderView(0).findViewById(R.id.fmMenuStatusBar);
        fmMenuStatusBar.setLayoutParams(params);
    }

    /**
     * isFollowing is passed straight to userListPage; onClick passes true for tvFollowing and
     * false for tvFollowers. Without a stored id, the user instead gets a toast and the login
     * dialog.
     */
    private void openFollowUserList(boolean isFollowing) {
        UserModel userModel = ParseJsonHttp.parseUser(Utils.getStringPref(mActivity.getApplicationContext(), "afggfhgfhtytrtrnh"));
        if (userModel.id == null) {
            Toast.makeText(mActivity, mActivity.getString(R.string.login_and_follow_your_idol), Toast.LENGTH_LONG).show();
            ViewDialog.showLoginDialog(mActivity);
        } else {
            ReplaceToUtils.userListPage(mActivity, userModel.id, isFollowing);
        }
    }

    /**
     * The loop runs over the icon array, not over the tab count, and the null check skips any
     * index with no tab. Tabs exist only after setupWithViewPager, which initPager calls first.
     */
    private void setupTabIcons() {
        for (int i = 0; i < KeyUtils.PAGE_LIST_ICON.length; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null) {
                tab.setIcon(KeyUtils.PAGE_LIST_ICON[i]);
            }
        }
    }

    /**
     * A count of zero leaves that label's current text untouched. The two labels are built in
     * opposite orders: 12 followers gives "12 " followed by the followers string, while 5
     * following gives the following string, a space and "5".
     */
    public void changeFollowCount() {
        int followers = Utils.getIntPreferences(mActivity.getApplicationContext(), "user_idcount_follower");
        int following = Utils.getIntPreferences(mActivity.getApplicationContext(), "user_idcount_following");
        if (followers != 0) {
            tvFollowers.setText(followers + " " + mActivity.getString(R.string.followers));
        }
        if (following != 0) {
            tvFollowing.setText(mActivity.getString(R.string.following) + " " + following);
        }
    }

    /**
     * Only page 4 shows the sort button, labelled from the "SORT_TOP" preference. A stored value
     * other than the four listed cases keeps whatever label was there before.
     */
    public void changeOptionSong(int position) {
        if (position == 4) {
            tvSortTop.setVisibility(View.VISIBLE);
            switch (Utils.getStringPref(mActivity.getApplicationContext(), "SORT_TOP")) {
                case "time":
                    tvSortTop.setText(mActivity.getString(R.string.new_));
                    break;
                case "count_like":
                    tvSortTop.setText(mActivity.getString(R.string.most_like));
                    break;
                case "count_view":
                    tvSortTop.setText(mActivity.getString(R.string.most_view));
                    break;
                case "count_dislike":
                    tvSortTop.setText(mActivity.getString(R.string.most_dislike));
                    break;
            }
        } else {
            tvSortTop.setVisibility(View.GONE);
        }


        // Pages 3, 4, 6 and 7 show the time and country filters; every other page hides both.
        if (position == 3 || position == 4|| position == 6 || position == 7) {
            tvTime.setVisibility(View.VISIBLE);
            tvCountry.setVisibility(View.VISIBLE);
            // The time key ends with the pager's current item, e.g. "TIME4" on page 4, so each
            // page keeps its own time filter while "COUNTRY" is shared. changeTab sets the current
            // item before calling this, so there the item matches position.
            tvTime.setText(DataTempUtils.getDisplay(mActivity.getApplicationContext(), Utils.getStringPref(mActivity.getApplicationContext(), "TIME" + vpMain.getCurrentItem())));
            tvCountry.setText(DataTempUtils.getDisplay(mActivity.getApplicationContext(), Utils.getStringPref(mActivity.getApplicationContext(), "COUNTRY")));
        } else {
            tvTime.setVisibility(View.GONE);
            tvCountry.setVisibility(View.GONE);
        }
        etAMSearchContent.setHint(GlobalUtils.getHindSearch(mActivity.getApplicationContext(), position));
    }

    /**
     * Restores the page saved under "TAB"; a value greater than the icon count falls back to page
     * 3. setCurrentItem comes first so that changeOptionSong builds its time key from the new
     * page.
     */
    public void changeTab() {
        int page_position = Utils.getIntPreferences(mActivity.getApplicationContext(), "TAB");
        if (page_position > KeyUtils.PAGE_LIST_ICON.length) {
            page_position = 3;
        }
        vpMain.setCurrentItem(page_position);
        changeOptionSong(page_position);
    }

    /**
     * Opens the message page and hides the unread badge right away, without waiting for a recount.
     */
    public void clickMessage() {
        ReplaceToUtils.UserMessagePage(mActivity.getApplicationContext());
        tvMessage.setVisibility(View.GONE);
    }

    /**
     * The badge is hidden only when a stored user id exists and the notification page opens;
     * otherwise the login dialog appears and the badge keeps its count.
     */
    public void clickNoti() {
        UserModel userModel = ParseJsonHttp.parseUser(Utils.getStringPref(mActivity.getApplicationContext(),
                "afggfhgfhtytrtrnh"));
        if (userModel.id != null) {
            tvActionNotiNum.setVisibility(View.GONE);
            ReplaceToUtils.actionNotiPage(mActivity.getApplicationContext(), userModel.id);
        } else {
            ViewDialog.showLoginDialog(mActivity);
        }
    }

    /**
     * Restoring checks only flBanner: the native ad container is shown again only when the banner
     * was gone, so the two reappear together.
     */
    public void hideAd(boolean isHide) {
        if (isHide) {
            fmNativeAd.setVisibility(View.GONE);
            flBanner.setVisibility(View.GONE);
        } else {
            if (flBanner.getVisibility() == View.GONE) {
                flBanner.setVisibility(View.VISIBLE);
                fmNativeAd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With ads enabled, fmNativeAd is made visible and hideAd(false) brings back flBanner if it
     * was gone; then the native ad view is built into cvMain.
     */
    public void initAds() {
        if (!GlobalUtils.isRemoveAd(mActivity.getApplicationContext())) {
            fmNativeAd.setVisibility(View.VISIBLE);
            hideAd(false);
            NativeMainAds.getView(cvMain);
        } else {
            fmNativeAd.setVisibility(View.GONE);
            flBanner.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: the adapter must be set before the tabs are linked, icons need the tabs
     * that setupWithViewPager creates, and changeTab needs the adapter's pages to move to the
     * saved item.
     */
    public void initPager() {
        mPageAdapter = new HomeFragmentAdapter(mActivity.getSupportFragmentManager());
        vpMain.setAdapter(mPageAdapter);
        tabs.setupWithViewPager(vpMain);
        setupTabIcons();
        changeTab();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields. imgIcon opens the profile only
        // when a user id is stored, and shows no login prompt otherwise.
        if (v == tvFollowers) {
            openFollowUserList(false);
        } else if (v == tvFollowing) {
            openFollowUserList(true);
        } else if (v == tvWriteAPost) {
            ReplaceToUtils.createPostPage(mActivity.getApplicationContext(), 0, "");
        } else if (v == imgIcon) {
            UserModel mItem = ParseJsonHttp.parseUser(Utils.getStringPref(mActivity.getApplicationContext(), "afggfhgfhtytrtrnh"));
            if (mItem.id != null) {
                ReplaceToUtils.userProfilePage(mActivity.getApplicationContext(), mItem.id, mItem.name, mItem.avatar, false);
            }
        } else if (v == rlActionNoti) {
            clickNoti();
        } else if (v == rlMessage) {
            clickMessage();
        } else if (v == tvSingOffline) {
            ReplaceToUtils.singOfflinePage(mActivity);
        } else if (v == flSearchType) {
            ViewDialog.showSearchEngineList(mActivity);
        }
    }

    /**
     * Utils.getNum turns the string into a count. A nonzero count shows the badge and clears the
     * local "TABLE_ACTION_NOTI" table. Both branches end by recounting unread messages.
     */
    public void showActionNotiCount(String message_noti) {
        int message_noti_num = Utils.getNum(message_noti);
        if (message_noti_num == 0) {
            tvActionNotiNum.setVisibility(View.GONE);
        } else {
            tvActionNotiNum.setVisibility(View.VISIBLE);
            tvActionNotiNum.setText(String.valueOf(message_noti_num));
            DeleteData.deleleTable("TABLE_ACTION_NOTI");
        }
        updateMessageSize();
    }

    /**
     * The avatar is shown only when the stored user has an id, and it is loaded with the
     * non-caching user image options.
     */
    public void showUserInfo() {
        UserModel userModel = ParseJsonHttp.parseUser(Utils.getStringPref(mActivity.getApplicationContext(), "afggfhgfhtytrtrnh"));
        if (userModel.id != null) {
            imgIcon.setVisibility(View.VISIBLE);
            ViewUtils.loadURL(GlobalUtils.optionUserNotCache, userModel.avatar, imgIcon);
        } else {
            imgIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The unread count comes from the local database via SelectData; zero hides the badge.
     */
    public void updateMessageSize() {
        int message_size = SelectData.count_mess_user_not_read();
        if (message_size == 0) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(String.valueOf(message_size));
        }
    }
}
