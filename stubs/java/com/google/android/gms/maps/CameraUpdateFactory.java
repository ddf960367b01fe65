/*
 * Stand-in for the Maps SDK's CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLng(final LatLng target) {
        return c -> new CameraPosition(target, c.zoom, c.tilt);
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return c -> new CameraPosition(target, zoom, c.tilt);
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return c -> position;
    }

    public static CameraUpdate zoomIn() {
        return c -> new CameraPosition(c.target, c.zoom + 1, c.tilt);
    }

    /**
     * Only recentres, keeping zoom; the Maps SDK also zooms so the bounds fit with padding.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int width, int height, int padding) {
        return c -> new CameraPosition(bounds.getCenter(), c.zoom, c.tilt);
    }
}
