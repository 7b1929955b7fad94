/*
 * Signed-in screen that opens a scanner and returns what it reads to the caller. On a completed
 * scan it sets result code RESULT_OK (1) with the text in the "content" extra and finishes.
 * Scanner errors are shown in a popup and the screen stays open.
 */
package com.jalsarex.papay;

import android.content.Intent;

import com.jalsarex.module.Scanner.BaseScanner;
import com.jalsarex.module.Scanner.ScannerListener;

public class OrderScanActivity extends AuthorizedActivity {

    /**
     * These hide Activity.RESULT_OK, which is -1; a caller must compare against
     * OrderScanActivity.RESULT_OK, which is 1.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_CLOSE = 2;

    private BaseScanner scanner;

    @Override
    protected void run() {
        this.scanner = BaseScanner.init(this);
        this.scanner.setScannerListener(new ScannerListener() {

            @Override
            public void onScannerCreated(BaseScanner scanner) {

            }

            @Override
            public void onScanComplete(String content) {
                // onActivityResult()
                Intent data = new Intent();
                data.putExtra("content", content);

                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String msg) {
                popupDialog.errorDialog("Error", msg);
            }
        });

        // scan
        this.scanner.open();
    }


}
