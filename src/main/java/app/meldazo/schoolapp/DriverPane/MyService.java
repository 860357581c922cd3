/*
 * Runs as a started service that posts the driver's position to the server every two seconds until
 * the server reports the ride as open. onStartCommand loads the driver and school ids, shows the
 * ongoing notification (as a foreground service on Android 8.0 and above) and starts a Handler
 * loop. On each tick, updateDriverLocation reads GPSTracker and, when the connection counts as
 * fast, sends the coordinates with the route id held statically by StopTracking. The server's
 * reply can stop both the loop and the service; onDestroy clears the loop and stops the shared
 * RequestQueue, and onTaskRemoved schedules a restart.
 */
package app.meldazo.schoolapp.DriverPane;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.Connectivity.GPSTracker;
import app.meldazo.schoolapp.Connectivity.InternetCheck;
import app.meldazo.schoolapp.R;
import app.meldazo.schoolapp.services.API26Wrapper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {
    Handler handler;
    Runnable runnableCode;
    /**
     * Created lazily on the first tick, reused by every later request and stopped in onDestroy.
     */
    RequestQueue queue;

    String strDriverId,strSchoolId,strDriverLat,strDriverLong,strRouteId,ride_status;
    public static final int NOTIFICATION_ID = 1;
    GPSTracker gps;
    public double latitude,longitude;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DBHelper mydb = new DBHelper(this);
        HashMap<String, String> getLoginDetails=mydb.getDriverDetails();
        strDriverId=getLoginDetails.get("driver_id");
        strSchoolId=getLoginDetails.get("school_id");

        showNotification();

        // A no-argument Handler uses the looper of the calling thread, here the main thread, so
        // each tick and its request setup run on the main thread.
        handler = new Handler();
        int delay = 2000; //milliseconds
        runnableCode = new Runnable() {
            @Override
            public void run() {
                updateDriverLocation();

                // Each run reschedules itself at its end, which keeps a 2000 ms gap between ticks;
                // for example, ticks fall near 0, 2 and 4 s whether or not earlier requests have
                // answered.
                handler.postDelayed(runnableCode, delay);
            }
        };
        handler.post(runnableCode);
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null intent on restart does no harm here.
        return START_STICKY;
    }

    private void updateDriverLocation() {
        gps = new GPSTracker(this);
        // If no fix can be read, latitude and longitude keep the previous tick's values (0.0
        // before the first fix), and those values are still sent below.
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        } else {
            gps.showSettingsAlert();
        }

        if (InternetCheck.isConnectedFast(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            JSONObject jsonBody = new JSONObject();

            strDriverLat=String.valueOf(latitude);
            strDriverLong=String.valueOf(longitude);
            // Read on every tick, so a route chosen later in StopTracking is picked up without
            // restarting the service.
            strRouteId=StopTracking.strRouteId;

            try {
                jsonBody.put("driver_id", strDriverId);
                jsonBody.put("school_id", strSchoolId);
                jsonBody.put("driver_lat", strDriverLat);
                jsonBody.put("driver_long", strDriverLong);
                jsonBody.put("route_id", strRouteId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest postRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://schoolserver.example/android_webservices/update_bus_locatin.php",
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("devtag","response in my service::"+response.toString());
                            try {
                                if (!response.isNull("posts")){
                                    JSONObject jsonObject = response.getJSONObject("posts");
                                    ride_status=jsonObject.getString("ride_status");
                                    Log.d("devtag","ride_status in my service::"+ride_status);
                                    // an "open" ride means tracking has ended
                                    if(ride_status.equals("open")){
                                        // Removing all callbacks ends the loop before stopSelf, so
                                        // no further tick runs while the service shuts down.
                                        handler.removeCallbacksAndMessages(null);
                                        stopSelf();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            );

            // Ten-minute timeout and no retries; a failed update is only printed, and the next
            // tick sends a fresh one anyway.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            postRequest.setShouldCache(false);

            queue.add(postRequest);
        }

    }

    private void showNotification() {
        // From API 26 (O), startForeground makes this a foreground service, which those versions
        // need to keep it running in the background, and shows the notification. Below that the
        // notification is only posted, and only when the "notification" preference is true or
        // unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, getNotification(this));
        } else {
            SharedPreferences prefs = getSharedPreferences("pedometer", Context.MODE_PRIVATE);
            if (prefs.getBoolean("notification", true)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 1 equals NOTIFICATION_ID, so both paths use one notification slot.
                notificationManager.notify(1, getNotification(this));
            }
        }
    }

    public Notification getNotification(Context context) {
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = API26Wrapper.getNotificationBuilder(context);
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        String msg = context.getString(R.string.noti_message);
        notificationBuilder.setContentText(msg);
        // PRIORITY_MIN with setShowWhen(false) keeps the entry quiet; setOngoing stops the user
        // from swiping it away, and tapping it opens StopTracking.
        notificationBuilder.setPriority(Notification.PRIORITY_MIN)
                .setShowWhen(false)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context,
                        StopTracking.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.school_logo)
                .setOngoing(true);
        return notificationBuilder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the callbacks ends the two-second loop, so no tick can queue a request once the
        // queue below is stopped.
        handler.removeCallbacksAndMessages(null);
        if (queue != null) queue.stop();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // schedule a restart of the service shortly after the task is swiped away
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC fires at the set wall-clock time without waking the device; the PendingIntent
        // (request code 3) starts MyService again, and its onStartCommand reloads the ids and
        // restarts the loop.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500,
                PendingIntent.getService(this, 3,
                        new Intent(this, MyService.class), 0));
    }
}
