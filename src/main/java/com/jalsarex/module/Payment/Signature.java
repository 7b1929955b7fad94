/*
 * Signs a request by taking the SHA-512 hash of the key-sorted query string with the secret
 * appended.
 */
package com.jalsarex.module.Payment;

import com.jalsarex.module.Common;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Security.Hash;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Signature {
    public static String sign(HashMap<String, Object> payload, String secret) {
        // Drops any existing sign entry so a signature is never hashed into itself; this also
        // changes the caller's map.
        payload.remove("sign");
        // The TreeMap sorts keys, so the same payload gives the same string whatever its insertion
        // order.
        Map<String, Object> param = new TreeMap<>();
        param.putAll(payload);
        String stringA = Common.http_build_query(param);
        String stringSignTemp = stringA + secret;
        Debug.log(stringA, "sign string");
        String signature = Hash.SHA512(stringSignTemp);
        Debug.log(signature, "hash");
        return signature;
    }
}
