package com.sunmi.peripheral.printer;

import android.content.Context;

/**
 * Stand-in for the printer SDK's service binder. There is no device here: binding connects at
 * once, on the calling thread, to a service that writes the receipt as text
 * (see SunmiPrinterService.printedText()).
 */
public class InnerPrinterManager {
    private static InnerPrinterManager instance;

    public static InnerPrinterManager getInstance() {
        if (instance == null) {
            instance = new InnerPrinterManager();
        }
        return instance;
    }

    /**
     * Calls the callback's onConnected before returning, so the service is usable right away.
     */
    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        callback.onConnected(new SunmiPrinterService());
        return true;
    }

    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        return service != null;
    }
}
