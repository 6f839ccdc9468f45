/*
 * Derives an AES key from a password and decrypts byte arrays with it. deriveKey hex-encodes the
 * MD5 of the password and uses those 32 characters as the PBKDF2 password. The MD5 of the same hex
 * string is the salt, so a given password always yields the same key. The key is kept in the field
 * key, but decrypt uses the key passed to it.
 */
package gk.hindi.offline.ExamTest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class FileCipher {

    private String fileName = "Enc_File.txt";
    private static String ALGORITHM = "AES";
    private SecretKey key = null;

    public SecretKey deriveKey(String password)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {

        // MD5 of the UTF-8 password, rendered as 32 lowercase hex characters.
        char[] HexPass = md5Hex(password);
        String conv_pass = new String(HexPass);
        byte[] data = conv_pass.getBytes("UTF-8");

        MessageDigest md = MessageDigest.getInstance("MD5");
        // The 16-byte salt is derived from the password itself, not random.
        byte[] thedigest = md.digest(data);

        return pbkdf2(HexPass, thedigest);

    }

    SecretKey pbkdf2(char[] HexPass, byte[] bytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 500 iterations of HMAC-SHA1 with a 128-bit output, which matches the AES-128 key size.
        KeySpec spec = new PBEKeySpec(HexPass, bytes, 500, 128);

        // Each call overwrites the cached key.
        key = factory.generateSecret(spec);
        return key;
    }

    public byte[] decrypt(SecretKey key, byte[] decode)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] raw = key.getEncoded();
        // Re-labels the raw derived bytes with the algorithm AES so that the AES cipher accepts
        // them.
        SecretKeySpec keyspec = new SecretKeySpec(raw, 0, raw.length, ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, keyspec);
        // A wrong key or corrupted input usually surfaces here as BadPaddingException or
        // IllegalBlockSizeException.
        byte[] decoded = cipher.doFinal(decode);
        return decoded;
    }

    char[] md5Hex(String message)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        byte[] data = message.getBytes("UTF-8");
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] thedigest = md.digest(data);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < thedigest.length; ++i)
            sb.append(Integer.toHexString((thedigest[i] & 0xFF) | 0x100).substring(1));

        char[] HexConversion = sb.toString().toCharArray();
        return HexConversion;
    }

}
