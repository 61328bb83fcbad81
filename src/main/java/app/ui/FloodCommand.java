package app.ui;

/**
 * One flood fill, kept for undo. Undo fills from (x, y) the region now of seedColour (the colour
 * that was applied) with fillColour (the colour that was under the tap). threshold is the
 * FloodFill tolerance and mode its line-art alpha threshold.
 */
public class FloodCommand {
    public final int seedColour;
    public final int fillColour;
    public final int x;
    public final int y;
    public final int threshold;
    public final int mode;

    public FloodCommand(int seedColour, int fillColour, int x, int y, int threshold, int mode) {
        this.seedColour = seedColour;
        this.fillColour = fillColour;
        this.x = x;
        this.y = y;
        this.threshold = threshold;
        this.mode = mode;
    }
}
