package app.ui;

import java.util.ArrayList;

/**
 * Two lists kept index-aligned. dropFirst removes the same number from the front of each while
 * holding the instance lock.
 */
public class PairedHistory {
    public final ArrayList<BrushPath> entries;
    public final ArrayList<BrushPath> keys;


    public PairedHistory() {
        entries = new ArrayList<>();
        keys = new ArrayList<>();
    }

    public int count() {
        synchronized (this) {
            return entries.size();
        }
    }

    /**
     * count must not exceed either list's size, or remove(0) throws part way through.
     */
    public void dropFirst(int count) {
        synchronized (this) {
            for (int i = 0; i < count; i++) {
                keys.remove(0);
                entries.remove(0);
            }
        }
    }
}
