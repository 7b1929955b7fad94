package nz.co.telsanix.Payment;

import com.jalsarex.module.Security.Hash;

import java.util.List;

/**
 * Signature of the gateway and /ppapp/ requests (not the map-based
 * com.jalsarex.module.Payment.Signature).
 *
 * sign = SHA-512, as 128 lowercase hex digits, of the values in their given order followed by the
 * secret, all concatenated with no separator: values[0] + values[1] + ... + secret. A null value or
 * secret is written as "null". A server checks it by rebuilding the same string.
 */
public class Signature {

    public static String sign(List<String> values, String secret) {
        StringBuilder source = new StringBuilder();
        for (String value : values) {
            source.append(value);
        }
        source.append(secret);
        return Hash.SHA512(source.toString());
    }
}
