/*
 * Keeps the centre, size, thickness and colours of one shade swatch and builds its outline as a
 * closed rectangular path. setBounds sets the geometry and corner rounding, while setStyle and
 * setThickness change the border and set dirty.
 */
package app.palette;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

public class SwatchShape {

	public int borderColor;
	public float width;
	public float height;
	public float centerX;
	public float centerY;
	public float thickness;
	public boolean dirty = false;
	public final Path path = new Path();
	public final Paint paint;
	public int color;

	public SwatchShape() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.SQUARE);
	}

	/**
	 * Each dimension shrinks by the thickness: width 40 and thickness 10 give xInset 15, so the
	 * path spans centerX - 15 to centerX + 15.
	 */
	public void updatePath() {
		float yInset = (height - thickness) / 2f;
		float xInset = (width - thickness) / 2f;
		path.reset();
		path.moveTo(centerX - xInset, centerY + yInset);
		path.lineTo(centerX - xInset, centerY - yInset);
		path.lineTo(centerX + xInset, centerY - yInset);
		path.lineTo(centerX + xInset, centerY + yInset);
		path.close();
	}
	
	public void setStyle(float thickness, int color) {
		this.dirty = true;
		this.thickness = thickness;
		this.borderColor = color;
	}
	
	public void setThickness(float v) {
		this.dirty = true;
		thickness = v;
	}
	
	public void setBounds(float centerX, float centerY, float width, float height) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.width = width;
		this.height = height;
		paint.setPathEffect(new CornerPathEffect(height / 10f));
	}
}
