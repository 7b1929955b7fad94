package com.jalsarex.module.Http;

/**
 * The interface Http request listener.
 */
public interface HttpRequestListener {
    /**
     * Called once on the UI thread after execution. response is null on failure; check
     * httpRequest.getErrorCode(). Anything thrown is caught by the request.
     */
    void onResponse(HttpRequest httpRequest, String response) throws Exception;
}
