/*
 * Loads one native ad and shows it inside FrameLayout containers that callers supply. It tries an
 * AdMob unified native ad first, falls back to a Facebook Audience Network native banner, and
 * after that falls back to the banner held in NativeBannerUtils.mBanner. All state is static and
 * shared by every container: the cached AdMob ad, the cached Facebook ad, the orientation flag and
 * the time the last load finished. Callers build a container with getView or getLimitView, which
 * also set the orientation flag. They then call refreshAd, which rebinds whatever ad is cached and
 * starts a new AdMob request once refreshTime has passed.
 */
package com.pelvevex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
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

import java.util.ArrayList;
import java.util.List;

public class AdsUtils {
    /**
     * Minimum gap in milliseconds between finished loads, 1000 * 30 = 30000.
     */
    private final static long refreshTime = 1000 * 30;
    /**
     * The AdMob ad now shown. It can be the same object as NativeBannerUtils.mBanner, and
     * releaseAdmob never destroys that shared instance.
     */
    private static UnifiedNativeAd mUnifiedNativeAd = null;
    /**
     * The Facebook banner from the last request. fillLocalAds binds it only when no AdMob ad is
     * cached.
     */
    private static NativeBannerAd mFBAd = null;
    private final static String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private final static String ADMOB_ID_1 = "ca-app-pub-0000000000000000/0000000000";
    private final static String FB_ID = "YOUR_PLACEMENT_ID";
    /**
     * Picks the land or portrait layout in both binding methods. It is static, so the container
     * created most recently decides it for all of them.
     */
    private static boolean isLand = false;
    /**
     * Time the last load attempt finished, whether it succeeded or the Facebook request failed; 0
     * makes the next refreshAd load at once. Example: with mMSecond = 1000, a call at 20000 checks
     * 31000 < 20000, which is false, so nothing loads; a call at 31001 loads.
     */
    private static long mMSecond = 0;

