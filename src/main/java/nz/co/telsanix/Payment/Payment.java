package nz.co.telsanix.Payment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * Helpers for the payment gateway's requests.
 */
public class Payment {

    private static final SecureRandom random = new SecureRandom();

    /**
     * A new random value on every call: 32 lowercase hex digits.
     */
    public static String nonce() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * RFC 3986 percent-encoding of UTF-8 text: letters, digits and "-_.~" stay, a space becomes
     * "%20" (not "+").
     */
    public static String rawUrlencode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
