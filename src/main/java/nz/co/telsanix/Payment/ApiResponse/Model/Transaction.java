/*
 * Plain holder for one payment transaction's fields, with public mutable members and no behaviour.
 */
package nz.co.telsanix.Payment.ApiResponse.Model;

public class Transaction {
    public String paymentName;
    public String paymentMethod;
    public double Amount;
    public double RMBAmount;
    public String time;
    public String status;
    public String transactionID;
    public String OTN;
    public String paymentTime;
}
