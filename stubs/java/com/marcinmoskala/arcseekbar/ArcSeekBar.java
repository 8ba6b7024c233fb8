// Stand-in for the ArcSeekBar library, which no registry here serves: a small working
// replacement with the members PlaySongActivity calls. It draws a half-circle arc track with the
// progress over it (0 to 100) and reports the progress that a drag along the arc sets.
package com.marcinmoskala.arcseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ArcSeekBar extends View {
    private static final int MAX = 100;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int progress;
    private ProgressListener onStartTrackingTouch;
    private ProgressListener onStopTrackingTouch;
    private ProgressListener onProgressChangedListener;

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width (8 dp) and both colours are fixed here, and the attribute set goes only to
        // View, so no styling attributes are read, whereas the ArcSeekBar library takes its
        // progress colour and width from XML attributes.
        float width = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(width);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setOnStartTrackingTouch(ProgressListener listener) {
        onStartTrackingTouch = listener;
    }

    public void setOnStopTrackingTouch(ProgressListener listener) {
        onStopTrackingTouch = listener;
    }

    public void setOnProgressChangedListener(ProgressListener listener) {
        onProgressChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arc, 180, 180, false, trackPaint);
        canvas.drawArc(arc, 180, 180f * progress / MAX, false, progressPaint);
    }

    /** The arc runs over the top half, left (0) to right (100): the touch's angle gives progress. */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(getHeight() / 2f - y, x - getWidth() / 2f));
        if (angle < 0) {
            angle = x < getWidth() / 2f ? 180 : 0;
        }
        return (int) Math.round((180 - angle) * MAX / 180);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                notify(onStartTrackingTouch);
                moveTo(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event);
                notify(onStopTrackingTouch);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(MotionEvent event) {
        setProgress(progressAt(event.getX(), event.getY()));
        notify(onProgressChangedListener);
    }

    private void notify(ProgressListener listener) {
        if (listener != null) {
            listener.invoke(progress);
        }
    }
}
