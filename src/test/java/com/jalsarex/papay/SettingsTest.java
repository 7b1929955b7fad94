/*
 * Tests the settings tab as a signed-in user: the surcharge editor it opens, the settings page
 * behind it and the password change form. Each test starts from the signed-out server, signs in
 * and clicks the settings tab. Helpers type into the edit fields and click buttons by id, and they
 * read the fragment container's texts. Dialog results are read as joined text. Teardown turns
 * debug mode off again and stops the server.
 */
package com.jalsarex.papay;

import static com.jalsarex.papay.TestSupport.BIZ;
import static com.jalsarex.papay.TestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.jalsarex.module.Client;
import com.jalsarex.module.Config;
import com.jalsarex.papay.NavgationFragment.SettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Jobs 12 to 14: the surcharge editor (the Settings tab), the settings page and the password change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;
    private NavigationActivity navigation;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.signedOutServer();
        // Signing in creates the session token that the password tests check later.
        navigation = TestSupport.signIn(BIZ, PASSWORD);
        // The settings tab opens on the surcharge editor, so the surcharge helpers need no further
        // navigation.
        navigation.findViewById(R.id.navigation_setting).performClick();
        idle();
    }

    @After
    public void tearDown() {
        // The debug flag is static, so it is turned off again to keep the Test button hidden in
        // later tests.
        Config.DEBUG = false;
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> page() {
        // The texts of whichever fragment is showing now, the surcharge editor or the settings
        // page.
        return TestSupport.texts(navigation.findViewById(R.id.fragment_container));
    }

    private void type(int id, String text) {
        ((EditText) navigation.findViewById(id)).setText(text);
    }

    private void surcharge(String text, int button) {
        type(R.id.edit_surcharge, text);
        navigation.findViewById(button).performClick();
    }

    private void changePassword(String old, String next, String confirm) {
        type(R.id.input_old_password, old);
        type(R.id.input_new_password, next);
        type(R.id.input_confirm_password, confirm);
        navigation.findViewById(R.id.btn_save).performClick();
    }

    /** Back from the surcharge editor to the settings page, then its change-password button. */
    private void openChangePassword() {
        // Back leaves the surcharge editor for the settings page, where the change-password button
        // is.
        navigation.onBackPressed();
        idle();
        navigation.findViewById(R.id.btn_change_password).performClick();
        idle();
    }

    private void waitForDialog(String text) {
        TestSupport.waitUntil(() -> String.valueOf(TestSupport.dialogText(navigation)).contains(text));
    }

    @Test
    public void surchargeIsSavedRoundedAndBackShowsIt() {
        surcharge("1.256", R.id.btn_save);
        // "1.256" is kept to two decimals as 1.26, and a valid rate shows no dialog.
        assertEquals(1.26, Client.getSurchargeRate(), 0);
        assertNull(TestSupport.dialogText(navigation));

        navigation.onBackPressed();
        idle();
        assertTrue(navigation.fragment instanceof SettingFragment);
        assertTrue(page().contains("Surcharge: 1.26%"));
    }

    @Test
    public void surchargeRefusesBadInputAndCancelKeepsTheRate() {
        // A valid 2.5 is saved first, so the checks below can show that refused input leaves it
        // unchanged.
        surcharge("2.5", R.id.btn_save);
        surcharge("-1", R.id.btn_save);
        assertEquals("Surcharge rate can not be negative | OK", TestSupport.dialogText(navigation));
        surcharge("1.2.3", R.id.btn_save);
        assertEquals("Invalid input surcharge rate number | OK", TestSupport.dialogText(navigation));
        assertEquals(2.5, Client.getSurchargeRate(), 0);

        // Cancel discards the typed 3 and returns to the settings page.
        surcharge("3", R.id.btn_cancel);
        assertEquals(2.5, Client.getSurchargeRate(), 0);
        idle();
        assertTrue(navigation.fragment instanceof SettingFragment);
    }

    @Test
    public void settingsPageShowsRateDeviceAndPasswordButton() {
        surcharge("1.5", R.id.btn_save);
        navigation.onBackPressed();
        idle();
        List<String> page = page();
        assertTrue(page.containsAll(Arrays.asList("Surcharge: 1.5%", "Device Information", "Change password")));
        // The Test button only shows in debug mode.
        assertFalse(page.contains("Test"));

        navigation.findViewById(R.id.btn_device_information).performClick();
        String device = TestSupport.dialogText(navigation);
        assertTrue(device, device.startsWith("Device | Brand: " + Build.BRAND));
        assertTrue(device, device.contains("APP Version: 0.1.0"));

        Config.DEBUG = true;
        // A fresh settings page is displayed because the debug flag is read when the page is
        // built.
        new SettingFragment().display();
        idle();
        assertTrue(page().contains("Test"));
    }

    @Test
    public void changedPasswordNeedsNewSignIn() {
        openChangePassword();
        // Eight characters are enough.
        changePassword(PASSWORD, "new-pass", "new-pass");
        waitForDialog("Success");
        // Confirming the success dialog signs the user out: the token is cleared and the login
        // screen opens.
        navigation.popupDialog.dialog.findViewById(R.id.btn_dialog).performClick();
        LoginActivity login = TestSupport.follow(navigation, LoginActivity.class);
        assertNull(Client.getToken());

        TestSupport.typeLogin(login, BIZ, "new-pass");
        TestSupport.follow(login, NavigationActivity.class);
        assertNotNull(Client.getToken());
    }

    @Test
    public void changePasswordRefusesBadInput() {
        openChangePassword();
        // A new password of blanks counts as missing input, just like the empty confirmation.
        changePassword(PASSWORD, "  ", "");
        assertEquals("Fail | Please input all information | OK", TestSupport.dialogText(navigation));
        // Seven characters are one short of the eight the strength check asks for.
        changePassword(PASSWORD, "short12", "short12");
        assertEquals("Fail | Password Strength too weak, suggested at least 8 characters. | OK", TestSupport.dialogText(navigation));
        changePassword(PASSWORD, "new-pass-1", "new-pass-2");
        assertEquals("Fail | Passwords do not match. Please re-enter the same password. | OK", TestSupport.dialogText(navigation));

        // The server refuses a wrong old password; the session stays.
        changePassword("wrong-pass-1", "new-pass-1", "new-pass-1");
        waitForDialog("Incorrect Password");
        assertEquals("Fail | Incorrect Password | OK", TestSupport.dialogText(navigation));
        assertNotNull(Client.getToken());
        // No activity was started, so the user stays on the settings screen.
        assertNull(shadowOf(navigation).getNextStartedActivity());
    }
}
