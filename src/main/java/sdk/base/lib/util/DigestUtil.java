package sdk.base.lib.util;

/**
 * Hex digest for request signatures: the same MD5 hex as CipherHelper.digest.
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    public static String digest(String text) {
        return CipherHelper.digest(text);
    }
}
