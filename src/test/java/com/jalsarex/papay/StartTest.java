/*
 * Launches the splash screen as the app would and follows the chain of started intents with no
 * server running. Splash logs an app.open action during setup, then later starts navigation and
 * finishes. Navigation, with no session, starts login, whose visible texts are checked.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalsarex.module.DB.Model.ActionLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher's splash opens navigation, which sends a signed-out user to login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensNavigationThenLoginAndLogsTheOpen() {
        OnloadActivity splash = Robolectric.buildActivity(OnloadActivity.class).setup().get();
        // The open is logged during setup itself, before any waiting.
        assertEquals("app.open", ActionLog.getLast().page);

        // Navigation is started after setup returns, so the looper is run until an intent is
        // queued. Peeking leaves that intent for follow.
        TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        NavigationActivity navigation = TestSupport.follow(splash, NavigationActivity.class);

        Intent next = shadowOf(navigation).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(TestSupport.texts(login.findViewById(android.R.id.content))
                .containsAll(java.util.Arrays.asList("Business ID", "Password", "Login")));
    }
}
