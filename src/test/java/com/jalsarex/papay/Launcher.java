/*
 * Runs the app end to end as a JUnit test. It starts a StandInServer with one merchant, builds
 * OnloadActivity, then builds each activity the current screen starts, until a screen starts
 * nothing. Screens it stops on are drawn with native graphics, and their texts are printed. Any
 * popup dialog is painted over a dimmed copy of the screen, and the image is written under target.
 * Sign-in is typed only when both the biz and password properties are set.
 */
package com.jalsarex.papay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the app as its host would: the stand-in server with one merchant, then the manifest's
 * launcher activity, following each activity the app starts. Prints each screen's texts and saves
 * it as target/screen-N-Name.png. Not a test: the README's start command runs it.
 * -Dmerchant=BIZ:PASSWORD sets the server's merchant; -Dbiz and -Dpassword sign in with them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {
    /**
     * Counts saved screens so each file name gets the next number, e.g.
     * screen-1-OnloadActivity.png for the first.
     */
    private int shown = 0;

    @Test
    public void start() throws Exception {
        // Without -Dmerchant, the server gets TestSupport's BIZ and PASSWORD joined by a colon.
        StandInServer server = TestSupport.server(System.getProperty("merchant", TestSupport.BIZ + ":" + TestSupport.PASSWORD));
        System.out.println("Stand-in server at " + server.url());
        String biz = System.getProperty("biz");
        String password = System.getProperty("password");

        Activity screen = Robolectric.buildActivity(OnloadActivity.class).setup().get();
        while (screen != null) {
            final Activity current = screen;
            // The login is typed only once: biz is cleared afterwards, so a later return to
            // LoginActivity waits instead of signing in again.
            if (current instanceof LoginActivity && biz != null && password != null) {
                show(current);
                TestSupport.typeLogin((LoginActivity) current, biz, password);
                biz = null;
            } else {
                try {
                    // waitUntil signals a timeout with AssertionError, which here only means this
                    // screen starts nothing further.
                    TestSupport.waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
                } catch (AssertionError timeout) {
                    // The screen stays: it is the one the app shows.
                }
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                // The final screen is saved before the loop stops.
                show(current);
                break;
            }
            // OnloadActivity is saved even though it moves on, and so is the login screen before
            // typing; other screens that move on are not saved.
            if (current.getClass() == OnloadActivity.class) {
                show(current);
            }
            // The next activity is built with the started intent itself, so the intent's extras
            // reach it.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp
        // qualifiers on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("  texts: " + TestSupport.texts(root));
        if (activity instanceof BaseActivity && TestSupport.dialogText((BaseActivity) activity) != null) {
            System.out.println("  dialog: " + TestSupport.dialogText((BaseActivity) activity));
            Dialog dialog = ((BaseActivity) activity).popupDialog.dialog;
            View window = dialog.getWindow().getDecorView();
            // A black layer at alpha 120 of 255 dims the screen. The dialog's window is then drawn
            // centred; e.g. a 300-pixel-wide window on a 360-pixel screen is shifted 30 pixels
            // right.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The target directory must already exist, since FileOutputStream does not create parent
        // directories and throws if one is missing.
        File file = new File("target", "screen-" + (++shown) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved: " + file.getPath());
    }
}
