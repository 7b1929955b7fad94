/*
 * Callbacks a scanner uses to report its creation, a decoded text and errors.
 */
package com.jalsarex.module.Scanner;

public interface ScannerListener
{
    public void onScannerCreated(BaseScanner scanner);
    public void onScanComplete(String rawResult);
    public void onError(String msg);
}
