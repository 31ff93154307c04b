/*
 * Loads Google AdMob native ads for a given ad unit id and renders the latest one into the
 * NativeAdView with id mainAds inside mParent. refreshAds is the entry point: it shows whatever ad
 * is held and starts a new load at most once a minute. Each loaded ad replaces and destroys the
 * previous one and is shown at once. Clicks and load failures reset mMSecond so the next
 * refreshAds loads again.
 */
package com.pelvevex.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.ViewUtils;

public class NativeAds {
    private NativeAd mAdmobNativeAd;
    private final View mParent;
    private final String mId;
    /**
     * Time in milliseconds when the last load started; zero means the next refreshAds loads.
     */
    private long mMSecond = 0L;

    public NativeAds(View parent, String id) {
        mId = id;
        mParent = parent;
    }

    private void loadAdmob() {
        AdLoader.Builder builder = new AdLoader.Builder(mParent.getContext(), mId);

        // The old ad is destroyed before the reference is swapped, so only one native ad is held.
        builder.forNativeAd(nativeAd -> {
            if (mAdmobNativeAd != null) {
                mAdmobNativeAd.destroy();
            }
            mAdmobNativeAd = nativeAd;
            showAdmob();
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                mMSecond = 0L;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mMSecond = 0L;
                super.onAdFailedToLoad(loadAdError);
            }
        };

        builder.withAdListener(adListener);

        // Set the ad's options
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build();

        builder.withNativeAdOptions(adOptions);

        // Load the Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
    }

    private void showAdmob() {
        if (mParent != null) {
            // The layout under mParent must contain a NativeAdView with id mainAds; both it and
            // mParent are hidden while no ad is held.
            NativeAdView nativeAdView = mParent.findViewById(R.id.mainAds);
            if (mAdmobNativeAd != null) {
                mParent.setVisibility(View.VISIBLE);
                nativeAdView.setVisibility(View.VISIBLE);
                ViewUtils.showNativeAdmob(mAdmobNativeAd, nativeAdView);
            } else {
                mParent.setVisibility(View.GONE);
                nativeAdView.setVisibility(View.GONE);
            }
        }
    }

    public void refreshAds() {
        showAdmob();
        // With mMSecond at T, a new load starts only on a call after T + 60000; the time is
        // stamped when the request is issued, not when it succeeds.
        if (mMSecond + 60000L < System.currentTimeMillis()) {
            loadAdmob();
            mMSecond = System.currentTimeMillis();
        }
    }
}
