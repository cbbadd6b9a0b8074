package metadata;

import java.nio.ByteBuffer;

/**
 * One sample of metadata to decode. The data is read from position 0 up to its limit.
 */
public class MetadataInput {
    public final ByteBuffer data;

    public MetadataInput(ByteBuffer data) {
        this.data = data;
    }
}
