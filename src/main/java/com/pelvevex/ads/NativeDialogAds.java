/*
 * Shows a native ad inside a dialog's view. It prefers an AdMob ad and falls back to a Facebook
 * Audience Network ad when AdMob fails with nothing cached. All state is static, so every caller
 * shares the current ads and one request timestamp. getView first renders whatever is cached, then
 * requests a fresh AdMob ad if more than 60 seconds have passed since the last request; the load
 * callbacks store the new ad and render it into the same view. Clicks, load errors and releaseFan
 * reset the timestamp to zero, so the next getView call requests again.
 */
package com.pelvevex.ads;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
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

public class NativeDialogAds {
    private static NativeAd mAdmobNativeAd;
    private static com.facebook.ads.NativeAd mFBAd;
    private static final long refreshTime = 60000;
    /**
     * Time the last request started, in epoch milliseconds; zero makes the next call load
     * regardless of refreshTime.
     */
    private static long mMSecond = 0;

    private static void getFanView(View view) {
        if (view == null) {
            return;
        }
        // Uses the same 60-second throttle as getView; mMSecond is stamped after loadFan because
        // loadFan's call to releaseFan may have zeroed it.
        if (mMSecond + refreshTime < System.currentTimeMillis()) {
            loadFan(view);
            mMSecond = System.currentTimeMillis();
        }
    }

    public static void getView(View view) {
        if (view == null) {
            return;
        }
        showAd(view);
        // For example, a request at t=100000 blocks further requests until the clock passes
        // 160000; the stamp is taken when loading starts, not when it finishes.
        if (mMSecond + refreshTime < System.currentTimeMillis()) {
            loadAdmob(view);
            mMSecond = System.currentTimeMillis();
        }
    }

    private static void loadAdmob(View view) {
        AdLoader.Builder builder = new AdLoader.Builder(view.getContext(), "YOUR_ADMOB_NATIVE_DIALOG_UNIT_ID");
        builder.forNativeAd(
                nativeAd -> {
                    // The previous ad is destroyed before it is replaced, so only one AdMob native
                    // ad is held at a time.
                    if (mAdmobNativeAd != null) {
                        mAdmobNativeAd.destroy();
                    }
                    mAdmobNativeAd = nativeAd;
                    showAd(view);
                });
        builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdClicked() {
                        mMSecond = 0;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the stamp lets the next getView retry at once; the FAN fallback
                        // runs only when no earlier AdMob ad is still available to show.
                        mMSecond = 0;
                        if (mAdmobNativeAd == null) {
                            getFanView(view);
                        }
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private static void loadFan(View view) {
        try {
            // Destroys any previous FAN ad before a new one is created.
            releaseFan();
            mFBAd = new com.facebook.ads.NativeAd(view.getContext(), "YOUR_FAN_NATIVE_DIALOG_PLACEMENT_ID");
            NativeAdListener listener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    mMSecond = 0;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Renders from the static field, which holds the ad that just loaded unless
                    // another loadFan has replaced it meanwhile.
                    ViewUtils.showNativeFan(mFBAd, view);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    mMSecond = 0;
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            mFBAd.loadAd(mFBAd.buildLoadAdConfig().withAdListener(listener).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseFan() {
        if (mFBAd != null) {
            mFBAd.destroy();
            mMSecond = 0;
            mFBAd = null;
        }
    }

    private static void showAd(View view) {
        if (view == null) {
            return;
        }
        NativeAdView adView = view.findViewById(R.id.mainAds);
        // With an AdMob ad, both the container and the NativeAdView are shown; otherwise both are
        // hidden and the FAN ad, which may be null, is passed with the container to
        // ViewUtils.showNativeFan.
        if (mAdmobNativeAd != null) {
            view.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
            ViewUtils.showNativeAdmob(mAdmobNativeAd, adView);
        } else {
            view.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            ViewUtils.showNativeFan(mFBAd, view);
        }
    }

}
