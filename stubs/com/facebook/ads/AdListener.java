// Stand-in for Facebook Audience Network (audience-network-sdk, buildLoadAdConfig API; not served here): ads never fill.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
