package app.meldazo.schoolapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.meldazo.schoolapp.stubs.SchoolServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the app's Robolectric tests: every test starts with the stub school server
 * (stubs/server) answering from its seed data, on a Wi-Fi connection. Robolectric gives each
 * test a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SchoolAppTest {

    private static final long TIMEOUT_MS = 10_000;

    @Before
    public void resetSchoolServer() {
        SchoolServer.shared().reset();
        onWifi();
    }

    /**
     * Makes the active network Wi-Fi. Robolectric's default is a mobile EDGE connection, which
     * InternetCheck.isConnectedFast calls too slow, so the screens that check it (attendance,
     * topper, library issue, notices to parents, MyService) would send nothing.
     */
    @SuppressWarnings("deprecation")
    protected static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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
