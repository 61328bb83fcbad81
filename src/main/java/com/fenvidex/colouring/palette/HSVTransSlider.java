/*
 * Draws a transparency strip for one RGB colour and turns touches into an alpha. setColour stores
 * the RGB and optionally the alpha, onDraw puts a grey marker at alpha/255 of the width, and a
 * touch sets the alpha from its x and reports the combined ARGB.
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
 * Transparency slider of the colour picker, clear on the left to opaque on the right. A touch
 * reports the colour with the chosen alpha in its top byte.
 */
public class HSVTransSlider extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rgb;
    private int alpha = 255;
    private HsvColourPickerDialog.ColourCallback listener;

    public HSVTransSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(HsvColourPickerDialog.ColourCallback listener) {
        this.listener = listener;
    }

    // Takes the RGB of argb, and its alpha too unless keepAlpha.
    public void setColour(int argb, boolean keepAlpha) {
        // Keeps only the low 24 bits, so rgb carries no alpha and can be combined with any alpha
        // byte.
        rgb = argb & 0xffffff;
        if (!keepAlpha) {
            // The unsigned shift gives 0 to 255; a signed shift would turn alphas of 128 and above
            // negative.
            alpha = argb >>> 24;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), x = alpha / 255f * w;
        // rgb on its own has alpha 0, so the strip runs from fully transparent to the opaque
        // colour.
        paint.setShader(new LinearGradient(0, 0, w, 0, rgb, 0xff000000 | rgb, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
        paint.setColor(Color.GRAY);
        canvas.drawRect(x - 2, 0, x + 2, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch's share of the width is clamped and scaled: at three quarters, round(0.75 *
        // 255) = 191; past either end, 0 or 255.
        alpha = Math.round(Math.max(0f, Math.min(1f, event.getX() / getWidth())) * 255);
        invalidate();
        if (listener != null) {
            listener.onColour((alpha << 24) | rgb);
        }
        return true;
    }
}
