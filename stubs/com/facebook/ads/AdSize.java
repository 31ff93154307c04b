// Stand-in for Facebook Audience Network (audience-network-sdk, buildLoadAdConfig API; not served here): ads never fill.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
