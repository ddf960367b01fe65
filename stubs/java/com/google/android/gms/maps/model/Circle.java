/*
 * Stand-in for the Maps SDK's Circle.
 */
package com.google.android.gms.maps.model;

public class Circle {
    private static int count;
    private final CircleOptions options;
    private final String id;

    public Circle(CircleOptions options) {
        this.options = options;
        id = "c" + count++;
    }

    public String getId() {
        return id;
    }

    public double getRadius() {
        return options.radius;
    }
}
