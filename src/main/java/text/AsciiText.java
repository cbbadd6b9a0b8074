package text;

/**
 * ASCII-only text helpers, independent of the default locale.
 */
public final class AsciiText {

    private AsciiText() {
    }

    /**
     * Lower-cases the ASCII letters A-Z only, so "StreamTitle" and "STREAMTITLE" both give
     * "streamtitle"; other characters are kept as they are.
     */
    public static String normalizeKey(String key) {
        StringBuilder sb = new StringBuilder(key.length());
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            sb.append(c >= 'A' && c <= 'Z' ? (char) (c + ('a' - 'A')) : c);
        }
        return sb.toString();
    }
}
