/*
 * Checks that FileCipher.decrypt reverses AES encryption done with a key from
 * FileCipher.deriveKey, and that a key from a different password does not give back the text.
 */
package gk.hindi.offline.ExamTest;

import static org.junit.Assert.*;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FileCipherTest {

    private static final byte[] TEXT = "प्रश्न 1: भारत की राजधानी? दिल्ली".getBytes(StandardCharsets.UTF_8);

    /**
     * Encrypts with its own FileCipher instance and with the provider's default mode and padding
     * for "AES", so the round trip passes only if deriveKey gives the same key bytes for the same
     * password and decrypt uses the same defaults.
     */
    private static byte[] encrypt(String password) throws Exception {
        SecretKey key = new FileCipher().deriveKey(password);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"));
        return cipher.doFinal(TEXT);
    }

    @Test
    public void decryptsWithKeyDerivedFromSamePassword() throws Exception {
        byte[] encrypted = encrypt("quiz-pass");
        FileCipher cipher = new FileCipher();
        assertArrayEquals(TEXT, cipher.decrypt(cipher.deriveKey("quiz-pass"), encrypted));
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        byte[] encrypted = encrypt("quiz-pass");
        FileCipher cipher = new FileCipher();
        // A wrong key usually fails the padding check and throws, but now and then the padding
        // happens to look valid and garbage comes back, so the test accepts either outcome.
        try {
            byte[] out = cipher.decrypt(cipher.deriveKey("quiz-pas"), encrypted);
            assertFalse(Arrays.equals(TEXT, out));
        } catch (GeneralSecurityException expected) {
        }
    }
}
