/*
 * Exams list screen: posts school_id with the stored class_id, shows exam name, subject and date
 * in each card, and clears exam notifications when opened.
 */
package app.meldazo.schoolapp;

import app.meldazo.schoolapp.Connectivity.DBHelper;

public class Exams extends CardListActivity {

    public Exams() {
        super(R.layout.activity_exams, R.id.toolbar_exams, R.id.recycler_exams, "Exams",
                "https://school-portal.example/android_webservices/student_exams.php", "class_id", R.layout.card_exam,
                new String[]{"exam_name", "subject_name", "exam_date"},
                new int[]{R.id.txtExamName, R.id.txtSubjectName, R.id.txtExamDate});
    }

    @Override
    void deleteNotifications(DBHelper helper) {
        helper.DeleteExamNotifications();
    }
}
