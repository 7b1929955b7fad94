package com.jalsarex.module.Http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Query string helper (Common.http_build_query calls this one).
 */
public class Http {

    /**
     * "k=v&k=v" in the map's iteration order, keys and values URL-encoded as UTF-8 form data
     * (a space becomes "+"). Values are written with String.valueOf; entries with a null value
     * are left out.
     */
    public static String httpBuildQuery(Map<?, ?> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
            query.append('=');
            query.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return query.toString();
    }
}
