/*
 * Drives the left navigation drawer header. It shows the stored user's name, rank, song count and
 * avatar, or a login entry when no user is stored. It offers login, register or log-out, and holds
 * the reward-video entry and a native ad slot. The constructor finds the header views and sends
 * their clicks and the menu button's clicks to onClick. It also registers a drawer listener that
 * decides on each opening whether to show the ad slot, then calls reset to load the user from
 * preferences. Log-out signs out of Facebook or Google, empties the stored user JSON and returns
 * to the splash page.
 */
package com.pelvevex.view;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.navigation.NavigationView;
import com.pelvevex.ads.FanNativeBannerAds;
import com.pelvevex.ads.RewardAds;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.UserModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

public class NavigationLeftView implements View.OnClickListener {
    public NavigationView mView;
    public ImageView imgBG;
    private final ImageView imgIcon;
    private final TextView tvWatchAVideo;
    private final TextView tvName;
    private final TextView tvDetail;
    private final TextView tvLogin;
    private final TextView tvSignup;
    private final CardView cvIcon;
    private final TextView tvDownload;
    public DrawerLayout drawer;
    private final ImageView imgMenu;
    private final AppCompatActivity mActivity;
    /**
     * Set only by initDetail when the stored user has an id. While it is null, tvSignup opens
     * registration instead of logging out.
     */
    private UserModel mItem;

    public NavigationLeftView(AppCompatActivity mainActivity) {
        mActivity = mainActivity;
        mView = mainActivity.findViewById(R.id.nav_view);
        imgBG = mView.getHeaderView(0).findViewById(R.id.imgBG);
        imgIcon = mView.getHeaderView(0).findViewById(R.id.imgIcon);
        tvWatchAVideo = mView.getHeaderView(0).findViewById(R.id.tvWatchAVideo);
        tvName = mView.getHeaderView(0).findViewById(R.id.tvName);
        tvDetail = mView.getHeaderView(0).findViewById(R.id.tvDetail);
        tvLogin = mView.getHeaderView(0).findViewById(R.id.tvLogin);
        tvSignup = mView.getHeaderView(0).findViewById(R.id.tvSignup);
        cvIcon = mView.getHeaderView(0).findViewById(R.id.cvIcon);
        tvDownload = mView.getHeaderView(0).findViewById(R.id.tvDownload);
        drawer = mainActivity.findViewById(R.id.drawer_layout);
        imgMenu = mainActivity.findViewById(R.id.imgMenu);
        TouchEffectUtils.attach(imgMenu);
        TouchEffectUtils.attach(tvDownload);
        TouchEffectUtils.attach(tvWatchAVideo);
        TouchEffectUtils.attach(tvLogin);
        TouchEffectUtils.attach(tvSignup);
        TouchEffectUtils.attach(cvIcon);
        tvWatchAVideo.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvSignup.setOnClickListener(this);
        cvIcon.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        initAds();
        reset();
    }

