/*
 * Holds the data printed on a receipt. Status is text here, remark and address default to empty,
 * and is_reprint marks a repeated print.
 */
package com.jalsarex.module.Payment;

public class Receipt {
    public String merchant_name;
    public String request_reference;
    public String type;
    public String provider;
    public double amount;
    public int created_time;
    public String currency;
    public String status;
    public String remark = "";
    public String address = "";
    public int completed_time;
    public boolean is_reprint = false;
}
