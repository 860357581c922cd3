/*
 * Drives the Login activity under Robolectric against the stub school server. A helper builds the
 * screen, types a user name and password and clicks the login button. Each test then idles the
 * main looper until the server's answer shows. A good login must leave the student's details in
 * the DBHelper store and start SchoolLogo. The other tests check what empty fields, a wrong
 * password and the two links show or start instead.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.TeachersPanel.TeacherLogin;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A parent logs in through Login. */
public class ParentLoginTest extends SchoolAppTest {

    /**
     * Returns the activity right after the click, before any answer has arrived, so callers must
     * idle the looper themselves to see the result.
     */
    private static Login login(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.edtUserName.setText(user);
        login.edtPassword.setText(password);
        login.btnLogin.performClick();
        return login;
    }

    /** A seeded parent's login stores the student and opens SchoolLogo. */
    @Test
    public void goodLoginStoresTheStudentAndOpensSchoolLogo() {
        Login login = login("aarav", "aarav123");
        Intent[] next = new Intent[1];
        // The one-element array keeps the intent the lambda took, because getNextStartedActivity
        // removes it from the queue and a second call would return null.
        idleUntil("SchoolLogo to start", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(SchoolLogo.class.getName(), next[0].getComponent().getClassName());
        HashMap<String, String> user = new DBHelper(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals("1", user.get("student_id"));
        assertEquals("Aarav Sharma", user.get("student_name"));
        assertEquals("Green Valley Public School", user.get("school_name"));
        assertTrue(login.isFinishing());
    }

    /** Empty fields get an error on the field; a wrong password an error dialog whose Ok clears both fields. */
    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        // Each empty field is checked at once on the click, so its error can be read without
        // idling the looper.
        Login login = login("", "aarav123");
        assertEquals("Please Enter User Name", login.edtUserName.getError().toString());
        login.edtUserName.setText("aarav");
        login.edtPassword.setText("");
        login.btnLogin.performClick();
        assertEquals("Please Enter Password", login.edtPassword.getError().toString());
        // Only with both fields filled does the request reach the server, and its refusal comes
        // back through the looper as an AlertDialog.
        login.edtPassword.setText("wrong");
        login.btnLogin.performClick();
        idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Check login details", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing Ok on the error dialog is what clears both fields, so they are read only after
        // the dialog has closed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the dialog to close", () -> !dialog.isShowing());
        assertEquals("", login.edtUserName.getText().toString());
        assertEquals("", login.edtPassword.getText().toString());
        // A refused login must store no user and start no screen.
        assertTrue(new DBHelper(RuntimeEnvironment.getApplication()).getUserDetails().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The links open TeacherLogin and ChangePassword for a student. */
    @Test
    public void linksOpenTeacherLoginAndChangePassword() {
        // The links need no server, so this test types nothing and waits for nothing; each click's
        // intent is read straight from the queue.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.txtTeacherLogin.performClick();
        assertEquals(TeacherLogin.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.txtChangePass.performClick();
        Intent change = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), change.getComponent().getClassName());
        // The "tag" extra tells ChangePassword which kind of account to change.
        assertEquals("student", change.getStringExtra("tag"));
    }
}
