/*
 * Library list screen: posts school_id with the stored student_id, shows book name, issue date and
 * submit date in each card, and clears library notifications when opened.
 */
package app.meldazo.schoolapp;

import app.meldazo.schoolapp.Connectivity.DBHelper;

public class Library extends CardListActivity {

    public Library() {
        super(R.layout.activity_library, R.id.toolbar_library, R.id.recycler_library, "Library",
                "https://school-portal.example/android_webservices/student_library.php", "student_id", R.layout.card_library,
                new String[]{"book_name", "issue_date", "submit_date"},
                new int[]{R.id.txtBookName, R.id.txtIssueDate, R.id.txtSubmitDate});
    }

    @Override
    void deleteNotifications(DBHelper helper) {
        helper.DeleteLibraryNotifications();
    }
}
