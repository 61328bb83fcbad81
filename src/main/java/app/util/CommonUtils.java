/*
 * Provides two stateless string transforms. interleave merges two strings by alternating their
 * characters, and it rejects any length mismatch other than the first string being one character
 * longer. mapChars rewrites text in two passes, one over ASCII letters and one over digits and
 * punctuation, and both passes append through StringAppender. Each pass is its own inverse, and
 * the two passes change disjoint sets of characters, so applying mapChars twice returns the input.
 */
package app.util;

public class CommonUtils {

    /**
     * Null arguments throw NullPointerException from length(). For example, "ace" with "bd" gives
     * "abcde".
     */
    public static String interleave(String str, String str2) {
        // Accepts only a str that is the same length as str2 or exactly one longer. "ab" with "cd"
        // gives "acbd", while "a" with "bc" throws.
        if (str.length() - str2.length() < 0 || str.length() - str2.length() > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }

        StringBuilder builder = new StringBuilder(str.length() + str2.length());
        for (int i = 0; i < str.length(); i++) {
            builder.append(str.charAt(i));
            // When str carries the extra character, this check stops the last iteration from
            // reading past the end of str2.
            if (str2.length() > i) {
                builder.append(str2.charAt(i));
            }
        }

        return builder.toString();
    }

    // ROT13 on letters, then swaps each digit with its paired symbol (and '_' with '?')
    public static String mapChars(String str) {
        // An empty str leaves both accumulators empty, so the method returns "".
        String result = "";
        String str2 = "";

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            int ascii = (int) c;
            // Codes 65–77 and 97–109 are 'A'–'M' and 'a'–'m', which move forward 13, so 'a' (97)
            // becomes 'n' (110).
            if ((ascii >= 65 && ascii <= 77) || (ascii >= 97 && ascii <= 109)) {
                str2 = StringAppender.appendChar(str2, (char) (ascii + 13));
            } else if ((ascii >= 78 && ascii <= 90) || (ascii >= 110 && ascii <= 122)) {
                // 'N'–'Z' and 'n'–'z' move back 13, so 'z' (122) becomes 'm' (109), and the result
                // stays inside the alphabet.
                str2 = StringAppender.appendChar(str2, (char) (ascii - 13));
            } else {
                // Digits, punctuation, whitespace and non-ASCII characters reach the second pass
                // unchanged.
                str2 = StringAppender.appendChar(str2, c);
            }
        }

        // Letters from the first pass are never digits or mapped symbols, so only characters the
        // first pass left alone change here. For example, "a1_" becomes "n@?".
        for (int i = 0; i < str2.length(); i++) {
            char c = str2.charAt(i);
            switch (c) {
                case '1':
                    result = StringAppender.appendChar(result, '@');
                    break;
                case '2':
                    result = StringAppender.appendChar(result, '!');
                    break;
                case '3':
                    result = StringAppender.appendChar(result, '#');
                    break;
                case '4':
                    result = StringAppender.appendChar(result, '$');
                    break;
                case '5':
                    result = StringAppender.appendChar(result, '^');
                    break;
                case '6':
                    result = StringAppender.appendChar(result, '*');
                    break;
                case '7':
                    result = StringAppender.appendChar(result, ')');
                    break;
                case '8':
                    result = StringAppender.appendChar(result, '(');
                    break;
                case '9':
                    result = StringAppender.appendChar(result, '[');
                    break;
                case '0':
                    result = StringAppender.appendChar(result, ']');
                    break;
                case '@':
                    result = StringAppender.appendChar(result, '1');
                    break;
                case '!':
                    result = StringAppender.appendChar(result, '2');
                    break;
                case '#':
                    result = StringAppender.appendChar(result, '3');
                    break;
                case '$':
                    result = StringAppender.appendChar(result, '4');
                    break;
                case '^':
                    result = StringAppender.appendChar(result, '5');
                    break;
                case '*':
                    result = StringAppender.appendChar(result, '6');
                    break;
                case ')':
                    result = StringAppender.appendChar(result, '7');
                    break;
                case '(':
                    result = StringAppender.appendChar(result, '8');
                    break;
                case '[':
                    result = StringAppender.appendChar(result, '9');
                    break;
                case ']':
                    result = StringAppender.appendChar(result, '0');
                    break;
                case '?':
                    result = StringAppender.appendChar(result, '_');
                    break;
                case '_':
                    result = StringAppender.appendChar(result, '?');
                    break;
                // Any character outside the ten digit pairs and the '?'/'_' pair is copied as is.
                default:
                    result = StringAppender.appendChar(result, c);
                    break;
            }
        }

        return result;
    }
}
