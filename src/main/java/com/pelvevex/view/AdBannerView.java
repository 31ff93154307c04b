package com.pelvevex.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.GlobalUtils;

public class AdBannerView {

    private Activity mActivity;
    private AdView adView;
    private FrameLayout flBanner;

    public AdBannerView(Activity mActivity){
        flBanner = mActivity.findViewById(R.id.flBanner);
        this.mActivity = mActivity;
        initAds();
    }

    private void initAds() {
        if (!GlobalUtils.isRemoveAd(mActivity)) {
            flBanner.removeAllViews();

            //Release ID
            adView = new AdView(mActivity);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            flBanner.addView(adView);

            loadBanner();
        } else{
            flBanner.setVisibility(View.GONE);
        }
    }

    public void releaseAd(){
        if (adView != null) {
            adView.destroy();
        }
    }

    public void resumeAd(){
    }

    private void loadBanner(){
        // Create an ad request.
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        // Get ad size.
        AdSize adSize = getAdSize();

        // Set the size of the banner ad before calling loadAd().
        adView.setAdSize(adSize);

        // Start loading the ad
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Width in dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }
}
