/*
 * Holds two parallel lists of brush paths that are kept the same length. count and dropFirst lock
 * on the instance, so other code touching the lists needs that same lock.
 */
package app.ui;

import java.util.ArrayList;

public class PairedHistory {
    public final ArrayList<BrushPath> paths;
    public final ArrayList<BrushPath> bitmapPaths;


    public PairedHistory() {
        paths = new ArrayList<>();
        bitmapPaths = new ArrayList<>();
    }

    public int count() {
        synchronized (this) {
            return paths.size();
        }
    }

    public void dropFirst(int count) {
        synchronized (this) {
            // Asking for more than the list size throws IndexOutOfBoundsException partway through,
            // and the removals already made stay done.
            for (int i = 0; i < count; i++) {
                bitmapPaths.remove(0);
                paths.remove(0);
            }
        }
    }
}
