/*
 * Makes every instance compare equal, since compareTo always returns 0.
 */
package app.gallery;

public class SortableEntry implements Comparable {

    @Override
    public int compareTo(Object another) {
        return 0;
    }
}
