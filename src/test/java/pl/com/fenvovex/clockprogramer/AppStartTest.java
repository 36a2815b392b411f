/*
 * Runs Robolectric tests of the app's launch path. startApp runs the splash activity, polls until
 * it fires its next intent, and builds MainActivity from that intent. chooseNewConfiguration
 * drives the main screen's new-configuration dialog, and both helpers are public static so other
 * test classes can start from the same state. One test checks the empty main screen and dumps its
 * visible texts and a PNG; the other pauses the splash early and checks that nothing is started.
 */
package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the launcher (splash screen) hands over to the main screen. Run alone
 * (mvn -B test -Dtest=AppStartTest) it prints what the main screen shows and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Starts the launcher and follows it into MainActivity, as Android does after the splash timer. */
    public static ActivityController<MainActivity> startApp() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The loop sleeps in real time and then runs the main looper, so a handover timed against
        // the wall clock or posted from another thread gets picked up. It gives up after 100
        // rounds of 50 ms, about 5 s, and the assertion below then fails.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash screen starts the main screen", next);
        // Building from the exact intent the splash fired passes its action, extras and flags on
        // to MainActivity.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Main screen: "new configuration", the model at this position of the dialog's list, add. */
    public static void chooseNewConfiguration(MainActivity main, int position) {
        // The button is clicked in both the no-data and the new-data containers, so the dialog
        // opens from whichever layout the main screen is showing.
        main.findViewById(R.id.mainNoDataView).findViewById(R.id.cbNewConf).performClick();
        main.findViewById(R.id.mainNewDataView).findViewById(R.id.cbNewConf).performClick();
        // getLatestDialog returns the dialog opened last, so this must come right after the clicks
        // above.
        Dialog choose = ShadowDialog.getLatestDialog();
        ((Spinner) choose.findViewById(R.id.spinnerDevice)).setSelection(position);
        choose.findViewById(R.id.tvAdd).performClick();
    }

    /**
     * A fresh start has no configuration, so the no-data view shows its four buttons while the
     * data view is GONE.
     */
    @Test
    public void launcherShowsMainScreenWithNoData() throws Exception {
        MainActivity main = startApp().get();

        View noData = main.findViewById(R.id.mainNoDataView);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mainDataView).getVisibility());
        for (int id : new int[]{R.id.cbMyDevice, R.id.cbSetting, R.id.cbOpenCOnf, R.id.cbNewConf}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        StringBuilder shown = new StringBuilder();
        printTexts(main.getWindow().getDecorView(), shown);
        System.out.println("Main screen shows:" + shown);
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw render
        // real pixels instead of an empty image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist, as it
        // does in a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Pausing the splash before its timer fires must cancel the handover: after 2.5 s of real time
     * and an idle looper, no activity has been started.
     */
    @Test
    public void splashLeftEarlyOpensNothing() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        splash.pause();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    private static void printTexts(View view, StringBuilder out) {
        // Subtrees that are INVISIBLE or GONE are skipped whole, so only what a user would see
        // gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses count too; empty texts are left out so the output
        // lists only labels.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
