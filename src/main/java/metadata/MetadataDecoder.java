package metadata;

import com.google.android.exoplayer2.metadata.Metadata;

import java.nio.ByteBuffer;

/**
 * Base of the metadata decoders: hands the input's buffer to the subclass.
 */
public abstract class MetadataDecoder {

    public final Metadata decode(MetadataInput input) {
        return decode(input, input.data);
    }

    protected abstract Metadata decode(MetadataInput input, ByteBuffer buffer);
}
