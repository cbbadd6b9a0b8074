// Stand-in for ExoPlayer's MetadataInputBuffer (not served): one sample of metadata, read from
// position 0 up to its limit.
package com.google.android.exoplayer2.metadata;

import java.nio.ByteBuffer;

public class MetadataInputBuffer {
    public ByteBuffer data;
}
