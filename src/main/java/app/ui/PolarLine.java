/*
 * Line segment stored both as start and end points and as angle and length, with methods that
 * derive one form from the other.
 */
package app.ui;

import android.graphics.PointF;

public class PolarLine {
  public final PointF start;
  public final PointF end;
  public float angle;
  public double distance;

  public PolarLine() {
    start = new PointF();
    end = new PointF();
  }

  public float updateAngle() {
    float startX = start.x;
    float startY = start.y;
    float endX = end.x;
    float endY = end.y;
    // Radians from atan2, between -π and π. For start (0,0) and end (3,4) this gives about 0.927,
    // and updateDistance gives 5.
    angle = (float) Math.atan2((endY - startY), (endX - startX));
    return angle;
  }

  /**
   * Uses the stored angle and distance, so with the values above the end is rebuilt as (3,4).
   */
  public void updateEndPoint() {
    end.x = (float) (start.x + (Math.cos(angle) * distance));
    end.y = (float) (start.y + (Math.sin(angle) * distance));
  }

  public double updateDistance() {
    float dx = (start.x - end.x);
    float dy = (start.y - end.y);
    return distance = Math.sqrt((dx * dx) + (dy * dy));
  }
}
