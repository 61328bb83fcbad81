package app.util;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MotionMath {

    /**
     * Writes the midpoint of the event's first two pointers into out.
     */
    public static void midpoint(MotionEvent event, PointF out) {
        out.x = (event.getX(0) + event.getX(1)) / 2;
        out.y = (event.getY(0) + event.getY(1)) / 2;
    }
}
