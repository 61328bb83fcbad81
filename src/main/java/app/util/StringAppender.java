/*
 * Returns a new string of str followed by c; a null str gives "null" then c.
 */
package app.util;

public final class StringAppender {
    public static String appendChar(String str, char c) {
        return str + c;
    }
}
