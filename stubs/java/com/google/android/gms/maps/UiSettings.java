/*
 * Stand-in for the Maps SDK's UiSettings: the map stand-in draws no controls, so these are kept only.
 */
package com.google.android.gms.maps;

public class UiSettings {
    boolean compass, rotate, tilt, zoomControls, myLocationButton;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
