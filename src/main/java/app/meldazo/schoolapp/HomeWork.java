/*
 * Home work list screen: posts school_id with the stored class_id and fills four card fields from
 * each post (subject, details, set date and submission date). It clears home work notifications
 * when opened.
 */
package app.meldazo.schoolapp;

import app.meldazo.schoolapp.Connectivity.DBHelper;

public class HomeWork extends CardListActivity {

    public HomeWork() {
        super(R.layout.activity_home_work, R.id.toolbar_home_work, R.id.recycler_home_work, "Home Work",
                "https://school-portal.example/android_webservices/student_homework.php", "class_id", R.layout.card_homework,
                new String[]{"subject_name", "home_work_details", "home_work_date", "date_submission"},
                new int[]{R.id.txtSubjectName, R.id.txtHomeWorkDetails, R.id.txtHomeWorkDate, R.id.txtSubmissionDate});
    }

    @Override
    void deleteNotifications(DBHelper helper) {
        helper.DeleteHomeworkNotifications();
    }
}
