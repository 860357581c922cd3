/*
 * Robolectric tests drive the teacher's topper screens end to end. SetTopper's spinners pick
 * class, division, subject and exam. Send starts Topper with those as intent extras, and Topper
 * lists the candidates' marks. Choosing or removing a topper opens a confirmation dialog and then
 * returns to SetTopper, and SchoolLogo is opened last to see the result. Answers do not arrive at
 * once, so every check that depends on them waits with idleUntil before reading views.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.meldazo.schoolapp.TeachersPanel.RemoveTopper;
import app.meldazo.schoolapp.TeachersPanel.SetTopper;
import app.meldazo.schoolapp.TeachersPanel.Topper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The teacher chooses a class's topper from its marks (SetTopper -> Topper) and removes toppers (RemoveTopper). */
public class TeacherTopperTest extends SchoolAppTest {

    /**
     * Runs before each test, so all three start with a stored teacher and a stored parent.
     */
    @Before
    public void storeTeacherAndParent() {
        storeTeacher();
        storeParent(4);
    }

    /**
     * Fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity screen) {
        // A one-element array lets the lambda hand back the intent, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so a second call on the same
        // screen waits for a newer start.
        idleUntil("the next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click, because the positive button dismisses the dialog.
        String message = text(dialog.getWindow().getDecorView(), android.R.id.message);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    /** Class 5 A, Science, Unit Test 1: the marks are listed best first; Isha chosen as topper shows on SchoolLogo. */
    @Test
    public void chosenTopperShowsOnSchoolLogo() {
        SetTopper set = Robolectric.buildActivity(SetTopper.class).setup().get();
        // Position 0 is not a real choice: a spinner with nothing to offer still has one entry, as
        // the second test checks.
        pick(set, R.id.spinnerClass, 1);
        pick(set, R.id.spinnerDiv, 1);
        pick(set, R.id.spinnerSubject, 2);
        pick(set, R.id.spinnerExam, 1);
        set.findViewById(R.id.btnSend).performClick();
        Intent chosen = next(set);
        // The four extras joined with spaces: class "5", class_div "A", subject "Science", exam
        // "Unit Test 1".
        assertEquals("5 A Science Unit Test 1", chosen.getStringExtra("class") + " " + chosen.getStringExtra("class_div")
                + " " + chosen.getStringExtra("subject") + " " + chosen.getStringExtra("exam"));
        Activity topper = Robolectric.buildActivity(Topper.class, chosen).setup().get();
        RecyclerView rv = rows(topper, R.id.recycler_topper, 3);
        // The first row holds the best mark because the candidates come ordered by result, highest
        // first.
        View best = rv.getChildAt(0);
        assertEquals("Isha Patel 47/50 Science", text(best, R.id.txtStudent) + " " + text(best, R.id.txtObtained) + "/"
                + text(best, R.id.txtOutOf) + " " + text(best, R.id.txtSubject));
        // The third and last row holds the lowest of the three marks.
        assertEquals("Vihaan Gupta", text(rv.getChildAt(2), R.id.txtStudent));
        best.findViewById(R.id.btnTopper).performClick();
        assertEquals("Isha Patel as topper", confirm());
        assertEquals(SetTopper.class.getName(), next(topper).getComponent().getClassName());

        Activity logo = Robolectric.buildActivity(SchoolLogo.class).setup().get();
        TextView name = logo.findViewById(R.id.txtTopperName);
        // SchoolLogo fills the name only once its answer arrives, so an empty name means "not
        // yet".
        idleUntil("the topper", () -> name.getText().length() > 0);
        assertEquals("Isha Patel", name.getText().toString());
        assertEquals("Class 5 A", text(logo.getWindow().getDecorView(), R.id.txtClass));
        // Only the obtained mark is shown here, without the out-of value seen on the Topper row.
        assertEquals("Marks 47", text(logo.getWindow().getDecorView(), R.id.txtMarks));
    }

    /** Class 6 has no exams yet: choosing it after 5 A's choices leaves none of 5's divisions, subjects or exams offered. */
    @Test
    public void classWithoutExamsKeepsNoChoicesOfTheClassBefore() {
        // With class 6's exams deleted, choosing class 6 brings back no exam names.
        server().update("DELETE FROM exams WHERE class_name = ?", "6");
        SetTopper set = Robolectric.buildActivity(SetTopper.class).setup().get();
        pick(set, R.id.spinnerClass, 1);
        pick(set, R.id.spinnerExam, 2);
        // Class 5 is chosen and an exam picked first, so the spinners hold class 5's entries
        // before the switch.
        pick(set, R.id.spinnerClass, 2);
        // Waits until the latest dialog is closed, which marks the end of class 6's request.
        idleUntil("class 6's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        for (int id : new int[] {R.id.spinnerDiv, R.id.spinnerSubject, R.id.spinnerExam}) {
            // One entry means only the placeholder is left and none of class 5's entries.
            assertEquals(1, ((Spinner) set.findViewById(id)).getAdapter().getCount());
        }
    }

    /** RemoveTopper (opened from SetTopper) lists the seeded topper; removing it leaves SchoolLogo without one. */
    @Test
    public void removedTopperIsGoneFromSchoolLogo() {
        SetTopper set = Robolectric.buildActivity(SetTopper.class).setup().get();
        set.findViewById(R.id.txtRemoveTopper).performClick();
        // RemoveTopper is built from the started intent, so it gets whatever extras SetTopper put
        // in it.
        Activity remove = Robolectric.buildActivity(RemoveTopper.class, next(set)).setup().get();
        // The seeded data holds exactly one topper.
        View row = rows(remove, R.id.recycler_remove_topper, 1).getChildAt(0);
        assertEquals("Aarav Sharma Unit Test 1 Mathematics 48/50", text(row, R.id.txtStudent) + " " + text(row, R.id.txtExam)
                + " " + text(row, R.id.txtSubject) + " " + text(row, R.id.txtObtained) + "/" + text(row, R.id.txtOutOf));
        row.findViewById(R.id.btnTopper).performClick();
        assertEquals("Remove Aarav Sharma as topper", confirm());
        assertEquals(SetTopper.class.getName(), next(remove).getComponent().getClassName());
        // Checks the server's table rather than the screen, so the removal must have reached the
        // database.
        assertEquals(0, server().query("SELECT * FROM toppers").size());

        Activity logo = Robolectric.buildActivity(SchoolLogo.class).setup().get();
        // The topper fields can only be judged after SchoolLogo's request has finished and its
        // dialog has closed.
        idleUntil("SchoolLogo's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        // GONE rather than INVISIBLE: with no topper, the topper section takes no space.
        assertEquals(View.GONE, logo.findViewById(R.id.txtTopper).getVisibility());
    }
}
