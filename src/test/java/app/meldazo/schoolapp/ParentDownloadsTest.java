/*
 * Tests the screens that list a class's files and download one. Before each test the local
 * database holds parent 1 and the class details. Each test finds a row through row(), and
 * downloadAndOpen() taps its download icon. opens() then confirms the download dialog, waits for
 * the ACTION_VIEW intent, and checks both the intent's FileProvider URI and that the saved file on
 * external storage matches the test resource byte for byte.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.meldazo.schoolapp.Connectivity.DBHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Notice, TimeTable, Syllabus: the class's list and the download of a file, opened through the FileProvider. */
public class ParentDownloadsTest extends SchoolAppTest {

    @Before
    public void storeAarav() {
        storeParent(1);
        // Stores the class details that Home would otherwise fetch and store, since these tests
        // never open Home.
        new DBHelper(RuntimeEnvironment.getApplication()).updateUserDetails("1", "5A", "1");
    }

    /**
     * rows() waits for the expected row count. findViewHolderForAdapterPosition returns null for a
     * row that is not bound, and that would throw here.
     */
    private static View row(Activity a, int recycler, int count, int row) {
        return rows(a, recycler, count).findViewHolderForAdapterPosition(row).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void downloadAndOpen(Activity a, View row, String folder, String served) throws Exception {
        row.findViewById(R.id.imgDownload).performClick();
        opens(a, folder, served);
    }

    /**
     * The server path's folder can differ from the local folder; the notice file is expected under
     * "syllabus".
     */
    private static void opens(Activity a, String folder, String served) throws Exception {
        idleUntil("the download dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Keeps the part after the first slash: "notice/winter_vacation.pdf" gives
        // "winter_vacation.pdf", and a path with no slash stays whole because indexOf returns -1.
        String name = served.substring(served.indexOf('/') + 1);
        // A one-element array lets the polling lambda keep the intent it consumed.
        Intent[] open = new Intent[1];
        idleUntil("the file to open", () -> (open[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        assertEquals("content://app.meldazo.schoolapp.fileprovider/external_files/" + folder + "/" + name,
                open[0].getData().toString());
        // The served file must also exist as a test resource; if it is missing, in is null and
        // readAllBytes throws.
        try (InputStream in = ParentDownloadsTest.class.getResourceAsStream("/files/" + served)) {
            assertArrayEquals(in.readAllBytes(),
                    Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), folder + "/" + name).toPath()));
        }
    }

    /** Notice lists the class's and the school's notices, newest first, and downloads a notice's file (also when other rows bind meanwhile). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void noticeListsNoticesAndDownloadsTheirFile() throws Exception {
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        // Position 2 of three rows is the oldest notice, and it has no file to download.
        View annualDay = row(notice, R.id.recycler_notice, 3, 2);
        assertEquals("Annual Day", text(annualDay, R.id.txtNotice));
        assertEquals(View.GONE, annualDay.findViewById(R.id.downloadLayout).getVisibility());
        View winter = row(notice, R.id.recycler_notice, 3, 0);
        assertEquals("Winter Vacation", text(winter, R.id.txtNotice));
        assertEquals("School stays closed from 24-12-2026 to 01-01-2027. Classes resume on 02-01-2027.",
                text(winter, R.id.txtDescription));
        assertEquals("15-12-2026", text(winter, R.id.txtDate));
        assertEquals("winter_vacation.pdf", text(winter, R.id.txtFileName));
        assertEquals(View.VISIBLE, winter.findViewById(R.id.downloadLayout).getVisibility());
        RecyclerView rv = rows(notice, R.id.recycler_notice, 3);
        // The tap on row 0 comes first; then row 1 is bound again before the dialog is answered,
        // and the file opened must still be row 0's.
        winter.findViewById(R.id.imgDownload).performClick();
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.findViewHolderForAdapterPosition(1), 1);
        opens(notice, "syllabus", "notice/winter_vacation.pdf");
    }

    /** TimeTable lists the class's time table and downloads it. */
    @Test
    public void timeTableListsAndDownloadsTheClassTimeTable() throws Exception {
        TimeTable timeTable = Robolectric.buildActivity(TimeTable.class).setup().get();
        View row = row(timeTable, R.id.recycler_timetable, 1, 0);
        assertEquals("class_5a.pdf", text(row, R.id.txtFileName));
        downloadAndOpen(timeTable, row, "timetable", "timetable/class_5a.pdf");
    }

    /** Syllabus lists the class's syllabus and downloads it; a file the server lacks is told as failed, not offered. */
    @Test
    public void syllabusListsAndDownloadsTheClassSyllabus() throws Exception {
        Syllabus syllabus = Robolectric.buildActivity(Syllabus.class).setup().get();
        View row = row(syllabus, R.id.recycler_syllabus, 1, 0);
        assertEquals("class_5.pdf", text(row, R.id.txtFileName));
        downloadAndOpen(syllabus, row, "syllabus", "syllabus/class_5.pdf");
        // Points the syllabus at a file the server does not serve.
        server().update("UPDATE syllabus SET syllabus = 'syllabus/missing.pdf' WHERE class_id = 1");
        Syllabus again = Robolectric.buildActivity(Syllabus.class).setup().get();
        // Records the latest dialog before the tap; the same dialog afterwards shows that no new
        // download dialog was offered.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        row(again, R.id.recycler_syllabus, 1, 0).findViewById(R.id.imgDownload).performClick();
        idleUntil("the failed download", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(done, ShadowAlertDialog.getLatestAlertDialog());
    }
}
