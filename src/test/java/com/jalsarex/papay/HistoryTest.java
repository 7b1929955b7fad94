/*
 * Tests the transaction history in NavigationActivity against a StandInServer that is started
 * fresh for each test. Trades are created through the server's AlipayQuickPay endpoint with a
 * signed query. The list is refreshed by a simulated pull, a stale token brings up the server's
 * error, and a date picked in a dialog reloads the list. Further tests open the transaction detail
 * WebView, either through the order scan or directly, and check its "receipt" JavaScript bridge.
 * Others sort HistoryItem objects and check each status label's text and colour; trade is also
 * used by NavigationTest.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalsarex.module.Adapter.HistoryItem;
import com.jalsarex.module.Adapter.HistoryPrinter;
import com.jalsarex.module.Client;
import com.jalsarex.module.Common;
import com.jalsarex.module.Util.SessionManager;
import com.jalsarex.module.View.RefreshLayout;
import com.jalsarex.papay.NavgationFragment.TransactionDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import nz.co.telsanix.Payment.Signature;
import nz.co.telsanix.View.HistoryItemView;
import standin.StandInServer;

/** Jobs 5 and 6: the transaction history and the order scan; the ordering and labels of its rows. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Pays through the gateway's Alipay quick pay, signed with the session's token; returns the trade's number. */
    static String trade(StandInServer server, String amount) throws Exception {
        // The signed values follow the query's order: biz, amount, sale id, title, time, nonce,
        // auth code. The list signature depends on order (LibraryTest shows a swap changes it), so
        // both must stay aligned. The nonce is "n" plus the timestamp.
        String biz = Client.getBizID(), time = String.valueOf(Common.getTimestamp()), code = "281234567890123456";
        List<String> values = Arrays.asList(biz, amount, "s1", "pos", time, "n" + time, code);
        get(server.url() + "/v3/AlipayQuickPay?biz_id=" + biz + "&fee_total=" + amount + "&sale_id=s1&title=pos&time="
                + time + "&nonce=n" + time + "&authcode=" + code + "&sign=" + Signature.sign(values, Client.getToken()));
        // The response body is thrown away; the trade's number is read back from the server
        // itself.
        return server.lastTrade();
    }

    /** The history's scan button reads a code; returns the detail page it opens. */
    static WebView scanToDetail(NavigationActivity navigation, String content) {
        navigation.findViewById(R.id.btn_scan).performClick();
        // The intent is peeked, not taken, so it is still queued when TestSupport.follow runs, and
        // the same intent is then used to deliver the scan result.
        Intent scan = shadowOf(navigation).peekNextStartedActivity();
        TestSupport.follow(navigation, OrderScanActivity.class);
        // Returns RESULT_OK with the scanned text in the "content" extra, as the scan screen
        // would.
        shadowOf(navigation).receiveResult(scan, OrderScanActivity.RESULT_OK, new Intent().putExtra("content", content));
        TestSupport.waitUntil(() -> navigation.findViewById(R.id.webview) != null);
        return navigation.findViewById(R.id.webview);
    }

    static String get(String url) throws Exception {
        // try-with-resources closes the stream even if reading fails; the whole body is decoded as
        // UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Each row as "amount reference status". */
    private static List<String> rows(NavigationActivity navigation) {
        List<String> out = new ArrayList<>();
        ViewGroup list = navigation.findViewById(R.id.list_transactions);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = TestSupport.texts(list.getChildAt(i));
            // Every row must have at least four texts; the second one is skipped.
            out.add(texts.get(0) + " " + texts.get(2) + " " + texts.get(3));
        }
        return out;
    }

    /**
     * Drags the list down and lets go. Robolectric steps the spinner's animation but never calls its view's
     * onAnimationEnd, where the layout starts the refresh, so that call is made here.
     */
    private static void pull(ViewGroup layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The touch goes down at y=50 and moves from 80 to 400 in 40-pixel steps, each event timed
        // y milliseconds after the down. It is released at 400 after 500 ms, a drag of 350 pixels.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 80; y <= 400; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // onAnimationEnd is protected on View, hence the reflection and setAccessible.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only children that still have an animation attached are ended, which picks out the
            // spinner view.
            if (layout.getChildAt(i).getAnimation() != null) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    @Test
    public void historyListsTheDaysTradesNewestFirstRefreshesAndFiltersByDate() throws Exception {
        NavigationActivity navigation = TestSupport.signIn(TestSupport.BIZ, TestSupport.PASSWORD);
        TextView message = navigation.findViewById(R.id.message_not_found);
        // A fresh sign-in has no trades, so the empty message shows first; waiting for it also
        // waits out the first load.
        TestSupport.waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("NO TRANSCATION", message.getText().toString());
        // The title is today's date as yyyy-MM-dd, for example 2024-05-01.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), navigation.title.getText().toString());

        String paid = trade(server, "12.50");
        String pending = trade(server, "450.00");
        String failed = trade(server, "500.00");
        // After decline, the three trades carry three different statuses. The expected rows run
        // newest first, so the last trade made is listed first.
        server.decline(failed);
        RefreshLayout refresh = navigation.findViewById(R.id.refresh);
        pull(refresh);
        // The reload completes asynchronously, so the test polls until all three rows are in.
        TestSupport.waitUntil(() -> rows(navigation).size() == 3);
        assertEquals(Arrays.asList("NZD$ 500.00 " + failed + " Fail", "NZD$ 450.00 " + pending + " Pending",
                "NZD$ 12.50 " + paid + " Success"), rows(navigation));
        assertEquals(View.INVISIBLE, message.getVisibility());
        assertFalse(refresh.isRefreshing());

        // A refused reload shows the server's error and keeps the rows.
        String token = Client.getToken();
        // Saving "stale" as the token makes the next request's signature wrong, so the server
        // refuses it. The real token is put back afterwards so the date filter below can load.
        SessionManager.instance().edit().putString("token", "stale").commit();
        pull(refresh);
        TestSupport.waitUntil(() -> TestSupport.dialogText(navigation) != null);
        // dialogText joins the dialog's title, message and button with " | ".
        assertEquals("Error | Incorrect Signature | OK", TestSupport.dialogText(navigation));
        assertEquals(3, rows(navigation).size());
        SessionManager.instance().edit().putString("token", token).commit();

        navigation.btnLeft.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 1 is February; 2020-02-29 exists because 2020
        // is a leap year, and no trades fall on that day, so the list empties.
        picker.updateDate(2020, 1, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> rows(navigation).isEmpty());
        assertEquals("2020-02-29", navigation.title.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    @Test
    public void scannedReferenceOpensItsDetailPageWithTheReceiptBridge() throws Exception {
        // The SUNMI brand is what this test relies on to get print=1 in the URL and the receipt
        // bridge on the page.
        ShadowBuild.setBrand("SUNMI");
        NavigationActivity navigation = TestSupport.signIn(TestSupport.BIZ, TestSupport.PASSWORD);
        String reference = trade(server, "12.50");

        WebView page = scanToDetail(navigation, reference);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL must be the server's transaction-detail page with a query string that includes
        // print=1; the URL itself is the failure message.
        assertTrue(url, url.startsWith(server.url() + "/transaction-detail/?") && url.contains("print=1"));
        assertTrue(shadowOf(page).getJavascriptInterface("receipt") instanceof HistoryPrinter);
        // The page is fetched again straight from the server, to check that its HTML has the
        // reference in a table cell and calls receipt.print.
        String html = get(url);
        assertTrue(html, html.contains("<td>" + reference + "</td>") && html.contains("receipt.print("));
    }

    @Test
    public void detailPageWithoutPrinterHasNoReceiptBridge() {
        NavigationActivity navigation = TestSupport.signIn(TestSupport.BIZ, TestSupport.PASSWORD);
        // The detail fragment is shown directly with a fixed reference, without going through the
        // scan. On the default brand, the URL carries print=0 and no "receipt" interface is
        // registered.
        navigation.fragment = TransactionDetailFragment.newInstance("20240501000001");
        navigation.fragment.display();
        TestSupport.waitUntil(() -> navigation.findViewById(R.id.webview) != null);
        WebView page = navigation.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("print=0"));
        assertNull(shadowOf(page).getJavascriptInterface("receipt"));
    }

    @Test
    public void historyItemsSortNewestFirstAcrossNoon() {
        List<HistoryItem> list = new ArrayList<>();
        // The expected order runs down by date and time: 21:00, then 12:30, then 11:59:59, then
        // 09:15. The previous day's 23:00 comes last despite its later hour.
        for (String time : new String[]{"2024-05-01 09:15:00", "2024-05-01 12:30:00", "2024-04-30 23:00:00",
                "2024-05-01 11:59:59", "2024-05-01 21:00:00"}) {
            HistoryItem item = new HistoryItem();
            item.paymentTime = time;
            list.add(item);
        }
        Collections.sort(list);
        List<String> times = new ArrayList<>();
        for (HistoryItem item : list) {
            times.add(item.paymentTime);
        }
        assertEquals(Arrays.asList("2024-05-01 21:00:00", "2024-05-01 12:30:00", "2024-05-01 11:59:59",
                "2024-05-01 09:15:00", "2024-04-30 23:00:00"), times);
        // Comparing an item with itself gives 0, as Comparable requires.
        assertEquals(0, list.get(0).compareTo(list.get(0)));
    }

    @Test
    public void rowsLabelEachStatusAndShowUnknownOnesAsPending() {
        NavigationActivity navigation = TestSupport.signIn(TestSupport.BIZ, TestSupport.PASSWORD);
        // Each case is a status code, its label and its colour. CLOSED gets the same Pending label
        // and colour as NOTPAY.
        String[][] cases = {{"NOTPAY", "Pending", "#feb52e"}, {"SUCCESS", "Success", "#61ce3f"},
                {"FAIL", "Fail", "#fe2e2e"}, {"CLOSED", "Pending", "#feb52e"}};
        for (String[] c : cases) {
            HistoryItem item = new HistoryItem();
            item.status = c[0];
            item.paymentAmount = 5.0;
            item.paymentType = "Sale";
            item.payment_method = "Alipay";
            // The row view is built straight from an item, with no server involved, so only status
            // changes between cases.
            TextView label = new HistoryItemView(navigation, item).getView().findViewById(R.id.payment_status);
            assertEquals(c[1], label.getText().toString());
            assertEquals(Color.parseColor(c[2]), label.getCurrentTextColor());
        }
    }
}
