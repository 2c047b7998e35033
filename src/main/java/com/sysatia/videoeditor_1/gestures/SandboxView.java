package com.sysatia.videoeditor_1.gestures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws an overlay bitmap over the whole area it is added to, first at the centre of that area.
 * One finger that goes down on the bitmap drags it anywhere; a touch elsewhere is left to the
 * views below. Drawing the view therefore gives the overlay at the place it was dragged to.
 */
public class SandboxView extends View {
    private final Bitmap bitmap;
    private float offsetX, offsetY;
    private float lastX, lastY;
    private boolean placed, dragging;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes all the space offered. An UNSPECIFIED spec may give 0, and the bitmap is
        // then not placed until a real size arrives.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first size the view gets places the bitmap at its centre.
        if (!placed && w > 0 && h > 0) {
            // Later size changes keep the dragged offset.
            offsetX = (w - bitmap.getWidth()) / 2f;
            offsetY = (h - bitmap.getHeight()) / 2f;
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offset may be negative or past the edges; the bitmap is then cut off there.
        canvas.drawBitmap(bitmap, offsetX, offsetY, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down inside the bitmap's rectangle claims the gesture; returning false
                // passes the touch through.
                dragging = x >= offsetX && x <= offsetX + bitmap.getWidth()
                        && y >= offsetY && y <= offsetY + bitmap.getHeight();
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                // While more than one finger is down, the bitmap holds still.
                if (dragging && event.getPointerCount() == 1) {
                    offsetX += x - lastX;
                    offsetY += y - lastY;
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the drag.
                dragging = false;
                return true;
        }
        return dragging;
    }
}