    /**
     * Full width and wrap-content height, so the container takes the height of whichever ad layout
     * is inflated into it.
     */
    public static FrameLayout getView(Context context, boolean isLand) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(params);
        AdsUtils.isLand = isLand;
        return frameLayout;
    }

    /**
     * Same as getView but with a fixed height: dp is converted to pixels for the current display.
     */
    public static FrameLayout getLimitView(Context context, int dp, boolean isLand) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.pelvevex.libs.utils.Utils.convertDpToPixels(dp, context));
        frameLayout.setLayoutParams(params);
        AdsUtils.isLand = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        AdsUtils.isLand = isLand;
        return frameLayout;
    }

    /**
     * Replaces the container's children with the layout for the current orientation and wires each
     * asset view into the UnifiedNativeAdView. It fills only the assets the ad provides and calls
     * setNativeAd last, after every view is registered and bound.
     */
    @SuppressLint("ResourceType")
    private static void populateAppInstallAdView(final FrameLayout localAdsContainer) {
        // With no cached AdMob ad the container keeps whatever it already shows.
        if (mUnifiedNativeAd == null) {
            return;
        }
        localAdsContainer.removeAllViews();
        int layoutId = isLand ? R.layout.ad_unified_land : R.layout.ad_unified_portail;
        LayoutInflater inflater = LayoutInflater.from(localAdsContainer.getContext());
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(layoutId, null);
        localAdsContainer.addView(adView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
        // Below API 21 the call-to-action background is set directly from colorAccent. getString
        // returns the color as text, which Color.parseColor then reads.
        if (Build.VERSION.SDK_INT < 21) {
            adView.findViewById(R.id.appinstall_call_to_action).setBackgroundColor(Color.parseColor(localAdsContainer.getContext().getString(R.color.colorAccent)));
        }

        // The request asks for multiple images, but only the first one, when it has a drawable,
        // fills the background image.
        if (mUnifiedNativeAd.getImages() != null && mUnifiedNativeAd.getImages().size() > 0) {
            if (mUnifiedNativeAd.getImages().get(0).getDrawable() != null) {
                ImageView img = adView.findViewById(R.id.img_background);
                img.setVisibility(View.VISIBLE);
                img.setImageDrawable(mUnifiedNativeAd.getImages().get(0).getDrawable());
            }
        }

        if (mUnifiedNativeAd.getHeadline() != null) {
            ((TextView) adView.getHeadlineView()).setText(mUnifiedNativeAd.getHeadline());
        }

        if (mUnifiedNativeAd.getBody() != null) {
            ((TextView) adView.getBodyView()).setText(mUnifiedNativeAd.getBody());
        }

        if (mUnifiedNativeAd.getCallToAction() != null) {
            ((Button) adView.getCallToActionView()).setText(mUnifiedNativeAd.getCallToAction());
        }

        // Without an icon the whole card is hidden, not just the image, so no empty frame is left.
        if (mUnifiedNativeAd.getIcon() != null && mUnifiedNativeAd.getIcon().getDrawable() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(mUnifiedNativeAd.getIcon().getDrawable());
        } else {
            CardView card = adView.findViewById(R.id.cv_app_icon);
            card.setVisibility(View.GONE);
        }

        if (mUnifiedNativeAd.getPrice() != null) {
            ((TextView) adView.getPriceView()).setText(mUnifiedNativeAd.getPrice());
        }

        if (mUnifiedNativeAd.getStarRating() != null) {
            ((RatingBar) adView.getStarRatingView()).setRating(mUnifiedNativeAd.getStarRating().floatValue());
        }
        adView.setNativeAd(mUnifiedNativeAd);
    }

    /**
     * AdMob takes priority, so a cached Facebook ad is bound only while mUnifiedNativeAd is null.
     * A null container does nothing.
     */
    private static void fillLocalAds(FrameLayout adsContainer) {
        if (adsContainer == null) return;
        if (mUnifiedNativeAd != null) {
            populateAppInstallAdView(adsContainer);
        } else if (mFBAd != null) {
            bindFBAds(adsContainer);
        }
    }

    /**
     * Shows the cached ad at once. It requests a new one only after refreshTime has passed, and
     * mMSecond is set when a load finishes, not when it starts.
     */
    public static void refreshAd(final FrameLayout localAdsContainer) {
        fillLocalAds(localAdsContainer);
        if (localAdsContainer != null && mMSecond + refreshTime < System.currentTimeMillis()) {
            loadAds(ADMOB_ID_1, localAdsContainer);
        }
    }

    /**
     * The Mobile Ads SDK is initialized only while no AdMob ad is cached. Success binds the new
     * ad; failure hands over to LoadFBAds.
     */
    private static void loadAds(String ADMOB_ID, final FrameLayout adsContainer) {
        if (mUnifiedNativeAd == null)
            MobileAds.initialize(adsContainer.getContext(), ADMOB_APP_ID);
        AdLoader.Builder builder = new AdLoader.Builder(adsContainer.getContext(), ADMOB_ID);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The previous ad is paused and destroyed, unless it is the shared banner, before
                // the new one replaces it.
                releaseAdmob();
                mUnifiedNativeAd = unifiedNativeAd;
                populateAppInstallAdView(adsContainer);
                // Starts the refreshTime window only after the new ad is bound.
                mMSecond = System.currentTimeMillis();
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // A click on the ad sets the shared InterstitialUtils.isShow flag to false.
                InterstitialUtils.isShow = false;
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Fall back to the Facebook native banner
                LoadFBAds(adsContainer);
                super.onAdFailedToLoad(errorCode);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        // Video starts muted, AdChoices sits at the top left, and multiple images are requested.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .setRequestMultipleImages(true)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Pauses any video, then destroys the ad unless it is the shared banner. The reference is
     * cleared in every case, so fillLocalAds then falls through to the Facebook ad.
     */
    private static void releaseAdmob() {
        if (mUnifiedNativeAd != null && mUnifiedNativeAd.getVideoController() != null) {
            mUnifiedNativeAd.getVideoController().pause();
        }
        // the banner taken from NativeBannerUtils stays its own
        if (mUnifiedNativeAd != null && mUnifiedNativeAd != NativeBannerUtils.mBanner) {
            mUnifiedNativeAd.destroy();
        }
        mUnifiedNativeAd = null;
    }

    /**
     * Pauses video only; the ad stays cached and can be shown again.
     */
    public static void pauseAds() {
        if (mUnifiedNativeAd != null && mUnifiedNativeAd.getVideoController() != null) {
            mUnifiedNativeAd.getVideoController().pause();
        }
    }

    /**
     * The first call initializes Audience Network. Later calls destroy the previous Facebook ad
     * before a new request replaces it.
     */
    private static void LoadFBAds(final FrameLayout adsContainer) {
        if (mFBAd == null)
            AudienceNetworkAds.initialize(adsContainer.getContext());
        else mFBAd.destroy();
        mFBAd = new NativeBannerAd(adsContainer.getContext(), FB_ID);
        mFBAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Use the shared AdMob banner if nothing else is available
                if (mUnifiedNativeAd == null && NativeBannerUtils.mBanner != null) {
                    // Happens only when no AdMob ad is cached. releaseAdmob later leaves this
                    // shared instance undestroyed.
                    mUnifiedNativeAd = NativeBannerUtils.mBanner;
                    populateAppInstallAdView(adsContainer);
                }
                // Set even on error, so the next attempt waits the full refreshTime.
                mMSecond = System.currentTimeMillis();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                bindFBAds(adsContainer);
                mMSecond = System.currentTimeMillis();
            }

            @Override
            public void onAdClicked(Ad ad) {
                InterstitialUtils.isShow = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        mFBAd.loadAd();
    }

    /**
     * Wraps the inflated banner in a NativeAdLayout, fills its text and AdChoices options, and
     * registers the clickable views. If the ad turns out to be invalidated it drops the ad;
     * otherwise it swaps the banner into the container.
     */
    @SuppressLint("SetTextI18n")
    private static void bindFBAds(FrameLayout adsContainer) {

        if (adsContainer == null || mFBAd == null) {
            return;
        }
        int layoutId = !isLand ? R.layout.fan_native_banner : R.layout.fan_native_banner_land;
        NativeAdLayout sponsoredView = new NativeAdLayout(adsContainer.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sponsoredView.setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(adsContainer.getContext());
        View adView = inflater.inflate(layoutId, null);

        TextView headline = adView.findViewById(R.id.appinstall_headline);
        TextView body = adView.findViewById(R.id.tvbody);
        Button callToAction = adView.findViewById(R.id.appinstall_call_to_action);
        LinearLayout ic_ad_choise = adView.findViewById(R.id.ic_ad_choise);
        com.facebook.ads.MediaView adChoicesContainer = adView.findViewById(R.id.fbIcon);
        TextView tvSponsored = adView.findViewById(R.id.tvSponsored);

        headline.setText(mFBAd.getAdHeadline());
        body.setText(mFBAd.getAdBodyText());
        // Cleared first so that binding again does not stack a second options view.
        ic_ad_choise.removeAllViews();
        AdOptionsView adOptionsView = new AdOptionsView(adsContainer.getContext(), mFBAd, sponsoredView);
        ic_ad_choise.addView(adOptionsView);
        callToAction.setText(mFBAd.getAdCallToAction());
        tvSponsored.setText(mFBAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(callToAction);
        clickableViews.add(body);
        clickableViews.add(headline);
        clickableViews.add(adChoicesContainer);
        // The container is registered as the ad view and fbIcon as the media view. Clicks count on
        // the call-to-action, body, headline and media views.
        mFBAd.registerViewForInteraction(adsContainer, adChoicesContainer, clickableViews);

        // An invalidated ad is unregistered, destroyed and dropped, and the container keeps its
        // old content. Resetting mMSecond to 0 makes the next refreshAd request again at once.
        if (mFBAd.isAdInvalidated()) {
            mMSecond = 0;
            mFBAd.unregisterView();
            mFBAd.destroy();
            mFBAd = null;
        } else {
            // The AdMob ad is released here so that later fillLocalAds calls, which prefer AdMob,
            // bind this Facebook ad instead.
            releaseAdmob();
            sponsoredView.addView(adView);
            adsContainer.removeAllViews();
            adsContainer.addView(sponsoredView);
        }
    }
}