    /**
     * The ad check runs on every drawer opening, so a change to the ad-removal state shows the
     * next time the drawer opens. While ads are on, a native banner is requested into fmAds at
     * each opening.
     */
    private void initAds() {
        FrameLayout fmAds = mView.getHeaderView(0).findViewById(R.id.fmAds);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                if (GlobalUtils.isRemoveAd(mActivity.getApplicationContext())) {
                    Utils.getBooleanPreferences(mActivity.getApplicationContext(), "adasdasdasdasdasgftr5t");
                    tvWatchAVideo.setVisibility(View.GONE);
                    fmAds.setVisibility(View.GONE);
                } else {
                    tvWatchAVideo.setVisibility(View.VISIBLE);
                    tvWatchAVideo.setText(mActivity.getString(R.string.watch_video_to_remove_ads_in_1_hour));
                    FanNativeBannerAds.getView(fmAds);
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * A parsed id counts as a logged-in user. The same JSON is written back to the preference, the
     * header switches to name, detail and avatar, GlobalUtils.initData runs, and a pending upload
     * item brings up the upload confirmation. Without an id, a pending upload shows the login
     * dialog and a toast; otherwise the header views stay as they are.
     */
    private void initDetail(String json) {
        UserModel item = ParseJsonHttp.parseUser(json);
        if (item.id != null) {
            Utils.setStringPref(mView.getContext(), "afggfhgfhtytrtrnh", json);
            mItem = item;
            tvLogin.setVisibility(View.GONE);
            cvIcon.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            tvDetail.setVisibility(View.VISIBLE);
            tvName.setText(mItem.name);
            // The rank 3 and 12 songs case reads as the rank label, ": 3 - ", the song label, then
            // ": 12".
            tvDetail.setText(mActivity.getString(R.string.rank) + ": " + mItem.rank + " - " + mActivity.getString(R.string.song) + ": " + mItem.total_songs);
            // Once a user is shown, tvSignup doubles as the log-out button; onClick tells the two
            // uses apart by whether mItem is null.
            tvSignup.setText(mActivity.getString(R.string.log_out));
            GlobalUtils.initData(mActivity.getApplicationContext());
            ViewUtils.loadURL(GlobalUtils.optionUserNotCache, mItem.avatar, imgIcon);
            if (GlobalUtils.getInstance().mWaitUploadItem != null) {
                ViewDialog.showConfirmUploadDialog(mActivity, GlobalUtils.getInstance().mWaitUploadItem);
            }
        } else {
            if (GlobalUtils.getInstance().mWaitUploadItem != null) {
                ViewDialog.showLoginDialog(mActivity);
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.login_to_upload), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void reset() {
        String json = Utils.getStringPref(mView.getContext(), "afggfhgfhtytrtrnh");
        initDetail(json);
    }

    /**
     * The long preference holds a time in milliseconds. The remaining time is that value minus
     * now, handed to Utils.convertMilisecondToHours; e.g. a stored time 7,200,000 ms after now
     * passes 7,200,000.
     */
    private void setWatchVideoUI() {
        long mCurrentTime = System.currentTimeMillis();
        long mOptionTime = Utils.getLongPref(mActivity.getApplicationContext(), "sfsdfdt4tre");
        tvWatchAVideo.setText(mActivity.getString(R.string.watch_video_plus_1_hour) + "\n" +
                mActivity.getString(R.string.deleted_ads_ad_will_not_appear) + " " + Utils.convertMilisecondToHours(mOptionTime - mCurrentTime) + " " + mActivity.getString(R.string.hours));
    }

    @Override
    public void onClick(View v) {
        if (v == tvLogin) {
            ViewDialog.showLoginDialog(mActivity);
        } else if (v == tvSignup) {
            if (mItem == null) {
                ViewDialog.showRegisterDialog(mActivity);
            } else {
                // Facebook log-out is used when a non-expired Facebook token exists; otherwise
                // Google sign-out runs only if a Google account is signed in. In every case the
                // stored user JSON is emptied and the splash page opens.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isFbLogin = accessToken != null && !accessToken.isExpired();
                if (isFbLogin) {
                    LoginManager.getInstance().logOut();
                } else {
                    if (GoogleSignIn.getLastSignedInAccount(mActivity.getApplicationContext()) != null) {
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
                        GoogleSignIn.getClient(mActivity, gso).signOut();
                    }
                }
                Utils.setStringPref(mView.getContext(), "afggfhgfhtytrtrnh", "");
                ReplaceToUtils.splashPage(mActivity);
            }
        } else if (v == cvIcon) {
            // This local mItem shadows the field and is re-read from preferences, so the profile
            // opens for whatever user is stored now.
            UserModel mItem = ParseJsonHttp.parseUser(Utils.getStringPref(mActivity.getApplicationContext(), "afggfhgfhtytrtrnh"));
            if (mItem.id != null) {
                ReplaceToUtils.userProfilePage(mActivity.getApplicationContext(), mItem.id, mItem.name, mItem.avatar, false);
            }
        } else if (tvDownload == v) {
            // The stored image link has "/low/" replaced with "/high/" before it opens, e.g.
            // ".../low/a.jpg" becomes ".../high/a.jpg"; an empty preference opens nothing.
            String link = Utils.getStringPref(mActivity.getApplicationContext(), "IMAGE");
            if (!link.equals("")) {
                link = link.replace("/low/", "/high/");
                OpenFileUtils.openLink(mActivity, link, false);
            }
        } else if (v == imgMenu) {
            drawer.openDrawer(Gravity.START);
        } else if (v == tvWatchAVideo) {
            // The drawer closes before the reward video is shown.
            drawer.closeDrawer(Gravity.START);
            RewardAds.showRewardAds(mActivity);
        }
    }
}
