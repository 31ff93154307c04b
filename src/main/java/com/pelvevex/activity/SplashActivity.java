/*
 * At launch, runs GlobalUtils.initData with the application context and then calls
 * ReplaceToUtils.MainPage; this screen sets no layout of its own.
 */
package com.pelvevex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalUtils.initData(getApplicationContext());
        ReplaceToUtils.MainPage(this);
    }
}
