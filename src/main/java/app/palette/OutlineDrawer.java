/*
 * Keeps the edges, stroke width, colours and drawing objects of one rounded palette cell tied to a
 * view. setBounds stores the edges and picks the corner radius, while setStrokeWidth stores the
 * width and sets dirty.
 */
package app.palette;

import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class OutlineDrawer {
	
	public float left;
	public float bottom;
	public float right;
	public float top;
	public float strokeWidth;
	/**
	 * Stays red until a caller assigns a colour; ColourPicker passes it on as the brush colour
	 * when this cell is selected.
	 */
	public int color = Color.RED;
	public int borderColor;
	public boolean visible = true;
	/**
	 * setStrokeWidth sets it to true, while setBounds leaves it unchanged.
	 */
	public boolean dirty = false;
	public final View view;
	public final Paint paint;
	public final Path path = new Path();
	
	public OutlineDrawer(View view) {
		this.view = view;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.SQUARE);
	}

	public void setStrokeWidth(float v) {
		this.dirty = true;
		strokeWidth = v;
	}
	
	/**
	 * The corner radius is a tenth of right or bottom, whichever is larger. For example, right 200
	 * and bottom 80 give 20.
	 */
	public void setBounds(float left, float top, float right, float bottom) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
		if (right > bottom) {
			paint.setPathEffect(new CornerPathEffect(right / 10f));
		} else {
			paint.setPathEffect(new CornerPathEffect(bottom / 10f));
		}
	}
}
