package text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charsets the text decoders use.
 */
public final class TextCharsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset ISO_8859_1 = StandardCharsets.ISO_8859_1;

    private TextCharsets() {
    }
}
