/*
 * Tests the parent's start screen, the two Home tabs, the home tiles and their unread badges,
 * using the seeded server data. Before each test parent 1 is stored locally, and db stays open for
 * reading or seeding local rows. Taps are checked through the activity started next, and the
 * early-destroy and held-request cases cover replies that arrive after the user has moved on. The
 * badge test seeds local notification rows so each tile shows a different count, then shows that
 * opening each screen clears its own count.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.meldazo.schoolapp.Connectivity.DBHelper;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** SchoolLogo, Home's tabs, HomeFragment and the notification badges, for the seeded parent Aarav (5 A). */
public class ParentHomeTest extends SchoolAppTest {

    private DBHelper db;

    @Before
    public void storeAarav() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
        storeParent(1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** SchoolLogo shows the school photo and the seeded topper; a tap opens Home, also before the answer came. */
    @Test
    public void schoolLogoShowsTheTopperAndOpensHome() {
        SchoolLogo logo = Robolectric.buildActivity(SchoolLogo.class).setup().get();
        // The topper fields stay empty until the server's answer is applied.
        idleUntil("the topper", () -> logo.txtTopperName.getText().length() > 0);
        assertEquals("Aarav Sharma", logo.txtTopperName.getText().toString());
        assertEquals("Class 5 A", logo.txtClass.getText().toString());
        assertEquals("Marks 48", logo.txtMarks.getText().toString());
        assertEquals(View.VISIBLE, logo.txtTopper.getVisibility());
        idleUntil("the photos", () -> logo.schoolImage.getDrawable() != null && logo.imgTopper.getDrawable() != null);
        Drawable photo = logo.schoolImage.getDrawable();
        // The school photo's height must equal its width scaled by 96/160: a width of 320 needs a
        // height of 192.
        assertEquals(Math.round(photo.getIntrinsicWidth() * 96 / 160f), photo.getIntrinsicHeight());
        assertEquals(96, logo.imgTopper.getDrawable().getIntrinsicWidth());
        logo.layoutHome.performClick();
        assertEquals(Home.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        // no looper idles between the request and the destroy, so the answer comes to a closed screen
        ActivityController<SchoolLogo> early = Robolectric.buildActivity(SchoolLogo.class).create().start().resume();
        // The tap comes right after resume, before any reply has been handled.
        early.get().layoutHome.performClick();
        early.pause().stop().destroy();
        // The late reply still sets strSchoolLogo on the destroyed activity; any exception thrown
        // while handling it would surface here.
        idleUntil("the late answer", () -> early.get().strSchoolLogo != null);
    }

    /** With no topper stored SchoolLogo hides the topper. */
    @Test
    public void schoolLogoWithoutTopperHidesIt() {
        // Removes every topper on the server, so the reply has none.
        server().update("DELETE FROM toppers");
        SchoolLogo logo = Robolectric.buildActivity(SchoolLogo.class).setup().get();
        idleUntil("the topper to hide", () -> logo.txtTopper.getVisibility() == View.GONE);
        assertEquals("", logo.txtTopperName.getText().toString());
    }

    /** Home opens on the home tab; the tabs switch to the school details and back, each before its reply came; the replies of the left tabs close their loading dialogs. */
    @Test
    public void homeSwitchesBetweenItsTwoTabs() {
        // The server answers nothing until held.unlock(), so both tab switches happen before any
        // reply arrives.
        Lock held = server().holdRequests();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertNotNull(home.findViewById(R.id.noticeLayout));
        home.tabSchool.performClick();
        // Home's own views disappear when the school tab's view appears, which shows one tab
        // replaces the other.
        idleUntil("the school tab", () -> home.findViewById(R.id.txtStaffDetails) != null);
        assertNull(home.findViewById(R.id.noticeLayout));
        home.tabHome.performClick();
        idleUntil("the home tab", () -> home.findViewById(R.id.noticeLayout) != null);
        assertNull(home.findViewById(R.id.txtStaffDetails));
        held.unlock();
        idleUntil("the class", () -> text(home, R.id.txtClass).length() > 0);
        // The wait also covers the dialogs shown by the tabs left earlier, which are closed by
        // their own late replies.
        idleUntil("every loading dialog to close", () -> server().activeRequests() == 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The profile card shows the student; the class is fetched once and stored; each tile opens its screen. */
    @Test
    public void homeShowsTheProfileStoresTheClassAndOpensEachTile() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idleUntil("the class", () -> text(home, R.id.txtClass).length() > 0);
        assertEquals("Class : 5A", text(home, R.id.txtClass));
        assertEquals("Aarav Sharma", text(home, R.id.txtStudentName));
        assertEquals("Roll No : 1", text(home, R.id.txtRollNo));
        assertEquals("9876500001", text(home, R.id.txtMobileNo));
        assertEquals("Green Valley Public School", text(home, R.id.txtTitle));
        // The class fetched from the server is stored locally.
        HashMap<String, String> user = db.getUserDetails();
        assertEquals("1", user.get("class_id"));
        assertEquals("5A", user.get("class_div"));
        // Pairs each tile with the activity it must start. getNextStartedActivity consumes one
        // intent per call, so every click is checked against its own start.
        Object[][] tiles = {{R.id.noticeLayout, Notice.class}, {R.id.timeTableLayout, TimeTable.class},
                {R.id.attendanceLayout, Attendance.class}, {R.id.homeWorkLayout, HomeWork.class},
                {R.id.syllabusLayout, Syllabus.class}, {R.id.examsLayout, Exams.class}, {R.id.resultLayout, Result.class},
                {R.id.feeLayout, Fees.class}, {R.id.eventLayout, Events.class}, {R.id.galleryLayout, Gallery.class},
                {R.id.libraryLayout, Library.class}, {R.id.achievementLayout, Achievements.class},
                {R.id.smsLayout, Message.class}, {R.id.busTrackingLayout, MapsActivity.class}};
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The server's class changes, yet the new Home still shows 5A: the stored class is used
        // and not fetched again.
        server().update("UPDATE students SET class_id = 2 WHERE student_id = 1");
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("Class : 5A", text(again, R.id.txtClass));
    }

    /** Logout asks first: Cancel keeps everything, Ok clears the stored data (a driver's login on this phone too) and opens Splash. */
    @Test
    public void logoutClearsTheDataAndReturnsToSplash() {
        // Seeds a local exam notification and a driver row, so the check after logout covers these
        // tables as well.
        db.insert_exam_Notification("exam", "0");
        db.insertDriverDetails("1", "1", "Ramesh Kumar", "9811000001", "drivers/ramesh.png", "close", "Green Valley Public School");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idleUntil("the class", () -> text(home, R.id.txtClass).length() > 0);
        home.findViewById(R.id.logoutLayout).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel must leave the stored data unchanged.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil("the dialog to close", () -> !ask.isShowing());
        assertEquals("Aarav Sharma", db.getUserDetails().get("student_name"));
        home.findViewById(R.id.logoutLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        idleUntil("Splash to start", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Splash.class.getName(), next[0].getComponent().getClassName());
        // After Ok, the user, the driver and the exam notifications are all cleared.
        assertTrue(db.getUserDetails().isEmpty());
        assertTrue(db.getDriverDetails().isEmpty());
        assertEquals(0, db.fetchExamNotificationCount());
    }

    /** Each unread notification counts on its own tile until its screen is opened; read ones don't count. */
    @Test
    public void unreadNotificationsShowOnTheirTileUntilTheScreenIsOpened() {
        // One insert for each notification kind, in the same order as tiles.
        Runnable[] inserts = {() -> db.insertUser_Normal_Notification("t", "m", "", "notice", "0"),
                () -> db.insert_timetable_Notification("timetable", "0"), () -> db.insert_syllabus_Notification("syllabus", "0"),
                () -> db.insert_attendance_Notification("attendance", "0"), () -> db.insert_homework_Notification("homework", "0"),
                () -> db.insert_exam_Notification("exam", "0"), () -> db.insert_result_Notification("result", "0"),
                () -> db.insert_fees_Notification("fees", "0"), () -> db.insert_event_Notification("event", "0"),
                () -> db.insert_gallery_Notification("gallery", "0"), () -> db.insert_library_Notification("library", "0"),
                () -> db.insertUser_Notification("t", "m", "", "sms", "0")};
        // Pairs each badge TextView with the screen that must clear it.
        Object[][] tiles = {{R.id.txtNormalNotice, Notice.class}, {R.id.txtTimeTableCount, TimeTable.class},
                {R.id.txtSyllabusCount, Syllabus.class}, {R.id.txtAttendanceCount, Attendance.class},
                {R.id.txtHomeworkCount, HomeWork.class}, {R.id.txtExamCount, Exams.class}, {R.id.txtResultCount, Result.class},
                {R.id.txtFeesCount, Fees.class}, {R.id.txtEventCount, Events.class}, {R.id.txtGalleryCount, Gallery.class},
                {R.id.txtLibraryCount, Library.class}, {R.id.txtParentNoticeCount, Message.class}};
        // Insert i runs i + 1 times, so the badges count 1 to 12: the notice badge shows 1, the
        // exam badge 6 and the message badge 12.
        for (int i = 0; i < inserts.length; i++) {
            for (int n = 0; n <= i; n++) {
                inserts[i].run();
            }
        }
        // A read exam notification (status "1") leaves the exam badge at 6.
        db.insert_exam_Notification("exam", "1");
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(String.valueOf(i + 1), text(home.get(), (Integer) tiles[i][0]));
            assertEquals(View.VISIBLE, home.get().findViewById((Integer) tiles[i][0]).getVisibility());
        }
        // Opening each screen marks its own kind as read.
        for (Object[] tile : tiles) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) tile[1];
            Robolectric.buildActivity(screen).setup();
        }
        // Pausing and resuming makes Home count again; each badge is hidden once its count reaches
        // nothing.
        home.pause().resume();
        for (Object[] tile : tiles) {
            assertEquals(View.GONE, home.get().findViewById((Integer) tile[0]).getVisibility());
        }
    }
}
