/*
 * Exercises the ChangePassword screen against the stub school server, opened with a "tag" extra of
 * "student" or "teacher". Each test fills the login id, old password and new password through a
 * helper, then clicks the change button. It waits on the main looper for the server's toast or
 * error dialog. The stored password is then read back from the server's students or teachers
 * table, so the checks confirm what the server holds and not only what the screen shows.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ChangePassword for a student or a teacher (extra "tag"). */
public class SchoolChangePasswordTest extends SchoolAppTest {

    /**
     * Runs the screen through its whole start-up with the intent, so its views exist before the
     * fields are filled.
     */
    private static ChangePassword open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class).putExtra("tag", tag);
        return Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
    }

    /**
     * Returns the field so a test can later read its error or text, or type into it again.
     */
    private static EditText field(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.setText(text);
        return field;
    }

    /**
     * The table name is joined into the SQL text because a placeholder can hold only a value,
     * while the login id goes in as a bound parameter. The first row is taken, so the login id
     * must exist in that table.
     */
    private static String password(String table, String loginId) {
        return (String) server().query("SELECT password FROM " + table + " WHERE login_id = ?", loginId).get(0).get("password");
    }

    @Test // a parent changes the password, then logs in with the new one
    public void studentChangesPasswordAndLogsInWithTheNewOne() {
        ChangePassword screen = open("student");
        field(screen, R.id.edtLoginId, "aarav");
        field(screen, R.id.edtOldPassword, "aarav123");
        field(screen, R.id.edtNewPassword, "sunrise42");
        screen.findViewById(R.id.btnChangePassword).performClick();
        // Success is confirmed by a toast, not a dialog, and the screen then finishes itself.
        idleUntil("the change to be confirmed", () -> "Password Changed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // Reads the server's stored row, so the change must really have reached the server.
        assertEquals("sunrise42", password("students", "aarav"));

        // A fresh Login activity in the same test sees the same server state, so logging in with
        // the new password proves it was accepted.
        Application app = RuntimeEnvironment.getApplication();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        field(login, R.id.edtUserName, "aarav");
        field(login, R.id.edtPassword, "sunrise42");
        login.findViewById(R.id.btnLogin).performClick();
        // The array keeps the intent the lambda took, since each getNextStartedActivity call
        // removes it from the queue.
        Intent[] next = new Intent[1];
        idleUntil("the login", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SchoolLogo.class.getName(), next[0].getComponent().getClassName());
    }

    @Test // tag "teacher" changes the teacher's password, not a student's
    public void teacherTagChangesTheTeachersPassword() {
        // With tag "teacher" the same form must change the teachers table, and the assertion reads
        // that table.
        ChangePassword screen = open("teacher");
        field(screen, R.id.edtLoginId, "anita");
        field(screen, R.id.edtOldPassword, "anita123");
        field(screen, R.id.edtNewPassword, "maths2027");
        screen.findViewById(R.id.btnChangePassword).performClick();
        idleUntil("the change to be confirmed", () -> "Password Changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("maths2027", password("teachers", "anita"));
    }

    @Test // empty fields are marked one by one; a wrong old password shows an error and changes nothing
    public void emptyFieldsAndWrongOldPasswordAreRefused() {
        ChangePassword screen = open("student");
        EditText loginId = field(screen, R.id.edtLoginId, "");
        EditText oldPassword = field(screen, R.id.edtOldPassword, "");
        EditText newPassword = field(screen, R.id.edtNewPassword, "");
        // Each click stops at the first empty field, in the order login id, old password, new
        // password, so filling the fields one at a time reveals the next error.
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertEquals("Please Enter Login Id", loginId.getError().toString());
        loginId.setText("aarav");
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertEquals("Please Enter Old Password", oldPassword.getError().toString());
        oldPassword.setText("wrong");
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertEquals("Please Enter New Password", newPassword.getError().toString());
        // None of the three refusals reached the server, so no dialog has been shown yet.
        assertNull(ShadowDialog.getLatestDialog());

        newPassword.setText("sunrise42");
        screen.findViewById(R.id.btnChangePassword).performClick();
        // Only the wrong old password needs the server, and its refusal arrives as an AlertDialog.
        idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Check login details", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle lets the Ok button's handler run before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(oldPassword.getText().toString().isEmpty());
        assertTrue(newPassword.getText().toString().isEmpty());
        // The seeded password must be unchanged on the server after the refused attempt.
        assertEquals("aarav123", password("students", "aarav"));
    }
}
