/*
 * Checks which screen Splash starts, depending on who is stored in the local DBHelper store:
 * nobody, a parent, a teacher or a driver. Before each test, the Firebase init provider is set up
 * by hand. nextScreen grants the storage permission, builds Splash and polls the main looper until
 * an activity is started, then returns its class name. One test instead denies the permission
 * through onRequestPermissionsResult and still expects Login.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.DriverPane.DriverHome;
import app.meldazo.schoolapp.TeachersPanel.TeachersHome;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Splash opens the screen of whoever is stored on the device. */
public class SplashTest extends SchoolAppTest {

    /** Android creates the manifest's providers (Firebase's init provider among them) at process start; Robolectric doesn't. */
    @Before
    public void startFirebaseInitProvider() {
        // The authority must match the one the provider is registered under, so Firebase
        // initialises as it would on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.meldazo.schoolapp.firebaseinitprovider");
    }

    /** Starts Splash as the launcher would (storage permission allowed) and names the screen it opens. */
    private String nextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted before Splash is built, the first started intent is the next
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(Splash.class).setup();
        Intent[] next = new Intent[1];
        idleUntil("Splash to start the next screen",
                () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void noStoredUserOpensLogin() {
        assertEquals(Login.class.getName(), nextScreen());
    }

    /** Denying the storage permission (only downloads need it) still leads on. */
    @Test
    public void deniedStorageStillOpensLogin() {
        // No permission is granted here, so Splash asks for one, and the recorded request supplies
        // the code and permissions to answer with.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.PermissionsRequest ask = shadowOf(splash).getLastRequestedPermission();
        // The results array holds one DENIED entry, matching the single permission asked for.
        splash.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent[] next = new Intent[1];
        // the first started is the permission request itself
        idleUntil("Splash to start the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(Login.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void storedParentOpensSchoolLogo() {
        // Any stored parent leads to SchoolLogo; the field values only need to be present.
        new DBHelper(RuntimeEnvironment.getApplication()).insertUserDetails("1", "1", "Aarav Sharma",
                "2014-05-02", "1", "Raj", "Rita", "Pune", "9000000001", "a@example.com", "profile/aarav.png", "School");
        assertEquals(SchoolLogo.class.getName(), nextScreen());
    }

    @Test
    public void storedTeacherOpensTeachersHome() {
        // A stored teacher and no parent leads to TeachersHome.
        new DBHelper(RuntimeEnvironment.getApplication()).insertTeacherDetails("1", "1", "Anita Rao", "Maths",
                "Teacher", "Pune", "9000000100", "t@example.com", "1985-01-01", "2010-06-01", "MSc", "staff/anita.png", "School");
        assertEquals(TeachersHome.class.getName(), nextScreen());
    }

    @Test
    public void storedDriverOpensDriverHome() {
        new DBHelper(RuntimeEnvironment.getApplication()).insertDriverDetails("1", "1", "Ramesh", "9000000200",
                "drivers/ramesh.png", "close", "School");
        // Each test stores just one kind of user, and Robolectric gives each test a fresh
        // database.
        assertEquals(DriverHome.class.getName(), nextScreen());
    }
}
