// Stand-in for Facebook Audience Network (audience-network-sdk, buildLoadAdConfig API; not served here): ads never fill.
// Never loaded: loadAd reports AdError.NO_FILL on the main looper, isAdLoaded() answers false and every ad text is null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

    /**
     * Context and placement id are ignored, where the SDK requests ads for that placement.
     */
    public NativeAdBase(Context context, String placementId) {
    }

    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> config.mListener.onError(this, AdError.NO_FILL));
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public boolean isAdInvalidated() {
        return true;
    }

    public String getAdHeadline() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public void destroy() {
    }

    public static class NativeLoadAdConfig {
        private NativeAdListener mListener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            mListener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
