/*
 * Tests the scan-to-pay flow end to end against the test server. Each test signs in, turns off
 * automatic receipt printing and gives the media player empty media info so the scan beep can
 * load. Two helpers, hold and release, replace the AsyncTask executor with a list, so the test
 * decides when each network request runs. That is how it counts status queries and can close the
 * QR dialog while a query is still out. Result pages are reached by following the activity the
 * terminal starts and are read as their visible texts.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalsarex.module.Client;
import com.jalsarex.module.Scanner.CommonScanner;
import com.jalsarex.module.TerminalPayment.Scan;
import com.jalsarex.module.Util.SessionManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** Jobs 9, 10 and 11: scan to pay, the one-time QR code and the payment result page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Sample payment codes for the two wallets; a scan of either one starts a charge on the
     * server.
     */
    static final String ALIPAY_CODE = "281234567890123456";
    static final String WECHAT_CODE = "131234567890123456";

    private StandInServer server;
    private NavigationActivity navigation;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        navigation = TestSupport.signIn(TestSupport.BIZ, TestSupport.PASSWORD);
        // Printing stays off by default so receipts only appear where a test turns it on again.
        SessionManager.instance().edit().putBoolean(Client.KEY_AUTO_PRINT_RECEIPT, false).commit();
        // the scan beep: MediaPlayer.create needs media information under Robolectric
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** TerminalActivity as the amount entry's Next opens it, with the camera permission granted. */
    static TerminalActivity terminal(String amount) {
        // The scanner screen needs the camera, so the permission is granted before the activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TerminalActivity.class)
                .putExtra("amount", amount).putExtra("currency", "NZD").putExtra("currencySymbol", "$")
                .putExtra("remark", "");
        // setup() runs create, start and resume, so the scanner is live when the activity is
        // returned.
        return Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
    }

    /** The camera scanner reads a code. */
    static void scan(TerminalActivity terminal, String code) {
        ((CommonScanner) ((Scan) terminal.payment).scanner).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /**
     * Reads an ImageView's bitmap back into text so a test can check what the shown QR code
     * encodes.
     */
    static String decodeQr(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row with stride width, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // PURE_BARCODE tells the reader that the image holds only the code, so no finder-pattern
        // search is needed.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels))),
                java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static PaymentActivity result(TerminalActivity terminal) {
        // The charge finishes asynchronously, so this waits until the terminal has started the
        // next activity before following it.
        TestSupport.waitUntil(() -> shadowOf(terminal).peekNextStartedActivity() != null);
        return TestSupport.follow(terminal, PaymentActivity.class);
    }

    private static List<String> screen(PaymentActivity payment) {
        return TestSupport.texts(payment.findViewById(R.id.payment_page));
    }

    /** From now on requests wait in the returned list until released. */
    private static List<Runnable> hold() {
        // A copy-on-write list keeps the iteration in release valid even if tasks are added from
        // another thread while it runs.
        List<Runnable> held = new CopyOnWriteArrayList<>();
        // Every AsyncTask run after this is stored in the list instead of executed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Sends the held requests, handles their replies and lets later ones go at once again. */
    private static void release(List<Runnable> held) throws InterruptedException {
        // The normal executor comes back first, so follow-up requests started by the held replies
        // run at once and are not held again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable request : held) {
            // Each request runs on its own thread and is joined before the next one starts, so
            // they run one by one in the order they were held.
            Thread thread = new Thread(request);
            thread.start();
            thread.join();
        }
        held.clear();
        // Completed tasks post their results to the main looper; idling it hands the replies to
        // the screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next held status query (they are 5 s apart), then 1 s more for any other. */
    private static void waitForQueries(List<Runnable> held) throws InterruptedException {
        TestSupport.waitUntil(() -> !held.isEmpty());
        // The extra second catches a second query if one was sent close behind the first, so the
        // count that follows means something.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedAlipayCodeIsChargedAndShownPaid() {
        TerminalActivity terminal = terminal("12.50");
        scan(terminal, ALIPAY_CODE);
        TestSupport.waitUntil(() -> shadowOf(terminal).peekNextStartedActivity() != null);
        // The activity is built by hand from the started intent, so the test keeps its controller
        // and can pause and stop it later.
        ActivityController<PaymentActivity> page = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(terminal).getNextStartedActivity()).setup();
        PaymentActivity payment = page.get();
        TestSupport.waitUntil(() -> screen(payment).contains("Payment Received"));
        assertTrue(screen(payment).contains("NZD $12.50"));
        assertEquals("SUCCESS", server.state(server.lastTrade()));
        // the screen is kept on while in front; turning it off keeps the paid result
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Stopping the page releases the wake lock, and the result code stays RESULT_OK.
        page.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(PaymentActivity.RESULT_OK, shadowOf(payment).getResultCode());
    }

    @Test
    public void oneTimeQrCodeIsPolledUntilTheCustomerPays() throws Exception {
        TerminalActivity terminal = terminal("20.00");
        List<Runnable> held = hold();
        terminal.findViewById(R.id.btn_qr_code_alipay).performClick();
        terminal.findViewById(R.id.btn_qr_code_alipay).performClick();
        // Both taps happened while requests were being held, so a single list entry shows that the
        // second tap sent no request.
        assertEquals(1, held.size()); // a second tap sends no second request
        release(held);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.qr_code) != null);
        // closing the QR code while a status query is out ends the polling
        held = hold();
        waitForQueries(held);
        assertEquals(1, held.size());
        // The dialog is closed while the query is still held; its reply arrives only afterwards,
        // at release.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        release(held);
        held = hold();
        // Six seconds is longer than the 5 s polling interval, so an empty list proves that no
        // query followed the closed dialog.
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(held.isEmpty());
        release(held);

        terminal.findViewById(R.id.btn_qr_code_alipay).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.qr_code) != null);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        String trade = server.lastTrade();
        // The QR code ends with the customer path of the trade the server created last.
        assertTrue(decodeQr(qr.findViewById(R.id.qr_code)).endsWith("/v3/customer/" + trade));

        // Once the server confirms the trade, the next status query returns paid and the terminal
        // opens the result page.
        assertTrue(server.confirm(trade));
        PaymentActivity payment = result(terminal);
        TestSupport.waitUntil(() -> screen(payment).contains("Payment Received"));
        assertTrue(screen(payment).contains("NZD $20.00"));
    }

    /** Also the rule: quick pay above the no-password limit stays pending until the customer confirms. */
    @Test
    public void resultPageWaitsForTheCustomerThenPrintsTheReceipt() throws Exception {
        // With a limit of 100, a charge of 150.00 can't complete without the customer, so the
        // trade stays NOTPAY until confirm.
        server.setNoPasswordLimit(100);
        TerminalActivity terminal = terminal("150.00");
        scan(terminal, WECHAT_CODE);
        TestSupport.waitUntil(() -> shadowOf(terminal).peekNextStartedActivity() != null);

        // a printing device that prints by itself
        TestSupport.printingDevice();
        SessionManager.instance().edit().putBoolean(Client.KEY_AUTO_PRINT_RECEIPT, true).commit();

        // the first status query answers NOTPAY; one query follows every 5 s, not two
        List<Runnable> held = hold();
        PaymentActivity payment = TestSupport.follow(terminal, PaymentActivity.class);
        release(held);
        held = hold();
        waitForQueries(held);
        assertEquals(1, held.size());
        release(held);
        TestSupport.waitUntil(() -> screen(payment).contains("Payment Processing"));
        String trade = server.lastTrade();
        assertEquals("NOTPAY", server.state(trade));
        // Print is hidden while the payment is still processing.
        assertFalse(screen(payment).contains("Print"));

        assertTrue(server.confirm(trade));
        TestSupport.waitUntil(() -> screen(payment).contains("Payment Received"));
        // With auto print on, the receipt was printed once the page switched to Payment Received.
        String receipt = SunmiPrinterService.printedText();
        assertTrue(receipt, receipt.contains("Payment Status: Payment Received"));
        assertTrue(receipt.contains("NZD 150.00"));
        // The first print is never marked as a reprint.
        assertFalse(receipt.contains("Reprint"));

        // Print within 3 s of the last print is ignored; a later one is a reprint
        payment.findViewById(R.id.btn_print).performClick();
        assertEquals(receipt, SunmiPrinterService.printedText());
        // Each pass clicks Print again until the printed text grows, which happens only after the
        // 3 s window has passed.
        TestSupport.waitUntil(() -> {
            payment.findViewById(R.id.btn_print).performClick();
            return SunmiPrinterService.printedText().length() > receipt.length();
        });
        assertTrue(SunmiPrinterService.printedText().substring(receipt.length()).contains("( Reprint )"));
        // its QR code scans back, through the history's scan button, to the trade's detail page
        String code = receipt.replaceAll("(?s).*\\[QR code: (.*?)\\].*", "$1");
        WebView detail = HistoryTest.scanToDetail(navigation, code);
        assertTrue(HistoryTest.get(shadowOf(detail).getLastLoadedUrl()).contains("<td>" + trade + "</td>"));

        payment.findViewById(R.id.btn_close).performClick();
        assertTrue(payment.isFinishing());
        assertEquals(PaymentActivity.RESULT_OK, shadowOf(payment).getResultCode());
    }

    @Test
    public void unpaidPaymentsShowWhy() {
        server.setNoPasswordLimit(100);
        TerminalActivity terminal = terminal("150.00");
        // "12345" is not a supported code, so the scanner shows an error and no charge starts.
        scan(terminal, "12345");
        assertEquals("Error | Barcode type not supported. | OK", TestSupport.dialogText(terminal));

        // the customer declines a quick pay above the limit
        scan(terminal, ALIPAY_CODE);
        TestSupport.waitUntil(() -> shadowOf(terminal).peekNextStartedActivity() != null);
        // The decline is set on the server before the page opens, so the first status query
        // already reports it.
        assertTrue(server.decline(server.lastTrade()));
        PaymentActivity payment = TestSupport.follow(terminal, PaymentActivity.class);
        TestSupport.waitUntil(() -> screen(payment).contains("Payment Declined"));
        assertTrue(screen(payment).contains("RESCAN"));

        // the gateway refuses the QR code request: back to the scanner with the error
        SessionManager.instance().edit().putString("token", "not-the-token").commit();
        terminal.findViewById(R.id.btn_qr_code_wechat_pay).performClick();
        TestSupport.waitUntil(() -> String.valueOf(TestSupport.dialogText(terminal)).startsWith("Fail"));
        assertEquals("Fail | Incorrect Signature | OK", TestSupport.dialogText(terminal));
        // After the error the scan payment's scanner is open again, so the cashier can scan
        // without reopening it.
        assertTrue(((Scan) terminal.payment).scanner.isOpen());
    }
}
