/*
 * Provides null-tolerant string tests, plus the mapping from a remote config key's suffix to a
 * numeric value type.
 */
package util;

public abstract class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String str) {
        // trim removes characters up to U+0020, so tabs and newlines count as blank; a
        // non-breaking space does not.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isEqual(String a, String b) {
        // Treats two nulls as equal and a single null as unequal, without throwing.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The value type a remote config key declares by its suffix: "_int" 1, "_double" 2, "_bool" 3,
     * "_json" 4; anything else is a string, 0.
     */
    public static int getDataType(String key) {
        if (key == null) {
            return 0;
        }
        // The checks run in this order and only the ending matters: "gold_json_int" gives 1, and
        // "bool_count" gives 0.
        if (key.endsWith("_int")) {
            return 1;
        }
        if (key.endsWith("_double")) {
            return 2;
        }
        if (key.endsWith("_bool")) {
            return 3;
        }
        if (key.endsWith("_json")) {
            return 4;
        }
        return 0;
    }
}
