/*
 * Robolectric tests that feed raw ICY metadata bytes to IcyMetadataDecoder and check the single
 * IcyInfo it makes. The checks cover key case, repeated keys, text with no keys, and the charset
 * used.
 */
package player.icy;

import static org.junit.Assert.*;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcyMetadataDecoderTest {

    /**
     * Every decode must give exactly one entry that keeps the input bytes as rawMetadata.
     */
    private static IcyInfo decode(byte[] bytes) {
        MetadataInputBuffer input = new MetadataInputBuffer();
        input.data = ByteBuffer.wrap(bytes);
        Metadata metadata = new IcyMetadataDecoder().decode(input);
        assertEquals(1, metadata.length());
        IcyInfo info = (IcyInfo) metadata.get(0);
        assertArrayEquals(bytes, info.rawMetadata);
        return info;
    }

    @Test
    public void titleAndUrlWithNormalisedAndRepeatedKeys() {
        IcyInfo info = decode("StreamTitle='A';StreamUrl='u';".getBytes(StandardCharsets.UTF_8));
        assertEquals("A", info.title);
        assertEquals("u", info.url);

        // Keys are matched without regard to case, the last repeat wins, and unknown keys are
        // ignored.
        info = decode("STREAMTITLE='first';streamtitle='last';Other='x';".getBytes(StandardCharsets.UTF_8));
        assertEquals("last", info.title);
        assertNull(info.url);

        // Text with no keys still gives one IcyInfo, with null fields.
        info = decode("no metadata here".getBytes(StandardCharsets.UTF_8));
        assertNull(info.title);
        assertNull(info.url);
    }

    @Test
    public void latin1WhenUtf8Fails() {
        // In ISO-8859-1 é is the single byte 0xE9, which cannot start valid UTF-8 before a quote,
        // so the decoder must fall back to Latin-1 and still read "Café".
        IcyInfo info = decode("StreamTitle='Caf\u00e9';".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("Caf\u00e9", info.title);
        info = decode("StreamTitle='Caf\u00e9';".getBytes(StandardCharsets.UTF_8));
        assertEquals("Caf\u00e9", info.title);
    }
}
