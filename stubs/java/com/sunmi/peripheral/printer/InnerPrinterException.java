package com.sunmi.peripheral.printer;

/**
 * Stand-in for the printer SDK's exception for a failed bind or printer check.
 */
public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
