/*
 * Turns touch events on a ZoomImageView2 into panning, pinch zoom, flings and single-tap clicks.
 * The result is written into the view's scale and translateX/translateY and reported to the view's
 * GestureChangeListener. onTouch first offers each event to the tap detector. One-finger flings
 * hand their velocities to the view's FlingAnimator, whose steps come back through swipeData to
 * dragTo. Dragging moves imagePoint directly, while pinching sets it through zoomTracker and
 * gathers focus motion in imageOffset, which resetTouchState or a lifted pointer folds back in.
 * Bounds and overflow flags are recomputed from scale, and an axis pans only when the scaled image
 * is larger than the view on it.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenvidex.colouring.ZoomImageView2;

import app.util.MotionMath;

/**
 * Handles dragging, pinch zooming, flinging and taps on a ZoomImageView2.
 */
public class ImageTouchHandler implements View.OnTouchListener {

    /**
     * Latest pointer or pinch-focus location passed to dragTo or zoomTo; each fling step is
     * applied relative to it.
     */
    public final PointF currentPoint = new PointF();

    /**
     * The image's location after the current change of the drag.
     */
    public final PointF imagePoint = new PointF();

    /**
     * The last location where the user touched. This is used for the dragging of the image.
     */
    public final PointF lastTouchPoint = new PointF();

    /**
     * Offset accumulated while zooming, merged into the image location when the gesture ends.
     */
    public final PointF imageOffset = new PointF();

    /**
     * The midpoint between the two pointers.
     */
    public final PointF midPoint = new PointF();

    /**
     * Offset between the last drag point and the pinch midpoint.
     */
    public final PointF pinchOffset = new PointF();

    public final ZoomImageView2 imageView;
    public final int viewWidth;
    public final int viewHeight;
    public final int viewMode;
    /**
     * Centre of the view; an axis on which the image fits is snapped here when a gesture ends.
     */
    public final float centerX;
    public final float centerY;

    /**
     * Image size before scaling, multiplied by scale to test for overflow.
     */
    public final int imageWidth;
    public final int imageHeight;

    /**
     * The view's scale when the handler was created; restored when the image fits the view.
     */
    public final float fitScale;

    /**
     * Receives fling velocities from flingDetector; onTouch copies them into swipeData.
     */
    public final FlingVelocityListener flingListener;

    /**
     * Object to hold information while fling.
     */
    public final VelocityFling swipeData;

    /**
     * Used only to deliver single-tap-confirmed clicks to clickListener.
     */
    public final GestureDetector tapDetector;
    public final GestureDetector flingDetector;
    public final GestureChangeListener gestureListener;

    /**
     * Tracks the line from the pinch midpoint to the image location.
     */
    public final PolarLine zoomTracker = new PolarLine();

    /**
     * The tracker that is responsible for measuring the differences between two fingers,
     * while on the screen.
     */
    public final PolarLine pinchTracker = new PolarLine();

    /**
     * Set on the first down or move. A move that arrives without it only captures the view's
     * current image location.
     */
    public boolean pressed = false;

    /**
     * Whether lastTouchPoint has been seeded for the current drag or pinch, so the first move
     * measures from the touch itself rather than from a stale point.
     */
    public boolean moved = false;

    /**
     * While true, onTouch ignores every event but still consumes it.
     */
    public boolean locked = false;

    @SuppressWarnings("FieldCanBeLocal")
    public View.OnClickListener clickListener;

    /**
     * Finger span at the start of a pinch. A value of 0 makes the next two-finger move set up a
     * new pinch instead of zooming.
     */
    public double pinchStartSpan;

    //The scale at the beginning of the current pinch operation
    public float pinchBaseScale = 1.0f;

    /**
     * Current display scale, clamped to the range minScale to maxScale in zoomTo.
     */
    public float scale = 1.0f;

    /**
     * Lower bound for the image's x location.
     */
    public float minX = 0.0f;
    /**
     * Lower bound for the image's y location.
     */
    public float minY = 0.0f;
    /**
     * Upper bound for the image's x location.
     */
    public float maxX = 0.0f;
    /**
     * Upper bound for the image's y location.
     */
    public float maxY = 0.0f;

    /**
     * With these defaults the scale stays between 0.25 and 5.
     */
    public float maxScale = 5.0f;

    public float minScale = 1.0f/4.0f;

    /**
     * True when the scaled image is wider or taller than the view; only such an axis is panned or
     * offset.
     */
    public boolean overflowX = false;
    public boolean overflowY = false;

    /**
     * dragging means a one-finger drag is under way, and pinchMoved that the pinch's first zoom
     * step has run. multiTouch means a second finger took part since the last reset. pointerLifted
     * means the remaining finger was re-seeded after a pinch.
     */
    public boolean dragging = false;
    public boolean pinchMoved = false;
    public boolean multiTouch = false;
    public boolean pointerLifted = false;

