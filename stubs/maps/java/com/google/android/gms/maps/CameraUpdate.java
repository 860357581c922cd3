// Plain stand-in for the Google Maps SDK class of this name (the real SDK draws through Google Play
// services, which are absent here). Not a renderer: it only keeps what the app gives it, so the
// app compiles and runs and tests can read back the markers and camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    //stand-in only: where the camera was sent
    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
