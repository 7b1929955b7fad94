/*
 * Holds one named summary receipt section as rows of text.
 */
package com.jalsarex.module.Payment;

public class SummaryReceiptItem {
    public String name;
    public String[] header;
    public String[] sale;
    public String[] refund;
    public String[] balance;
}
