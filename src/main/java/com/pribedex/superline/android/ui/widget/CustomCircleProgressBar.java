package com.pribedex.superline.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring: a faint full circle with the progress arc drawn clockwise from the
 * top, filling as time passes. The ring is centred and as large as the smaller side allows.
 */
public class CustomCircleProgressBar extends View {
    private static final int TRACK_COLOR = 0x4DFFFFFF;
    private static final int PROGRESS_COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long startTime;
    private long duration;

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Fills the ring from now over the given number of seconds (the recorder's 60 s limit); 0
     * empties it.
     */
    public void setProgress(int seconds) {
        startTime = SystemClock.uptimeMillis();
        duration = Math.max(0, seconds) * 1000L;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the oval, so half of it is kept inside the view.
        float radius = (Math.min(w, h) - paint.getStrokeWidth()) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setColor(TRACK_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (duration > 0) {
            float done = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
            paint.setColor(PROGRESS_COLOR);
            canvas.drawArc(oval, -90, 360 * done, false, paint);
            if (done < 1f) {
                postInvalidateOnAnimation();
            }
        }
    }
}
