package com.jalsarex.papay;

import static com.jalsarex.papay.TestSupport.BIZ;
import static com.jalsarex.papay.TestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalsarex.module.API.ApiResponse;
import com.jalsarex.module.Client;
import com.jalsarex.module.Common;
import com.jalsarex.papay.NavgationFragment.HistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Jobs 2 and 3: signing in, signing out, and the session checks that send a user back to sign in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // signedOutServer also turns the debug setting off and points the app's endpoints at the
        // new server, so it must run before any screen is built.
        server = TestSupport.signedOutServer();
    }

    @After
    public void tearDown() {
        // The field may be replaced partway through a test (lostSessionsSendToSignIn restarts the
        // server), so this stops whichever server is current.
        server.stop();
    }

    @Test
    public void goodCredentialsOpenTransactions() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.typeLogin(login, BIZ, PASSWORD);
        // typeLogin returns once a screen was started or a dialog shows. Finishing here shows that
        // sign-in succeeded and the login screen closed itself.
        assertTrue(login.isFinishing());
        NavigationActivity navigation = TestSupport.follow(login, NavigationActivity.class);

        assertEquals(BIZ, Client.getBizID());
        assertNotNull(Client.getToken());
        assertTrue(navigation.fragment instanceof HistoryFragment);
        assertEquals(R.id.navigation_history, ((BottomNavigationView) navigation.findViewById(R.id.navigation)).getSelectedItemId());
        // The transactions screen is titled with today's date in yyyy-MM-dd form, read at the
        // moment the assertion runs.
        assertEquals(Common.date("yyyy-MM-dd"), navigation.title.getText().toString());
    }

    @Test
    public void missingOrWrongCredentialsAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A password of spaces is trimmed to nothing.
        TestSupport.typeLogin(login, BIZ, "   ");
        // dialogText joins the dialog's visible texts with " | ": title, message, then button.
        assertEquals("Fail | Enter all login informations | OK", TestSupport.dialogText(login));
        // Dismissing is required, since typeLogin waits until a dialog is showing and would return
        // at once if this one were still up.
        login.popupDialog.dialog.findViewById(R.id.btn_dialog).performClick();
        assertNull(TestSupport.dialogText(login));

        TestSupport.typeLogin(login, BIZ, "wrong-pass-1");
        assertEquals("Incorrect Business ID or Password | OK", TestSupport.dialogText(login));
        // A refused sign-in must start no screen and leave no token behind.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Client.getToken());
    }

    @Test
    public void headerLogoutDropsTokenAndPrefillsBizId() {
        NavigationActivity navigation = TestSupport.signIn(BIZ, PASSWORD);
        // The header's right button is the sign-out control on this screen.
        navigation.findViewById(R.id.header_btn_right).performClick();
        assertTrue(navigation.isFinishing());
        LoginActivity login = TestSupport.follow(navigation, LoginActivity.class);

        assertNull(Client.getToken());
        // Signing out keeps the business ID, which the login screen uses to fill in its field,
        // while the password starts empty.
        assertEquals(BIZ, Client.getBizID());
        assertEquals(BIZ, ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void lostSessionsSendToSignIn() throws Exception {
        // An authorized screen opened without a token goes to sign-in instead of running.
        PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        assertTrue(promotion.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(promotion).getNextStartedActivity().getComponent().getClassName());

        // Only "Login Timeout" and "Terminal Not Found" replies end the session.
        NavigationActivity first = TestSupport.signIn(BIZ, PASSWORD);
        // The handler returns true when a reply leaves the session alone, as with this ordinary
        // 400. It returns false once it has dropped the token.
        assertTrue(AuthorizedActivity.baseHttpResponseHandle(reply(400, "Incorrect Password")));
        assertNull(shadowOf(first).getNextStartedActivity());
        assertFalse(AuthorizedActivity.baseHttpResponseHandle(reply(404, "Terminal Not Found")));
        assertNull(Client.getToken());
        // Checks that ending the session also started sign-in from the current screen, and
        // consumes that intent.
        TestSupport.follow(first, LoginActivity.class);

        // The server forgets the session (it restarts): Home's merchant load gets "Login Timeout".
        NavigationActivity navigation = TestSupport.signIn(BIZ, PASSWORD);
        server.stop();
        // server() points the app's endpoints at the new server's url, so the next request reaches
        // a server that holds no session.
        server = TestSupport.server();
        navigation.findViewById(R.id.navigation_home).performClick();
        // (Home also asks for the location permission, which starts an activity of its own.)
        TestSupport.waitUntil(() -> Client.getToken() == null);
        LoginActivity login = TestSupport.follow(navigation, LoginActivity.class);
        assertEquals(BIZ, ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    /**
     * Builds a reply as the server's JSON would give it. The message is inserted as is, so it must
     * contain no quote or backslash.
     */
    private static ApiResponse reply(int code, String message) throws Exception {
        return new ApiResponse("{\"responseCode\":" + code + ",\"responseMessage\":\"" + message
                + "\",\"responseTime\":0,\"payload\":{}}");
    }
}
