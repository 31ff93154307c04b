/*
 * Shows a Facebook native ad inside a caller's view and requests a new ad at most once a minute.
 * getView first shows whatever ad is already loaded, then starts a load if the interval has
 * passed. All state is static, so every caller shares one ad and one timestamp. When a load
 * finishes, the listener calls showAd again for the same view.
 */
package com.pelvevex.ads;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.ViewUtils;

public class NativeBannerAds {
    private static NativeAd nativeAd = null;
    /**
     * Minimum gap, in milliseconds, between load requests.
     */
    private static final long refreshTime = 60000;
    /**
     * Time of the last load request; 0 makes the next getView call load at once.
     */
    private static long mMSecond = 0;

    public static void getView(View mDecorView) {
        if (mDecorView != null) {
            showAd(mDecorView);
            // With mMSecond at 0 the first call always loads; a call 30000 ms after a request only
            // reshows the current ad.
            if (mMSecond + refreshTime < System.currentTimeMillis()) {
                loadFan(mDecorView);
                mMSecond = System.currentTimeMillis();
            }
        }
    }

    private static void loadFan(final View mDecorView) {
        nativeAd = new NativeAd(mDecorView.getContext(), "YOUR_PLACEMENT_ID");
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Clearing the timestamp lets the next getView retry without waiting a minute.
                mMSecond = 0;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAd != null) {
                    if (!ad.isAdInvalidated()) {
                        showAd(mDecorView);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // After a click, the next getView fetches a fresh ad.
                mMSecond = 0;
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        try {
            nativeAd.loadAd(
                    nativeAd.buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void relaseAds() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    private static void showAd(View mDecorView) {
        if (mDecorView != null) {
            NativeAdLayout adContainer = mDecorView.findViewById(R.id.mainAds);

            if (nativeAd != null && nativeAd.isAdLoaded() && !nativeAd.isAdInvalidated()) {
                mDecorView.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
                ViewUtils.showNativeFan(nativeAd, mDecorView);
            } else {
                // A missing, unloaded or invalidated ad hides the whole view, so no empty space is
                // left.
                mDecorView.setVisibility(View.GONE);
            }
        }

    }


}
