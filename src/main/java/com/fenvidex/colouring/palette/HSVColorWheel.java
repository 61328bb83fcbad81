/*
 * Draws a hue and saturation disc and turns touches into colours. setColor and onTouchEvent both
 * write the shared hsv array, onDraw reads it to place the marker, and each touch passes the
 * colour to the listener when one is set. The value entry stays 1 throughout, so both the marker
 * and every reported colour are at full brightness.
 */
package com.fenvidex.colouring.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue and saturation disc of the colour picker: hue runs round the disc (clockwise from red at
 * three o'clock), saturation from the white centre out. A touch reports the colour under it at
 * full value.
 */
public class HSVColorWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees, saturation 0 to 1, value fixed at 1; zero saturation starts the marker at
     * the centre.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private HsvColourPickerDialog.ColourCallback listener;

    public HSVColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(HsvColourPickerDialog.ColourCallback listener) {
        this.listener = listener;
    }

    // Shows the hue and saturation of colour
    public void setColor(int colour) {
        Color.colorToHSV(colour, hsv);
        // Drops the value so only hue and saturation decide the marker; a dark colour still marks
        // where its hue and saturation sit.
        hsv[2] = 1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new SweepGradient(cx, cy, new int[] {Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        canvas.drawCircle(cx, cy, radius, paint);
        // A second pass with a white-to-transparent radial gradient fades the hue sweep towards
        // white at the centre, so saturation grows along the radius.
        paint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF,
                Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        double angle = Math.toRadians(hsv[0]);
        // Polar placement: the angle comes from the hue and the distance from the centre is
        // saturation times radius, so saturation 0.5 puts the marker halfway out.
        canvas.drawCircle(cx + (float) Math.cos(angle) * hsv[1] * radius,
                cy + (float) Math.sin(angle) * hsv[1] * radius, radius / 20f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // atan2 returns -180 to 180 degrees; adding 360 and taking the remainder maps it to 0 up
        // to 360. Screen y grows downwards, so a touch straight above the centre (dx 0, dy
        // negative) gives -90, which becomes hue 270.
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Touches outside the disc clamp to full saturation on the rim instead of going past 1.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        invalidate();
        if (listener != null) {
            listener.onColour(Color.HSVToColor(hsv));
        }
        // Consuming every event keeps the following move events coming, so a drag updates
        // continuously.
        return true;
    }
}
