package app.meldazo.schoolapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.stubs.SchoolServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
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
    public void resetSchoolServer() throws Exception {
        SchoolServer.shared().reset();
        onWifi();
        // FileProvider keeps its roots in a static cache, while Robolectric gives each test another storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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

    /** Stores Anita Desai, the seeded class teacher of 5 A, as the teacher logged in here. */
    protected static void storeTeacher() {
        new DBHelper(RuntimeEnvironment.getApplication()).insertTeacherDetails("1", "1", "Anita Desai", "Mathematics",
                "Class Teacher 5 A", "45 Law College Road, Pune", "9822000001", "anita.desai@greenvalley.example",
                "12-05-1985", "01-06-2012", "M.Sc., B.Ed.", "teachers/anita.png", "Green Valley Public School");
    }

    /** Stores the seeded student with this id as the parent logged in here (the details Login stores). */
    protected static void storeParent(int studentId) {
        Map<String, Object> s = server().query("SELECT st.*, s.school_name FROM students st "
                + "JOIN schools s ON s.school_id = st.school_id WHERE st.student_id = ?", studentId).get(0);
        String[] keys = {"student_id", "school_id", "student_name", "student_dob", "roll_no", "father", "mother",
                "address", "contact", "email", "profile_pic", "school_name"};
        String[] v = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            v[i] = String.valueOf(s.get(keys[i]));
        }
        new DBHelper(RuntimeEnvironment.getApplication()).insertUserDetails(v[0], v[1], v[2], v[3], v[4], v[5], v[6],
                v[7], v[8], v[9], v[10], v[11]);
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

    /** Picks choice i of a spinner once its choices arrived (laid out at once: selecting before the layout can fire the listener twice under Robolectric). */
    protected static void pick(Activity screen, int spinnerId, int i) {
        Spinner spinner = screen.findViewById(spinnerId);
        idleUntil("spinner choices", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > i);
        spinner.setSelection(i, false);
        idleFor(0);
    }

    /** Picks class i and waits for that class's divisions. */
    protected static void pickClass(Activity screen, int i) {
        Spinner div = screen.findViewById(R.id.spinnerDiv);
        Object before = div.getAdapter();
        pick(screen, R.id.spinnerClass, i);
        idleUntil("the class's divisions", () -> div.getAdapter() != before);
    }

    /** The list once it is shown holding count rows, laid out a phone wide and tall enough for every row. */
    protected static RecyclerView rows(Activity screen, int id, int count) {
        RecyclerView rv = screen.findViewById(id);
        idleUntil(count + " rows", () -> rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 10000);
        return rv;
    }
}
