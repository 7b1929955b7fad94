package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsarex.module.Config;
import com.jalsarex.module.Sunmi.Printer;
import com.jalsarex.module.Util.SessionManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Helpers for the tests and the launcher: the stand-in server, the main looper, the screens the
 * app starts and the texts they show.
 */
public final class TestSupport {
    public static final String BIZ = "demo_business";
    public static final String PASSWORD = "secret-pass-1";

    private TestSupport() {
    }

    /** Starts the stand-in server (one merchant by default) and points the app's settings at it. */
    public static StandInServer server(String... merchants) throws Exception {
        StandInServer server = StandInServer.start(0, merchants.length > 0 ? merchants : new String[]{BIZ + ":" + PASSWORD});
        Config.API_ENDPOINT = server.url();
        Config.MERCHANT_PANEL_ENDPOINT = server.url();
        Config.GATEWAY_ENDPOINT = server.url();
        return server;
    }

    /** Clears the session and the debug setting, then starts the stand-in server. */
    public static StandInServer signedOutServer() throws Exception {
        SessionManager.instance().edit().clear().commit();
        Config.DEBUG = false;
        return server();
    }

    /** Makes this a SUNMI printing device with an empty print log and a printer bound afresh. */
    public static void printingDevice() throws Exception {
        ShadowBuild.setBrand("SUNMI");
        Field printer = Printer.class.getDeclaredField("instance");
        printer.setAccessible(true);
        printer.set(null, null); // bound to an earlier test's context
        SunmiPrinterService.clearPrintedText();
    }

    /** Runs the main looper until the condition holds; requests finish on background threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates and resumes the activity that `from` started last, checking its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Types the credentials into the login screen and taps Login. */
    public static void typeLogin(LoginActivity login, String biz, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(biz);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || login.popupDialog.dialog.isShowing());
    }

    /** Signs in through the login screen and returns the navigation screen it opens. */
    public static NavigationActivity signIn(String biz, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, biz, password);
        return follow(login, NavigationActivity.class);
    }

    /** The texts (or hints of empty fields) of the visible text views under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence value = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
            if (value != null && value.length() > 0) {
                out.add(value.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Title and message of the activity's popup dialog while it shows, else null. */
    public static String dialogText(BaseActivity activity) {
        Dialog dialog = activity.popupDialog.dialog;
        if (!dialog.isShowing()) {
            return null;
        }
        return String.join(" | ", texts(dialog.getWindow().getDecorView()));
    }
}
