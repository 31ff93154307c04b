package com.pelvevex.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.SocialUtils;
import com.pelvevex.view.MainView;
import com.pelvevex.view.NavigationLeftView;

public class MainActivity extends AppCompatActivity implements InterfaceUtils.EventListener {
    private MainView mMainView;
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GlobalUtils.initData(getApplicationContext());
        mMainView = new MainView(this);
        new NavigationLeftView(this);
        mMainView.initPager();
        mMainView.initAds();
        mCallbackManager = CallbackManager.Factory.create();
        SocialUtils.initFacebookLogin(mCallbackManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InterfaceUtils.mListener = this;
        mMainView.showUserInfo();
        mMainView.changeFollowCount();
        mMainView.updateMessageSize();
        mMainView.mAdBannerView.resumeAd();
    }

    @Override
    protected void onDestroy() {
        mMainView.mAdBannerView.releaseAd();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ViewDialog.GOOGLE_SIGN_IN) {
            SocialUtils.initGoogleLogin(this, data);
        }
    }

    @Override
    public void eventCompleted(Object obj) {
        String[] data = (String[]) obj;
        RequestApiKaraoke.eventApi(this, data);
    }
}
