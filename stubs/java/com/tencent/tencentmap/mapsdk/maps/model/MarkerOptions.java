// Stand-in for the Tencent map SDK: a marker to add to the map.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MarkerOptions {
    private final LatLng mPosition;

    public MarkerOptions(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
