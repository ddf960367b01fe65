/*
 * Stand-in for the Maps SDK's Marker: what the options set, and its info window through the map.
 */
package com.google.android.gms.maps.model;

public class Marker {
    /** Called by the map stand-in to open a marker's info window. */
    public interface Host {
        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private final String title;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
