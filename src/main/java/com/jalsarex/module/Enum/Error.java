package com.jalsarex.module.Enum;

/**
 * Codes are grouped: 1xxxx for network failures, 2xxxx for responses that arrived but were not
 * accepted.
 */
public class Error {

    // network Error
    /** No Internet Connection **/
    public static final int NETWORK_DISABLED = 10001;
    /** Device Connection fail **/
    public static final int CONNECTION_ERROR = 10002;
    /** Socket Time Out **/
    public static final int CONNECTION_TIMEOUT = 10003;

    // network Response Error
    public static final int INVALID_RESPONSE = 20001;
    public static final int INCORRECT_SIGNATURE = 20002;
}
