/*
 * Initializes the Google Mobile Ads SDK once at process start, ignoring the completion status,
 * then creates an AppOpenManager with this application.
 */
package com.pelvevex.ads;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {});

        new AppOpenManager(this);
    }
}
