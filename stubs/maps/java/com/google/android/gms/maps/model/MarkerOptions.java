// Plain stand-in for the Google Maps SDK class of this name (the real SDK draws through Google Play
// services, which are absent here). Not a renderer: it only keeps what the app gives it, so the
// app compiles and runs and tests can read back the markers and camera.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
