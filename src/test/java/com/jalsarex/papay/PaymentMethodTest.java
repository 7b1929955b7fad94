/*
 * Tests the payment method popup on the scanner screen against the test server and the emulated
 * card reader and printer. Each test signs in first and stops the server afterwards. The charge
 * helper clicks the credit card button, presents a card, waits for the result page and keeps that
 * page in a field so a test can press its Print button. The PayPal test reads the QR image back to
 * a URL and fetches it, and it also opens the page without a currency. The card reader test first
 * checks the buttons a plain device hides, then switches to a printing device.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalsarex.module.Payment.PaymentMethodSetector;
import com.sunmi.pay.hardware.aidl.bean.CardInfo;
import com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;

/** Job 18 (PayPal QR) and job 19 (payment methods: Alipay scan, PayPal, credit card, Octopus). */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodTest {
    private StandInServer server;
    /**
     * Set by charge; it holds the most recent result page so a test can print from it after the
     * texts are checked.
     */
    private PaymentActivity result;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signIn(TestSupport.BIZ, TestSupport.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the payment method popup on the scanner screen; returns its view. */
    private static View methods(TerminalActivity terminal) {
        new PaymentMethodSetector(terminal).open();
        // The popup is not an activity view; Robolectric's application shadow hands back the last
        // window shown, which is the one open() just created.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Presents a bank card to the reader and returns the texts of the result page the charge opened. */
    private List<String> charge(TerminalActivity terminal, String number) {
        methods(terminal).findViewById(R.id.btn_creditcard).performClick();
        // Runs the click's posted work so the insert-card dialog is showing before its text is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please insert the card | timeout in 120 seconds | OK", TestSupport.dialogText(terminal));
        CardInfo card = new CardInfo();
        card.cardNo = number;
        card.expireDate = "2812";
        ReadCardOpt.presentCard(card);
        // Reading the card and charging it finish off the test thread, so the test waits until the
        // terminal has started the result page.
        TestSupport.waitUntil(() -> shadowOf(terminal).peekNextStartedActivity() != null);
        result = TestSupport.follow(terminal, PaymentActivity.class);
        return TestSupport.texts(result.findViewById(R.id.payment_page));
    }

    @Test
    public void payPalShowsTheSignedUrlAsQrCode() throws Exception {
        TerminalActivity terminal = PaymentTest.terminal("10.00");
        methods(terminal).findViewById(R.id.btn_paypal).performClick();
        PayPalActivity payPal = TestSupport.follow(terminal, PayPalActivity.class);
        // Lets the main looper run posted work for a second so the QR image is in place before it
        // is decoded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String url = PaymentTest.decodeQr(payPal.findViewById(R.id.qr_code));
        // The QR must point at the test server's PayPal payment path, and the query string carries
        // the signed parameters.
        assertTrue(url, url.startsWith(server.url() + "/paypal/payment?"));
        // Fetching the URL proves the server accepts the signed link; the amount passed as "10.00"
        // shows as "NZD 10.0" on the page.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Pay NZD 10.0 to demo_business with PayPal."));
        }

        // This intent carries an amount but no currency, and the page answers with a Fail dialog
        // whose OK button finishes it.
        Intent noCurrency = new Intent(terminal, PayPalActivity.class).putExtra("amount", 10.0);
        payPal = Robolectric.buildActivity(PayPalActivity.class, noCurrency).setup().get();
        assertEquals("Fail | Please try again | OK", TestSupport.dialogText(payPal));
        payPal.popupDialog.dialog.findViewById(R.id.btn_dialog).performClick();
        assertTrue(payPal.isFinishing());
    }

    @Test
    public void cardReaderDevicesAlsoChargeCardsAndReadOctopus() throws Exception {
        TerminalActivity terminal = PaymentTest.terminal("25.00");
        View popup = methods(terminal);
        // Before printingDevice() is called, the credit card and Octopus buttons are both hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.btn_creditcard).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.btn_octopus).getVisibility());
        // Alipay swaps the terminal's payment object for a new one that is opened, so the test
        // compares references against the old object.
        Object scan = terminal.payment;
        popup.findViewById(R.id.btn_alipay).performClick();
        assertTrue(terminal.payment != scan && terminal.payment.isOpen());

        // On a printing device the popup shows the card reader buttons, so the card and Octopus
        // flows below become reachable.
        TestSupport.printingDevice();
        assertEquals(View.VISIBLE, methods(terminal).findViewById(R.id.btn_octopus).getVisibility());
        // The charge uses the terminal's current currency, which is why the result reads "AUD
        // $25.00" although the screen opened in NZD.
        terminal.currency = "AUD";
        List<String> paid = charge(terminal, "5374109888123458");
        assertTrue(paid.toString(), paid.contains("Payment Received") && paid.contains("AUD $25.00"));
        assertEquals("SUCCESS", server.state(server.lastTrade()));
        result.findViewById(R.id.btn_print).performClick();
        // The printer keeps what it was given, so the receipt can be checked for the trade's QR
        // code and the card method.
        String receipt = SunmiPrinterService.printedText();
        assertTrue(receipt, receipt.contains("[QR code: " + server.lastTrade() + "]"));
        assertTrue(receipt, receipt.contains("Payment Method: CREDIT-CARD"));
        // a card number failing the check digit is declined
        assertTrue(charge(terminal, "5374109888123459").contains("Payment Declined"));

        methods(terminal).findViewById(R.id.btn_octopus).performClick();
        CardInfo octopus = new CardInfo();
        octopus.uuid = "04A1B2C3";
        ReadCardOpt.presentCard(octopus);
        // The reader answers on another thread, so the test waits for the card info dialog before
        // comparing its full text.
        TestSupport.waitUntil(() -> String.valueOf(TestSupport.dialogText(terminal)).startsWith("Card Info"));
        assertEquals("Card Info | CardInfo{cardNo=null, expireDate=null, uuid=04A1B2C3} | OK", TestSupport.dialogText(terminal));
    }
}
