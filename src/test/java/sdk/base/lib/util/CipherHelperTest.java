/*
 * Checks CipherHelper's round trip and its failure handling: encrypt and decrypt with one
 * 32-character key give the text back, and decrypt answers "" for a wrong key, for text it never
 * produced and for a bad key, while encryptOrThrow lets InvalidKeyException out. digest is checked
 * as lowercase 32-digit hex MD5.
 */
package sdk.base.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.InvalidKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherHelperTest {

    // A UUID without its hyphens, as DeviceInfoUtil makes the device key.
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    /**
     * Same length as KEY, so a failure with it comes from the key's content, not its length.
     */
    private static final String OTHER_KEY = "fedcba9876543210fedcba9876543210";

    @Test
    public void encryptedTextDecryptsWithTheSameKey() {
        String token = "token-of-user-7";
        String stored = CipherHelper.encrypt(token, KEY);
        assertNotEquals("", stored);
        assertNotEquals(token, stored);
        assertEquals(token, CipherHelper.decrypt(stored, KEY));
    }

    @Test
    public void anotherKeyOrForeignTextDecryptsToEmpty() {
        String stored = CipherHelper.encrypt("token-of-user-7", KEY);
        assertEquals("", CipherHelper.decrypt(stored, OTHER_KEY));
        // Text that was never encrypted gives "" rather than an exception.
        assertEquals("", CipherHelper.decrypt("https://api.example", KEY));
    }

    @Test
    public void aKeyOfTheWrongLengthIsAnInvalidKey() {
        String hyphenatedUuid = "01234567-89ab-cdef-0123-456789abcdef";
        try {
            CipherHelper.encryptOrThrow("text", hyphenatedUuid);
            fail("expected InvalidKeyException");
        } catch (InvalidKeyException expected) {
            // DeviceInfoUtil then makes a new 32-character key.
        }
        // decrypt catches the same bad key and answers "", as it does for a wrong key.
        assertEquals("", CipherHelper.decrypt("text", hyphenatedUuid));
    }

    @Test
    public void digestIsStableLowercaseMd5Hex() {
        String digest = CipherHelper.digest("a1100" + "7" + "game-key");
        assertEquals(digest, CipherHelper.digest("a11007game-key"));
        assertTrue(digest.matches("[0-9a-f]{32}"));
        // A fixed input with its known value pins the algorithm to MD5, not just the output
        // format.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CipherHelper.digest("abc"));
    }
}
