/*
 * Loads a Google Mobile Ads app open ad and shows it full screen when an activity whose simple
 * class name is MainActivity is created. The constructor registers this object for activity
 * lifecycle callbacks and as a process lifecycle observer. A loaded ad is held with its load time
 * and counts as available for 24 hours. Dismissing the ad clears it, and destroying MainActivity
 * requests a new one unless GlobalUtils.isRemoveAd returns true for it.
 */
package com.pelvevex.ads;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.GlobalUtils;

import java.util.Date;

/**
 * Prefetches App Open Ads and shows an ad when the main activity is created.
 */
public class AppOpenManager implements LifecycleObserver,
        Application.ActivityLifecycleCallbacks {
    /**
     * Static, so it is shared by every instance; it is set true when the ad content appears, set
     * false on dismissal, and checked by isAllowShowAd.
     */
    private static boolean isShowingAd = false;

    private AppOpenAd appOpenAd = null;
    /**
     * Epoch milliseconds of the last successful load; its value only matters once appOpenAd is
     * non-null, since isAdAvailable checks appOpenAd first.
     */
    private long loadTime = 0;

    private final MyApplication myApplication;
    /**
     * Set only in onActivityCreated for MainActivity and cleared when that same instance is
     * destroyed; while it is null, showAdIfAvailable shows nothing.
     */
    private Activity currentActivity;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private boolean allowClass(@Nullable Activity activity) {
        // Matches on the simple name alone, so a class named MainActivity in any package passes; a
        // null activity gives false.
        return (activity != null && activity.getClass().getSimpleName().equals("MainActivity"));
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Check if ad was loaded less than 24 hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo() {
        // For example, an ad loaded at 1,000 ms and checked at 86,401,000 ms gives a difference of
        // 86,400,000, which is not below the limit, so the ad counts as expired.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerDay = 86400000;
        return (dateDifference < (numMilliSecondsPerDay));
    }

    /** Request an ad. */
    public void fetchAd() {
        // Skips the request while a fresh ad is held, so only one ad is kept at a time.
        if (isAdAvailable()) { return; }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Runs after load returns; it replaces any held ad and restarts the
                        // 24-hour window.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError e) {}
                };

        // Landscape is chosen only when currentActivity is a MainActivity currently in landscape;
        // the short-circuit keeps a null activity from being dereferenced and falls back to
        // portrait.
        int orientation = allowClass(currentActivity) && currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE
                : AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication,
                "YOUR_APP_OPEN_AD_UNIT_ID",
                request,
                orientation,
                loadCallback);
    }

    /**
     * Returns true if an ad is loaded and was loaded less than 24 hours ago.
     */
    public boolean isAdAvailable() {
        return (appOpenAd != null) && wasLoadTimeLessThanNHoursAgo();
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        if (isAdAvailable() && isAllowShowAd()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            InterfaceUtils.sendEvent(new String[]{"SHOW_OPEN_AD"});
                            isShowingAd = true;
                        }
                    };
            // The callback is attached before show so that dismissal can clear the ad and the
            // flag.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        }
    }

    public boolean isAllowShowAd() {
        return !isShowingAd && allowClass(currentActivity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity,
                                  @Nullable Bundle savedInstanceState) {
        // Only a MainActivity creation triggers a show, using an ad prefetched earlier.
        if (allowClass(activity)) {
            currentActivity = activity;
            showAdIfAvailable();
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {}

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Prefetches when MainActivity is destroyed, so an ad can be ready for its next creation;
        // fetchAd still returns early if a fresh ad is held.
        if (allowClass(activity) && !GlobalUtils.isRemoveAd(activity)) {
            fetchAd();
        }
        // The identity check keeps the destruction of an older instance from clearing a newer
        // current one; fetchAd above runs first, so it reads the destroyed activity's orientation.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
