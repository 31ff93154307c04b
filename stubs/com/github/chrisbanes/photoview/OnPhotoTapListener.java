// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, served only by JitPack, not Maven
// Central): told where a single tap landed on the photo, x and y as fractions of its size.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
