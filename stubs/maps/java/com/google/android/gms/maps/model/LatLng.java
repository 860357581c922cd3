// Plain stand-in for the Google Maps SDK class of this name (the real SDK draws through Google Play
// services, which are absent here). Not a renderer: it only keeps what the app gives it, so the
// app compiles and runs and tests can read back the markers and camera.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
