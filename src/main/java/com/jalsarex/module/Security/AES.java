/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, using a key and IV fixed
 * when the object is built. Each call to encrypt or decrypt creates a fresh Cipher with that key
 * and IV, and converts ciphertext to or from Base64 text. Any error inside either method is logged
 * and turns into a null return instead of an exception.
 */
package com.jalsarex.module.Security;

import android.util.Base64;

import com.jalsarex.module.Debug;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private SecretKeySpec key;
    private IvParameterSpec iv;

    /**
     * Key and IV are the strings' bytes in the default charset. AES needs a 16, 24 or 32-byte key
     * and CBC a 16-byte IV, or cipher.init fails and encrypt/decrypt return null.
     */
    public AES(String key, String iv) {
        this.key = new SecretKeySpec(key.getBytes(), "AES");
        this.iv = new IvParameterSpec(iv.getBytes());
    }

    /**
     * The random IV lives only in the private field, so text encrypted here decrypts only through
     * this same instance.
     */
    public AES(String key) {
        this.key = new SecretKeySpec(key.getBytes(), "AES");

        try {
            this.iv = genIV();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public String encrypt(String message) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);

            byte[] encrypted = cipher.doFinal(message.getBytes());

            // Base64.DEFAULT wraps output with newlines, which decode in decrypt accepts.
            String base64 = new String(Base64.encode(encrypted, Base64.DEFAULT));

            return base64;
        } catch (Exception e) {
            Debug.log(e.toString());
        }

        return null;
    }

    public String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)));
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return null;
    }

    public IvParameterSpec genIV() throws NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher ci = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // AES has 16-byte blocks, so the IV is 16 random bytes.
        int blockSize = ci.getBlockSize();

        byte[] iv = new byte[blockSize];

        SecureRandom random = new SecureRandom();

        random.nextBytes(iv);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        return ivParameterSpec;
    }
}
