/*
 * Full-screen activity that shows the image named by the intent's "link" extra in a zoomable
 * PhotoView and keeps the screen on. onCreate must find imgMain before initData runs, since
 * initData uses it.
 */
package com.pelvevex.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ViewUtils;

public class ImageActivity extends AppCompatActivity {

    private PhotoView imgMain;

    private void initData() {
        // The extra may be null if the caller did not set it; it is passed on unchanged.
        String mImgPath = getIntent().getStringExtra("link");
        imgMain.setMaximumScale(4.0f);
        ViewUtils.loadURL(GlobalUtils.optionSongFullImage, mImgPath, imgMain);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception raised while handling a touch is swallowed and the event reported as
        // consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If restoring saved state throws, the bundle is emptied and creation is retried with no
        // saved state.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            if (savedInstanceState != null) {
                savedInstanceState.clear();
            }
            super.onCreate(null);
        }

        setContentView(R.layout.activity_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clears the flag that would keep the window from going full screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        imgMain = findViewById(R.id.imgMain);
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
