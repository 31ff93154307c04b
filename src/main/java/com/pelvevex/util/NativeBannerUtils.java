/*
 * Shows one shared native ad inside a given view and reloads it at most about once a minute.
 * getView first fills the view from the cached mBanner, then refreshAd starts a new load only once
 * the refresh interval has passed since the last successful load. The load callback records the
 * time, replaces the cached ad and fills the same view again. All state is static, so every caller
 * shares one ad and one timestamp, and pauseAds pauses that ad's video.
 */
package com.pelvevex.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pelvevex.karaokefull.R;

public class NativeBannerUtils {
    /**
     * Refresh interval in milliseconds: 60000 ms is 60 seconds between successful loads.
     */
    private static final long refreshTime = 60000;
    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private static final String ADMOB_ID_1 = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Shared by every view passed to getView; it stays null until the first ad arrives, and
     * populating does nothing while it is null.
     */
    public static UnifiedNativeAd mBanner;
    /**
     * Time of the last successful load; it starts at 0, so the first refresh check passes because
     * 0 + 60000 is below any current clock time.
     */
    private static long mMSecond = 0;


    public NativeBannerUtils() {
    }

    /**
     * Populating before refreshing shows the cached ad at once; if a reload is due, the view is
     * filled a second time when the new ad arrives.
     */
    public static void getView(final View view) {
        populateAppInstallAdView(view);
        refreshAd(view);
    }

    @SuppressLint({"SetTextI18n", "ResourceType"})
    private static void populateAppInstallAdView(View view) {
        if (view == null || mBanner == null)
            return;
        UnifiedNativeAdView adView = (UnifiedNativeAdView) view.findViewById(R.id.mainAds);
        adView.setHeadlineView(view.findViewById(R.id.appinstall_headline));
        adView.setBodyView(view.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(view.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(view.findViewById(R.id.appinstall_app_icon));
        adView.setMediaView((MediaView) view.findViewById(R.id.appinstall_media));

        // The first image becomes the background only when the list is non-empty and that image
        // has a drawable; otherwise the background's visibility is left as it was.
        if (mBanner.getImages() != null) {
            if (mBanner.getImages().size() > 0 && mBanner.getImages().get(0).getDrawable() != null) {
                final ImageView imgBackground = (ImageView) view.findViewById(R.id.img_background);
                imgBackground.setVisibility(View.VISIBLE);
                imgBackground.setImageDrawable(mBanner.getImages().get(0).getDrawable());
            }
        }

        // Below Lollipop the call-to-action background is set from the accent colour, read as a
        // string and parsed into a colour value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.appinstall_call_to_action).setBackgroundColor(
                    Color.parseColor(view.getContext().getString(R.color.colorAccent)));
        }
        if (mBanner.getHeadline() != null) {
            ((TextView) adView.getHeadlineView()).setText(mBanner.getHeadline());
        }
        if (mBanner.getBody() != null) {
            ((TextView) adView.getBodyView()).setText(mBanner.getBody());
        }
        if (mBanner.getCallToAction() != null) {
            Button button = (Button) adView.getCallToActionView();
            button.setText(mBanner.getCallToAction());

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                button.setTextColor(Color.BLACK);
            }
        }
        // With no usable icon drawable, the whole card that holds the icon is hidden rather than
        // left empty.
        if (mBanner.getIcon() != null && mBanner.getIcon().getDrawable() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(mBanner.getIcon().getDrawable());
        } else {
            ((CardView) view.findViewById(R.id.cv_app_icon)).setVisibility(View.GONE);

        }
        // Called after every asset view is registered and filled, so the ad is bound to a fully
        // prepared view.
        adView.setNativeAd(mBanner);

    }

    private static void refreshAd(View view) {
        if (view == null) {
            return;
        }
        // Example: after a load at 1,000,000 ms, a call at 1,050,000 does nothing, while a call at
        // 1,060,001 starts a new load.
        if (mMSecond + refreshTime < System.currentTimeMillis()) {
            loadAds(view);
        }
    }


    private static void loadAds(final View view) {
        // Initialization runs on every load attempt until a first ad has arrived.
        if (mBanner == null) {
            MobileAds.initialize(view.getContext(), ADMOB_APP_ID);
        }
        final AdLoader.Builder builder = new AdLoader.Builder(view.getContext(), ADMOB_ID_1);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The time is stamped only on success, so after a failed load the next getView
                // call tries again.
                mMSecond = System.currentTimeMillis();
                mBanner = unifiedNativeAd;
                // Fills the view captured when this load started, not the view of any later
                // getView call.
                populateAppInstallAdView(view);
            }

        });
        final AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdClicked() {
                InterstitialUtils.isShow = false;
            }
        };
        builder.withAdListener(adListener);

        final VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        // Requesting multiple images supplies the list whose first image populate uses as the
        // background; video ads start muted.
        final NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(0)
                .setRequestMultipleImages(true)
                .build();
        builder.withNativeAdOptions(adOptions);
        final AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Acts only when an ad is cached and exposes a video controller.
     */
    public static void pauseAds() {
        if (mBanner != null && mBanner.getVideoController() != null) {
            mBanner.getVideoController().pause();
        }
    }
}
