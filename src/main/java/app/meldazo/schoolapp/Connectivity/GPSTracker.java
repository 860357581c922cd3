/*
 * Reads a one-off location for the given context. The constructor asks LocationManager for updates
 * from the network and GPS providers, when they are enabled and fine-location permission is
 * granted, and seeds the coordinates from each provider's last known location. GPS is read second,
 * so its last known fix replaces the network one when both exist. The first fix delivered to
 * onLocationChanged is stored and all updates for this listener are removed. Until a fix arrives,
 * latitude and longitude stay 0.0.
 */
package app.meldazo.schoolapp.Connectivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class GPSTracker implements LocationListener {

    /**
     * Updates at most once a second with no distance threshold, though only the first one is kept.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000; //milliseconds
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; //meters

    private final Context mContext;
    LocationManager locationManager;
    boolean isGPSEnabled, isNetworkEnabled, canGetLocation;
    Location location;
    double latitude, longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Without the service, canGetLocation stays false and nothing is requested.
        if (locationManager == null) {
            return;
        }
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Set before the permission check, so it can be true while permission is missing and no
        // location was requested.
        canGetLocation = isGPSEnabled || isNetworkEnabled;

        // Returns without requesting updates when no provider is on or fine-location permission is
        // not granted.
        if (!canGetLocation || ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            //network first, then the more precise GPS fix when there is one
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                setLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                setLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void setLocation(Location newLocation) {
        // A null last known location is ignored, so an earlier value is kept.
        if (newLocation != null) {
            location = newLocation;
            latitude = newLocation.getLatitude();
            longitude = newLocation.getLongitude();
        }
    }

    /**
     * Reports whether a provider is enabled, not whether a fix was obtained.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    //asks the user to switch location on; needs an activity to show the dialog
    public void showSettingsAlert() {
        // With a non-activity context, or an activity that is finishing, only a log line is
        // written and no dialog is shown.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            Log.d("GPSTracker", "location is off");
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings screen through the stored context.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    //one fresh fix is enough for a tracker: keep it and stop listening
    @Override
    public void onLocationChanged(Location newLocation) {
        setLocation(newLocation);
        // Removes every registration of this listener, so one fix from either provider stops
        // updates from both.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
