// Stand-in for Google Mobile Ads (play-services-ads v20+ API; not served here): ads never fill.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
