// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, served only by JitPack, not Maven
// Central): an ImageView that fits its photo, zooms it with two fingers (up to the maximum
// scale), pans it with one when zoomed, resets on double tap and reports single taps.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Draws the photo through mDraw, which is the fit-to-view base matrix followed by the user's zoom
 * matrix. The scale and gesture detectors edit only mZoom, and a new drawable or a size change
 * resets or refits before mDraw is rebuilt.
 */
public class PhotoView extends ImageView {
    private final Matrix mBase = new Matrix();
    private final Matrix mZoom = new Matrix();
    private final Matrix mDraw = new Matrix();
    private float mMaximumScale = 3f;
    private OnPhotoTapListener mPhotoTapListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(1f, Math.min(mMaximumScale, scale * detector.getScaleFactor()));
                mZoom.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    mZoom.postTranslate(-distanceX, -distanceY);
                    updateMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap returns to the fitted view here, while the library steps the zoom
                // through its medium and maximum scales.
                mZoom.reset();
                updateMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Drawable drawable = getDrawable();
                if (mPhotoTapListener != null && drawable != null) {
                    RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    mDraw.mapRect(rect);
                    if (rect.contains(e.getX(), e.getY())) {
                        mPhotoTapListener.onPhotoTap(PhotoView.this, (e.getX() - rect.left) / rect.width(),
                                (e.getY() - rect.top) / rect.height());
                    }
                }
                return true;
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        // No check against the other zoom levels here, which the library enforces by throwing
        // IllegalArgumentException.
        mMaximumScale = maximumScale;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mZoom != null) { // null while ImageView's constructor sets android:src
            mZoom.reset();
            updateBase();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBase();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        mZoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // Fits the drawable in the view, centred, as FIT_CENTER would.
    private void updateBase() {
        Drawable drawable = getDrawable();
        mBase.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            mBase.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        updateMatrix();
    }

    private void updateMatrix() {
        mDraw.set(mBase);
        mDraw.postConcat(mZoom);
        setImageMatrix(mDraw);
    }
}
