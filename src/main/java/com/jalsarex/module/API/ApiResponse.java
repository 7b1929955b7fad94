package com.jalsarex.module.API;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API's JSON reply: {"responseCode": int, "responseMessage": str, "responseTime": int,
 * "payload": {...}}. json holds the whole object. A missing key or a body that is not JSON
 * (null included) throws JSONException.
 */
public class ApiResponse {
    public int responseCode;
    public String responseMessage;
    public int responseTime;
    public JSONObject json;

    public ApiResponse(String body) throws JSONException {
        json = new JSONObject(body == null ? "" : body);
        responseCode = json.getInt("responseCode");
        responseMessage = json.getString("responseMessage");
        responseTime = json.getInt("responseTime");
    }
}
