/*
 * Keeps one shared Audience Network native banner ad in static fields and renders it into whatever
 * view getView is given, through ViewUtils.showNativeBannerFan. getView shows the current ad and
 * starts a new load at most once per refreshTime milliseconds, and the load listener shows the
 * result when it arrives. Errors and clicks reset mMSecond so that the next getView loads again at
 * once, and releaseFan destroys the ad.
 */
package com.pelvevex.ads;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.pelvevex.util.ViewUtils;

public class FanNativeBannerAds {
    private static NativeBannerAd mFBAd;
    private final static long refreshTime = 60000L;
    /**
     * Time in milliseconds when the last load started; zero makes the next getView load
     * immediately.
     */
    private static long mMSecond = 0L;

    public static void getView(View view) {
        if (view != null) {
            showAd(view);
            // With refreshTime at 60000, a load started at time T blocks further loads until
            // getView is called after T + 60000.
            if (mMSecond + refreshTime < System.currentTimeMillis()) {
                loadFan(view);
                mMSecond = System.currentTimeMillis();
            }
        }
    }

    private static void loadFan(View view) {
        try {

            // The previous ad is destroyed before its reference is replaced, so only one native
            // banner ad is held.
            if (mFBAd != null) {
                mFBAd.destroy();
            }

            mFBAd = new NativeBannerAd(view.getContext(), "YOUR_FAN_NATIVE_BANNER_PLACEMENT_ID");

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    mMSecond = 0L;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    showAd(view);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    mMSecond = 0L;
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            NativeAdBase.NativeLoadAdConfig config = mFBAd.buildLoadAdConfig()
                    .withAdListener(nativeAdListener)
                    .build();
            mFBAd.loadAd(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseFan() {
        if (mFBAd != null) {
            mFBAd.destroy();
            mMSecond = 0L;
        }
    }

    private static void showAd(View view) {
        if (view != null) {
            // The view is hidden unless the ad exists, is still valid and has both headline and
            // body text.
            if (mFBAd == null || mFBAd.isAdInvalidated() || mFBAd.getAdHeadline() == null || mFBAd.getAdBodyText() == null) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                ViewUtils.showNativeBannerFan(mFBAd, view);
            }
        }
    }
}
