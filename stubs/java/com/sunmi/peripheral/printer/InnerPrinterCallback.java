package com.sunmi.peripheral.printer;

/**
 * Stand-in for the printer SDK's connection callback; InnerPrinterManager calls it.
 */
public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
