package com.sunmi.scan;

/**
 * Stand-in for the scan SDK's decoded symbol.
 */
public class Symbol {
    private final String symbolName;
    private final String result;

    Symbol(String symbolName, String result) {
        this.symbolName = symbolName;
        this.result = result;
    }

    /** the code's format, as zxing names it (e.g. QR_CODE) */
    public String getSymbolName() {
        return symbolName;
    }

    /** the decoded text */
    public String getResult() {
        return result;
    }
}
