/*
 * Reads a whole asset file into a string. It never throws: a failure is logged and yields an empty
 * string.
 */
package util;

import android.content.Context;

import com.qualavik.util.debug.SKMDebug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class AssetUtil {
    /**
     * The asset's whole text in UTF-8, or "" when it can't be read.
     */
    public static String readString(Context context, String fileName) {
        // Try-with-resources closes the asset stream on success and on failure.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1, so files of any length are read
            // whole.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decodes only after all bytes are collected, so a multi-byte UTF-8 character split
            // across two chunks still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Covers a missing file as well as a read error; callers cannot tell these apart from
            // an empty asset.
            SKMDebug.LogE("skm_common", e);
            return "";
        }
    }
}
