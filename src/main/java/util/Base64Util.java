/*
 * Decodes Base64 without line wrapping, into bytes or a UTF-8 string, and returns null when
 * decoding fails.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public abstract class Base64Util {
    public static String decodeBase64String(String str) {
        // getBytes uses the platform default charset, and a null str throws here instead of giving
        // null.
        return decodeToString(str.getBytes());
    }

    public static String decodeToString(byte[] bytes) {
        try {
            return new String(decodeBase64(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Invalid input gives null, and decodeToString then returns null too.
     */
    public static byte[] decodeBase64(byte[] bytes) {
        try {
            return Base64.decode(bytes, Base64.NO_WRAP);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
