/*
 * Loads and shows one shared interstitial ad, and skips both steps while ads are turned off.
 * LoadInterstitial builds the ad once, with a listener that reloads it after each close, and asks
 * for a new ad only when none is loaded or loading. ShowInterstitial shows it at most once every
 * 75 seconds, timed by mCurrentTime. A failed load resets mCurrentTime to zero. isRemoveAd is
 * refreshed on each load, and RewardUtils also writes both static fields.
 */
package com.pelvevex.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialUtils {

    private static InterstitialAd admob;
    public static boolean isRemoveAd;
    public static long mCurrentTime = 0;

    public static void LoadInterstitial(final Context context) {
        isRemoveAd = GlobalUtils.isRemoveAd(context);
        if (!isRemoveAd) {
            if (admob == null) {
                //UnitId Ads
                admob = new InterstitialAd(context);
                //Release ID
                admob.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                admob.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mCurrentTime = 0;
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdClosed() {
                        // Reloading on close keeps the next ad ready; because admob already
                        // exists, only the load check below runs.
                        LoadInterstitial(context);
                        super.onAdClosed();
                    }
                });
            }
            if (!admob.isLoaded() && !admob.isLoading()) {
                AdRequest.Builder builder = new AdRequest.Builder();
                admob.loadAd(builder.build());
            }
        }
    }

    public static void ShowInterstitial() {
        if(!isRemoveAd) {
            // Example: shown at time t, the next show is allowed once now exceeds t + 75000 ms; a
            // zero mCurrentTime always passes.
            if (mCurrentTime + 75 * 1000 < System.currentTimeMillis()) {
                if (admob != null && admob.isLoaded()) {
                    mCurrentTime = System.currentTimeMillis();
                    admob.show();
                }
            }
        }
    }
}
