// Stand-in for the Tencent map SDK: a circle to draw on the map.
package com.tencent.tencentmap.mapsdk.maps.model;

public class CircleOptions {
    private LatLng mCenter;
    private double mRadius;
    private int mStrokeColor;
    private int mFillColor;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public double getRadius() {
        return mRadius;
    }
}
