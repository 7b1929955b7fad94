/*
 * Robolectric tests of the terminal's amount entry and the gratuity dialog. Each test starts the
 * test server, signs in, stores a 2.5 % surcharge rate and switches the bottom navigation to the
 * terminal tab. tearDown stops the server. Keys are typed straight into the amount field, and the
 * shown base, surcharge and total are read back. Popups are compared as the pipe-joined text seen
 * in the assertions.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalsarex.module.Util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import nz.co.telsanix.View.SurchargeDialog;
import standin.StandInServer;

/** Job 8 (amount entry), job 20 (gratuity) and their arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class AmountEntryTest {
    private StandInServer server;
    private NavigationActivity navigation;
    private EditText edit;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        navigation = TestSupport.signIn(TestSupport.BIZ, TestSupport.PASSWORD);
        // This 2.5 % rate drives every surcharge below; for example 10 gives 0.25.
        SessionManager.instance().edit().putString("surcharge_rate", "2.5").commit();
        ((BottomNavigationView) navigation.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_terminal);
        // The terminal page appears after the tab change, so the field is looked up only once it
        // exists.
        TestSupport.waitUntil(() -> navigation.findViewById(R.id.edit_amount) != null);
        edit = navigation.findViewById(R.id.edit_amount);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types keys one by one; '<' is backspace. */
    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            if (key == '<') {
                // Edits act at the end of the Editable, as a key press would append or remove.
                edit.getText().delete(edit.length() - 1, edit.length());
            } else {
                edit.getText().insert(edit.length(), String.valueOf(key));
            }
        }
    }

    /** Base amount, surcharge and total as shown. */
    private String shown() {
        return ((TextView) navigation.findViewById(R.id.txt_origin_amount)).getText() + " "
                + ((TextView) navigation.findViewById(R.id.txt_subcharge)).getText() + " "
                + ((TextView) navigation.findViewById(R.id.txt_total_amount)).getText();
    }

    private String next() {
        navigation.findViewById(R.id.btn_charge).performClick();
        return TestSupport.dialogText(navigation);
    }

    @Test
    public void nextAsksForTheCameraThenOpensTheScannerWithTheTotal() {
        type("10");
        assertEquals("$10.0 $0.25 $10.25", shown());

        // Without the camera permission, next() shows no dialog and only requests CAMERA.
        assertNull(next());
        assertEquals(Manifest.permission.CAMERA, shadowOf(navigation).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(navigation).getNextStartedActivity(); // the permission request
        // Apart from the permission request no activity has started, so the scanner is not open
        // yet.
        assertNull(shadowOf(navigation).peekNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the scanner opens with the surcharged total, 10.25, as
        // its amount.
        next();
        TerminalActivity terminal = TestSupport.follow(navigation, TerminalActivity.class);
        assertEquals("10.25", terminal.amount);
        assertEquals("NZD: 10.25", ((TextView) terminal.findViewById(R.id.amount_label)).getText().toString());
    }

    @Test
    public void typingRoundsTheSurchargeAndNextKeepsTheLimits() {
        type("12.34");
        // 12.34 * 0.025 = 0.3085 is shown as 0.31, and 12.34 + 0.3085 = 12.6485 is shown as 12.65.
        assertEquals("$12.34 $0.31 $12.65", shown());
        type("<");
        // 12.3 * 0.025 = 0.3075 is shown as 0.31, and the total 12.6075 as 12.61.
        assertEquals("$12.3 $0.31 $12.61", shown());
        // Four backspaces take "12.3" to empty, which counts as 0, so next() fails.
        type("<<<<");
        assertEquals("$0.0 $0.00 $0.00", shown());
        assertEquals("Fail | Please input Payment Amount | OK", next());

        // a lone point does not parse and is taken back
        type(".");
        assertEquals("", edit.getText().toString());

        // the limit applies to the total with surcharge
        type("200000");
        // The whole 200000 is accepted while typing, and 2.5 % adds 5000; next() then rejects the
        // 205000 total.
        assertEquals("$200000.0 $5000.0 $205000.0", shown());
        assertEquals("Fail | Exceeded amount limit | OK", next());
        // typing on above 100000 falls back to 100000
        type("5");
        assertEquals("100000.0", edit.getText().toString());
        assertEquals("$100000.0 $2500.0 $102500.0", shown());
    }

    @Test
    public void gratuityIsAddedToTheBaseAndChargedThroughTheScanner() {
        // PaymentTest.terminal opens a TerminalActivity for 40.00. The dialog shows the currency
        // and that base.
        TerminalActivity terminal = PaymentTest.terminal("40.00");
        SurchargeDialog dialog = new SurchargeDialog(terminal);
        dialog.show();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).containsAll(List.of("NZD", "40.00")));
        dialog.findViewById(R.id.btn_add_20).performClick();
        // 20 % on 40.00 gives 48.00.
        assertEquals("48.00", ((TextView) dialog.findViewById(R.id.txt_amount)).getText().toString());
        dialog.findViewById(R.id.btn_add_15).performClick();
        // The gratuity shows as a fraction. Picking 15 % replaces 20 % rather than adding to it:
        // 40.00 * 1.15 = 46.00.
        assertEquals("0.15", ((TextView) dialog.findViewById(R.id.txt_gratuity)).getText().toString());
        assertEquals("46.00", ((TextView) dialog.findViewById(R.id.txt_amount)).getText().toString());

        dialog.findViewById(R.id.btn_charge).performClick();
        // Charging closes the dialog and puts the amount with gratuity on the terminal's label.
        assertFalse(dialog.isShowing());
        assertEquals("NZD: 46.00", ((TextView) terminal.findViewById(R.id.amount_label)).getText().toString());
    }

    @Test
    public void gratuityKeepsItsRateAndTheLimitAppliesAfterIt() {
        TerminalActivity terminal = PaymentTest.terminal("180000.00");
        SurchargeDialog dialog = new SurchargeDialog(terminal);
        dialog.show();
        dialog.findViewById(R.id.btn_add_20).performClick();
        dialog.dismiss();

        // The 20 % choice outlives the dismissed dialog, so a new dialog on the same terminal
        // opens at 180000 * 1.2 = 216000.00.
        dialog = new SurchargeDialog(terminal);
        dialog.show();
        assertEquals("216000.00", ((TextView) dialog.findViewById(R.id.txt_amount)).getText().toString());
        dialog.findViewById(R.id.btn_charge).performClick();
        // Above the limit the charge is refused: the dialog stays open and the terminal shows the
        // fail popup.
        assertTrue(dialog.isShowing());
        assertEquals("Fail | Exceeded amount limit | OK", TestSupport.dialogText(terminal));
    }
}
