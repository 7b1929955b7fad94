/*
 * Integer result codes taken from HTTP statuses; FAIL and BAD_REQUEST are both 400, so one
 * received 400 matches both.
 */
package com.jalsarex.module.Enum;

import java.net.HttpURLConnection;

public class ApiStatus {
    public static final int OK = HttpURLConnection.HTTP_OK;
    public static final int FAIL = HttpURLConnection.HTTP_BAD_REQUEST;
    public static final int ERROR = HttpURLConnection.HTTP_INTERNAL_ERROR;
    public static final int BAD_REQUEST = HttpURLConnection.HTTP_BAD_REQUEST;
}