    public ImageTouchHandler(
            final ZoomImageView2 imageView,
            final int viewWidth,
            final int viewHeight,
            final int viewMode
    ) {
        super();

        this.imageView = imageView;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.viewMode = viewMode;

        centerX = (float) viewWidth / 2;
        centerY = (float) viewHeight / 2;

        imageWidth = imageView.getImageWidth();
        imageHeight = imageView.getImageHeight();
        fitScale = imageView.getScale();
        scale = fitScale;
        pinchBaseScale = scale;
        // Starting bounds span the view; updateOverflowAndBounds replaces them for any axis that
        // overflows.
        maxX = viewWidth;
        maxY = viewHeight;
        minX = 0;
        minY = 0;
        imagePoint.x = imageView.getImageX();
        imagePoint.y = imageView.getImageY();
        flingListener = new FlingVelocityListener();
        swipeData = new VelocityFling();

        // Each fling step drags the image on from the last pointer location.
        swipeData.listener = new FlingListener() {
            @Override
            public void apply(float dx, float dy) {
                dragTo(currentPoint.x + dx, currentPoint.y + dy);
            }

            @Override
            public void end() {
            }
        };

        tapDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A locked handler or a missing clickListener leaves the tap unconsumed.
                        if (!locked && clickListener != null) {
                            clickListener.onClick(imageView);
                            return true;
                        }

                        return false;
                    }
                });

        flingDetector = new GestureDetector(imageView.getContext(), flingListener);
        gestureListener = this.imageView.getGestureImageViewListener();
        // Runs after scale is set, so the bounds and flags match the starting scale.
        updateOverflowAndBounds();
    }

    /**
     * Keeps the effective location, imagePoint plus imageOffset, within the bounds by adjusting
     * imagePoint alone and leaving the zoom offset intact. For example, minX 100, offset 30 and
     * imagePoint.x 50 give 80, which is below 100, so imagePoint.x becomes 70.
     */
    public final void clampImagePosition() {
        if (imagePoint.x + imageOffset.x < minX) {
            imagePoint.x = minX - imageOffset.x;
        } else if (imagePoint.x + imageOffset.x > maxX) {
            imagePoint.x = maxX - imageOffset.x;
        }
        if (imagePoint.y + imageOffset.y < minY) {
            imagePoint.y = minY - imageOffset.y;
        } else if (imagePoint.y + imageOffset.y > maxY) {
            imagePoint.y = maxY - imageOffset.y;
        }
    }

    /**
     * An axis overflows when the rounded scaled size exceeds the view's; its bounds become the
     * centre plus or minus half the excess. For example, an image 800 wide at scale 1.5 in a 1000
     * view gives 1200, an excess of 200, so x may range from 400 to 600. An axis that fits keeps
     * its previous bounds.
     */
    public final void updateOverflowAndBounds() {
        int scaledWidth = Math.round(imageWidth * scale);
        int scaledHeight = Math.round(imageHeight * scale);

        overflowX = scaledWidth > viewWidth;
        overflowY = scaledHeight > viewHeight;

        if (overflowX) {
            float halfOverflow = (float) (scaledWidth - viewWidth) / 2;
            minX = centerX - halfOverflow;
            maxX = centerX + halfOverflow;
        }
        if (overflowY) {
            float halfOverflow = (float) (scaledHeight - viewHeight) / 2;
            minY = centerY - halfOverflow;
            maxY = centerY + halfOverflow;
        }
    }

    /**
     * Moves imagePoint by the change since lastTouchPoint on each overflowing axis, clamps it, and
     * makes x,y the new reference point, so the first move must seed lastTouchPoint. The view
     * translation and listener update only when some axis can move, but the view is invalidated on
     * every call.
     */
    public final void dragTo(final float x, final float y) {
        currentPoint.x = x;
        currentPoint.y = y;
        float deltaX = x - lastTouchPoint.x;
        float deltaY = y - lastTouchPoint.y;

        if (overflowX) {
            imagePoint.x += deltaX;
        }
        if (overflowY) {
            imagePoint.y += deltaY;
        }
        clampImagePosition();

        lastTouchPoint.x = x;
        lastTouchPoint.y = y;

        if (overflowX || overflowY) {
            float posX = imagePoint.x;
            float posY = imagePoint.y;
            imageView.translateX = posX;
            imageView.translateY = posY;
            if (gestureListener != null) {
                gestureListener.onPositionChanged(posX, posY);
            }

        }
        imageView.postInvalidate();
    }

    /**
     * Inside the range minScale to maxScale, the image location is taken from picX,picY; a clamped
     * scale keeps the old location. Focus motion since lastTouchPoint accumulates in imageOffset
     * on overflowing axes, and the drawn position is imagePoint plus imageOffset.
     */
    public final void zoomTo(final float newScale, final float picX, final float picY, final float x, final float y) {

        scale = newScale;

        if (scale > maxScale) {
            scale = maxScale;
        } else if (scale < minScale) {
            scale = minScale;
        } else {
            imagePoint.x = picX;
            imagePoint.y = picY;
        }

        currentPoint.x = x;
        currentPoint.y = y;
        float deltaX = x - lastTouchPoint.x;
        float deltaY = y - lastTouchPoint.y;

        if (overflowX) {
            imageOffset.x += deltaX;
        }
        if (overflowY) {
            imageOffset.y += deltaY;
        }

        // Recomputed after the offset step, so that step used the overflow flags of the previous
        // scale.
        updateOverflowAndBounds();
        lastTouchPoint.x = x;
        lastTouchPoint.y = y;

        imageView.setScale(scale);
        float posX = imagePoint.x + imageOffset.x;
        float posY = imagePoint.y + imageOffset.y;
        imageView.translateX = posX;
        imageView.translateY = posY;
        if (gestureListener != null) {
            gestureListener.onScaleChanged(scale);
            gestureListener.onPositionChanged(posX, posY);
        }
        imageView.postInvalidate();
    }

    /**
     * Ends a gesture by clearing the gesture flags and pinch span. It re-centres any axis on which
     * the image fits and restores fitScale when both fit, then merges imageOffset into imagePoint.
     * Finally it pushes the scale and position to the view and the listener.
     */
    public void resetTouchState() {
        dragging = false;
        pinchMoved = false;
        multiTouch = false;
        pointerLifted = false;
        moved = false;
        pinchStartSpan = 0.0;
        // The next pinch scales from the scale reached so far.
        pinchBaseScale = scale;

        //snap to center, where the offset added below lands it
        if (!overflowX) {
            imagePoint.x = centerX - imageOffset.x;
        }
        if (!overflowY) {
            imagePoint.y = centerY - imageOffset.y;
        }
        clampImagePosition();

        if (!overflowX && !overflowY) {
            //Reset scale when the image fits the view
            if (viewMode == 2) {
                pinchBaseScale = scale = fitScale;
            } else {
                pinchBaseScale = scale = fitScale;
            }
        }

        imagePoint.x += imageOffset.x;
        imagePoint.y += imageOffset.y;

        imageOffset.x = 0.0f;
        imageOffset.y = 0.0f;

        imageView.setScale(scale);
        float posX = imagePoint.x;
        float posY = imagePoint.y;
        imageView.translateX = posX;
        imageView.translateY = posY;

        if (gestureListener != null) {
            gestureListener.onScaleChanged(scale);
            gestureListener.onPositionChanged(imagePoint.x, imagePoint.y);
        }
        imageView.postInvalidate();
    }

    /**
     * Returns true even when locked, so the view keeps receiving the rest of each gesture.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(final View view, final MotionEvent event) {
        if (!locked) {

            // Events that the tap detector reports as handled skip the rest of the handling.
            if (!tapDetector.onTouchEvent(event)) {

                // Only one-finger events feed the fling detector. When it reports a fling, its
                // velocities go into swipeData and the animator restarts with that data.
                if (event.getPointerCount() == 1 && flingDetector.onTouchEvent(event)) {
                    swipeData.velocityX = flingListener.velocityX;
                    swipeData.velocityY = flingListener.velocityY;

                    FlingAnimator animator = imageView.flingAnimator;
                    if (animator != null) {
                        if (animator.animating) {
                            animator.animating = false;
                        }
                        animator.fling = swipeData;
                        // animating and lastTime are set under the lock before notifyAll, so a
                        // thread waiting on that lock wakes to a running animation with a fresh
                        // start time.
                        synchronized (animator.lock) {
                            animator.lastTime = System.currentTimeMillis();
                            animator.animating = true;

                            animator.lock.notifyAll();
                        }
                    }
                }

                // getAction() is compared unmasked. Secondary pointer down and up events carry
                // index bits, so they match none of these branches. A cancel, sent when a parent
                // takes the gesture over, ends it as an up does.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    resetTouchState();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //Stop the fling animation (if there is one)
                    FlingAnimator anim = imageView.flingAnimator;
                    if (anim != null) {
                        // A new touch stops any running fling.
                        anim.animating = false;
                    }

                    if (gestureListener != null) {
                        gestureListener.onDragStart(event.getX(), event.getY());
                    }

                    pressed = true;

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getPointerCount() > 1) {
                        multiTouch = true;
                        pointerLifted = false;

                        // A recorded start span means the pinch is under way. The new span divided
                        // by the start span, times the base scale, gives the scale: fingers going
                        // from 200 to 300 px apart at base scale 2 give 3.
                        if (pinchStartSpan > 0.0) {
                            pinchTracker.start.x = event.getX(0);
                            pinchTracker.start.y = event.getY(0);
                            pinchTracker.end.x = event.getX(1);
                            pinchTracker.end.y = event.getY(1);
                            pinchTracker.updateDistance();
                            float newSpan = (float) pinchTracker.distance;

                            MotionMath.midpoint(event, midPoint);

                            // On the first zoom step, a pinch that began as a drag keeps the drag
                            // point's offset from the midpoint, so the zoom focus stays where the
                            // finger was.
                            if (!pinchMoved) {
                                pinchMoved = true;
                                if (dragging) {
                                    dragging = false;
                                    pinchOffset.x = lastTouchPoint.x - midPoint.x;
                                    pinchOffset.y = lastTouchPoint.y - midPoint.y;
                                } else {
                                    pinchOffset.x = 0.0f;
                                    pinchOffset.y = 0.0f;
                                }
                            }
                            if (!moved) {
                                moved = true;
                                lastTouchPoint.x = midPoint.x;
                                lastTouchPoint.y = midPoint.y;
                            }

                            float newScale = (float) (newSpan / pinchStartSpan * pinchBaseScale);

                            zoomTracker.distance *= newScale;
                            zoomTracker.updateEndPoint();
                            zoomTracker.distance /= newScale;

                            zoomTo(newScale, zoomTracker.end.x, zoomTracker.end.y,
                                    midPoint.x + pinchOffset.x,
                                    midPoint.y + pinchOffset.y);
                        } else {


                            // The first two-finger move only records the pinch: the start span,
                            // the midpoint, and the line from the midpoint to the current image
                            // location. No zoom is applied yet.
                            float dX = event.getX(0) - event.getX(1);
                            float dY = event.getY(0) - event.getY(1);
                            pinchStartSpan = Math.sqrt(dX * dX + dY * dY);


                            MotionMath.midpoint(event, midPoint);

                            //Set up the tracker
                            zoomTracker.start.x = midPoint.x;
                            zoomTracker.start.y = midPoint.y;
                            zoomTracker.end.x = imagePoint.x;
                            zoomTracker.end.y = imagePoint.y;
                            zoomTracker.updateDistance();
                            zoomTracker.updateAngle();
                            // Dividing by the base scale stores the distance as it would be at
                            // scale 1. The zoom step multiplies it by the new scale only while the
                            // end point is recomputed, then divides it back.
                            zoomTracker.distance /= pinchBaseScale;
                        }
                    } else {

                        // A move with no prior down only records the image location; dragging
                        // starts on the next move.
                        if (!pressed) {
                            pressed = true;
                            imagePoint.x = imageView.getImageX();
                            imagePoint.y = imageView.getImageY();
                        } else if (!multiTouch) {
                            // Dragging only
                            dragging = true;
                            if (!moved) {
                                moved = true;
                                lastTouchPoint.x = event.getX();
                                lastTouchPoint.y = event.getY();
                            }

                            dragTo(event.getX(), event.getY());
                        } else {
                            // The first one-finger move after a pinch makes the remaining finger
                            // the drag reference and resets the pinch state as resetTouchState
                            // does, without pushing anything to the view. Later moves drag.
                            if (!pointerLifted) {
                                pointerLifted = true;
                                lastTouchPoint.x = event.getX();
                                lastTouchPoint.y = event.getY();

                                dragging = false;
                                pinchMoved = false;
                                moved = false;
                                pinchStartSpan = 0.0;
                                pinchBaseScale = scale;

                                //snap to center, where the offset added below lands it
                                if (!overflowX) {
                                    imagePoint.x = centerX - imageOffset.x;
                                }
                                if (!overflowY) {
                                    imagePoint.y = centerY - imageOffset.y;
                                }
                                clampImagePosition();

                                if (!overflowX && !overflowY) {
                                    //Reset scale when the image fits the view
                                    if (viewMode == 2) {
                                        pinchBaseScale = scale = fitScale;
                                    } else {
                                        pinchBaseScale = scale = fitScale;
                                    }
                                }

                                imagePoint.x += imageOffset.x;
                                imagePoint.y += imageOffset.y;

                                imageOffset.x = 0.0f;
                                imageOffset.y = 0.0f;
                            } else {
                                dragTo(event.getX(), event.getY());
                            }
                        }
                    }

                }
            }
        }

        return true;
    }

}
