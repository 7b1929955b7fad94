/*
 * Tests printing from two web pages, the transaction detail and the weekly report, by calling each
 * page's JavaScript bridge object directly with the JSON embedded in the loaded HTML. Printed
 * output is cleared before every test, and the test server is stopped afterwards. Each test also
 * feeds the bridge incomplete or invalid input and checks the error dialog shown on the navigation
 * screen.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalsarex.module.Adapter.HistoryPrinter;
import com.jalsarex.module.Adapter.SummaryPrinter;
import com.jalsarex.papay.NavgationFragment.NavigationFragment;
import com.jalsarex.papay.NavgationFragment.ReportsFragment;
import com.jalsarex.papay.NavgationFragment.TransactionDetailFragment;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import standin.StandInServer;

/** Jobs 7 and 16: the receipt reprint and the weekly report, printed through their pages' bridges. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {
    private StandInServer server;
    private NavigationActivity navigation;

    @Before
    public void setUp() throws Exception {
        // Sets the reported build brand before sign-in, so every page created in this test sees
        // that device brand.
        ShadowBuild.setBrand("SUNMI");
        server = TestSupport.server();
        // Printed text builds up across calls, so it is cleared before sign-in and each test reads
        // only its own output.
        SunmiPrinterService.clearPrintedText();
        navigation = TestSupport.signIn(TestSupport.BIZ, TestSupport.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Displays the page and returns its web view once loaded. */
    private WebView display(NavigationFragment page) {
        // The page is assigned before display() so the navigation screen treats it as the current
        // fragment.
        navigation.fragment = page;
        page.display();
        TestSupport.waitUntil(() -> navigation.findViewById(R.id.webview) != null);
        return navigation.findViewById(R.id.webview);
    }

    /** What the page's Print button hands to the bridge: the JSON in its data script. */
    private static String printData(WebView page) throws Exception {
        String html = HistoryTest.get(shadowOf(page).getLastLoadedUrl());
        // The (?s) flag lets .* span lines; the lazy group keeps only the JSON inside the data
        // script element.
        return html.replaceAll("(?s).*<script id=\"data\" type=\"application/json\">(.*?)</script>.*", "$1");
    }

    @Test
    public void reprintPrintsTheDetailPagesReceiptOnceMarkedAsReprint() throws Exception {
        String reference = HistoryTest.trade(server, "12.50");
        WebView page = display(TransactionDetailFragment.newInstance(reference));
        HistoryPrinter receipt = (HistoryPrinter) shadowOf(page).getJavascriptInterface("receipt");
        receipt.print(printData(page));
        receipt.print(printData(page));
        String paper = SunmiPrinterService.printedText();
        // Of the two prints only the second is a reprint; splitting with limit -1 keeps trailing
        // parts, so the marker count is the part count minus one.
        assertEquals(paper, 1, paper.split("\\( Reprint \\)", -1).length - 1);
        for (String line : new String[]{"demo_business", "Reference: \n" + reference, "NZD 12.50", "Payment Method: Alipay",
                "Payment Status: Payment Received", "[QR code: " + reference + "]"}) {
            assertTrue(line, paper.contains(line));
        }

        // A JSON object that carries only the reference is refused with an error dialog.
        new HistoryPrinter(navigation).print("{\"request_reference\": \"" + reference + "\"}");
        assertEquals("Error | Invalid receipt information | OK", TestSupport.dialogText(navigation));
    }

    @Test
    public void reportPrintsTheWeeklySummary() throws Exception {
        HistoryTest.trade(server, "12.50");
        WebView page = display(new ReportsFragment());
        SummaryPrinter summary = (SummaryPrinter) shadowOf(page).getJavascriptInterface("summary");
        summary.print(printData(page));
        String paper = SunmiPrinterService.printedText();
        // The report lists terminal 1001 and one trade of 12.50 both in the income line and in the
        // total line.
        assertTrue(paper, paper.contains("終端機號碼: 1001") && paper.contains("收入       1         12.50")
                && paper.contains("總收入      1         12.50"));

        // An incomplete summary prints nothing; text that is no JSON is refused.
        SunmiPrinterService.clearPrintedText();
        // A summary with only a terminal id prints nothing and shows the invalid summary error.
        new SummaryPrinter(navigation).print("{\"terminal_id\": 1001}");
        assertEquals("", SunmiPrinterService.printedText());
        assertEquals("Error | Printing Service is not available : invalid summary json | OK", TestSupport.dialogText(navigation));
        new SummaryPrinter(navigation).print("weekly");
        assertEquals("Error | Invalid summary information | OK", TestSupport.dialogText(navigation));
    }
}
