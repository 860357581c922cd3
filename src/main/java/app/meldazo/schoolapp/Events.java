/*
 * Events list screen: posts only school_id, since idKey is null, shows each post's event name,
 * date and description in a card, and clears event notifications when opened.
 */
package app.meldazo.schoolapp;

import app.meldazo.schoolapp.Connectivity.DBHelper;

public class Events extends CardListActivity {

    public Events() {
        super(R.layout.activity_events, R.id.toolbar_events, R.id.recycler_events, "Events",
                "https://school-portal.example/android_webservices/school_events.php", null, R.layout.card_event,
                new String[]{"event_name", "event_date", "description"},
                new int[]{R.id.txtEventName, R.id.txtEventDate, R.id.txtDescription});
    }

    @Override
    void deleteNotifications(DBHelper helper) {
        helper.DeleteEventsNotifications();
    }
}
