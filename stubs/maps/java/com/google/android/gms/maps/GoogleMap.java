// Plain stand-in for the Google Maps SDK class of this name (the real SDK draws through Google Play
// services, which are absent here). Not a renderer: it only keeps what the app gives it, so the
// app compiles and runs and tests can read back the markers and camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate cameraUpdate;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    //stand-in only: what the app gave the map
    public List<Marker> getMarkers() {
        return markers;
    }

    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }
}
