package sdk.base.lib.util;

/**
 * The role's extra JSON as handed to the web pages: Base64 (no wrap) of its UTF-8 bytes.
 */
public final class ExtraJsonCodec {

    private ExtraJsonCodec() {
    }

    public static String encode(String json) {
        return CodecUtils.encode(json);
    }
}
