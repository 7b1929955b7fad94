/*
 * Signs in against a fresh StandInServer, shows HelpFragment inside NavigationActivity and checks
 * the hotline button. The button starts an ACTION_CALL intent only after CALL_PHONE is granted to
 * the application. The server is created inside the test, and tearDown stops it.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.jalsarex.papay.NavgationFragment.HelpFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.StandInServer;

/** Job 17: the help page's hotlines call their numbers once CALL_PHONE is granted. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hotlineStartsACallOnlyWithThePermission() throws Exception {
        server = TestSupport.server();
        NavigationActivity navigation = TestSupport.signIn(TestSupport.BIZ, TestSupport.PASSWORD);
        navigation.fragment = new HelpFragment();
        navigation.fragment.display();
        // The fragment's views show up asynchronously, so the test polls until the hotline button
        // exists before reading the container's texts.
        TestSupport.waitUntil(() -> navigation.findViewById(R.id.btn_papay_hotline) != null);
        assertEquals(Arrays.asList("Alipay hotline", "+852 5555 0101", "PA Pay App technical hotline", "+852 5555 0102"),
                TestSupport.texts(navigation.findViewById(R.id.fragment_container)));

        navigation.findViewById(R.id.btn_papay_hotline).performClick();
        // While CALL_PHONE is not granted, the click starts no activity at all.
        assertNull(shadowOf(navigation).getNextStartedActivity());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        navigation.findViewById(R.id.btn_papay_hotline).performClick();
        Intent call = shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The papay hotline button dials the second number on the page, the one listed under the
        // app technical hotline, with "tel:" in front and the spaces kept.
        assertEquals("tel:+852 5555 0102", call.getDataString());
    }
}
