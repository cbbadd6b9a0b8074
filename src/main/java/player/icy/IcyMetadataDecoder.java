/*
 * Decodes ICY stream metadata into an IcyInfo entry. The bytes are read as UTF-8, falling back to
 * ISO-8859-1, and the text is scanned for key='value'; pairs, keeping the values of StreamTitle
 * and StreamUrl with case ignored. The raw bytes are always copied into the result, and when
 * neither charset decodes them, the title and URL are left null.
 */
package player.icy;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.common.base.Ascii;
import com.google.common.base.Charsets;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyMetadataDecoder extends SimpleMetadataDecoder {
    /**
     * Both groups are lazy: the key runs to the first =' and the value to the first ';, with
     * DOTALL letting either span line breaks. Example: "StreamTitle='A - B';StreamUrl='x';" gives
     * two matches.
     */
    private static final Pattern metadataPattern = Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);
    /**
     * CharsetDecoder objects keep state between calls, so decodeText resets each one after use.
     */
    private final CharsetDecoder utf8Decoder = Charsets.UTF_8.newDecoder();
    private final CharsetDecoder latin1Decoder = Charsets.ISO_8859_1.newDecoder();

    /**
     * Every exit path rewinds the buffer, so decode can copy the whole contents afterwards; null
     * is returned only when the ISO-8859-1 attempt also throws.
     */
    private String decodeText(ByteBuffer bytes) {
        String text;
        try {
            text = this.utf8Decoder.decode(bytes).toString();
        } catch (CharacterCodingException e) {
            this.utf8Decoder.reset();
            bytes.rewind();

            String fallback;
            try {
                fallback = this.latin1Decoder.decode(bytes).toString();
            } catch (CharacterCodingException e2) {
                return null;
            } finally {
                this.latin1Decoder.reset();
                bytes.rewind();
            }

            return fallback;
        } finally {
            this.utf8Decoder.reset();
            bytes.rewind();
        }

        return text;
    }

    @Override
    protected Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
        String decoded = this.decodeText(buffer);
        // Relies on the rewind in decodeText: copies from position 0 up to the limit.
        byte[] data = new byte[buffer.limit()];
        buffer.get(data);
        if (decoded == null) {
            return new Metadata(new Metadata.Entry[]{new IcyInfo(data, null, null)});
        } else {
            String streamUrl = null;
            String streamTitle = null;
            Matcher matcher = metadataPattern.matcher(decoded);

            // Each search starts where the previous match ended, so matches never overlap and
            // unmatched text between pairs is skipped; a repeated key keeps its last value.
            for(int position = 0; matcher.find(position); position = matcher.end()) {
                String key = matcher.group(1);
                String value = matcher.group(2);
                if (key != null) {
                    String normalizedKey = Ascii.toLowerCase(key);
                    // The cases are lower-case, so a key matches only if Ascii.toLowerCase yields
                    // that exact form.
                    switch(normalizedKey) {
                    case "streamurl":
                        streamUrl = value;
                        break;
                    case "streamtitle":
                        streamTitle = value;
                        break;
                    default:
                        break;
                    }
                }
            }

            return new Metadata(new Metadata.Entry[]{new IcyInfo(data, streamTitle, streamUrl)});
        }
    }
}
