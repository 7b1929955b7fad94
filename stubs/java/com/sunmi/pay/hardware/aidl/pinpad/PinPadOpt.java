package com.sunmi.pay.hardware.aidl.pinpad;

/**
 * Stand-in for the pay SDK's PIN pad; the app only keeps a reference.
 */
public class PinPadOpt {
}
