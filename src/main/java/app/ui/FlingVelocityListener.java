package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This listener is set to the gesture detector and records the latest fling velocity.
 */
public class FlingVelocityListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Each fling overwrites these values; nothing here resets them between flings.
     */
    public float velocityX;
    public float velocityY;
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        return true;
    }
}
