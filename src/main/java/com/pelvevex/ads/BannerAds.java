/*
 * Places one banner into the activity's flBanner container, using a Google AdMob view or a
 * Facebook Audience Network view as chosen by the constructor flag, or hides the container when
 * GlobalUtils.isRemoveAd reports that ads are removed. The constructor runs initAds, which builds
 * the view and calls loadBanner, and getAdSize supplies the adaptive size for AdMob. The owning
 * activity is expected to call resumeAd and releaseAd from its lifecycle, and only the network
 * chosen at construction is touched after that.
 */
package com.pelvevex.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.GlobalUtils;

public class BannerAds {

    /**
     * At most one of adView and bannerAdmob is created, matching mIsAdmob; the other stays null.
     */
    private AdView adView;
    private com.google.android.gms.ads.AdView bannerAdmob;
    private final FrameLayout flBanner;
    private final Activity mActivity;
    private final boolean mIsAdmob;

    public BannerAds(Activity activity, boolean isAdMob) {
        // The activity's layout must already be set, since flBanner is looked up here and initAds
        // uses it right away.
        flBanner     = activity.findViewById(R.id.flBanner);
        mActivity    = activity;
        mIsAdmob     = isAdMob;
        initAds();
    }

    private AdSize getAdSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density     = outMetrics.density;

        // Converts the screen width from pixels to density-independent units, which is the width
        // the adaptive size call takes; for example 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }

    private void initAds() {
        if (!GlobalUtils.isRemoveAd(mActivity)) {
            // Clears any earlier banner so the container holds only the new view.
            flBanner.removeAllViews();
            if (mIsAdmob) {
                bannerAdmob = new com.google.android.gms.ads.AdView(mActivity);
                bannerAdmob.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                flBanner.addView(bannerAdmob);
            } else {
                adView = new AdView(mActivity, "YOUR_FAN_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                flBanner.addView(adView);
            }
            loadBanner();
        } else {
            flBanner.setVisibility(View.GONE);
        }
    }

    private void loadBanner() {
        if (mIsAdmob) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The adaptive size is set on the view before loadAd is called.
            AdSize adSize = getAdSize();

            // Set the adaptive ad size to the ad view.
            bannerAdmob.setAdSize(adSize);

            // Start loading the ad in the background.
            bannerAdmob.loadAd(adRequest);
        } else {
            // Create a AdListener for the AdView.
            AdListener adListener = new AdListener()
            {
                @Override public void onError(Ad ad, AdError adError) {}

                @Override public void onLoggingImpression(Ad ad) {}

                @Override public void onAdLoaded(Ad ad) {}

                @Override public void onAdClicked(Ad ad) {}
            };

            // Load failures are printed and swallowed, which leaves the empty banner view in
            // place.
            try {
                AdView.AdViewLoadConfig adViewLoadConfig =
                        adView.buildLoadAdConfig().withAdListener(adListener).build();
                adView.loadAd(adViewLoadConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseAd() {
        if (mIsAdmob) {
            if (bannerAdmob != null) {
                bannerAdmob.destroy();
            }
        } else {
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    /**
     * Only the AdMob view is resumed; the Audience Network banner gets no resume call here.
     */
    public void resumeAd() {
        if (mIsAdmob) {
            if (bannerAdmob != null) {
                bannerAdmob.resume();
            }
        }
    }
}
