// Stand-in for the Tencent map SDK: a marker on the map, with its icon, anchor and tag.
package com.tencent.tencentmap.mapsdk.maps.model;

public class Marker {
    private final LatLng mPosition;
    private boolean mRemoved;
    private BitmapDescriptor mIcon;
    private Object mTag;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setAnchor(float u, float v) {
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void remove() {
        mRemoved = true;
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
