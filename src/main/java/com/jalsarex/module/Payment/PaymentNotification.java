/*
 * Parses a payment result notification from JSON into fields. Every key is required, so a missing
 * key or a wrong type throws JSONException from the constructor and no object is created.
 */
package com.jalsarex.module.Payment;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentNotification {
    public String request_reference;
    public Double amount;
    public String currency;
    public int status;
    public int completed_time;
    public String provider;

    public PaymentNotification(JSONObject params) throws JSONException {
        this.request_reference = params.getString("request_reference");
        this.amount = params.getDouble("amount");
        this.currency = params.getString("currency");
        this.status = params.getInt("status");
        this.completed_time = params.getInt("completed_time");
        this.provider = params.getString("provider");
    }
}
