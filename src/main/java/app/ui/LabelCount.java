/*
 * Holds a fixed pair of a label and an integer index.
 */
package app.ui;

public class LabelCount {

    public final String label;
    public final int index;

    public LabelCount(String l, int i) {
        label = l;
        index = i;
    }
}
