/*
 * Binds ad content and small labels into views. showNativeAdmob fills an AdMob NativeAdView and
 * hides the Facebook container nlFanBanner found inside it. showNativeFan shows that Facebook
 * container and hides the mainAds NativeAdView found within it. showNativeBannerFan fills the same
 * Facebook banner views, loadURL wraps Glide image loading, and showTextFileTyle labels a file
 * name with its extension.
 */
package com.pelvevex.util;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewUtils {

    /**
     * Applies the given default options, then loads path into icon. Any Exception or Error is
     * printed, and the view is left as it was.
     */
    public static void loadURL(RequestOptions mRequest, String path, ImageView icon) {
        try {
            Glide.with(icon.getContext()).applyDefaultRequestOptions(mRequest).load(path).into(icon);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * A text field is set to empty when the ad lacks that value, so a reused view shows no
     * leftover text. Each view is registered on adView so the AdMob SDK knows which view holds
     * which asset.
     */
    public static void showNativeAdmob(NativeAd nativeAd, NativeAdView adView) {
        NativeAdLayout nativeAdLayout = adView.findViewById(R.id.nlFanBanner);
        if (nativeAdLayout != null)
            nativeAdLayout.setVisibility(View.GONE);

        RatingBar ratingBar = adView.findViewById(R.id.appinstall_stars);
        TextView priceView = adView.findViewById(R.id.appinstall_price);
        ImageView iconView = adView.findViewById(R.id.appinstall_app_icon);
        TextView rating = adView.findViewById(R.id.stars_value);
        TextView headlineView = adView.findViewById(R.id.appinstall_headline);
        TextView bodyView = adView.findViewById(R.id.appinstall_body);
        Button callToActionView = adView.findViewById(R.id.appinstall_call_to_action);
        MediaView mediaView = adView.findViewById(R.id.appinstall_media);

        if (nativeAd.getHeadline() != null) {
            headlineView.setText(nativeAd.getHeadline());
        } else {
            headlineView.setText("");
        }
        adView.setHeadlineView(headlineView);

        if (nativeAd.getBody() != null) {
            bodyView.setText(nativeAd.getBody());
        } else {
            bodyView.setText("");
        }
        adView.setBodyView(bodyView);

        if (nativeAd.getCallToAction() != null) {
            callToActionView.setText(nativeAd.getCallToAction());
        } else {
            callToActionView.setText("");
        }
        adView.setCallToActionView(callToActionView);

        // The icon view is shown whenever the ad has an icon, but its image is replaced only when
        // that icon has a drawable.
        if (nativeAd.getIcon() != null) {
            iconView.setVisibility(View.VISIBLE);
            if (nativeAd.getIcon().getDrawable() != null)
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }
        adView.setIconView(iconView);

        // Advertiser and price are joined with " - " only when both are non-empty. "Studio" and
        // "Free" give "Studio - Free", a price alone gives "Free", and neither gives an empty
        // label.
        String priceStr = "";
        if (nativeAd.getAdvertiser() != null && !nativeAd.getAdvertiser().equals("")) {
            priceStr = nativeAd.getAdvertiser();
        }
        if (nativeAd.getPrice() != null && !nativeAd.getPrice().equals("")) {
            if (!priceStr.equals("")) {
                priceStr += " - ";
            }
            priceStr += nativeAd.getPrice();
        }
        priceView.setText(priceStr);
        adView.setPriceView(priceView);

        // Stars appear only for ratings above 3.7. The bar gets the rating divided by 5 minus
        // 0.08, so 4.5 becomes 0.82, while the text view shows the raw "4.5".
        if (nativeAd.getStarRating() != null && nativeAd.getStarRating() > 3.7f) {
            ratingBar.setVisibility(View.VISIBLE);
            float averageRating = (float) (nativeAd.getStarRating() / 5.0) - 0.08f;
            ratingBar.setRating(averageRating);

            if (rating != null) {
                rating.setText("" + nativeAd.getStarRating());
            }
        } else {
            ratingBar.setVisibility(View.GONE);
            if (rating != null) {
                rating.setText("");
            }
        }
        adView.setStarRatingView(ratingBar);

        TouchEffectUtils.attach(callToActionView);

        // setNativeAd comes last, after every asset view is registered, as the AdMob NativeAdView
        // expects. If a step here throws, it is printed and setNativeAd is not reached.
        try {
            if (nativeAd.getMediaContent() != null)
                mediaView.setMediaContent(nativeAd.getMediaContent());
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            adView.setMediaView(mediaView);

            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the nlFanBanner container or the ad is missing. Headline, body, call to
     * action and sponsored label are copied as the ad gives them.
     */
    public static void showNativeBannerFan(NativeBannerAd nativeBannerAd, View adView) {
        NativeAdLayout nativeBannerAdContainer = adView.findViewById(R.id.nlFanBanner);
        if (nativeBannerAdContainer != null) {
            if (nativeBannerAd != null) {
                try {
                    TextView adHeadlineBanner = nativeBannerAdContainer.findViewById(R.id.tvFanHeadline);
                    TextView adBodyBanner = nativeBannerAdContainer.findViewById(R.id.tvFanBody);
                    Button adCallToActionBanner = nativeBannerAdContainer.findViewById(R.id.btnFanInstall);
                    LinearLayout adOptionsLayoutBanner = nativeBannerAdContainer.findViewById(R.id.llFanAdChoise);
                    com.facebook.ads.MediaView adIconBanner = nativeBannerAdContainer.findViewById(R.id.mvFanIcon);
                    TextView adSponsoredLabel = nativeBannerAdContainer.findViewById(R.id.tvFanSponsored);

                    adHeadlineBanner.setText(nativeBannerAd.getAdHeadline());
                    adBodyBanner.setText(nativeBannerAd.getAdBodyText());

                    // The options layout is emptied before a new AdOptionsView is added, so
                    // binding the same layout again leaves a single choices view.
                    adOptionsLayoutBanner.removeAllViews();
                    AdOptionsView optionsView = new AdOptionsView(adView.getContext(), nativeBannerAd, nativeBannerAdContainer);
                    adOptionsLayoutBanner.addView(optionsView);
                    adCallToActionBanner.setText(nativeBannerAd.getAdCallToAction());
                    adSponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adBodyBanner);
                    clickableViews.add(adHeadlineBanner);
                    clickableViews.add(adCallToActionBanner);
                    clickableViews.add(adIconBanner);
                    // Body, headline, button and icon all take clicks, and the icon view is also
                    // passed as the ad's icon.
                    nativeBannerAd.registerViewForInteraction(nativeBannerAdContainer, adIconBanner, clickableViews);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void showNativeFan(com.facebook.ads.NativeAd nativeAd, View view) {
        if (view != null) {
            NativeAdLayout nativeAdLayout = view.findViewById(R.id.nlFanBanner);
            // A null view is skipped. A missing ad, a missing container or an ad that is not yet
            // loaded hides the whole view.
            if (nativeAd == null || nativeAdLayout == null || !nativeAd.isAdLoaded()) {
                view.setVisibility(View.GONE);
            } else {
                try {
                    com.google.android.gms.ads.nativead.NativeAdView adView = nativeAdLayout.findViewById(R.id.mainAds);
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                    nativeAdLayout.setVisibility(View.VISIBLE);

                    TextView headlineView = nativeAdLayout.findViewById(R.id.tvFanHeadline);
                    TextView bodyView = nativeAdLayout.findViewById(R.id.tvFanBody);
                    Button adCallToAction = nativeAdLayout.findViewById(R.id.btnFanInstall);
                    LinearLayout adOptionsLayout = nativeAdLayout.findViewById(R.id.llFanAdChoise);
                    com.facebook.ads.MediaView adMedia = nativeAdLayout.findViewById(R.id.fanMedia);
                    com.facebook.ads.MediaView adIcon = nativeAdLayout.findViewById(R.id.mvFanIcon);
                    TextView adSponsoredLabel = nativeAdLayout.findViewById(R.id.tvFanSponsored);
                    TextView adSocialContext = nativeAdLayout.findViewById(R.id.tvName);

                    // A blank headline falls back to the body text as given. Otherwise the
                    // headline is shown upper-cased, and a non-null body is also upper-cased.
                    if (nativeAd.getAdHeadline() == null || nativeAd.getAdHeadline().trim().equals("")) {
                        headlineView.setText(nativeAd.getAdBodyText());
                    } else {
                        headlineView.setText(nativeAd.getAdHeadline().toUpperCase());
                    }

                    if (nativeAd.getAdBodyText() != null) {
                        bodyView.setText(nativeAd.getAdBodyText().toUpperCase());
                    }

                    adSocialContext.setText(nativeAd.getAdSocialContext());
                    adOptionsLayout.removeAllViews();
                    AdOptionsView adOptionsView = new AdOptionsView(view.getContext(), nativeAd, nativeAdLayout);
                    adOptionsLayout.addView(adOptionsView);
                    adCallToAction.setText(nativeAd.getAdCallToAction());
                    adSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Only the icon and the button take clicks, and the media view is passed
                    // separately as the ad's media. The outer view is made visible last, so if an
                    // earlier step throws, it keeps its previous visibility.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adIcon);
                    clickableViews.add(adCallToAction);
                    nativeAd.registerViewForInteraction(nativeAdLayout, adMedia, adIcon, clickableViews);
                    view.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a file's extension in upper case on a colored badge. The badge is red when "." plus
     * that extension is listed in KeyUtils.VIDEO_TYPE and blue otherwise, so "clip.mp4" is checked
     * as ".MP4". A null name clears the text but keeps the previous colors.
     */
    public static void showTextFileTyle(TextView format, String name) {
        if (name != null) {
            String type = FileUtils.getExtension(name);
            int color;
            if (Arrays.asList(KeyUtils.VIDEO_TYPE).contains("." + type.toUpperCase())) {
                color = Color.parseColor(format.getContext().getString(R.color.red_text));
            } else {
                color = Color.parseColor(format.getContext().getString(R.color.blue_text));
            }
            format.setBackgroundColor(color);
            format.setText(type.toUpperCase());
            format.setTextColor(Color.WHITE);
        } else {
            format.setText("");
        }
    }
}
