/*
 * Manages full-screen interstitial ads from two networks through static state shared across the
 * app: a Google AdMob interstitial tracked by adFullState, and an Audience Network interstitial in
 * mFANFull whose loads all report to interstitialAdFANListener. Callers load first with loadAdmob,
 * loadFAN or loadInterstitialWithReward, and later call showAdmob or showFAN, which do nothing
 * within 60 seconds of the last show or dismissal stored in mCurrentTime. The reward path shows a
 * loading dialog, shows the ad as soon as it loads and then grants an hour without ads through
 * doReward. isRemoveAd, refreshed from GlobalUtils on each load, suppresses loads and shows.
 */
package com.pelvevex.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pelvevex.dialog.LoadingDialog;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;

public class InterstitialAds {
    private static final int     NOT_LOAD           = 0 ;
    private static final int     LOADING            = 1 ;
    private static final int     LOADED             = 2 ;
    /**
     * Holds NOT_LOAD, LOADING or LOADED for the AdMob ad; LOADING blocks a second request while
     * one is in flight.
     */
    public static int            adFullState        = 0 ;
    public static boolean        isRemoveAd         = false;
    private static com.facebook.ads.InterstitialAd mFANFull;
    private static InterstitialAd                  mAdmob;
    private static Context       mContext;
    /**
     * Time of the last shown or dismissed ad; zero, set on failure, lifts the 60-second gap at
     * once.
     */
    private static long          mCurrentTime       = 0L;
    /**
     * True only while a reward load is pending, so interstitialAdFANListener knows to show the ad
     * and grant the reward.
     */
    private static boolean       isReward           = false;

    private static void doReward(Context activity) {
        long currentTime = System.currentTimeMillis();
        long rewardTime  = Utils.getLongPref(activity, "sfsdfdt4tre");

        // The ad-free hour counts from now if the stored end time has passed, otherwise it extends
        // that end time; for example an end time 30 minutes ahead becomes 90 minutes ahead.
        if (rewardTime < currentTime) {
            rewardTime = currentTime + 3600000L;
        } else {
            rewardTime = rewardTime + 3600000L;
        }

        Utils.setLongPref(activity, "sfsdfdt4tre", rewardTime);
        // The toast reports the remaining ad-free time, rewardTime minus now, converted by
        // Utils.convertMilisecondToHours.
        Toast.makeText(activity, activity.getString(R.string.deleted_ads_ad_will_not_appear) + " " + Utils.convertMilisecondToHours(rewardTime - currentTime) + " " + activity.getString(R.string.hours), Toast.LENGTH_LONG).show();
        // Setting isRemoveAd here stops the shows in this class at once, without waiting for the
        // next load to read GlobalUtils again.
        isRemoveAd = true;
    }

    /**
     * Unlike showFAN, this ignores the 60-second gap; it returns true only when the ad was shown,
     * and otherwise starts a load so a later call can succeed.
     */
    public static boolean forceShowFAN(Context activity) {
        if (!isRemoveAd) {
            if (mFANFull != null && mFANFull.isAdLoaded()) {
                if (mFANFull.show()) {
                    mCurrentTime = System.currentTimeMillis();
                    return true;
                } else {
                    loadFAN(activity);
                }
            } else {
                loadFAN(activity);
            }
        }
        return false;
    }

    /**
     * Shows the loaded Audience Network ad as a side effect and returns whether that show call
     * succeeded.
     */
    public static boolean isShowReward() {
        return mFANFull != null && mFANFull.isAdLoaded() && mFANFull.show();
    }

    public static void loadAdmob(Context activity) {
        isRemoveAd = GlobalUtils.isRemoveAd(activity);
        if (!isRemoveAd) {
            // Only the NOT_LOAD state starts a request, so repeated calls while loading or loaded
            // do nothing.
            if (adFullState == NOT_LOAD) {
                adFullState = LOADING;

                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                adFullState  = NOT_LOAD;
                                // Clearing mCurrentTime lets showAdmob show as soon as a later
                                // load succeeds.
                                mCurrentTime = 0L;
                                super.onAdFailedToLoad(loadAdError);
                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                adFullState = LOADED;
                                mAdmob = interstitialAd;
                                // For AdMob the 60-second gap is timed from dismissal of the ad
                                // rather than from when it was shown.
                                mAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        mCurrentTime = System.currentTimeMillis();
                                    }
                                });
                                super.onAdLoaded(interstitialAd);
                            }
                        });
            }
        }
    }

    public static void loadFAN(Context c) {
        if (c != null) {
            isRemoveAd = GlobalUtils.isRemoveAd(c);
            if (!isRemoveAd) {
                isReward = false;
                mContext   = c;
                // A new ad object is made only when none exists or the current one is not loaded,
                // so a loaded ad is kept for showing.
                if (mFANFull == null || !mFANFull.isAdLoaded()) {
                    mFANFull = new com.facebook.ads.InterstitialAd(c, "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID");
                }
                // Every load reports to the shared interstitialAdFANListener, which reads isReward
                // and mContext, so those are set first.
                com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = mFANFull.buildLoadAdConfig().withAdListener(interstitialAdFANListener).build();
                try {
                    if (!mFANFull.isAdLoaded()) {
                        mFANFull.loadAd(loadAdConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void loadInterstitialWithReward(Activity activity) {
        isReward    = true;
        mContext    = activity.getApplicationContext();
        if (mFANFull == null || !mFANFull.isAdLoaded()) {
            mFANFull = new com.facebook.ads.InterstitialAd(activity.getApplicationContext(), "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID");
        }
        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = mFANFull.buildLoadAdConfig().withAdListener(interstitialAdFANListener).build();
        // If an ad is already loaded, no load starts and no reward is granted here; only the
        // loading dialog is cancelled.
        if (!mFANFull.isAdLoaded()) {
            LoadingDialog.showDialog(activity);
            try {
                mFANFull.loadAd(loadAdConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LoadingDialog.cancelDialog();
        }
    }

    public static void releaseAds() {
        if (mFANFull != null) {
            mFANFull.destroy();
        }
        mContext   = null;
    }

    public static void showAdmob(Activity activity) {
        // For example, with mCurrentTime at T the ad can show only after T + 60000 milliseconds.
        if (!isRemoveAd && mCurrentTime + 60000L < System.currentTimeMillis()) {
            if (adFullState == LOADED) {
                if (mAdmob != null) {
                    mAdmob.show(activity);
                }
                // The state drops to NOT_LOAD even when mAdmob is null, so the next loadAdmob
                // requests a fresh ad.
                adFullState = NOT_LOAD;
            }
        }
    }

    public static void showFAN() {
        if (!isRemoveAd && mCurrentTime + 60000L < System.currentTimeMillis()) {
            if (mFANFull != null && mFANFull.isAdLoaded()) {
                if (mFANFull.show()) {
                    mCurrentTime = System.currentTimeMillis();
                }
            }
        }
    }

    private static final InterstitialAdListener interstitialAdFANListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // On a failed reward load the user is told no video is available and the dialog is
            // closed; mCurrentTime is reset in every case.
            if (isReward) {
                isReward   = false;
                Toast.makeText(mContext, mContext.getString(R.string.there_is_currently_no_video), Toast.LENGTH_LONG).show();
                LoadingDialog.cancelDialog();
            }
            mCurrentTime = 0L;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The reward is granted only when isShowReward actually shows the ad, and isReward is
            // cleared only on that path.
            if (isReward && isShowReward()) {
                doReward(mContext);
                LoadingDialog.cancelDialog();
                isReward = false;
            }
        }

        @Override
        public void onAdClicked(Ad ad) { }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };
}
