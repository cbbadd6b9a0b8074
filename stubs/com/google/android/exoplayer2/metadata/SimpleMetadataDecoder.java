// Stand-in for ExoPlayer's SimpleMetadataDecoder (not served): hands the input's buffer to the subclass.
package com.google.android.exoplayer2.metadata;

import java.nio.ByteBuffer;

public abstract class SimpleMetadataDecoder {

    public final Metadata decode(MetadataInputBuffer inputBuffer) {
        // Passes data unchecked; ExoPlayer checks the buffer first.
        return decode(inputBuffer, inputBuffer.data);
    }

    protected abstract Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer);
}
