/*
 * Displays a bitmap that can be panned and zoomed. setImageBitmap centres the drawable's bounds on
 * 0. onLayout then puts the image centre at the view centre, picks a scale that fits the image in
 * the view, and builds an ImageTouchHandler. onDraw translates and scales the canvas before
 * drawing the drawable. translateX, translateY and scale are public fields, and both the touch
 * handler and the FlingAnimator are given this view. Every draw may release frameSemaphore so a
 * fling can pace itself by frames. The animator is made and started on attach, and stopped on
 * detach by clearing its flags under its lock.
 */
package com.fenvidex.colouring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.Semaphore;

import app.ui.FlingAnimator;
import app.ui.GestureChangeListener;
import app.ui.ImageTouchHandler;

/**
 * An ImageView that shows its image centred on (translateX, translateY) at scale; the app's
 * version of GestureImageView. ImageTouchHandler pans and zooms it and FlingAnimator flings it.
 * drawContent starts in view coordinates; drawLayer(canvas, false) moves the canvas into image
 * coordinates (origin at the image centre) and drawLayer(canvas, true) draws the image there.
 */
public class ZoomImageView2 extends ImageView {

    /**
     * The image centre in view pixels.
     */
    public float translateX;
    public float translateY;

    /**
     * The image centre set on layout: the view centre.
     */
    public float initialTranslateX;
    public float initialTranslateY;

    /**
     * Multiplier from image pixels to view pixels. Change it through setScale so displayMatrix
     * stays in step; assigning the field directly leaves the matrix stale.
     */
    public float scale = 1.0F;

    /**
     * Made on layout once there is an image. The subclass hands it the touches it does not use.
     */
    public ImageTouchHandler touchHandler;

    public FlingAnimator flingAnimator;

    /**
     * Released after each draw; the fling waits on it between frames.
     */
    public final Semaphore frameSemaphore = new Semaphore(0);

    /**
     * Only the zoom of the display; callers add the pan themselves.
     */
    public final Matrix displayMatrix = new Matrix();

    /**
     * The image, with bounds centred on 0.
     */
    public Drawable imageDrawable;

    public ZoomImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // setScale replaces the whole matrix, so displayMatrix never carries a translation.
        displayMatrix.setScale(scale, scale);
    }

    public float getImageX() {
        return translateX;
    }

    public float getImageY() {
        return translateY;
    }

    public int getImageWidth() {
        // Needs setImageBitmap to have run first, because imageDrawable is null until then.
        return imageDrawable.getIntrinsicWidth();
    }

    public int getImageHeight() {
        return imageDrawable.getIntrinsicHeight();
    }

    /**
     * Nothing in the app listens to the gestures.
     */
    public GestureChangeListener getGestureImageViewListener() {
        return null;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageDrawable = new BitmapDrawable(getResources(), bitmap);
        // Integer halving, so a 101-pixel-wide bitmap gets bounds from -50 to 50.
        int halfWidth = getImageWidth() / 2;
        int halfHeight = getImageHeight() / 2;
        imageDrawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
        // onLayout refits only when the bounds changed or no touch handler exists yet. A later
        // bitmap on an unchanged layout keeps the old scale and centre.
        requestLayout();
        invalidate();
    }

    /**
     * Centres the image at the scale that fits it in the view, and makes a touch handler for the
     * view's size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (imageDrawable != null && (changed || touchHandler == null)) {
            int width = right - left;
            int height = bottom - top;
            translateX = initialTranslateX = width / 2F;
            translateY = initialTranslateY = height / 2F;
            // The smaller ratio keeps the whole image visible. Example: a 1000x500 view and a
            // 2000x2000 image give min(0.5, 0.25) = 0.25.
            setScale(Math.min((float) width / getImageWidth(), (float) height / getImageHeight()));
            touchHandler = new ImageTouchHandler(this, width, height,
                    getResources().getConfiguration().orientation);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        drawContent(canvas);
        canvas.restore();
        // A permit is released only when none is available, so at most one permit builds up while
        // nothing waits.
        if (frameSemaphore.availablePermits() <= 0) {
            frameSemaphore.release();
        }
    }

    public void drawContent(Canvas canvas) {
        drawLayer(canvas, false);
        drawLayer(canvas, true);
    }

    public void drawLayer(Canvas canvas, boolean top) {
        if (top) {
            imageDrawable.draw(canvas);
        } else {
            // Translating before scaling puts the image centre at (translateX, translateY) in view
            // pixels, and the translation itself is not scaled.
            canvas.translate(translateX, translateY);
            canvas.scale(scale, scale);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on every attach, so reattaching replaces the earlier one.
        flingAnimator = new FlingAnimator(this);
        flingAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both flags are cleared and notifyAll is called while holding the animator's lock, so a
        // thread waiting on that lock wakes and sees running is false.
        synchronized (flingAnimator.lock) {
            flingAnimator.running = false;
            flingAnimator.animating = false;
            flingAnimator.lock.notifyAll();
        }
        super.onDetachedFromWindow();
    }
}
