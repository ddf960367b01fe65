/*
 * Stand-in for Play services' Geofence: a circular region with the transitions it reports.
 */
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    final String requestId;
    final double latitude, longitude;
    final float radius;
    final int transitionTypes;

    private Geofence(Builder b) {
        requestId = b.requestId;
        latitude = b.latitude;
        longitude = b.longitude;
        radius = b.radius;
        transitionTypes = b.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    /** Whether a point lies inside the region (haversine distance on a 6371 km sphere). */
    public boolean contains(double lat, double lng) {
        double dLat = Math.toRadians(lat - latitude), dLng = Math.toRadians(lng - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a)) <= radius;
    }

    public static class Builder {
        String requestId;
        double latitude, longitude;
        float radius;
        int transitionTypes;

        public Builder setRequestId(String id) {
            requestId = id;
            return this;
        }

        public Builder setCircularRegion(double lat, double lng, float radiusMeters) {
            latitude = lat;
            longitude = lng;
            radius = radiusMeters;
            return this;
        }

        /**
         * Ignored here, so a fence never expires; in Play services it is dropped once the duration
         * passes.
         */
        public Builder setExpirationDuration(long millis) {
            return this;
        }

        public Builder setTransitionTypes(int types) {
            transitionTypes = types;
            return this;
        }

        /**
         * Checks nothing, unlike Play services, which throws when id, region or transitions are
         * unset.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
