package com.sunmi.pay.hardware.aidl.system;

/**
 * Stand-in for the pay SDK's system functions; the app only keeps a reference.
 */
public class BasicOpt {
}
