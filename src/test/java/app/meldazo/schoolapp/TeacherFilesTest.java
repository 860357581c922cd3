/*
 * Robolectric tests of the teacher's PDF uploads. They cover a syllabus for a class division and a
 * report for a student, picked as file: and as content: URIs. choosePdf answers the screen's
 * file-picker request with a chosen URI, and dialogTitle waits for the success dialog and reads
 * its title. The tests then check the server side: the parent's Syllabus list and download, the
 * reports table and the upload directory, or the toasts when nothing is stored. Every test begins
 * with the teacher stored.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.TeachersPanel.SetSyllabus;
import app.meldazo.schoolapp.TeachersPanel.StudentReports;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The teacher uploads a syllabus PDF for a class and a report PDF for a student. */
public class TeacherFilesTest extends SchoolAppTest {

    /**
     * ASCII bytes with a PDF header and end marker. They are written into the picked files and
     * compared byte for byte after the upload and after the download.
     */
    private static final byte[] PDF = "%PDF-1.4 term two\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @Before
    public void teacherLoggedIn() {
        storeTeacher();
    }

    /**
     * The click must start an activity for result, or there is no pending request to answer. The
     * shadow then delivers RESULT_OK with the URI as data, as a picker would.
     */
    private static void choosePdf(Activity screen, Uri pdf) {
        screen.findViewById(R.id.txtAddFile).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(pdf));
    }

    private static String dialogTitle() {
        // Checking for an appcompat AlertDialog skips the other dialogs the screen shows while it
        // waits for the server.
        idleUntil("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    /**
     * A PDF picked as a file: URI is uploaded for class 5 A; that class's Syllabus lists it and downloads it.
     * While the file is still empty the server refuses it ("no file"), and the screen says so.
     */
    @Test
    public void uploadedSyllabusIsListedForTheClassAndDownloads() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "term2_syllabus.pdf");
        // The file starts empty, so the first send is refused by the server and the screen shows
        // the refusal toast.
        Files.write(pdf.toPath(), new byte[0]);
        SetSyllabus screen = Robolectric.buildActivity(SetSyllabus.class).setup().get();
        pick(screen, R.id.spinnerClass, 1);
        pick(screen, R.id.spinnerDiv, 1);
        choosePdf(screen, Uri.fromFile(pdf));
        assertEquals("term2_syllabus.pdf", ((TextView) screen.findViewById(R.id.txtPdfName)).getText().toString());
        screen.findViewById(R.id.btnSend).performClick();
        idleUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Syllabus Not Uploaded", ShadowToast.getTextOfLatestToast());
        // The same URI now points at real content, so the second send succeeds without picking the
        // file again.
        Files.write(pdf.toPath(), PDF);
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Successful Syllabus Uploaded", dialogTitle());

        storeParent(1);
        // The parent is set to class 5 A, so Syllabus lists two rows. The new upload is expected
        // in row 1.
        db.updateUserDetails("1", "A", "1");
        Activity syllabus = Robolectric.buildActivity(Syllabus.class).setup().get();
        RecyclerView rv = rows(syllabus, R.id.recycler_syllabus, 2);
        assertEquals("term2_syllabus.pdf", ((TextView) rv.getChildAt(1).findViewById(R.id.txtFileName)).getText().toString());
        rv.getChildAt(1).findViewById(R.id.imgDownload).performClick();
        idleUntil("the download dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The download is expected under syllabus/ on external storage with the uploaded name and
        // exactly the uploaded bytes.
        File saved = new File(Environment.getExternalStorageDirectory(), "syllabus/term2_syllabus.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(saved.toPath()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the tasks queued by the button, so the ACTION_VIEW intent has been
        // started before it is read.
        idleFor(0);
        Intent open = shadowOf(syllabus).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("app.meldazo.schoolapp.fileprovider", open.getData().getAuthority());
    }

    /** A PDF picked as a content: URI is uploaded as Isha's report of class 5 A and stored for her. */
    @Test
    public void uploadedReportIsStoredForTheStudent() throws Exception {
        // Registering FileProvider lets getUriForFile build a content: URI with the app's
        // fileprovider authority.
        Robolectric.setupContentProvider(FileProvider.class);
        File pdf = new File(Environment.getExternalStorageDirectory(), "report_isha.pdf");
        Files.write(pdf.toPath(), PDF);
        StudentReports screen = Robolectric.buildActivity(StudentReports.class).setup().get();
        pick(screen, R.id.spinnerClass, 1);
        pick(screen, R.id.spinnerDiv, 1);
        pick(screen, R.id.spinnerStudent, 2);
        Uri picked = FileProvider.getUriForFile(screen, "app.meldazo.schoolapp.fileprovider", pdf);
        // Gives the shadow content resolver the PDF bytes to return when the screen opens the
        // content: URI.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PDF));
        choosePdf(screen, picked);
        assertEquals("report_isha.pdf", ((TextView) screen.findViewById(R.id.txtPdfName)).getText().toString());
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Successful Report Submitted", dialogTitle());
        // Exactly one report is expected, stored for student 2 in class 1 by teacher 1.
        List<Map<String, Object>> reports = server().query("SELECT student_id, class_id, teacher_id, report_file FROM reports");
        assertEquals(1, reports.size());
        assertEquals(2, reports.get(0).get("student_id"));
        assertEquals(1, reports.get(0).get("class_id"));
        assertEquals(1, reports.get(0).get("teacher_id"));
        String stored = reports.get(0).get("report_file").toString();
        assertTrue(stored, stored.startsWith("uploads/"));
        // substring(8) drops the "uploads/" prefix, which is 8 characters, so the rest resolves
        // inside the server's upload directory.
        assertArrayEquals(PDF, Files.readAllBytes(server().uploadDir().resolve(stored.substring(8))));
    }

    /**
     * Sending a report with no file picked, with an empty file (refused by the server), or after choosing
     * class 6 without a division and student again shows the toast and uploads nothing.
     */
    @Test
    public void reportWithoutFileIsRefused() throws Exception {
        StudentReports screen = Robolectric.buildActivity(StudentReports.class).setup().get();
        pick(screen, R.id.spinnerClass, 1);
        pick(screen, R.id.spinnerDiv, 1);
        pick(screen, R.id.spinnerStudent, 2);
        screen.findViewById(R.id.btnSend).performClick();
        // With no file picked, the screen refuses before contacting the server.
        assertEquals("Select File Name", ShadowToast.getTextOfLatestToast());
        File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report_empty.pdf");
        Files.write(empty.toPath(), new byte[0]);
        choosePdf(screen, Uri.fromFile(empty));
        screen.findViewById(R.id.btnSend).performClick();
        // Waits for the server's answer to the empty file before reading the toast.
        idleUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Report Not Submitted", ShadowToast.getTextOfLatestToast());
        // Choosing class 6 again clears the division and student, so the next send is stopped for
        // a missing division.
        pickClass(screen, 2);
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Select Class Division", ShadowToast.getTextOfLatestToast());
        // None of the three attempts may leave a report row.
        assertEquals(0, server().query("SELECT * FROM reports").size());
    }
}
