/*
 * Plays a rewarded video and grants one of two rewards, picked by type. Type 0 extends an ad-free
 * period kept as a time preference, and type 1 resets the play-song limit counter. A loading
 * dialog covers the wait: an already loaded video is shown at once, otherwise it is loaded and
 * shown from the loaded callback. When loading fails, type 1 falls back to an interstitial and
 * still resets the limit. Type 0 shows a "no video" message instead.
 */
package com.pelvevex.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.pelvevex.dialog.LoadingDialog;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;

public class RewardUtils {

    private static RewardedVideoAd mRewardedVideoAd;
    /**
     * Holds the type from the latest showRewardAds call; the listener reads it when a callback
     * fires, not when it was registered.
     */
    private static int mType;

    public static void showRewardAds(final Activity mActivity, int type) {
        mType = type;
        LoadingDialog.showDialog(mActivity);
        if (mRewardedVideoAd == null) {
            // The listener is registered only on the first call, so its callbacks always use the
            // activity captured from that first call.
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

                @Override
                public void onRewardedVideoAdLoaded() {
                    LoadingDialog.cancelDialog();
                    // Each load started below therefore ends in the video being shown straight
                    // away.
                    mRewardedVideoAd.show();
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Ads are marked removed for the session for either reward type, before the
                    // branch.
                    InterstitialUtils.isRemoveAd = true;
                    if (mType == 0) {
                        long mCurrent = System.currentTimeMillis();
                        long mLimit = Utils.getLongPref(mActivity.getApplicationContext(), "sfsdfdt4tre");
                        // An unset or expired limit restarts from now; an active one is extended.
                        // Example: a limit 30 minutes ahead becomes now + 90 minutes, and the
                        // toast formats that 90-minute difference.
                        if (mLimit < mCurrent)
                            mLimit = mCurrent + 60 * 60 * 1000;
                        else mLimit = mLimit + 60 * 60 * 1000;

                        Utils.setLongPref(mActivity.getApplicationContext(), "sfsdfdt4tre", mLimit);
                        Toast.makeText(mActivity.getApplicationContext(),
                                mActivity.getString(R.string.deleted_ads_ad_will_not_appear)
                                + " "
                                + Utils.convertMilisecondToHours(mLimit - mCurrent)
                                + " "
                                + mActivity.getString(R.string.hours),
                                Toast.LENGTH_LONG).show();
                        InterstitialUtils.isRemoveAd = true;
                    } else if (mType == 1) {
                        // Zeroing this preference clears the song-play count, which is what this
                        // reward grants.
                        Utils.setIntPreferences(mActivity, "LIMIT_PLAY_SONG", 0);
                        Toast.makeText(mActivity.getApplicationContext(),
                                mActivity.getString(R.string.success_you_can_sing_5_times_for_free),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    if(mType == 1) {
                        // Zeroing the timestamp bypasses ShowInterstitial's 75-second throttle;
                        // the interstitial still appears only if one is loaded and ads are not
                        // removed.
                        InterstitialUtils.mCurrentTime = 0;
                        InterstitialUtils.ShowInterstitial();
                        Utils.setIntPreferences(mActivity, "LIMIT_PLAY_SONG", 0);
                        // The limit event is sent 3000 ms later through a Handler bound to the
                        // calling thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InterfaceUtils.sendEvent(new String[]{"LIMIT_PLAY_SONG"});
                            }
                        }, 3000);
                    } else {
                        Toast.makeText(mActivity.getApplicationContext(),
                                mActivity.getString(R.string.there_is_currently_no_video),
                                Toast.LENGTH_LONG).show();
                    }
                    // The dialog is dismissed on both failure branches.
                    LoadingDialog.cancelDialog();
                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
        }
        // An already loaded video is shown without reloading, so the loaded callback does not fire
        // and the dialog is closed here instead.
        if (!mRewardedVideoAd.isLoaded())
            mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",new AdRequest.Builder().build());
        else {
            LoadingDialog.cancelDialog();
            mRewardedVideoAd.show();
        }
    }
}
