/*
 * Shows one shared native banner ad in a given view and refreshes it at most once a minute.
 * getView first shows the cached ad, or hides the view. Once 60 seconds have passed since the last
 * load, it destroys the old ad and loads a new one, which is drawn into that view when it arrives.
 * Errors and clicks reset mMSecond to 0, so the next getView reloads. releaseFan destroys the ad.
 */
package com.pelvevex.view;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.pelvevex.util.ViewUtils;

public class FanNativeBannerView  {
    private static NativeBannerAd mFBAd;
    private static long mMSecond = 0;
    private static final long refreshTime = 1000 * 60;

    // Shows the cached ad (or hides the view) and reloads it once the refresh time has passed
    public static void  getView(View view) {
        if (view == null) return;
        showAd(view);
        if (mMSecond + refreshTime < System.currentTimeMillis()) { // value = 1s * 60= 60s
            //load the ad again
            loadFan(view);
            // The timestamp is set when a load starts, not when it finishes, so calls within the
            // next 60 seconds do not start another load.
            mMSecond = System.currentTimeMillis();
        }
    }

    private static void showAd(View view) {
        if (view == null) return;
        // The ad is drawn only if it is valid and has both a headline and body text; otherwise the
        // view is hidden.
        if (mFBAd != null && !mFBAd.isAdInvalidated() && mFBAd.getAdHeadline() != null && mFBAd.getAdBodyText() != null) {
            view.setVisibility(View.VISIBLE);
            ViewUtils.showNativeBannerFan(mFBAd, view);
        } else view.setVisibility(View.GONE);
    }

    private static void loadFan(final View view){
        try {
            if (mFBAd != null) mFBAd.destroy();// destroy AD
            mFBAd = new NativeBannerAd(view.getContext(), "YOUR_PLACEMENT_ID");

            NativeAdListener listener = new NativeAdListener() {//callback when loaded
                @Override
                public void onError(Ad ad, AdError adError) {
                    mMSecond = 0;

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The new ad is drawn into the view passed to the getView call that started
                    // this load.
                    showAd(view);//show AD
                }

                @Override
                public void onAdClicked(Ad ad) {
                    mMSecond = 0;
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            };

            if (!mFBAd.isAdLoaded()) // reload AD
                mFBAd.loadAd(mFBAd.buildLoadAdConfig().withAdListener(listener).build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseFan(){
        if (mFBAd != null){
            mFBAd.destroy();
            // Clearing the timestamp makes the next getView start a fresh load at once.
            mMSecond = 0;
        }
    }
}
