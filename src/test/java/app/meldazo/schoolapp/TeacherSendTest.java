package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.TeachersPanel.LibraryIssue;
import app.meldazo.schoolapp.TeachersPanel.SendHomework;
import app.meldazo.schoolapp.TeachersPanel.SendNotification;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Homework to a class, notices to chosen parents and library books to a student reach the parent's screens. */
public class TeacherSendTest extends SchoolAppTest {

    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @Before
    public void storeTeacherAndParent() {
        storeTeacher();
        storeParent(2);
        db.updateUserDetails("1", "A", "2");
    }

    private static String firstRow(Class<? extends Activity> screen, int listId, int count, int... ids) {
        View row = rows(Robolectric.buildActivity(screen).setup().get(), listId, count).getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(shown.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
        }
        return shown.toString();
    }

    private static void today(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleFor(0);
    }

    /**
     * Science homework for class 5 A with today's dates is listed first in the class's HomeWork. Then class 6,
     * which has divisions but no subjects: its divisions are offered, and homework sent without choosing a
     * division and subject again is not stored for 6 A Science.
     */
    @Test
    public void homeworkIsListedInTheClassesHomeWork() {
        SendHomework screen = Robolectric.buildActivity(SendHomework.class).setup().get();
        pick(screen, R.id.spinnerClass, 1);
        pick(screen, R.id.spinnerDiv, 1);
        pick(screen, R.id.spinnerSubject, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sendHomeworkLayout).getVisibility());
        ((EditText) screen.findViewById(R.id.edtDescription)).setText("Read chapter 4: plants.");
        today(screen, R.id.edtHomeworkDate);
        today(screen, R.id.edtSubmissionDate);
        screen.findViewById(R.id.btnSend).performClick();
        idleUntil("the homework stored", () -> server().query("SELECT * FROM homework").size() == 4);
        assertEquals("Science | Read chapter 4: plants. | " + TODAY + " | " + TODAY, firstRow(HomeWork.class,
                R.id.recycler_home_work, 3, R.id.txtSubjectName, R.id.txtHomeWorkDetails, R.id.txtHomeWorkDate, R.id.txtSubmissionDate));
        server().update("DELETE FROM subjects WHERE class_name = '6'");
        pickClass(screen, 2);
        ((EditText) screen.findViewById(R.id.edtDescription)).setText("Draw a map of India.");
        screen.findViewById(R.id.btnSend).performClick();
        idleUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, server().query("SELECT * FROM homework").size());
    }

    /** Homework without a description gets an error on the field and is not sent. */
    @Test
    public void homeworkWithoutDescriptionIsRefused() {
        SendHomework screen = Robolectric.buildActivity(SendHomework.class).setup().get();
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Please Enter Description", ((EditText) screen.findViewById(R.id.edtDescription)).getError().toString());
        assertEquals(3, server().query("SELECT * FROM homework").size());
    }

    /** Ticks row tick of the class's list of count students (then "Select all" if all) and sends the notice titled title; the student ids it was stored for. */
    private static List<Object> notice(SendNotification screen, int classChoice, int divChoice, int count, int tick, boolean all, String title) {
        pickClass(screen, classChoice);
        pick(screen, R.id.spinnerDiv, divChoice);
        rows(screen, R.id.recycler_send_notification, count).getChildAt(tick).findViewById(R.id.chkAttendance).performClick();
        if (all) {
            screen.findViewById(R.id.chkSelectAll).performClick();
            rows(screen, R.id.recycler_send_notification, count);
        }
        return send(screen, title);
    }

    /** Sends the notice titled title to the students ticked; the student ids it was stored for. */
    private static List<Object> send(SendNotification screen, String title) {
        screen.findViewById(R.id.txtSend).performClick();
        ((EditText) screen.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) screen.findViewById(R.id.edtDescription)).setText(title + " is on Monday.");
        today(screen, R.id.edtDate);
        screen.findViewById(R.id.btnSend).performClick();
        idleUntil("the notice sent", () -> screen.findViewById(R.id.recycler_send_notification).getVisibility() == View.GONE);
        return server().query("SELECT student_id FROM parent_notices WHERE title = ? ORDER BY student_id", title).stream().map(r -> r.get("student_id")).collect(Collectors.toList());
    }

    /**
     * A notice reaches only the students ticked in the list shown, each once: Meera (6 A), then Isha
     * alone (5 A) on the same screen, where Aarav was ticked before class 6 was chosen, which takes the
     * 5 A list and Send away; Kabir ticked before "Select all" (5 B). Each is listed once in Message.
     */
    @Test
    public void noticeReachesTheTickedParentsOnce() {
        SendNotification screen = Robolectric.buildActivity(SendNotification.class).setup().get();
        assertEquals(Arrays.asList(6), notice(screen, 2, 1, 2, 0, false, "Science Trip"));
        pickClass(screen, 1);
        pick(screen, R.id.spinnerDiv, 1);
        rows(screen, R.id.recycler_send_notification, 3).getChildAt(0).findViewById(R.id.chkAttendance).performClick();
        pickClass(screen, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.txtSend).getVisibility());
        assertEquals(Arrays.asList(2), notice(screen, 1, 1, 3, 1, false, "Sports Day"));
        assertEquals("Sports Day | Sports Day is on Monday. | " + TODAY, firstRow(Message.class, R.id.recycler_message, 1,
                R.id.txtNoticeTitle, R.id.txtNotice, R.id.txtDate));
        screen = Robolectric.buildActivity(SendNotification.class).setup().get();
        assertEquals(Arrays.asList(4, 5), notice(screen, 1, 2, 2, 1, true, "Parents Meeting"));
        db.deleteAll();
        storeParent(5);
        db.updateUserDetails("2", "B", "5");
        assertEquals("Parents Meeting", firstRow(Message.class, R.id.recycler_message, 1, R.id.txtNoticeTitle));
    }

    /** "Select all" ticks every student and each parent gets the notice once; a missing title or text gets an error first. */
    @Test
    public void selectAllSendsToEveryParentOnce() {
        SendNotification screen = Robolectric.buildActivity(SendNotification.class).setup().get();
        pick(screen, R.id.spinnerClass, 1);
        pick(screen, R.id.spinnerDiv, 1);
        rows(screen, R.id.recycler_send_notification, 3);
        screen.findViewById(R.id.chkSelectAll).performClick();
        RecyclerView students = rows(screen, R.id.recycler_send_notification, 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(true, ((CheckBox) students.getChildAt(i).findViewById(R.id.chkAttendance)).isChecked());
        }
        screen.findViewById(R.id.txtSend).performClick();
        EditText title = screen.findViewById(R.id.edtTitle), text = screen.findViewById(R.id.edtDescription);
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Please Enter Title", title.getError().toString());
        title.setText("Fee Reminder");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Please Enter Description", text.getError().toString());
        text.setText("Second term fees are due.");
        screen.findViewById(R.id.btnSend).performClick();
        idleUntil("the notices stored", () -> server().query("SELECT * FROM parent_notices").size() > 2);
        assertEquals(Arrays.asList(1L, 1L, 1L), Arrays.asList(server().query("SELECT COUNT(*) AS n FROM parent_notices "
                + "WHERE title = 'Fee Reminder' GROUP BY student_id ORDER BY student_id").stream().map(r -> r.get("n")).toArray()));
    }

    /** Lays the list out about three students tall, as on a phone; scrolled to the end and back if scroll. */
    private static void onPhone(RecyclerView rv, boolean scroll) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 150);
        if (scroll) {
            rv.scrollBy(0, 100000);
            rv.scrollBy(0, -100000);
        }
    }

    /**
     * In class 6 B of 12 students, seen a few at a time: Rohan ticked stays ticked when the list is scrolled
     * away and back, and is sent the notice alone; "Select all" reaches those not yet shown, also when it
     * was ticked before the list came.
     */
    @Test
    public void longListKeepsTicksAndSelectAllReachesEveryone() {
        List<Object> all = new ArrayList<>(Arrays.asList(8));
        for (int i = 2; i <= 12; i++) {
            server().update("INSERT INTO students (student_id, school_id, class_id, login_id, password, student_name, roll_no) "
                    + "VALUES (?, 1, 4, ?, 'x', ?, ?)", i + 7, "pupil" + i, "Pupil " + i, i);
            all.add(i + 7);
        }
        SendNotification screen = Robolectric.buildActivity(SendNotification.class).setup().get();
        pickClass(screen, 2);
        pick(screen, R.id.spinnerDiv, 2);
        RecyclerView rv = rows(screen, R.id.recycler_send_notification, 12);
        rv.getChildAt(0).findViewById(R.id.chkAttendance).performClick();
        onPhone(rv, true);
        assertEquals(true, ((CheckBox) rv.getChildAt(0).findViewById(R.id.chkAttendance)).isChecked());
        assertEquals(Arrays.asList(8), send(screen, "Bus Timings"));

        screen = Robolectric.buildActivity(SendNotification.class).setup().get();
        pickClass(screen, 2);
        pick(screen, R.id.spinnerDiv, 2);
        RecyclerView list = screen.findViewById(R.id.recycler_send_notification);
        idleUntil("12 students", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12);
        onPhone(list, false);
        screen.findViewById(R.id.chkSelectAll).performClick();
        onPhone(list, false);
        assertEquals(all, send(screen, "Sports Meet"));

        screen = Robolectric.buildActivity(SendNotification.class).setup().get();
        pickClass(screen, 2);
        pick(screen, R.id.spinnerDiv, 1);
        rows(screen, R.id.recycler_send_notification, 2);
        screen.findViewById(R.id.chkSelectAll).performClick();
        pick(screen, R.id.spinnerDiv, 2);
        RecyclerView later = screen.findViewById(R.id.recycler_send_notification);
        idleUntil("12 students", () -> later.getAdapter().getItemCount() == 12);
        onPhone(later, false);
        assertEquals(all, send(screen, "Annual Day"));
    }

    /** A book issued to Isha (class 5 A) with today's dates is listed first in her Library; Meera, chosen in 6 A before, no longer shows. */
    @Test
    public void issuedBookIsListedInTheStudentsLibrary() {
        LibraryIssue screen = Robolectric.buildActivity(LibraryIssue.class).setup().get();
        pickClass(screen, 2);
        pick(screen, R.id.spinnerDiv, 1);
        pick(screen, R.id.spinnerStudent, 1);
        pickClass(screen, 1);
        assertNull(((Spinner) screen.findViewById(R.id.spinnerStudent)).getSelectedItem());
        pick(screen, R.id.spinnerDiv, 1);
        pick(screen, R.id.spinnerStudent, 2);
        ((EditText) screen.findViewById(R.id.edtBookName)).setText("Charlotte's Web");
        today(screen, R.id.edtIssueDate);
        today(screen, R.id.edtSubmissionDate);
        screen.findViewById(R.id.btnSend).performClick();
        idleUntil("the issue stored", () -> server().query("SELECT * FROM library_issues").size() == 4);
        assertEquals("Charlotte's Web | " + TODAY + " | " + TODAY, firstRow(Library.class, R.id.recycler_library, 1,
                R.id.txtBookName, R.id.txtIssueDate, R.id.txtSubmitDate));
    }

    /** Issuing without a book name gets an error on the field and stores nothing. */
    @Test
    public void issueWithoutBookNameIsRefused() {
        LibraryIssue screen = Robolectric.buildActivity(LibraryIssue.class).setup().get();
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Please Enter Book Name", ((EditText) screen.findViewById(R.id.edtBookName)).getError().toString());
        assertEquals(3, server().query("SELECT * FROM library_issues").size());
    }
}
