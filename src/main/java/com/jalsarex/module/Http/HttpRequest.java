/*
 * Runs one HTTP request off the UI thread as an Android AsyncTask and hands the reply body to a
 * listener. The caller builds it from a URL string, may call setTimeout or setPostRequest, sets a
 * listener, then executes it. Each setter goes through getConnection, which opens the connection
 * lazily on first use. onPreExecute checks the network, doInBackground writes any POST body and
 * reads the reply, and onPostExecute passes the result to the listener. Failures are not thrown
 * out of the task: they end up in errorCode and httpCode and as a null result, which the listener
 * can read back from the request it is given.
 */
package com.jalsarex.module.Http;

import android.content.Context;
import android.os.AsyncTask;

import com.jalsarex.module.Debug;
import com.jalsarex.module.Network.Network;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

/**
 * Http Library
 * Send request to server POST or GET
 */
public class HttpRequest extends AsyncTask<HashMap<String, Object>, Integer, String> {
    /**
     * Opened lazily by getConnection and set back to null once doInBackground disconnects it.
     */
    private HttpURLConnection connection;
    protected Context context = null;
    private HttpRequestListener httpRequestListener = null;

    private String task = null;
    /**
     * In seconds; getConnection replaces this 15 with 30 when it opens the connection, so the
     * field only takes effect through a later setTimeout call.
     */
    private int timeout = 15;
    /**
     * Form-encoded POST body; while it is empty, doInBackground writes no body.
     */
    private String requestData = "";

    public URL url;
    /**
     * Elapsed milliseconds of doInBackground, measured in its finally block, e.g. 1250 for a
     * request that took 1.25 seconds.
     */
    public float duration = 0f;
    /**
     * Stays 0 when no response code could be read.
     */
    public int httpCode = 0;

    /**
     * 0 until a failure is recorded, then one of the ErrorCode values.
     */
    private int errorCode = 0;

    private String requestUrl;

    public HttpRequest(String url, Context context) {
        setContext(context);
        this.requestUrl = url;
        Debug.log(url, "init http request");
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    public HttpURLConnection getConnection() throws HttpException {
        if (connection == null) {
            try {
                // A malformed string throws before url is assigned, so url stays null.
                this.url = new URL(this.requestUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // The connection is assigned before this call because setTimeout calls
                // getConnection again; since the field is already set, that inner call returns it
                // instead of recursing. 30 seconds becomes 30000 ms for both timeouts.
                setTimeout(30);
            } catch (MalformedURLException e) {
                errorCode = ErrorCode.INVALID_URL;
                Debug.log(e.toString(), "HttpRequest error");
                // Throws an HttpException whose code matches errorCode and whose message is empty.
                HttpException.error(errorCode);
            } catch (IOException e) {
                errorCode = ErrorCode.INIT_CONNECTION_FAIL;
                Debug.log(e.toString(), "HttpRequest error");
                HttpException.error(errorCode);
            }
        }
        return connection;
    }

    public void setTask(String task) {
        this.task = task;
    }

    /**
     * Takes seconds and multiplies by 1000, e.g. 20 gives 20000 ms for read and connect; it opens
     * the connection object if none exists, so it can throw the same errors as getConnection.
     */
    public void setTimeout(int timeout) throws HttpException {
        this.timeout = timeout;
        this.getConnection().setReadTimeout(this.timeout * 1000);
        this.getConnection().setConnectTimeout(this.timeout * 1000);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Switches the method to POST and keeps the encoded parameters for doInBackground, which is
     * the only place the body is sent, so this must run before the task executes.
     */
    public void setPostRequest(HashMap param) throws HttpException {
        try {
            this.getConnection().setRequestMethod("POST");
            String request_string = Http.httpBuildQuery(param);
            this.requestData = request_string;
            Debug.log(param.toString(), "post data");
        } catch (UnsupportedEncodingException e) {
            errorCode = ErrorCode.INVALID_POST_DATA;
            Debug.log(e.toString(), "set post data fail");
            HttpException.error(this.errorCode, "invalid post data");
        } catch (ProtocolException e) {
            errorCode = ErrorCode.INVALID_PROTOCOL;
            HttpException.error(this.errorCode, "invalid protocol");
            Debug.log(e.toString(), "invalid protocol");
        }
    }

    /**
     * Returns this so calls can be chained; onPostExecute calls the listener on the UI thread.
     */
    public HttpRequest setHttpRequestListener(HttpRequestListener httpRequestListener) {
        this.httpRequestListener = httpRequestListener;
        return this;
    }

    //AsyncTask
    @Override
    public String doInBackground(HashMap... params) {
        long start_time = System.currentTimeMillis();
        String response = null;
        InputStream in = null;
        // onPreExecute found no network: nothing is sent and its error code stays.
        if (this.getErrorCode() == ErrorCode.NETWORK_NOT_AVAILABLE) return null;
        try {
            this.getConnection().setDoInput(true);
            // Output must be enabled before getOutputStream for a body to be sent; the body is
            // written as UTF-8 and its streams are closed before the reply is read.
            if (!this.requestData.isEmpty()) {
                Debug.log(this.requestData, "request_string");
                this.getConnection().setDoOutput(true);
                OutputStream os = this.getConnection().getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(this.requestData);
                writer.flush();
                writer.close();
                os.close();
            }

            in = new BufferedInputStream(this.getConnection().getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Every line, the last included, gets a newline, so a reply "a\r\nb" comes back as
                // "a\nb\n".
                builder.append(line + "\n");
            }
            Debug.log("111", "HttpRequest");
            in.close();
            Debug.log("222", "HttpRequest");
            response = builder.toString();
            // The finally block still logs and disconnects before this value reaches the caller.
            return response;
        } catch (SocketTimeoutException timeout) {
            errorCode = ErrorCode.TIMEOUT;
        } catch (IOException e) {
            // Covers other I/O failures, including the IOException that HttpURLConnection throws
            // from getInputStream for error statuses.
            errorCode = ErrorCode.INIT_CONNECTION_FAIL;
        } catch (HttpException e) {

        } finally {
            duration = (System.currentTimeMillis() - start_time);

            try {
                // If connection is null here, as after a malformed URL, getConnection tries again
                // and throws, and httpCode stays 0.
                httpCode = this.getConnection().getResponseCode();
            } catch (IOException e) {
            } catch (HttpException e) {
            }
            if (connection != null) {
                connection.disconnect();
                // Clearing the field means any later getConnection call builds a new connection.
                connection = null;
            }
            // url stays null when the request url is malformed
            Debug.log(String.valueOf(url), "url");
            Debug.log(httpCode, "http code");
            Debug.log(getErrorCode(), "http error");
            Debug.log(duration, "duration");
            Debug.log(response, "onResponse content");
        }
        // Reached only after a caught failure, so the listener gets null and has to check
        // getErrorCode and httpCode.
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Without a network, doInBackground sends nothing. The stored code stays readable through
        // getErrorCode.
        if (this.getErrorCode() != 0)
            return;
        if (!Network.isConnected(this.context)) {
            errorCode = ErrorCode.NETWORK_NOT_AVAILABLE;
            return;
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread with the value doInBackground returned; with no listener set, the
        // result is dropped.
        if (httpRequestListener != null) {
            try {
                httpRequestListener.onResponse(this, result);
            } catch (Exception e) {
                // The listener's exception is swallowed; this code is set only after the listener
                // has returned, so only later readers of getErrorCode see it.
                errorCode = ErrorCode.UNEXPECTED_RESPONSE;
                Debug.log(e.toString(), "http response call back exception");
            }
        }
    }

}
