// Stand-in for Google Mobile Ads (play-services-ads v20+ API; not served here): ads never fill.
// There are no mediation adapters, so the status carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
