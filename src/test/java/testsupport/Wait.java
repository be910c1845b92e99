/*
 * Lets a test drain tasks posted to the main looper. until drains it repeatedly, polling a
 * condition every 20 ms, and fails the test after 10 s.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for results that the SDK's worker threads post to the (paused) main looper. */
public final class Wait {
    private Wait() {
    }

    public static void mainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            mainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met on the last
            // pass still returns.
            if (System.currentTimeMillis() > end) {
                fail("condition not reached within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt it returns without failing, even though the condition never held.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
