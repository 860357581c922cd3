/*
 * Opens the Fees, Events, Library, Achievements and Message screens for a parent stored from the
 * stub server's seed data. It compares the texts of each list's rows with the seeded rows. open
 * builds a screen and waits for the loading dialog it shows to close, which marks the server's
 * answer as handled. texts then lays the list out at phone size and reads one TextView per row, in
 * order. The last test uses a second student whose seeded answers hold no rows.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Fees, Events, Library, Achievements, Message: the stored parent's seeded rows. */
public class SchoolListsTest extends SchoolAppTest {

    /**
     * Reads the latest dialog right after setup, when it is the screen's own loading dialog. The
     * wait ends once that dialog closes, whether the answer held rows or not.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(screen.getSimpleName() + "'s answer", () -> !loading.isShowing());
        return activity;
    }

    /**
     * Measures and lays out the list first, because Robolectric creates row views only in a layout
     * pass. Only rows that fit in 1920 pixels are read, and the assertions show that covers every
     * seeded row.
     */
    private static List<String> texts(Activity a, int listId, int textId) {
        RecyclerView rv = a.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    @Test // Aarav's two fee instalments and the year's total
    public void feesListsTheStudentsPayments() {
        storeParent(1);
        Fees fees = open(Fees.class);
        assertEquals(Arrays.asList("8000", "8000"), texts(fees, R.id.recycler_fee, R.id.txtPaidFee));
        // Two instalments of 8000 each against a year's total of 24000 leave 24000−8000 = 16000
        // pending after the first and 24000−16000 = 8000 after the second.
        assertEquals(Arrays.asList("16000", "8000"), texts(fees, R.id.recycler_fee, R.id.txtPendingFee));
        assertEquals(Arrays.asList("10-06-2026", "10-09-2026"), texts(fees, R.id.recycler_fee, R.id.txtDate));
        // The total sits in its own layout outside the list, and that layout must be visible.
        assertEquals("24000", ((TextView) fees.findViewById(R.id.txtTotalFees)).getText().toString());
        assertEquals(View.VISIBLE, fees.findViewById(R.id.totalFeeLayout).getVisibility());
    }

    @Test // the school's events with their dates and descriptions
    public void eventsListsTheSchoolsEvents() {
        storeParent(1);
        Events events = open(Events.class);
        // The events come in date order, earliest first.
        assertEquals(Arrays.asList("Christmas Celebration", "Annual Day", "Sports Day"), texts(events, R.id.recycler_events, R.id.txtEventName));
        assertEquals(Arrays.asList("23-12-2026", "20-01-2027", "06-02-2027"), texts(events, R.id.recycler_events, R.id.txtEventDate));
        assertEquals("Track and field events on the school ground from 8 am.", texts(events, R.id.recycler_events, R.id.txtDescription).get(2));
    }

    @Test // only the books issued to Aarav, the latest first
    public void libraryListsTheBooksIssuedToTheStudent() {
        storeParent(1);
        Library library = open(Library.class);
        // Only the books issued to student 1 are listed, with the most recent issue first.
        assertEquals(Arrays.asList("Malgudi Days", "The Jungle Book"), texts(library, R.id.recycler_library, R.id.txtBookName));
        assertEquals(Arrays.asList("10-12-2026", "01-12-2026"), texts(library, R.id.recycler_library, R.id.txtIssueDate));
        assertEquals(Arrays.asList("24-12-2026", "15-12-2026"), texts(library, R.id.recycler_library, R.id.txtSubmitDate));
    }

    @Test // the school's achievements
    public void achievementsListsTheSchoolsAchievements() {
        storeParent(1);
        Achievements achievements = open(Achievements.class);
        assertEquals(Arrays.asList("Inter-School Football Cup", "State Science Olympiad"),
                texts(achievements, R.id.recycler_achievement, R.id.txtAchievementName));
        assertEquals("Meera Iyer (6 A) won the gold medal at the state science olympiad.",
                texts(achievements, R.id.recycler_achievement, R.id.txtDesc).get(1));
    }

    @Test // only the notices the teachers sent to Aarav's parents
    public void messageListsTheNoticesSentToThisParent() {
        storeParent(1);
        Message message = open(Message.class);
        // Only the one notice addressed to this student's parents is listed, not every notice.
        assertEquals(Arrays.asList("Maths Olympiad"), texts(message, R.id.recycler_message, R.id.txtNoticeTitle));
        assertEquals(Arrays.asList("Aarav is selected for the school maths olympiad team. Practice is on Fridays."),
                texts(message, R.id.recycler_message, R.id.txtNotice));
        assertEquals(Arrays.asList("11-12-2026"), texts(message, R.id.recycler_message, R.id.txtDate));
    }

    @Test // a student with no books and no messages ({"posts": null}) sees empty screens
    public void emptyAnswersShowNoList() {
        // Student 2 has no books and no notices, so both screens must hide their list.
        storeParent(2);
        // Each screen is opened and waited on in turn, so the second open reads its own loading
        // dialog.
        assertEquals(View.GONE, open(Library.class).findViewById(R.id.recycler_library).getVisibility());
        assertEquals(View.GONE, open(Message.class).findViewById(R.id.recycler_message).getVisibility());
    }
}
