/*
 * Robolectric tests of how a logged-in teacher takes attendance. Each test drives TakeAttendance
 * or Attendances through their widgets, then reads the rows the server stored for today. The first
 * test also opens the parent's Attendance screen to see the same day. The helper next waits for an
 * activity start and hands back its intent, and today lists today's marks ordered by student id.
 * Every test begins with the teacher stored by teacherLoggedIn.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.TeachersPanel.Attendances;
import app.meldazo.schoolapp.TeachersPanel.TakeAttendance;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The teacher takes today's attendance of a class; the parent's Attendance shows the day. */
public class TeacherAttendanceTest extends SchoolAppTest {

    /**
     * Used only in the first test, to set the parent's details after storeParent and before the
     * parent's screen opens.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @Before
    public void teacherLoggedIn() {
        storeTeacher();
    }

    /**
     * Polls until the given activity's shadow reports a started intent. The one-element array lets
     * the lambda keep the intent it found. Each intent is taken once, so a second call waits for a
     * newer start.
     */
    private static Intent next(Activity screen) {
        Intent[] next = new Intent[1];
        idleUntil("the next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * java.sql.Date.valueOf binds today as a date parameter, so other days' rows are left out.
     * Ordering by student_id fixes the positions that the expected lists such as P, A, P rely on.
     */
    private List<Object> today() {
        return Arrays.asList(server().query("SELECT attendance_name FROM attendance WHERE attendance_date = ? "
                + "ORDER BY student_id", java.sql.Date.valueOf(LocalDate.now())).stream().map(r -> r.get("attendance_name")).toArray());
    }

    /**
     * Class 5, division A, Isha ticked absent: the others are present today, and Isha's parent sees "A" for today.
     * Before, class 6 (divisions but no subjects) offers its divisions, and its division B is not kept for class 5.
     */
    @Test
    public void tickedStudentIsAbsentAndHerParentSeesTheDay() {
        Activity take = Robolectric.buildActivity(TakeAttendance.class).setup().get();
        // Removing class 6's subjects leaves a class that has divisions but no subjects, which is
        // the case the doc comment describes.
        server().update("DELETE FROM subjects WHERE class_name = '6'");
        pick(take, R.id.spinnerClass, 2);
        Spinner division = take.findViewById(R.id.spinnerDiv);
        pick(take, R.id.spinnerDiv, 2);
        // Division B was chosen for class 6. Switching to class 5 and sending must not carry B
        // over, so the started intent has no class_div.
        pickClass(take, 1);
        take.findViewById(R.id.btnSend).performClick();
        assertNull(next(take).getStringExtra("class_div"));
        pick(take, R.id.spinnerDiv, 1);
        // The division adapter now holds the entries offered for class 5.
        assertEquals(3, division.getAdapter().getCount());
        take.findViewById(R.id.btnSend).performClick();
        Intent chosen = next(take);
        assertEquals("5", chosen.getStringExtra("class"));
        assertEquals("A", chosen.getStringExtra("class_div"));
        Activity screen = Robolectric.buildActivity(Attendances.class, chosen).setup().get();
        RecyclerView rv = rows(screen, R.id.recycler_attendances, 3);
        assertEquals("Isha Patel", ((TextView) rv.getChildAt(1).findViewById(R.id.txtStudent)).getText().toString());
        // Row 1 is the second student, and ticking marks her absent. This is why today() expects A
        // only in the second place.
        rv.getChildAt(1).findViewById(R.id.chkAttendance).performClick();
        screen.findViewById(R.id.txtSubmit).performClick();
        assertEquals(TakeAttendance.class.getName(), next(screen).getComponent().getClassName());
        assertEquals(Arrays.asList("P", "A", "P"), today());

        storeParent(2);
        // Points the stored parent at student 2, whose attendance the Attendance screen then
        // lists.
        db.updateUserDetails("1", "A", "2");
        Attendance parent = Robolectric.buildActivity(Attendance.class).setup().get();
        parent.findViewById(R.id.edtMonth).performClick();
        // Popup items are zero-based while getMonthValue starts at 1. For example, month 3 selects
        // item 2.
        parent.listPopupWindow.performItemClick(LocalDate.now().getMonthValue() - 1);
        // The expected row count is taken from the server for student 2 in this month, so earlier
        // days are counted too. Today's row is expected last.
        RecyclerView days = rows(parent, R.id.recycler_attendance, server().query("SELECT * FROM attendance WHERE "
                + "student_id = 2 AND MONTH(attendance_date) = ?", LocalDate.now().getMonthValue()).size());
        View last = days.getChildAt(days.getChildCount() - 1);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                ((TextView) last.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("A", ((TextView) last.findViewById(R.id.txtPresent)).getText().toString());
    }

    /** "All present" hides the list and marks every student of the class present today. */
    @Test
    public void allPresentMarksTheWholeClassPresent() {
        // The intent is built directly with class 5 A, which skips TakeAttendance.
        Intent chosen = new Intent(RuntimeEnvironment.getApplication(), Attendances.class)
                .putExtra("class", "5").putExtra("class_div", "A");
        Activity screen = Robolectric.buildActivity(Attendances.class, chosen).setup().get();
        RecyclerView rv = rows(screen, R.id.recycler_attendances, 3);
        screen.findViewById(R.id.chkAllPresent).performClick();
        assertEquals(View.GONE, rv.getVisibility());
        screen.findViewById(R.id.txtSubmit).performClick();
        // Waiting for the next screen makes sure the submit has finished before the table is read.
        next(screen);
        assertEquals(Arrays.asList("P", "P", "P"), today());
    }

    /** A class and division with no students shows neither the list nor "all present". */
    @Test
    public void classWithoutStudentsShowsNothing() {
        Intent chosen = new Intent(RuntimeEnvironment.getApplication(), Attendances.class)
                .putExtra("class", "7").putExtra("class_div", "A");
        Activity screen = Robolectric.buildActivity(Attendances.class, chosen).setup().get();
        // Waits until the latest dialog has closed, meaning the student query was answered, before
        // checking that both views are hidden.
        idleUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutAllPresent).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_attendances).getVisibility());
    }
}
