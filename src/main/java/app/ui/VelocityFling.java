package app.ui;

/**
 * A fling in progress: its listener and its x/y velocity. It declares no methods of its own.
 */
public class VelocityFling {
    public FlingListener listener;
    public float velocityX;
    public float velocityY;
}
