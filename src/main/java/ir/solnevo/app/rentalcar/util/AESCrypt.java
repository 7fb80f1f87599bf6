package ir.solnevo.app.rentalcar.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding for the credentials kept in the preferences. The key is
 * the SHA-256 of a fixed app phrase. Each encrypt draws a fresh 16-byte IV and writes it before
 * the cipher text, so the same text encrypts differently every time while decrypt still gives
 * it back exactly. The result is Base64 without line breaks, safe to store as a preference
 * string.
 */
public class AESCrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_PHRASE = "ir.solnevo.app.rentalcar/credential";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException for text that is not Base64, and GeneralSecurityException
     * for text that encrypt did not produce.
     */
    public static String decrypt(String text) throws GeneralSecurityException {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        if (data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
        byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_PHRASE.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
