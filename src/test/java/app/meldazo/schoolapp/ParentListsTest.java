/*
 * Tests four read-only list screens for parent 1, with the class stored locally before each test.
 * Each test builds the activity, waits through rows() for the expected row count, and reads cell
 * text through text(). Result also checks the totals it computes, both from the seeded marks and
 * after the server's marks become a decimal and "AB". The last test empties the server tables and
 * checks each screen's empty state.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.meldazo.schoolapp.Connectivity.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Attendance, HomeWork, Exams, Result for the seeded parent Aarav (5 A). */
public class ParentListsTest extends SchoolAppTest {

    @Before
    public void storeAarav() {
        storeParent(1);
        new DBHelper(RuntimeEnvironment.getApplication()).updateUserDetails("1", "5A", "1");
    }

    /**
     * Throws if the row is not bound, so callers first wait through rows().
     */
    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Picking December lists the days with P (green) / A (red); a month with no days hides the list. */
    @Test
    public void attendanceShowsTheDaysOfThePickedMonth() {
        Attendance a = Robolectric.buildActivity(Attendance.class).setup().get();
        a.edtMonth.performClick();
        // Popup positions count from zero, so 11 is December.
        a.listPopupWindow.performItemClick(11);
        assertEquals("December", a.edtMonth.getText().toString());
        RecyclerView rv = rows(a, R.id.recycler_attendance, 4);
        assertEquals(View.VISIBLE, rv.getVisibility());
        String[][] days = {{"01-12-2026", "P"}, {"02-12-2026", "P"}, {"03-12-2026", "A"}, {"04-12-2026", "P"}};
        for (int i = 0; i < days.length; i++) {
            assertEquals(days[i][0], text(rv, i, R.id.txtDate));
            assertEquals(days[i][1], text(rv, i, R.id.txtPresent));
            // "P" rows use R.color.discount and "A" rows use R.color.red, each as a plain
            // ColorDrawable background.
            int colour = ContextCompat.getColor(a, days[i][1].equals("P") ? R.color.discount : R.color.red);
            View card = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.layoutOne);
            assertEquals(colour, ((ColorDrawable) card.getBackground()).getColor());
        }
        a.edtMonth.performClick();
        // Position 0 is January, a month with no attendance days.
        a.listPopupWindow.performItemClick(0);
        idleUntil("the list to hide", () -> rv.getVisibility() == View.GONE);
    }

    /** HomeWork lists the class's homework, newest first. */
    @Test
    public void homeWorkListsTheClassHomework() {
        HomeWork a = Robolectric.buildActivity(HomeWork.class).setup().get();
        // Two rows, newest first: English, set on 17-12-2026, comes before Mathematics.
        RecyclerView rv = rows(a, R.id.recycler_home_work, 2);
        assertEquals("English", text(rv, 0, R.id.txtSubjectName));
        assertEquals("Write a short essay on \"My Favourite Festival\".", text(rv, 0, R.id.txtHomeWorkDetails));
        assertEquals("17-12-2026", text(rv, 0, R.id.txtHomeWorkDate));
        assertEquals("21-12-2026", text(rv, 0, R.id.txtSubmissionDate));
        assertEquals("Mathematics", text(rv, 1, R.id.txtSubjectName));
    }

    /** Exams lists the class's exam papers. */
    @Test
    public void examsListTheClassExams() {
        Exams a = Robolectric.buildActivity(Exams.class).setup().get();
        // Six papers; only the first and last rows are checked.
        RecyclerView rv = rows(a, R.id.recycler_exams, 6);
        assertEquals("Unit Test 1", text(rv, 0, R.id.txtExamName));
        assertEquals("Mathematics", text(rv, 0, R.id.txtSubjectName));
        assertEquals("14-07-2026", text(rv, 0, R.id.txtExamDate));
        assertEquals("Final Exam", text(rv, 5, R.id.txtExamName));
        assertEquals("English", text(rv, 5, R.id.txtSubjectName));
        assertEquals("06-03-2027", text(rv, 5, R.id.txtExamDate));
    }

    /** Result shows each subject's marks, the totals and the percentage; a half mark counts, an absent "AB" as 0. */
    @Test
    public void resultShowsMarksTotalsAndPercent() {
        Result a = Robolectric.buildActivity(Result.class).setup().get();
        RecyclerView rv = rows(a, R.id.recycler_result, 3);
        assertEquals("Mathematics", text(rv, 0, R.id.txtSubject));
        assertEquals("50", text(rv, 0, R.id.txtTotalMarks));
        assertEquals("48", text(rv, 0, R.id.txtObtainedMarks));
        assertEquals("English", text(rv, 2, R.id.txtSubject));
        assertEquals("Unit Test 1", a.txtExamName.getText().toString());
        assertEquals("150", a.txtMaxMarks.getText().toString());
        // 129 of 150 marks gives 86 percent, shown without decimals.
        assertEquals("129", a.txtMaxObtainedMarks.getText().toString());
        assertEquals("86", a.txtPercent.getText().toString());
        assertEquals(View.VISIBLE, a.displayLayout.getVisibility());
        // The column is widened to text so it can hold "12.5" and "AB".
        server().update("ALTER TABLE marks ALTER COLUMN result VARCHAR(10)");
        server().update("UPDATE marks SET result = '12.5' WHERE student_id = 1 AND subject_name = 'Science'");
        server().update("UPDATE marks SET result = 'AB' WHERE student_id = 1 AND subject_name = 'English'");
        Result b = Robolectric.buildActivity(Result.class).setup().get();
        RecyclerView marks = rows(b, R.id.recycler_result, 3);
        assertEquals("12.5", text(marks, 1, R.id.txtObtainedMarks));
        assertEquals("AB", text(marks, 2, R.id.txtObtainedMarks));
        assertEquals("150", b.txtMaxMarks.getText().toString());
        // Mathematics 48 plus Science 12.5 plus English "AB" counted as 0 gives 60.5.
        assertEquals("60.5", b.txtMaxObtainedMarks.getText().toString());
        // 60.5 / 150 × 100 = 40.3333…, shown with three decimals.
        assertEquals("40.333", b.txtPercent.getText().toString());
    }

    /** Empty answers show no list (HomeWork, Exams) and "No result" (Result). */
    @Test
    public void emptyAnswersShowNothing() {
        // All rows are deleted, not only the class's, so each answer comes back empty.
        server().update("DELETE FROM homework");
        server().update("DELETE FROM exams");
        server().update("DELETE FROM marks");
        HomeWork homeWork = Robolectric.buildActivity(HomeWork.class).setup().get();
        // The closed loading dialog shows that the empty answer was handled.
        idleUntil("the homework answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, homeWork.findViewById(R.id.recycler_home_work).getVisibility());
        Exams exams = Robolectric.buildActivity(Exams.class).setup().get();
        idleUntil("the exams answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, exams.findViewById(R.id.recycler_exams).getVisibility());
        Result result = Robolectric.buildActivity(Result.class).setup().get();
        // Result shows its no-result layout in place of the marks.
        idleUntil("no result", () -> result.noResultLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, result.displayLayout.getVisibility());
    }
}
