package com.sunmi.pay.hardware.aidl.bean;

/**
 * Stand-in for the pay SDK's EMV terminal parameters; the app only passes a default one.
 */
public class EmvTermParam {
}
