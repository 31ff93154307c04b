/*
 * Turns an array of 16-bit samples into one closed Path and paints it, fill then outline. The
 * shape depends on both the samples and the view's size, so setSamples and onSizeChanged both
 * rebuild it and onDraw only replays it. Samples set before layout give an empty path until
 * onSizeChanged runs.
 */
package com.evlelio.waveform;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evlelio.waveform.utils.SamplingUtils;

// Draws the whole waveform of the samples given to setSamples: the max/min of each pixel column, filled and outlined.
public class WaveformView extends View {
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private short[] mSamples;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes not set in XML or the style fall back to the defaults in each get call: a 1
        // px stroke and the two resource colours.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveformView, defStyle, 0);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(a.getFloat(R.styleable.WaveformView_waveformStrokeThickness, 1f));
        mStrokePaint.setColor(a.getColor(R.styleable.WaveformView_waveformColor, ContextCompat.getColor(context, R.color.default_waveform)));
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(a.getColor(R.styleable.WaveformView_waveformFillColor, ContextCompat.getColor(context, R.color.default_waveformFill)));
        a.recycle();
    }

    public void setSamples(short[] samples) {
        mSamples = samples;
        makePath();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        makePath();
    }

    private void makePath() {
        mPath.reset();
        int width = getWidth();
        // With no samples, or before layout, the path stays reset, so onDraw paints nothing.
        if (mSamples == null || mSamples.length == 0 || width == 0) {
            return;
        }
        short[][] extremes = SamplingUtils.getExtremes(mSamples, Math.min(width, mSamples.length));
        float centerY = getHeight() / 2f;
        float scaleX = (float) width / extremes.length;
        // Full scale maps to half the height: with a height of 200, centerY is 100, a value of
        // 32767 lands at y 0 and -32767 lands at y 200.
        float scaleY = centerY / Short.MAX_VALUE;
        mPath.moveTo(0, centerY - extremes[0][0] * scaleY);
        for (int x = 1; x < extremes.length; x++) {
            mPath.lineTo(x * scaleX, centerY - extremes[x][0] * scaleY);
        }
        // Walks back from right to left along the second value of each column, so the two lines
        // join into one outline that close() seals.
        for (int x = extremes.length - 1; x >= 0; x--) {
            mPath.lineTo(x * scaleX, centerY - extremes[x][1] * scaleY);
        }
        mPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill goes first so that the stroke lands on top of it.
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mStrokePaint);
    }
}
