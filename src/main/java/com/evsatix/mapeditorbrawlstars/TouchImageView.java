/*
 * Keeps one Matrix as the image matrix and changes it in three ways. fit() replaces it with a
 * centred fit-inside scale, a pinch post-scales it about the fingers' focus, and a one-finger move
 * post-translates it. fit() runs when the view changes size and when a bitmap of a new size
 * arrives, and each run resets zoom to 1. A redraw with a bitmap of equal size therefore leaves
 * zoom and pan as the user left them.
 */
package com.evsatix.mapeditorbrawlstars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms by pinch and pans by drag through its image matrix. The image starts
 * fitted and centred; zoom stays between minZoom and maxZoom times that fit. A new bitmap of the
 * same size keeps zoom and pan. Every touch still reaches the listener set with setOnTouchListener.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * zoom is measured relative to the fitted scale, so 1 means fitted and both limits are
     * multiples of that fit.
     */
    private float minZoom = 1, maxZoom = 3, zoom = 1;
    private float lastX, lastY;
    /**
     * Size of the last bitmap, used only to tell whether a new bitmap needs a fresh fit.
     */
    private int bitmapWidth, bitmapHeight;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required for setImageMatrix to have any effect on drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so that zoom times factor stays within the limits. For example,
                // at zoom 4 with maxZoom 5, a detector factor of 1.5 becomes min(5/4, 1.5) = 1.25,
                // which ends at exactly 5.
                float factor = Math.max(minZoom / zoom, Math.min(maxZoom / zoom, detector.getScaleFactor()));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Both stored sizes start at 0, so the first non-empty bitmap is always fitted.
        if (bm.getWidth() != bitmapWidth || bm.getHeight() != bitmapHeight) {
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        // Before layout the view measures 0 by 0; onSizeChanged calls fit again once it has a
        // size.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) return;
        float w = getDrawable().getIntrinsicWidth();
        float h = getDrawable().getIntrinsicHeight();
        // Fit-inside scale: a 630x1015 drawable in a 1080x1920 view gets min(1.714, 1.892) =
        // 1.714, which fills the width and leaves (1920 - 1740) / 2 = 90 px above and below.
        float scale = Math.min(getWidth() / w, getHeight() / h);
        zoom = 1;
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress below already reflects that event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // After a finger lifts, the pan goes on from a finger that stays down.
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch, but lastX and lastY are still updated, so the
                // first move after the pinch does not jump.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // The super call passes every event on to the OnTouchListener, and returning true keeps
        // the whole gesture coming to this view even when that listener declines it.
        super.dispatchTouchEvent(event);
        return true;
    }
}
