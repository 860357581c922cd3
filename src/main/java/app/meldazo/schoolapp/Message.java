package app.meldazo.schoolapp;

import app.meldazo.schoolapp.Connectivity.DBHelper;

public class Message extends CardListActivity {

    public Message() {
        super(R.layout.activity_message, R.id.toolbar_message, R.id.recycler_message, "Message",
                "https://school-portal.example/android_webservices/parents_notice.php", "student_id", R.layout.card_message,
                new String[]{"title", "notice", "date"},
                new int[]{R.id.txtNoticeTitle, R.id.txtNotice, R.id.txtDate});
    }

    @Override
    void deleteNotifications(DBHelper helper) {
        helper.DeleteParentsNotifications();
    }
}
