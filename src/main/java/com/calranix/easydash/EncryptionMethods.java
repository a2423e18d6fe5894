package com.calranix.easydash;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of backed-up text. The key is derived from the seed (the user's e-mail) with
 * PBKDF2 and a random salt, so any device with the same seed decrypts the text again. The output
 * is Base64 of salt, IV and cipher text; a wrong seed or changed text fails the GCM check.
 */
public class EncryptionMethods {
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    private static final int ITERATIONS = 1000;

    public static String encrypt(String seed, String text) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, seed, salt, iv)
                .doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = ByteBuffer.allocate(SALT_LENGTH + IV_LENGTH + cipherText.length)
                .put(salt).put(iv).put(cipherText).array();
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String seed, String text) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(Base64.decode(text, Base64.NO_WRAP));
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        in.get(salt).get(iv);
        byte[] cipherText = new byte[in.remaining()];
        in.get(cipherText);
        return new String(cipher(Cipher.DECRYPT_MODE, seed, salt, iv).doFinal(cipherText),
                StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String seed, byte[] salt, byte[] iv) throws Exception {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(seed.toCharArray(), salt, ITERATIONS, 128))
                .getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
