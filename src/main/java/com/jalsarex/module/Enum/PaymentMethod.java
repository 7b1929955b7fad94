/*
 * String codes for payment methods, kept as constants so every caller compares and sends the same
 * spelling.
 */
package com.jalsarex.module.Enum;

public class PaymentMethod {

    public static final String MASTERCARD	= "MASTER";
    public static final String VISA			= "VISA";
    /**
     * AMEX uses the short code "AE", not its full name.
     */
    public static final String AMEX			= "AE";
    public static final String JCB			= "JCB";
	/** PAYPAL **/
	public static final String PAYPAL					= "PAYPAL";
    public static final String BANK_DIRECT_CHINA        = "CBD";
	/** Alipay **/
	public static final String ALIPAY_ONLINE			= "ALIPAY_ONLINE";
	/**
	 * Alipay has separate codes for its online and offline forms.
	 */
	public static final String ALIPAY_OFFLINE			= "ALIPAY_OFFLINE";
	/** BITCOIN **/
	public static final String BIT_COIN			= "BIT-COIN";
	/** Credit Card **/
	public static final String CREDIT_CARD = "CREDIT-CARD";
	/** Direct Debit **/
	public static final String DIRECT_DEBIT = "DIRECT-DEBIT";

}
