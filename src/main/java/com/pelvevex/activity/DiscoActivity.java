/*
 * A full-screen color flasher: a Handler repeatedly sets the background to a random opaque color,
 * and the delay between changes comes from a vertical seek bar. The loop starts in onCreate and
 * stops in onDestroy, when an interstitial ad loaded at start is shown.
 */
package com.pelvevex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.util.VerticalSeekBarUtils;

import java.util.Random;

public class DiscoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    RelativeLayout rlMain;
    Random rnd;
    int mTimeLoop;
    private final Handler mHandler = new Handler();
    /**
     * Each run reposts itself, so the loop continues until its callbacks are removed.
     */
    private final Runnable mUpdateUI = new Runnable() {
        public void run() {
            changeColor();
            mHandler.postDelayed(mUpdateUI, mTimeLoop);
        }
    };

    VerticalSeekBarUtils verticalSeekBar;

    private void changeColor() {
        // Each channel is drawn from 0 to 255 and alpha is fixed at 255, so the color is always
        // opaque.
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        rlMain.setBackgroundColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disco);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        rlMain = findViewById(R.id.rlMain);
        verticalSeekBar = findViewById(R.id.verticalSeekBar);
        ImageView imgBack = findViewById(R.id.imgBack);
        TouchEffectUtils.attach(imgBack);
        rnd = new Random();
        // The first run happens only after onCreate returns, by which time mTimeLoop and the seek
        // bar value below are in place.
        mHandler.post(mUpdateUI);
        mTimeLoop = 30;
        verticalSeekBar.setOnSeekBarChangeListener(this);
        verticalSeekBar.setProgress(10);

        imgBack.setOnClickListener(view -> finish());

        InterstitialAds.loadAdmob(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mUpdateUI);
        InterstitialAds.showAdmob(this);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The delay in milliseconds is progress times 10 with a floor of 30: progress 2 gives 20,
        // raised to 30, and progress 10 gives 100.
        mTimeLoop = progress * 10;
        if (mTimeLoop < 30)
            mTimeLoop = 30;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
