package nz.co.telsanix.Payment.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a gateway quick pay (a scanned customer code): {"resultCode": "SUCCESS"|"FAIL",
 * "error": str, "outTradeNo": str}. resultCode is required, and outTradeNo on SUCCESS; "error"
 * may be absent (then ""). Otherwise, or on text that is not JSON, it throws JSONException.
 */
public class QuickPay {
    public String resultCode;
    public String error;
    public String outTradeNo;

    public QuickPay(String body) throws JSONException {
        JSONObject json = new JSONObject(body == null ? "" : body);
        resultCode = json.getString("resultCode");
        error = json.optString("error", "");
        outTradeNo = resultCode.equals("SUCCESS") ? json.getString("outTradeNo") : json.optString("outTradeNo", "");
    }
}
