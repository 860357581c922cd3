package app.meldazo.schoolapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.meldazo.schoolapp.stubs.SchoolServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's Robolectric tests: every test starts with the stub school server
 * (stubs/server) answering from its seed data. Robolectric gives each test a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SchoolAppTest {

    private static final long TIMEOUT_MS = 10_000;

    @Before
    public void resetSchoolServer() {
        SchoolServer.shared().reset();
    }

    /** The stub school server, e.g. to check what it stored: {@code server().query(...)}. */
    protected static SchoolServer server() {
        return SchoolServer.shared();
    }

    /**
     * Runs the main looper (where Volley and Glide deliver) until the condition holds; fails with
     * {@code what} after about 10 s.
     */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + TIMEOUT_MS * 1_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for: " + what);
            }
        }
    }

    /** Advances the main looper's clock by ms, running what Handler.postDelayed queued. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
