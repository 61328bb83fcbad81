/*
 * Holder pairing a count with a string array, both kept as given.
 */
package app.ui;

public class IndexedStrings {

    public int count;

    public String[] values;

    public IndexedStrings(
            final int count,
            final String[] values
    ) {

        this.count = count;
        this.values = values;
    }

}
