/*
 * Runs one scripted pass through the example game. It starts StandInServer, builds SplashActivity,
 * accepts the privacy dialog, grants every permission the game activity asks for and follows each
 * started activity until the login screen appears. Waiting is done by polling with waitFor, which
 * advances the paused main looper in 50 ms steps through idle. That way animations and posted
 * results move on simulated time while worker threads get real time. follow plays Android's part
 * in starting the next activity and stopping the previous one, and shoot renders each screen
 * reached unless native graphics is unavailable.
 */
package com.fennerio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fennerio.sdk.base.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The README's start command (mvn -B test -Pexample): runs the example game under Robolectric with
 * the stand-in server and drives it like a user, from the launcher to the login screen. Prints each
 * step and saves a PNG of each screen reached in target/example-screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * The path is relative to the working directory, so the PNGs land under the build's target
     * folder.
     */
    private static final File SCREENS = new File("target/example-screens");
    // Set by the pom's example profile on x86_64 only: Robolectric's native graphics has no Linux
    // Arm library.
    private static final boolean DRAW = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));

    /**
     * Counts saved screenshots and prefixes each file name with the count, so the files sort in
     * the order the screens were reached, e.g. 1-splash.png, then 2-privacy-dialog.png.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        // Started before any activity, so the SDK's first requests find a server.
        StandInServer.start();
        step("stand-in server started; screens go to " + SCREENS.getAbsolutePath());
        if (!DRAW) {
            step("no native graphics on this machine (" + System.getProperty("os.arch") + "): no PNGs");
        }

        // Frames follow the clock, so the splash animation takes its time as on a device.
        ShadowChoreographer.setPaused(true);
        // setup runs create, start and resume, which leaves the splash visible.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        step("SplashActivity started");
        // One simulated second lets the splash animation run before the first picture is taken.
        idle(1000);
        shoot("splash", splash.get(), null);
        waitFor("the privacy dialog", () -> privacyDialog() != null);
        // Fetched again because the lambda only answers yes or no.
        Dialog dialog = privacyDialog();
        shoot("privacy-dialog", splash.get(), dialog);
        step("privacy dialog shown; pressing accept");
        // performClick runs the button's listener directly.
        dialog.findViewById(id("lanc_privacy_message_button_accept")).performClick();
        idle(100);

        ActivityController<? extends Activity> game = follow(splash);
        // Robolectric records a permission request as an activity started for result, and that
        // record is what this waits for.
        waitFor("the permission request", () -> shadowOf(game.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(game.get()).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        step("permission dialog asks for " + Arrays.toString(names) + "; allowing all");
        shoot("game", game.get(), null);
        // Grants the permissions in the shadow application first, so later permission checks agree
        // with the answer delivered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // One PERMISSION_GRANTED per requested name, in the same order, as Android's permission
        // dialog would answer.
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(game.get()).receiveResult(request.intent, Activity.RESULT_OK, answer);

        // The game activity moves on to the login screen only after the permission answer.
        waitFor("the login screen", () -> shadowOf(game.get()).peekNextStartedActivity() != null);
        ActivityController<? extends Activity> login = follow(game);
        idle(500);
        shoot("login-screen", login.get(), null);
        step("reached the login screen (" + login.get().getClass().getName() + ")");
    }

    /** Starts the activity that {@code from} asked for, as Android would, and stops {@code from}. */
    private ActivityController<? extends Activity> follow(ActivityController<? extends Activity> from) throws Exception {
        // Takes the intent off the shadow's queue, so the next call sees the next start.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        // Resolved through the manifest; null means no declared activity matches the intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("no activity for " + intent);
        }
        step(from.get().getClass().getSimpleName() + " started " + info.activityInfo.name + " (" + intent + ")");
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
        // The old activity is paused and stopped after the new one has resumed, as on a device. It
        // is destroyed only when it called finish, because Android keeps unfinished activities in
        // the back stack.
        from.pause().stop();
        if (from.get().isFinishing()) {
            from.destroy();
        }
        idle(100);
        return next;
    }

    private static Dialog privacyDialog() {
        // Only the most recent dialog is considered; an older one that is still showing is
        // ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View accept = dialog.findViewById(id("lanc_privacy_message_button_accept"));
        // Stays null until the accept button is actually on screen, so waitFor keeps polling while
        // the dialog is still being built.
        return accept != null && accept.isShown() ? dialog : null;
    }

    private static int id(String name) {
        // Looks the id up by name in the app's package; an unknown name gives 0.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Lets time pass on the main looper (animations, posted results) while worker threads run. */
    private static void idle(long millis) throws InterruptedException {
        // Simulated time moves in 50 ms steps with 10 ms of real sleep each. For example, 1000 ms
        // is 20 steps and about 200 ms of real time, and 120 ms rounds up to three steps, or 150
        // ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The 30 s deadline is real wall-clock time, while each poll advances the looper by 50
        // simulated ms.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("did not reach " + what + " within 30 s");
            }
            idle(50);
        }
    }

    private static void step(String text) {
        System.out.println("example: " + text);
    }

    /** Draws the activity's window, and the dialog's centred above it, into a PNG. */
    private void shoot(String name, Activity activity, Dialog dialog) throws Exception {
        if (!DRAW) {
            return;
        }
        // A short idle lets pending layout and drawing finish before the view is read.
        idle(50);
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Black at alpha 0x99, about 60 percent, dims the activity behind the dialog.
            canvas.drawColor(0x99000000);
            // Centres the dialog: on a screen 1080 wide, a dialog 900 wide is shifted right by 90.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        SCREENS.mkdirs();
        File file = new File(SCREENS, String.format("%d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        step("saved " + file.getPath());
    }
}
