package nz.co.telsanix.Payment;

/**
 * One gateway payment. A new one is unpaid ("NOTPAY") in NZD, the only currency the app shows.
 */
public class Transaction {
    public String biz_id;
    public String sale_id;
    public String out_trade_number;
    public String method;
    public String time;
    public String currency = "NZD";
    public String state = "NOTPAY";
    public double fee_total;
}
