package com.avast.android.utils.java;

import androidx.annotation.NonNull;

import java.text.Normalizer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils(){
        // static class
    }

    /**
     * Capitalize the first letter of the string
     * @param str inputString
     * @return string with capitalized first letter
     */
    public static String capitalizeFirstLetter(@NonNull String str){
        if (str.isEmpty()) return str;
        // Only the first UTF-16 char is changed, so a surrogate pair at the start stays as it is.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * Concatenate string array with delimiter. The problem about obvious
     * <code>array.join(delimiter)</code> is that it ignores the delimiter (if preset)
     * inside the string array.
     *
     * @param delimiter that will separate the strings, in case the delimiter is present inside
     * string array element, it will be escaped.
     * @param strings array
     * @return concatenated string
     */
    public static String concatWithDelimiter(String delimiter, String... strings) {
        if (strings.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < strings.length; i++) {
            String symbol = strings[i];

            if (i > 0) {
                sb.append(delimiter);
            }

            // The delimiter is used as a regex, so delimiters holding regex metacharacters such as
            // "|" or "." must be quoted by the caller. A null element throws NullPointerException.
            // Example: delimiter ";" turns "a;b" into "a\;b".
            sb.append(symbol.replaceAll(delimiter, "\\\\"+delimiter));
        }

        return sb.toString();
    }

    /**
     * Joins the non-null pieces, separated by the delimiter.
     *
     * @param pieces objects to join
     * @param delimiter inserted between the pieces
     * @return joined pieces
     */
    public static String join(Object[] pieces, CharSequence delimiter) {
        if (pieces == null || pieces.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (Object piece: pieces) {
            if (piece != null) {
                // Every kept piece is followed by the delimiter, and the trailing one is cut
                // below. Example: [a, null, b] with "," gives "a,b".
                builder.append(piece).append(delimiter);
            }
        }
        // A builder that is still empty means every piece was null, so nothing is cut and "" is
        // returned.
        if (builder.length() > 0) {
            builder.delete(builder.length() - delimiter.length(), builder.length());
        }
        return builder.toString();
    }

    /**
     * Parse string which was concatenated with {@link #concatWithDelimiter(String, String...) }
     * method.
     *
     * @param delimiter
     * @param string
     *
     * @return Split string into a String array.
     */
    public static String[] parseWithDelimiter(String delimiter, String string) {
        // The negative lookbehind splits only on delimiters not preceded by a backslash. Limit -1
        // keeps trailing empty strings, so "a;" gives ["a", ""].
        String[] split = string.split("(?<!\\\\)" + delimiter, -1);
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            // The delimiter is again treated as a regex, matching the escaping in
            // concatWithDelimiter.
            split[i] = s.replaceAll("\\\\" + delimiter, delimiter);
        }
        return split;
    }

    public static String removeAccents(String str) {
        if (str == null) {
            return null;
        }
        // NFD splits accented letters into a base letter plus combining marks, and those marks are
        // then removed, so "é" becomes "e".
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);

        Pattern accentPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return accentPattern.matcher(nfdNormalizedString).replaceAll("");
    }

    public static int[] split2ArrayOfInt(String input, String separator) {
        // An empty input gives an empty array instead of failing on parseInt(""). A null input
        // throws NullPointerException.
        if (input.length() == 0) {
            return new int[0];
        }

        String[] parts = input.split(separator);
        int length = parts.length;
        int[] ret = new int[length];

        for (int i = 0; i < length; i++) {
            // A non-numeric part throws NumberFormatException. The separator is a regex, and
            // trailing empty parts are dropped by split.
            ret[i] = Integer.parseInt(parts[i]);
        }

        return ret;
    }

    public static Set<String> split2SetOfString(String input, String separator) {
        if (input.length() == 0) {
            return new HashSet<String>();
        }

        String[] parts = input.split(separator);

        HashSet<String> result = new HashSet<>();
        // Duplicate parts collapse into one entry, and their order is not kept.
        Collections.addAll(result, parts);

        return result;
    }

    /**
     * Gets a string built from joining the string representation of all non-null objects returned by an
     * {@code Iterable}, with a string separating each pair of objects.
     *
     * @param pieces an iterable to join
     * @param delimiter a character sequence to insert between the elements of pieces in the joined string
     * @return a string concatenating the string representations of the objects, separated by {@code delimiter}, or
     * an empty string if {@code pieces} is null or empty.
     */
    public static String join(Iterable pieces, CharSequence delimiter) {
        // A fresh iterator is taken just for the emptiness check, so single-use iterables would
        // lose their first element.
        if (pieces == null || !pieces.iterator().hasNext()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (Object piece : pieces) {
            if (piece != null) {
                builder.append(piece).append(delimiter);
            }
        }
        if (builder.length() > 0) {
            builder.delete(builder.length() - delimiter.length(), builder.length());
        }
        return builder.toString();
    }

    public static String join(int[] pieces, CharSequence delimiter) {
        if (pieces == null || pieces.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int piece : pieces) {
            builder.append(piece).append(delimiter);
        }
        // No null pieces are possible with ints, so the builder always ends with a delimiter here
        // that can be cut.
        builder.delete(builder.length() - delimiter.length(), builder.length());
        return builder.toString();
    }
}
