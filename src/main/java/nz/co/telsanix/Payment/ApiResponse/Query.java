package nz.co.telsanix.Payment.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a gateway status query: {"result_code": "SUCCESS"|"FAIL", "state": "SUCCESS"|"NOTPAY"|
 * ..., "error": str}. result_code is required, and state on SUCCESS; "error" may be absent (then
 * ""). Otherwise, or on text that is not JSON, it throws JSONException.
 */
public class Query {
    public String result_code;
    public String state;
    public String error;

    public Query(String body) throws JSONException {
        JSONObject json = new JSONObject(body == null ? "" : body);
        result_code = json.getString("result_code");
        error = json.optString("error", "");
        state = result_code.equals("SUCCESS") ? json.getString("state") : json.optString("state", "");
    }
}
