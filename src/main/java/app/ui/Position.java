package app.ui;

/**
 * Holds an owner listener and an x/y offset. It declares no methods of its own.
 */
public class Position {
    public FlingListener owner;
    public float offsetX;
    public float offsetY;
}
