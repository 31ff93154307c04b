/*
 * Keeps a single native ad in static fields shared by every caller, so all views passed to getView
 * show the same cached ad. getView draws whatever is cached first, then starts a new load if the
 * last request was at least a minute ago. A finished load destroys the previous ad, stores the new
 * one and draws it on the view that asked for it.
 */
package com.pelvevex.view;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.ViewUtils;

public class NativeBannerMainView {
    private static UnifiedNativeAd mUnifiedNativeAd;
    /**
     * Time in milliseconds of the last load request; zero means the next getView call loads at
     * once.
     */
    private static long mMSecond = 0;

    private static final long refreshTime = 1000*60;

    // Shows the cached ad (or hides the view) and reloads it once the refresh time has passed
    public static void  getView(View view) {
        if (view == null) return;
        showAd(view);
        // With mMSecond at 0 the check is 0 + 60000 < now, which holds, so the first call always
        // loads.
        if (mMSecond + refreshTime < System.currentTimeMillis()) { //1s * 60 = 60s
            //load the ad again
            loadAdmob(view);
            // Stamped when the request starts, not when it finishes, so calls within the next
            // minute start no second load even while one is pending.
            mMSecond = System.currentTimeMillis();
        }
    }

    private static void showAd(View view) {
        if (view == null) return;
        // The passed view must contain the mainAds layout.
        UnifiedNativeAdView unifiedNativeAdView = view.findViewById(R.id.mainAds);
        if (mUnifiedNativeAd != null) {
            view.setVisibility(View.VISIBLE);
            unifiedNativeAdView.setVisibility(View.VISIBLE);
            ViewUtils.showNativeAdmob(mUnifiedNativeAd, unifiedNativeAdView);
        } else view.setVisibility(View.GONE);
    }

    private static void loadAdmob(final View view) {
        //release ID
        AdLoader.Builder builder = new AdLoader.Builder(view.getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (mUnifiedNativeAd != null) {
                    // Destroys the ad being replaced before dropping the only reference to it.
                    mUnifiedNativeAd.destroy();
                }
                mUnifiedNativeAd = unifiedNativeAd;
                showAd(view);
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Clearing the stamp lets the next getView retry straight away instead of waiting
                // a minute.
                mMSecond = 0;
            }

            @Override
            public void onAdClicked() {
                mMSecond = 0;
            }
        };

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        builder.withAdListener(adListener)
                .withNativeAdOptions(adOptions);
        builder.build().loadAd(new AdRequest.Builder()
                    .build());
    }
}
