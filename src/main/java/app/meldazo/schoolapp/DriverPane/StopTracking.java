/*
 * Screen for a driver's active route. When opened with a "route_id" extra, it stores the id in
 * strRouteId, starts MyService in the foreground and shows the route id. The button stops
 * MyService and closes the screen, while leaving with back or the up arrow keeps the service
 * running.
 */
package app.meldazo.schoolapp.DriverPane;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.meldazo.schoolapp.R;

public class StopTracking extends AppCompatActivity implements View.OnClickListener {

    //the route being tracked; MyService posts it with each location
    public static String strRouteId;

    TextView tvTitle, txtRoute;
    Button btnStopTracking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_tracking);
        Toolbar toolbar = findViewById(R.id.toolbar_stop_tracking);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Tracking");
        txtRoute = findViewById(R.id.txtRoute);
        btnStopTracking = findViewById(R.id.btnStopTracking);
        btnStopTracking.setOnClickListener(this);

        //opened from BusRoutes with a route: start tracking it; opened from the
        //tracking notification (no extras): the service already runs for the stored route
        String routeId = getIntent().getStringExtra("route_id");
        // Opened without the extra while strRouteId is still null, the screen starts nothing and
        // shows an empty route.
        if (routeId != null) {
            // Set before startForegroundService, so the static field already holds the route when
            // the service is asked to start.
            strRouteId = routeId;
            ContextCompat.startForegroundService(this, new Intent(this, MyService.class));
        }
        Log.d("devtag", "strRouteId::" + strRouteId);
        txtRoute.setText(strRouteId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStopTracking:
                // Stopping the service here is the only way this screen ends tracking.
                stopService(new Intent(this, MyService.class));
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
