/*
 * Hashes a string's default-charset bytes with SHA-256 or SHA-512 and returns the digest as
 * lowercase hex. Both public methods delegate to one private helper that takes the algorithm name.
 */
package com.jalsarex.module.Security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

    public static String SHA256(String source) {
        return SHA(source,"SHA-256");
    }

    public static String SHA512(String source) {
        return SHA(source,"SHA-512");
    }

    private static String SHA(String source, String type) {
        MessageDigest messageDigest = null;

        // Null or empty input returns null, as does an algorithm the platform lacks.
        if (source != null && source.length() > 0) {
            try {
                messageDigest = MessageDigest.getInstance(type);

                messageDigest.update(source.getBytes());

                byte byteData[] = messageDigest.digest();

                //convert the byte to hex format
                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < byteData.length; i++) {
                    // Masking with 0xff stops negative bytes from sign-extending: byte -1 gives
                    // "ff", byte 10 gives "a", padded below to "0a". The result is therefore 64
                    // characters for SHA-256 and 128 for SHA-512.
                    String hex = Integer.toHexString(0xff & byteData[i]);

                    if (hex.length() == 1) sb.append('0');

                    sb.append(hex);
                }

                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
