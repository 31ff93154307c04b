/*
 * Looks up an activity's ad image and frame by id and sends taps on the frame to
 * ReplaceToUtils.nativePage.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.util.ReplaceToUtils;

public class WebviewView implements View.OnClickListener {
    private final Activity mActivity;
    private final ImageView imgAds;
    private final FrameLayout flAds;
    /**
     * The activity's content view must already be set, since a missing flAds would make the
     * listener call below fail.
     */
    public WebviewView(Activity context) {
        mActivity = context;
        imgAds = mActivity.findViewById(R.id.imgAds);
        flAds = mActivity.findViewById(R.id.flAds);
        flAds.setOnClickListener(this);
        TouchEffectUtils.attach(flAds);
    }

    @Override
    public void onClick(View v) {
        // Only the frame is registered, so this check screens out any other view.
        if (v == flAds) {
            ReplaceToUtils.nativePage(mActivity.getApplicationContext());
        }
    }
}
