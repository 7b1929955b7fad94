/*
 * Holds one payment transaction record as public fields: amount, currency, provider, status and
 * time stamps; remark and address start empty rather than null.
 */
package com.jalsarex.module.Model;

public class Transaction {
    public int id;
    public int merchant_id;
    public String merchant_reference;
    public String request_reference;
    public double order_amount;
    public String order_currency;
    public String type;
    public String provider;
    public int completed_time;
    public int created_time;
    public int updated_time;
    public int status;
    public String remark = "";
    public String address = "";
}
