package com.ixnovel.safarigroup.promo.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image of a pager page: the picture fits the view, a pinch zooms it (up to MAX_SCALE times)
 * and a drag pans the zoomed picture.
 */
public class ZoomableImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so the total zoom stays within 1 to MAX_SCALE. Example: at zoom
                // 3 a pinch factor of 2 becomes 4/3, reaching 4; at zoom 1 a factor below 1
                // becomes 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture always starts fitted, at zoom 1.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refitted on every resize because the fit depends on the view size.
        fitImage();
    }

    /**
     * Centres the whole picture in the view at zoom 1.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        scale = 1f;
        matrix.reset();
        // Skipped before layout or for a drawable with no intrinsic size; the matrix then stays at
        // identity.
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first, so it can tell a pinch from a drag.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed in and not during a pinch. lastX and lastY update anyway,
                // so the next drag step starts from where the finger is now.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Consumes every touch so that move events keep arriving.
        return true;
    }

    /**
     * A zoomed picture keeps its edges outside the view, so a pan never shows empty space beyond
     * them; a picture smaller than the view stays centred.
     */
    private void applyMatrix() {
        RectF r = imageRect();
        if (r != null) {
            // Example: in a 1000-wide view, a 2000-wide picture panned to left 100 gets dx = -100
            // + 0, which brings its left edge back to 0.
            float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                    : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                    : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null)
            return null;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        return r;
    }

    /**
     * A zoomed picture that can still pan that way keeps a horizontal drag for itself, so the
     * pager turns the page only at its edges.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = imageRect();
        if (scale <= 1f || r == null)
            return false;
        // A negative direction means scrolling toward the left edge.
        return direction < 0 ? r.left < 0 : r.right > getWidth();
    }
}
