package com.jalsarex.module.Http;

/**
 * Extend from Base Exception
 * Custom Class for handling http related exceptions
 */
public class HttpException extends Exception {

    /**
     * Only the static error helpers below set code; a directly constructed instance keeps 0.
     */
    public HttpException(String message) {
        super(message);
    }

    public int code;

    public static void error(int code) throws HttpException {
        error(code, "");
    }

    /**
     * Always throws, so code after a call is never reached.
     */
    public static void error(int code, String message) throws HttpException {
        HttpException exception = new HttpException(message);
        exception.code = code;
        throw exception;
    }
}
