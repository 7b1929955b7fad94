package nz.co.telsanix.Payment.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of /ppapp/getTransactions: {"result_code": "SUCCESS"|"FAIL", "error": str,
 * "transactions": [...]}, each item with the keys of Model.Transaction (transactionID, Amount,
 * status, time, paymentMethod, ...). result_code is required, and transactions on SUCCESS (an
 * empty array otherwise); "error" may be absent (then ""). Otherwise, or on text that is not
 * JSON, it throws JSONException.
 */
public class Transactions {
    public String result_code;
    public String error;
    public JSONArray transactions;

    public Transactions(String body) throws JSONException {
        JSONObject json = new JSONObject(body == null ? "" : body);
        result_code = json.getString("result_code");
        error = json.optString("error", "");
        if (result_code.equals("SUCCESS")) {
            transactions = json.getJSONArray("transactions");
        } else {
            JSONArray items = json.optJSONArray("transactions");
            transactions = items == null ? new JSONArray() : items;
        }
    }
}
