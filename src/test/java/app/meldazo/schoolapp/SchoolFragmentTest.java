/*
 * Opens Home as a stored parent, switches to the School tab and checks what the stub server's
 * answers put on screen. openSchoolTab stores the student with a chosen school id and builds Home.
 * It waits for the home tab's loading dialog, clicks the School tab, then waits again for the
 * school's details. Lists and the pager are measured and laid out at a fixed phone size (W by H),
 * so their child views exist before they are counted or read.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.infiniteviewpager.InfinitePagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The School tab of Home - school details, principal, slideshow, staff, change password, share. */
public class SchoolFragmentTest extends SchoolAppTest {

    /**
     * Exact measure specs for a 1080 by 1920 pixel screen; without a measure and layout pass, a
     * RecyclerView or ViewPager creates no child views under Robolectric.
     */
    private static final int W = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
    private static final int H = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);

    /**
     * Takes the latest dialog to be the loading dialog the screen just showed. It must therefore
     * be called after that dialog appears and before any other dialog opens.
     */
    private static void waitForServer(String what) {
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(what, () -> !loading.isShowing());
    }

    private static Home openSchoolTab(String schoolId) {
        // The school id is the only value the tests vary; it selects which school the tab asks the
        // server for.
        new DBHelper(RuntimeEnvironment.getApplication()).insertUserDetails("1", schoolId, "Aarav Sharma", "14-03-2016", "1", "Rajesh Sharma",
                "Neha Sharma", "21 Hill Street, Pune", "9876500001", "sharma.family@mail.example", "profile/aarav.png", "Green Valley Public School");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        waitForServer("the home tab");
        home.findViewById(R.id.tabSchool).performClick();
        // Idling after the click lets the tab switch run, so the dialog read next is the School
        // tab's loading dialog and not the home tab's closed one.
        shadowOf(Looper.getMainLooper()).idle();
        waitForServer("the school's details");
        return home;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test // the school's details, its principal and a looping slideshow of the two achievement images
    public void schoolTabShowsTheSchool() {
        Home home = openSchoolTab("1");
        View school = home.findViewById(R.id.layoutSchoolInfo);
        assertEquals(View.VISIBLE, school.getVisibility());
        assertEquals("Green Valley Public School", text(school, R.id.txtSchoolName));
        assertEquals("Dr. Sunita Rao", text(school, R.id.txtPrincipalName));
        assertEquals("12 Lake Road, Kothrud, Pune 411038", text(school, R.id.txtAddress));
        assertEquals("020-5550100", text(school, R.id.txtContact));
        assertEquals("office@greenvalley.example", text(school, R.id.txtEmailId));
        assertEquals("www.greenvalley.example", text(school, R.id.txtWebsite));
        ViewPager pager = home.findViewById(R.id.pager);
        // The real count is the number of images; the infinite adapter repeats them so the pager
        // can keep turning past the end.
        assertEquals(2, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
        // Position 5 lies far past the two real images, so it shows that the adapter wraps
        // positions. After layout, the pager holds the current page plus one page on each side
        // (ViewPager's default offscreen limit of 1), which gives three children.
        pager.setCurrentItem(5, false);
        pager.measure(W, H);
        pager.layout(0, 0, 1080, 1920);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(3, pager.getChildCount());
    }

    @Test // staff list, change password (as a student) and share app (store link) open their screens
    public void schoolTabLinksOpenTheirScreens() {
        Home home = openSchoolTab("1");
        Application app = RuntimeEnvironment.getApplication();
        home.findViewById(R.id.txtChangePass).performClick();
        // Each click's started intent is taken from the application's queue in the order the
        // clicks ran.
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), change.getComponent().getClassName());
        assertEquals("student", change.getStringExtra("tag"));

        home.findViewById(R.id.txtShareApp).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // Share opens the app's store page as a VIEW intent with that address as its data.
        assertEquals("https://play.google.com/store/apps/details?id=app.meldazo.schoolapp", share.getDataString());

        home.findViewById(R.id.txtStaffDetails).performClick();
        // Robolectric does not start activities by itself, so the intent Home queued is used to
        // build StaffDetails.
        StaffDetails staff = Robolectric.buildActivity(StaffDetails.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitForServer("the staff list");
        RecyclerView rv = staff.findViewById(R.id.recycler_staff_list);
        rv.measure(W, H);
        rv.layout(0, 0, 1080, 1920);
        // After layout, the list must hold all three seeded staff rows, each read by its index.
        assertEquals(3, rv.getChildCount());
        assertEquals("Anita Desai", text(rv.getChildAt(0), R.id.txtTeacherName));
        assertEquals("Science", text(rv.getChildAt(1), R.id.txtSubject));
        assertEquals("M.A., B.Ed.", text(rv.getChildAt(2), R.id.txtQualification));
    }

    @Test // a school the server does not know: no details are shown
    public void unknownSchoolShowsNoDetails() {
        // School id 99 has no row on the stub server, so the tab hides the details section and
        // leaves the name empty.
        Home home = openSchoolTab("99");
        View school = home.findViewById(R.id.layoutSchoolInfo);
        assertEquals(View.GONE, school.getVisibility());
        assertTrue(text(school, R.id.txtSchoolName).isEmpty());
    }
}
