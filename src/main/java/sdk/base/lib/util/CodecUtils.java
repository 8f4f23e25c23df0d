package sdk.base.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text codings for the web activity pages: encode is Base64 (no wrap) of the UTF-8 bytes, for a
 * header value; encrypt (and its reverse, decrypt) is URL-safe Base64 (no wrap, no padding), for a template URL. Null gives "".
 */
public final class CodecUtils {

    private CodecUtils() {
    }

    public static String encode(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String encrypt(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The reverse of encrypt. */
    public static String decrypt(String text) {
        return text == null ? "" : new String(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                StandardCharsets.UTF_8);
    }
}
