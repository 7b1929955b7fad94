package nz.co.telsanix.Payment.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a gateway one-time QR code request: {"resultCode": "SUCCESS"|"FAIL", "error": str,
 * "codeUrl": URL-encoded str, "outTradeNo": str}. codeUrl is kept encoded. resultCode is
 * required, and codeUrl and outTradeNo on SUCCESS; "error" may be absent (then ""). Otherwise, or
 * on text that is not JSON, it throws JSONException.
 */
public class OneTimeCode {
    public String resultCode;
    public String error;
    public String codeUrl;
    public String outTradeNo;

    public OneTimeCode(String body) throws JSONException {
        JSONObject json = new JSONObject(body == null ? "" : body);
        resultCode = json.getString("resultCode");
        error = json.optString("error", "");
        if (resultCode.equals("SUCCESS")) {
            codeUrl = json.getString("codeUrl");
            outTradeNo = json.getString("outTradeNo");
        } else {
            codeUrl = json.optString("codeUrl", "");
            outTradeNo = json.optString("outTradeNo", "");
        }
    }
}
