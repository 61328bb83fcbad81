/*
 * Image view that fits its drawable to the view and then lets the user pinch to zoom and drag to
 * pan by editing one shared Matrix. onMeasure fits the image to the shorter view side, centres it
 * and resets the zoom. onTouchEvent passes each event to the scale detector, whose ScaleListener
 * changes scale and the pan limits. It then tracks fingers through touchMode and clamps drags to
 * those limits. A tap that moves less than 3 px in both directions is reported through
 * performClick.
 */
package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView {
    /**
     * 0 means no gesture, 1 means one finger down, and 2 means a second finger or a pinch is
     * active.
     */
    public int touchMode = 0;

    public final Matrix imageMatrix = new Matrix();
    public ScaleGestureDetector scaleDetector;
    public float[] matrixValues;
    public final PointF lastTouch = new PointF();
    public final PointF startTouch = new PointF();
    /**
     * Size of the drawable after the fit in onMeasure, which is zoom 1.
     */
    public float bitmapScaledWidth, bitmapScaledHeight;
    /**
     * Zoom relative to the fitted size; onScale keeps it strictly between 0.5 and 6.
     */
    public float scale = 1f;
    /**
     * How far the image may be moved left or up: the zoomed image size minus the view size.
     */
    public float maxTranslateX, maxTranslateY;

    public ZoomImageView(Context context, AttributeSet attrs) {

        super(context, attrs);

        super.setClickable(true);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Returns 0 when no drawable is set.
     */
    private int getBmWidth() {

        Drawable drawable = getDrawable();

        if (drawable != null) {

            return drawable.getIntrinsicWidth();
        }

        return 0;
    }

    private int getBmHeight() {

        Drawable drawable = getDrawable();

        if (drawable != null) {

            return drawable.getIntrinsicHeight();
        }

        return 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int bmHeight = getBmHeight();
        int bmWidth = getBmWidth();
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        float scaleBitmapToScreen;

        // The image is fitted to the shorter side. For example, a 1080x1920 view and a 1536x1536
        // image give a factor of 1080/1536 = 0.703125, a scaled size of 1080x1080, a translation
        // of (0, 420) and maxTranslateY = 1080 - 1920 = -840.
        if (width > height) {
            scaleBitmapToScreen = height / bmHeight;
        } else {
            scaleBitmapToScreen = width / bmWidth;
        }

        imageMatrix.setScale(scaleBitmapToScreen, scaleBitmapToScreen);
        // Each measure pass discards any zoom and pan the user had set.
        scale = 1;

        bitmapScaledWidth = bmWidth * scaleBitmapToScreen;
        bitmapScaledHeight = bmHeight * scaleBitmapToScreen;
        float translateX = (width - bitmapScaledWidth) / 2f;
        float translateY = (height - bitmapScaledHeight) / 2f;
        imageMatrix.postTranslate(translateX, translateY);
        // the pan limits of the fitted image, as onScale sets them for a zoomed one
        maxTranslateX = bitmapScaledWidth - width;
        maxTranslateY = bitmapScaledHeight - height;
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // The detector runs first, so a pinch step has already changed the matrix before its
        // translation is read below.
        scaleDetector.onTouchEvent(motionEvent);

        imageMatrix.getValues(matrixValues);

        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        PointF currentPos = new PointF();
        currentPos.set(motionEvent.getX(), motionEvent.getY());

        int action = motionEvent.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:       //First Finger Down

                // startTouch records where the finger went down, so ACTION_UP can tell a tap from
                // a drag.
                lastTouch.set( motionEvent.getX(), motionEvent.getY() );
                startTouch.set( lastTouch );
                touchMode = 1;

                break;

            case MotionEvent.ACTION_UP:         //First Finger Up

                touchMode = 0;
                int slop = 3;
                int xDiff = (int) Math.abs(currentPos.x - startTouch.x);
                int yDiff = (int) Math.abs(currentPos.y - startTouch.y);
                if (xDiff < slop && yDiff < slop){
                    performClick();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // getX with no index reads the first pointer, so the pan is measured from that
                // pointer's current position.
                lastTouch.set( motionEvent.getX(), motionEvent.getY() );
                startTouch.set( lastTouch );

                touchMode = 2;

                break;

            case MotionEvent.ACTION_MOVE:    //First finger is dragging

                // Panning follows the first pointer during a pinch or after a second finger goes
                // down, or during a one-finger drag.
                if ((touchMode == 2 //Second Finger Down
                        ||(touchMode == 1 && scale > 0.5f))) {

                    float dX = currentPos.x - lastTouch.x;
                    float dY = currentPos.y - lastTouch.y;
                    int dw = Math.round(bitmapScaledWidth * scale);
                    int dh = Math.round(bitmapScaledHeight * scale);
                    // When the zoomed image is wider than the view, the translation is kept
                    // between -maxTranslateX and 0. For example, transX -100 and dX 150 would give
                    // 50, so dX becomes 100 and the edge stops at 0. A narrower image is not
                    // panned across at all.
                    if (dw > getWidth()) {
                        if (transX + dX > 0) {
                            dX = -transX;
                        } else if (transX + dX < -maxTranslateX) {
                            dX = -(transX + maxTranslateX);
                        }
                    } else {
                        dX = 0;
                    }
                    if (dh > getHeight()) {
                        if (transY + dY > 0) {
                            dY = -transY;
                        } else if (transY + dY < -maxTranslateY) {
                            dY = -(transY + maxTranslateY);
                        }
                    } else {
                        dY = 0;
                    }
                    imageMatrix.postTranslate( dX, dY );
                    lastTouch.set(currentPos.x, currentPos.y);
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:

                touchMode = 0;

                break;
        }

        // The matrix is set again and the view redrawn on every event, and returning true consumes
        // the whole gesture.
        setImageMatrix(imageMatrix);
        invalidate();

        return true;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Marks the gesture as two-finger, so moves during a pinch also pan.
            touchMode = 2;

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is the change since the previous scale event, so scale is built up by
            // multiplying.
            float scaleFactor = detector.getScaleFactor();

            float newScale = scale * scaleFactor;

            // A step that would leave the range is dropped rather than clamped. For example, 5.8
            // times 1.1 gives 6.38, so this event is ignored and scale stays 5.8.
            if (newScale < 6 && newScale > 0.5f) {
                scale = newScale;
                final float viewW = getWidth();
                final float viewH = getHeight();
                maxTranslateX = bitmapScaledWidth * scale - viewW;
                maxTranslateY = bitmapScaledHeight * scale - viewH;
                // While the image fits inside the view along either side, it zooms about the view
                // centre; otherwise it zooms about the fingers' focus point.
                if (bitmapScaledWidth * scale <= viewW || bitmapScaledHeight * scale <= viewH) {
                    imageMatrix.postScale(scaleFactor, scaleFactor, viewW / 2f, viewH / 2f);
                }
                else {
                    imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
            }

            // Returning true tells the detector the event was used, so the next factor is measured
            // from this one.
            return true;
        }
    }
}
