/*
 * Holds one globally shared, mutable string array, which is null until assigned.
 */
package app.strings;

public class StringTable {

    public static String[] values;
}
