package nz.co.telsanix.Payment.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of /ppapp/login: {"result_code": "SUCCESS"|"FAIL", "correct": bool, "biz_id": str,
 * "token": str, "error": str}. result_code is required, "correct" too on SUCCESS, and biz_id and
 * token when correct; "error" may be absent (then ""). Otherwise, or on text that is not JSON,
 * it throws JSONException.
 */
public class Login {
    public String result_code;
    public boolean correct;
    public String biz_id;
    public String token;
    public String error;

    public Login(String body) throws JSONException {
        JSONObject json = new JSONObject(body == null ? "" : body);
        result_code = json.getString("result_code");
        error = json.optString("error", "");
        correct = result_code.equals("SUCCESS") ? json.getBoolean("correct") : json.optBoolean("correct", false);
        if (correct) {
            biz_id = json.getString("biz_id");
            token = json.getString("token");
        } else {
            biz_id = json.optString("biz_id", "");
            token = json.optString("token", "");
        }
    }
}
