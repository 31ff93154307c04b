// Stand-in for Google Mobile Ads (play-services-ads v20+ API; not served here): ads never fill.
package com.google.android.gms.ads;

public class AdError {
    public AdError(int code, String message) {
    }
}
