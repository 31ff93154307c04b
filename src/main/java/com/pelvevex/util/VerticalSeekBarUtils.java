package com.pelvevex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

// A SeekBar drawn and touched bottom-to-top: measured and laid out with width and height swapped, then rotated by -90 degrees.
public class VerticalSeekBarUtils extends SeekBar {
    // kept here too: the touch below tells it when a drag starts and ends, and that its changes are the user's
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBarUtils(Context context) {
        super(context);
    }

    public VerticalSeekBarUtils(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBarUtils(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        mListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // and on, as a move
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // set with the listener off, which then hears it as the user's change
                int progress = getProgress();
                super.setOnSeekBarChangeListener(null);
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                super.setOnSeekBarChangeListener(mListener);
                if (mListener != null && getProgress() != progress) {
                    mListener.onProgressChanged(this, getProgress(), true);
                }
                if (mListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }
}
