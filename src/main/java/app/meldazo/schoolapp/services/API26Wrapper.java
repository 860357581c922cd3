package app.meldazo.schoolapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.RequiresApi;

import app.meldazo.schoolapp.R;

@RequiresApi(26)
public class API26Wrapper {

    public static final String NOTIFICATION_CHANNEL_ID = "bus_tracking";

    public static Notification.Builder getNotificationBuilder(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.notification_title), NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);
        return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
    }
}
