// Stand-in for Facebook Audience Network (audience-network-sdk, buildLoadAdConfig API; not served here): ads never fill.
// A plain FrameLayout for layouts.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
