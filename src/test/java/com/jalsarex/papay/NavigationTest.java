/*
 * Signs in against a StandInServer and switches the bottom navigation's tabs, checking which
 * fragment and which page texts each tab shows and how the title changes. The Home test adds
 * trades through HistoryTest.trade and checks that the balance reloads on every visit. It also
 * checks that the WeChat Pay QR popup shows a 150-pixel bitmap and that Promotions opens
 * PromotionActivity on the server's promotion page. tab idles the main looper after each click, so
 * the new fragment is in place before its texts are read.
 */
package com.jalsarex.papay;

import static com.jalsarex.papay.TestSupport.BIZ;
import static com.jalsarex.papay.TestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.module.Common;
import com.jalsarex.papay.NavgationFragment.HistoryFragment;
import com.jalsarex.papay.NavgationFragment.HomeFragment;
import com.jalsarex.papay.NavgationFragment.SettingSurchargeFragment;
import com.jalsarex.papay.NavgationFragment.TerminalFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;

/** Jobs 4 and 15: the bottom navigation's tabs and the Home tab. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, which tearDown stops.
        server = TestSupport.signedOutServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps a tab of the bottom navigation and returns the texts of the page it shows. */
    private static List<String> tab(NavigationActivity navigation, int id) {
        navigation.findViewById(id).performClick();
        // Idling runs the main thread's queued work, such as the fragment switch, before the
        // container's texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.texts(navigation.findViewById(R.id.fragment_container));
    }

    private static String text(NavigationActivity navigation, int id) {
        return ((TextView) navigation.findViewById(id)).getText().toString();
    }

    @Test
    public void bottomNavigationSwitchesTabs() {
        NavigationActivity navigation = TestSupport.signIn(BIZ, PASSWORD);

        // Each tab is recognised by a text only its page shows: "Next", "Your surcharge rate" or
        // "View Promotions".
        assertTrue(tab(navigation, R.id.navigation_terminal).contains("Next"));
        assertTrue(navigation.fragment instanceof TerminalFragment);
        assertEquals("Telsanix", navigation.title.getText().toString());

        assertTrue(tab(navigation, R.id.navigation_setting).contains("Your surcharge rate"));
        assertTrue(navigation.fragment instanceof SettingSurchargeFragment);

        assertTrue(tab(navigation, R.id.navigation_home).contains("View Promotions"));
        assertTrue(navigation.fragment instanceof HomeFragment);

        // The history page must no longer show the Home text, so the old page was replaced.
        assertFalse(tab(navigation, R.id.navigation_history).contains("View Promotions"));
        assertTrue(navigation.fragment instanceof HistoryFragment);
        // The history title is today's date in the same yyyy-MM-dd format Common.date produces.
        assertEquals(Common.date("yyyy-MM-dd"), navigation.title.getText().toString());
    }

    @Test
    public void homeShowsBizIdQrCodeAndPromotions() throws Exception {
        NavigationActivity navigation = TestSupport.signIn(BIZ, PASSWORD);
        // The trade is made before Home opens, so the first balance load already includes it.
        HistoryTest.trade(server, "64.10");
        List<String> home = tab(navigation, R.id.navigation_home);
        // Company name and terminal lines both show the biz ID.
        assertEquals(BIZ, home.get(0));
        assertEquals(BIZ, home.get(1));
        // the merchant ID and today's balance come from the server, and come again on every visit
        TestSupport.waitUntil(() -> text(navigation, R.id.balance_amount).equals("64.10"));
        assertEquals(BIZ, text(navigation, R.id.merchant_id));
        HistoryTest.trade(server, "18.95");
        // Leaving for Terminal and coming back is what makes Home load the balance again.
        tab(navigation, R.id.navigation_terminal);
        tab(navigation, R.id.navigation_home);
        TestSupport.waitUntil(() -> text(navigation, R.id.balance_amount).equals("83.05"));

        navigation.findViewById(R.id.btn_qr_code_wechat_pay).performClick();
        // The popup and its QR image appear asynchronously, so the wait checks that the latest
        // dialog already holds the qr_code view.
        TestSupport.waitUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.findViewById(R.id.qr_code) != null;
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ImageView qr = popup.findViewById(R.id.qr_code);
        assertEquals(150, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        navigation.findViewById(R.id.btn_promotion).performClick();
        // Promotions opens another activity on top and does not finish NavigationActivity.
        assertFalse(navigation.isFinishing());
        PromotionActivity promotion = TestSupport.follow(navigation, PromotionActivity.class);
        WebView page = promotion.findViewById(R.id.webview);
        // The WebView must load the promotion path under the server's base URL.
        assertEquals(server.url() + "/papay/promotion/", shadowOf(page).getLastLoadedUrl());
    }
}
