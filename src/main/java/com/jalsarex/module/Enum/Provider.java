/*
 * Provider identifiers as string constants, plus getNamespace, which maps an identifier to a
 * display name.
 */
package com.jalsarex.module.Enum;

public class Provider {

    // PROVIDER
    public final static String PAYMENT21	    = "PAYMENT21";
	public final static String PAYSEC		    = "PAYSEC";
	public final static String GOPAY		    = "GOPAY";
	public final static String ALLIEDWALLET		= "ALLIEDWALLET";
	public final static String MCPAYMENT        = "MCPAYMENT";
	public final static String PAYTRUST88       = "PAYTRUST88";
	public final static String EASYPAY          = "EASYPAY";
	public final static String ALLINPAY          = "ALLINPAY";

    public static final String PAYPAL					= "PAYPAL";
    public static final String WECHAT                   = "WECHAT";
    public static final String ALIPAY                   = "ALIPAY";
    public static final String CUP                      = "CUP";
    /**
     * The value is "WECHATOFFLINE", which differs from the constant's name; getNamespace matches
     * on this value.
     */
    public static final String WECHATPAYOFFLINE         = "WECHATOFFLINE";
    public static final String ALIPAYOFFLINE            = "ALIPAYOFFLINE";
    public static final String CUPOFFLINE               = "CUPOFFLINE";

    public static String getNamespace(String provider) {
        // A switch on a null String throws NullPointerException. Matching is exact and
        // case-sensitive, so "alipay" falls through to the default.
        switch (provider) {
            // Online and offline variants share one display name: both "ALIPAY" and
            // "ALIPAYOFFLINE" give "Alipay".
            case ALIPAY:
            case ALIPAYOFFLINE:
                return "Alipay";
            case WECHAT:
            case WECHATPAYOFFLINE:
                return "WeChat Pay";
            case CUP:
            case CUPOFFLINE:
                return "UnionPay";
            case PAYPAL:
                return "Paypal";
            // Any other identifier, such as "PAYSEC", is returned unchanged as its own display
            // name.
            default:
                return provider;
        }
    }
}
