package sdk.base.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing and text encryption.
 * <p>
 * digest: MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
 * <p>
 * encrypt/decrypt: AES-GCM (128-bit tag) whose key is the UTF-8 bytes of the key string, so the
 * key string must be 16, 24 or 32 bytes long (e.g. a UUID without its hyphens); any other length
 * is an InvalidKeyException. The text is the Base64 (no wrap) of a random 12-byte IV followed by
 * the cipher text. encrypt and decrypt return "" when they fail (bad key, text that is not theirs
 * or was encrypted under another key); the ...OrThrow forms throw InvalidKeyException for a key
 * of the wrong length and return "" for the other failures.
 */
public final class CipherHelper {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CipherHelper() {
    }

    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text, String key) {
        try {
            return encryptOrThrow(text, key);
        } catch (InvalidKeyException e) {
            Logger.debug("---CipherHelper--- encrypt: " + e.getMessage());
            return "";
        }
    }

    public static String decrypt(String text, String key) {
        try {
            return decryptOrThrow(text, key);
        } catch (InvalidKeyException e) {
            Logger.debug("---CipherHelper--- decrypt: " + e.getMessage());
            return "";
        }
    }

    public static String encryptOrThrow(String text, String key) throws InvalidKeyException {
        SecretKeySpec keySpec = keySpec(key);
        if (text == null) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            Logger.debug("---CipherHelper--- encrypt: " + e);
            return "";
        }
    }

    public static String decryptOrThrow(String text, String key) throws InvalidKeyException {
        SecretKeySpec keySpec = keySpec(key);
        if (text == null) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.debug("---CipherHelper--- decrypt: " + e);
            return "";
        }
    }

    private static SecretKeySpec keySpec(String key) throws InvalidKeyException {
        byte[] bytes = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        if (bytes.length != 16 && bytes.length != 24 && bytes.length != 32) {
            throw new InvalidKeyException("AES key must be 16, 24 or 32 bytes, got " + bytes.length);
        }
        return new SecretKeySpec(bytes, "AES");
    }
}
