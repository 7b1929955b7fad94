package com.sunmi.peripheral.printer;

/**
 * Stand-in for the printer SDK's result callback. The app always passes null, so it has no members.
 */
public interface ICallback {
}
