/*
 * Shared singleton ordering that compares elements by their own compareTo and reverses to
 * ReverseOrdering.INSTANCE.
 */
package app.ads;

import java.io.Serializable;
import java.util.Objects;

public final class NaturalOrdering extends SortOrder implements Serializable {

    public static final NaturalOrdering INSTANCE = new NaturalOrdering();

    @Override
    public final SortOrder reverse() {
        return ReverseOrdering.INSTANCE;
    }

    @Override
    public final String toString() {
        return "Ordering.natural()";
    }

    /**
     * A non-Comparable argument throws ClassCastException at the casts, and a null one throws
     * NullPointerException before compareTo is called.
     */
    @Override
    public final int compare(Object left, Object right) {
        Comparable first = (Comparable) left;
        Comparable second = (Comparable) right;
        Objects.requireNonNull(first);
        Objects.requireNonNull(second);
        return first.compareTo(second);
    }
}
