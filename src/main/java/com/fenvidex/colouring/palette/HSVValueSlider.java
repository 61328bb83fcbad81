/*
 * Draws a black-to-colour strip for one hue and saturation and turns touches into the value.
 * setColour and onTouchEvent both update the shared hsv array and then call report, which redraws
 * and calls the listener, so setColour reports as well, not only touches.
 */
package com.fenvidex.colouring.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Value slider of the colour picker, black on the left to the full colour on the right. It
 * reports its colour without alpha bits (the dialog adds the alpha) whenever it changes.
 */
public class HSVValueSlider extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 0f, 1f};
    private HsvColourPickerDialog.ColourCallback listener;

    public HSVValueSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(HsvColourPickerDialog.ColourCallback listener) {
        this.listener = listener;
    }

    // Takes hue and saturation from colour, and its value too unless keepValue; then reports.
    public void setColour(int colour, boolean keepValue) {
        // colorToHSV overwrites all three entries, so the current value is saved first in order to
        // restore it when keepValue is set.
        float value = hsv[2];
        Color.colorToHSV(colour, hsv);
        if (keepValue) {
            hsv[2] = value;
        }
        report();
    }

    private void report() {
        invalidate();
        if (listener != null) {
            // Alpha 0 here; the listener puts its own alpha on the colour.
            listener.onColour(Color.HSVToColor(0, hsv));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK,
                Color.HSVToColor(new float[] {hsv[0], hsv[1], 1f}), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        canvas.drawRect(hsv[2] * w - 2, 0, hsv[2] * w + 2, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch at half the width gives value 0.5; touches beyond either end clamp to 0 or 1.
        hsv[2] = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        report();
        return true;
    }
}
