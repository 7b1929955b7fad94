/*
 * Exercises library classes directly, without a server. It covers hashing checked against
 * MessageDigest, AES round trips and null results on bad input, and both Signature schemes. It
 * also covers status and provider labels, language fallback, the ActionLog store that
 * App.heartbeat writes to, and Device checks driven by the build brand. Config.language is static,
 * so it is reset to "En" after each test.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalsarex.module.App;
import com.jalsarex.module.Config;
import com.jalsarex.module.DB.Model.ActionLog;
import com.jalsarex.module.Enum.PaymentStatus;
import com.jalsarex.module.Enum.Provider;
import com.jalsarex.module.Language.Language;
import com.jalsarex.module.Language.ZhCn;
import com.jalsarex.module.Security.AES;
import com.jalsarex.module.Security.Hash;
import com.jalsarex.module.Util.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** Job 24: the library calls that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** SHA-512 as lowercase hex, computed here the way the stand-in server checks signatures. */
    private static String sha512(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Masking turns each signed byte into 0 to 255, so byte -1 prints as "ff". The 64-byte
        // SHA-512 digest gives 128 hex characters.
        for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @After
    public void restore() {
        Config.language = "En";
    }

    @Test
    public void hashAndAesRoundTrip() throws Exception {
        // Hash returns lowercase hex; SHA512 is checked against the JDK digest computed by sha512
        // above.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Hash.SHA256("abc"));
        assertEquals(sha512("secret-pass-1"), Hash.SHA512("secret-pass-1"));
        // Both empty and null input give null rather than a digest.
        assertNull(Hash.SHA512(""));
        assertNull(Hash.SHA256(null));

        // The key is 32 characters and the IV 16; both constructions below use the same pair, so
        // the second can decrypt the first's output.
        String key = "0123456789abcdef0123456789abcdef";
        String encrypted = new AES(key, "fedcba9876543210").encrypt("NZD 12.50");
        assertNotEquals("NZD 12.50", encrypted);
        assertEquals("NZD 12.50", new AES(key, "fedcba9876543210").decrypt(encrypted));
        // With no IV given, encrypt and decrypt on the same instance still round-trip.
        AES randomIv = new AES(key);
        assertEquals("NZD 12.50", randomIv.decrypt(randomIv.encrypt("NZD 12.50")));
        // A short key, or ciphertext that is not Base64, makes AES return null instead of
        // throwing.
        assertNull(new AES("short", "fedcba9876543210").encrypt("NZD 12.50"));
        assertNull(new AES(key, "fedcba9876543210").decrypt("not base64 !"));
    }

    @Test
    public void bothSignaturesMatchTheServersCheck() throws Exception {
        HashMap<String, Object> payload = new HashMap<>();
        // The expected string shows the map scheme: keys sorted (biz_id before time) and values
        // URL-encoded (the space becomes "+"). The null entry and the old sign are left out, and
        // the token is appended before hashing.
        payload.put("time", 1700000000);
        payload.put("biz_id", "demo business");
        payload.put("note", null);
        payload.put("sign", "stale");
        assertEquals(sha512("biz_id=demo+business&time=1700000000" + "token-1"),
                com.jalsarex.module.Payment.Signature.sign(payload, "token-1"));
        // sign changes the caller's map: the "sign" key is removed from it.
        assertFalse(payload.containsKey("sign"));

        List<String> values = Arrays.asList("demo_business", "2024-01-02", "1700000000", "n0nce");
        // The list scheme joins the values in the given order with no separator and appends the
        // token.
        assertEquals(sha512("demo_business2024-01-021700000000n0nce" + "token-1"),
                nz.co.telsanix.Payment.Signature.sign(values, "token-1"));
        // Swapping the first two values changes the signature, so callers must keep the order.
        assertNotEquals(nz.co.telsanix.Payment.Signature.sign(values, "token-1"),
                nz.co.telsanix.Payment.Signature.sign(Arrays.asList("2024-01-02", "demo_business", "1700000000", "n0nce"), "token-1"));
    }

    @Test
    public void labelsNamesAndLanguageFallback() {
        assertEquals("Payment Received", PaymentStatus.getLabel(PaymentStatus.SUCCESS));
        assertEquals("Payment Declined", PaymentStatus.getLabel(PaymentStatus.FAIL));
        // A code with no label of its own, such as 42, falls back to "Payment Processing".
        assertEquals("Payment Processing", PaymentStatus.getLabel(42));
        assertEquals("Refund Declined", PaymentStatus.getLabel(PaymentStatus.FAIL, "REFUND"));
        // With the type "void", even a success code gets an empty label.
        assertEquals("", PaymentStatus.getLabel(PaymentStatus.SUCCESS, "void"));

        // Constants and raw codes map to display names; GOPAY comes back unchanged.
        assertEquals("WeChat Pay", Provider.getNamespace(Provider.WECHATPAYOFFLINE));
        assertEquals("Alipay", Provider.getNamespace("ALIPAY"));
        assertEquals("UnionPay", Provider.getNamespace("CUPOFFLINE"));
        assertEquals("GOPAY", Provider.getNamespace(Provider.GOPAY));

        // An unknown language name falls back to English texts; ZhCn translates known keys and
        // returns unknown keys unchanged.
        Config.language = "Klingon";
        assertEquals("Loading", Language.init().text("Loading"));
        Language chinese = new ZhCn();
        assertEquals("载入中", chinese.text("Loading"));
        assertEquals("No such sentence", chinese.text("No such sentence"));
    }

    @Test
    public void actionLogReadsAndDeletes() {
        // Clearing first keeps rows from earlier runs out of the checks below.
        ActionLog.deleteAll();
        assertNull(ActionLog.getLast());
        App.instance().heartbeat("home.view");
        App.instance().heartbeat("history.view");

        // findAll returns logs in the order they were written, and getLast returns the newest.
        assertEquals(Arrays.asList("home.view", "history.view"),
                ActionLog.findAll().stream().map(log -> log.page).collect(Collectors.toList()));
        ActionLog last = ActionLog.getLast();
        assertEquals("history.view", last.page);
        // longitude is stored as an empty string here, not null; created_time is in seconds.
        assertEquals("", last.longitude);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - last.created_time) < 60);
        // delete succeeds once and returns false for a row that is already gone; after that, the
        // earlier log is the last one.
        assertTrue(last.delete());
        assertFalse(last.delete());
        assertEquals("home.view", ActionLog.getLast().page);

        ActionLog.deleteAll();
        assertTrue(ActionLog.findAll().isEmpty());
    }

    @Test
    public void deviceCapabilitiesOnlyOnSunmi() {
        // Brand SUNMI with model P2 turns on all four capabilities; brand google, with the model
        // still P2, turns them all off.
        ShadowBuild.setBrand("SUNMI");
        ShadowBuild.setModel("P2");
        assertTrue(Device.isSunmi() && Device.isPrintable() && Device.isSupportCardReader() && Device.sunmiScanner());

        ShadowBuild.setBrand("google");
        assertFalse(Device.isSunmi() || Device.isPrintable() || Device.isSupportCardReader() || Device.sunmiScanner());
    }
}
