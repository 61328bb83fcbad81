package app.ui;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A stroke with the paint it is drawn with.
 */
public class BrushPath extends Path {
    public final Paint paint = new Paint();

    /**
     * Copies the brush, so later changes to the brush leave this stroke as it was drawn.
     */
    public void setPaint(Paint brush) {
        paint.set(brush);
    }
}
