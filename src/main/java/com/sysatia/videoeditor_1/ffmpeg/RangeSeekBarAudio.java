/*
 * Holds the thumbs in normalizedMin and normalizedMax and the dragged thumb in pressedThumb.
 * onTouchEvent picks the thumb on ACTION_DOWN. moveThumb turns each later x into a fraction,
 * clamps it against the other thumb, redraws and reports both values. onDraw maps the fractions
 * back to x. The listener hears only from moveThumb, so the starting range from absoluteMin to
 * absoluteMax is never reported until a thumb is dragged.
 */
package com.sysatia.videoeditor_1.ffmpeg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar from absoluteMin to absoluteMax with two thumbs that choose a range in it. A finger moves
 * the thumb nearest to where it went down; the thumbs cannot pass each other. The bar spans the
 * view's width less one thumb radius at each end, and x maps linearly onto the values over it.
 * Values come back in the type the bar was built with (Float gives Float, Integer gives Integer).
 */
public class RangeSeekBarAudio<T extends Number> extends View {
    /**
     * THUMB_NONE means no drag is in progress; moveThumb then ignores the position.
     */
    private static final int THUMB_NONE = 0, THUMB_MIN = 1, THUMB_MAX = 2;

    private final T absoluteMin, absoluteMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius, barHeight, viewHeight;
    // Thumb positions as fractions of the bar, 0 at absoluteMin and 1 at absoluteMax.
    private double normalizedMin = 0, normalizedMax = 1;
    private int pressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener2<T> listener;

    public RangeSeekBarAudio(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // Sizes are in dp: at density 2.0 the thumb radius is 24 px, the bar 8 px thick and the
        // view 80 px tall.
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        barHeight = 4 * density;
        viewHeight = 40 * density;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener2<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width carries no usable size, so the view asks for ten times its height,
        // 400 dp. The height always stays viewHeight, whatever heightMeasureSpec says.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (10 * viewHeight);
        }
        setMeasuredDimension(width, (int) viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // The track is inset by one thumb radius at each end, so a thumb at fraction 0 or 1 is
        // still drawn wholly inside the view.
        float left = thumbRadius, right = getWidth() - thumbRadius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, centerY - barHeight / 2, right, centerY + barHeight / 2, paint);

        float minX = normalizedToScreen(normalizedMin), maxX = normalizedToScreen(normalizedMax);
        paint.setColor(Color.rgb(0, 150, 136));
        // The coloured segment between the thumbs is drawn over the grey track to mark the chosen
        // range.
        canvas.drawRect(minX, centerY - barHeight / 2, maxX, centerY + barHeight / 2, paint);

        drawThumb(canvas, minX, centerY, pressedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? Color.rgb(0, 150, 136) : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barHeight / 2);
        paint.setColor(Color.rgb(0, 121, 107));
        // A stroke is centred on its path, so shrinking the radius by a quarter of the bar height
        // puts the outer edge of the half-bar-wide ring exactly at thumbRadius.
        canvas.drawCircle(x, y, thumbRadius - barHeight / 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(x);
                setPressed(true);
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                // The release point is applied before the thumb is let go, so a quick tap-and-lift
                // still moves the thumb.
                moveThumb(x);
                pressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                return true;
            // A cancelled gesture keeps the last applied position and moves nothing.
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int nearestThumb(float x) {
        float minX = normalizedToScreen(normalizedMin), maxX = normalizedToScreen(normalizedMax);
        float minDistance = Math.abs(x - minX), maxDistance = Math.abs(x - maxX);
        // Midway between two separate thumbs, for example min at 100 and max at 300 with a touch
        // at 200, the distances tie and the check below picks the max thumb because 200 is not
        // left of 100.
        if (minDistance < maxDistance) {
            return THUMB_MIN;
        }
        if (maxDistance < minDistance) {
            return THUMB_MAX;
        }
        // Both thumbs at one place: a touch left of it takes the min thumb, otherwise the max.
        return x < minX ? THUMB_MIN : THUMB_MAX;
    }

    private void moveThumb(float x) {
        if (pressedThumb == THUMB_NONE) {
            return;
        }
        double normalized = screenToNormalized(x);
        if (pressedThumb == THUMB_MIN) {
            // Each thumb is clamped by the other: dragging min past max parks it on max, so min
            // never exceeds max.
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMin), normalizedToValue(normalizedMax));
        }
    }

    private float normalizedToScreen(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        float usable = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0; a usable length of zero or less would divide by zero or
        // flip the mapping, so every x maps to 0.
        if (usable <= 0) {
            return 0;
        }
        // With width 500 and thumb radius 20 the usable length is 460: x = 250 gives 230 / 460 =
        // 0.5, and x = 10 clamps to 0.
        return Math.min(1, Math.max(0, (x - thumbRadius) / usable));
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = absoluteMin.doubleValue(), max = absoluteMax.doubleValue();
        double value = min + normalized * (max - min);
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    public interface OnRangeSeekBarChangeListener2<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBarAudio<?> bar, T minValue, T maxValue);
    }
}
