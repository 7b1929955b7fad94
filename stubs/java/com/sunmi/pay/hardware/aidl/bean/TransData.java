package com.sunmi.pay.hardware.aidl.bean;

/**
 * Stand-in for the pay SDK's transaction data given to ReadCardOpt.initTransData.
 */
public class TransData {
    public String amount;
    public String transType;
}
