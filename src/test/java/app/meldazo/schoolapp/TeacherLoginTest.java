/*
 * Robolectric tests of the teacher's login and TeachersHome screens. They log in with the seeded
 * teacher or with wrong details, and check that each home tile and both change-password links
 * start the right activity. They also confirm logout, then run Splash until it opens Login. Every
 * start is caught through the application's shadow by next, so it does not matter which activity
 * started it.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.TeachersPanel.LibraryIssue;
import app.meldazo.schoolapp.TeachersPanel.SendHomework;
import app.meldazo.schoolapp.TeachersPanel.SendNotification;
import app.meldazo.schoolapp.TeachersPanel.SetSyllabus;
import app.meldazo.schoolapp.TeachersPanel.SetTopper;
import app.meldazo.schoolapp.TeachersPanel.StudentReports;
import app.meldazo.schoolapp.TeachersPanel.TakeAttendance;
import app.meldazo.schoolapp.TeachersPanel.TeacherLogin;
import app.meldazo.schoolapp.TeachersPanel.TeachersHome;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The teacher logs in, sees TeachersHome, opens its screens, changes password, logs out. */
public class TeacherLoginTest extends SchoolAppTest {

    /**
     * The application is used both to catch started intents and to build DBHelper for checks on
     * the stored teacher.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * what names the awaited start for idleUntil. Each call consumes one started intent from the
     * application's queue.
     */
    private Intent next(String what) {
        Intent[] next = new Intent[1];
        idleUntil(what, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void login(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        // Both fields are filled before the click, because the login checks run on the click.
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** A seeded teacher logs in and TeachersHome shows her name, contact and school. */
    @Test
    public void loginOpensTeachersHomeWithTheTeacher() {
        login(Robolectric.buildActivity(TeacherLogin.class).setup().get(), "anita", "anita123");
        Intent home = next("TeachersHome to open");
        assertEquals(TeachersHome.class.getName(), home.getComponent().getClassName());
        // Building TeachersHome from the intent the login started gives the home screen whatever
        // extras the login passed.
        Activity screen = Robolectric.buildActivity(TeachersHome.class, home).setup().get();
        assertEquals("Anita Desai", ((TextView) screen.findViewById(R.id.txtTeacherName)).getText().toString());
        assertEquals("9822000001", ((TextView) screen.findViewById(R.id.txtMobileNo)).getText().toString());
        assertEquals("Green Valley Public School", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
    }

    /** Empty fields get an error each; a wrong password shows the error dialog, whose Ok clears the fields. */
    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        TeacherLogin login = Robolectric.buildActivity(TeacherLogin.class).setup().get();
        EditText user = login.findViewById(R.id.edtUserName), password = login.findViewById(R.id.edtPassword);
        // The user name is checked first, so its error shows even though the password is empty
        // too.
        login(login, "", "");
        assertEquals("Please Enter User Name", user.getError().toString());
        login(login, "anita", "");
        assertEquals("Please Enter Password", password.getError().toString());
        login(login, "anita", "wrong");
        idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Check login details", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the Ok button's queued work before the fields are read.
        idleFor(0);
        assertEquals("", user.getText().toString());
        // A null teacher_name shows the failed login stored no teacher, and no activity was
        // started.
        assertNull(new DBHelper(app).getTeacherDetails().get("teacher_name"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Each tile of TeachersHome opens its screen; both change-password links open ChangePassword for a teacher. */
    @Test
    public void tilesAndChangePasswordLinksOpenTheirScreens() {
        storeTeacher();
        Activity home = Robolectric.buildActivity(TeachersHome.class).setup().get();
        // The tiles and screens arrays are paired by index, so a new tile needs an entry at the
        // same position in both arrays.
        int[] tiles = {R.id.setAttendanceLayout, R.id.setSyllabusLayout, R.id.setHomeworkLayout, R.id.setReportsLayout,
                R.id.setTopperLayout, R.id.sendNotificationLayout, R.id.setLibraryLayout};
        Class<?>[] screens = {TakeAttendance.class, SetSyllabus.class, SendHomework.class, StudentReports.class,
                SetTopper.class, SendNotification.class, LibraryIssue.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), next("tile " + i).getComponent().getClassName());
        }
        // Both the home screen and the login screen carry a change-password link, and each must
        // pass the tag teacher.
        for (Activity screen : new Activity[]{home, Robolectric.buildActivity(TeacherLogin.class).setup().get()}) {
            screen.findViewById(R.id.txtChangePass).performClick();
            Intent change = next("ChangePassword to open");
            assertEquals(ChangePassword.class.getName(), change.getComponent().getClassName());
            assertEquals("teacher", change.getStringExtra("tag"));
        }
    }

    /** Logout (confirmed) deletes the teacher and returns to Splash, which then opens Login. */
    @Test
    public void logoutReturnsToSplashThenLogin() {
        storeTeacher();
        Robolectric.buildActivity(TeachersHome.class).setup().get().findViewById(R.id.logoutLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent splash = next("Splash to open");
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        assertNull(new DBHelper(app).getTeacherDetails().get("teacher_name"));
        // Splash needs the Firebase init provider and the storage permission in place before it
        // can go on to Login.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.meldazo.schoolapp.firebaseinitprovider");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(Splash.class, splash).setup();
        assertEquals(Login.class.getName(), next("Login to open").getComponent().getClassName());
    }
}
