/*
 * Helpers for the Tencent map SDK: moving the camera to a point at a fixed zoom, building a
 * translucent red circle and a plain marker, and shifting a latitude by a distance in metres.
 */
package com.dalnoren.redpacket.utils;

import android.content.Context;
import android.graphics.Color;

import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class MapUtilsHelp {
    /** Metres in one degree of latitude (earth radius 6378137 m). */
    private static final double METRES_PER_DEGREE = 6378137 * Math.PI / 180;
    /**
     * Zoom level used for every camera move here.
     */
    private static final float ZOOM = 15;

    public MapUtilsHelp(Context context) {
    }

    /** Centres the map on latLng; nothing happens without one. */
    public void moveMapToLocation(TencentMap map, LatLng latLng) {
        if (latLng == null) {
            return;
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
    }

    public CircleOptions getCircle(LatLng center, int radius) {
        return new CircleOptions().center(center).radius(radius)
                .strokeColor(Color.argb(200, 229, 57, 53))
                .fillColor(Color.argb(40, 229, 57, 53));
    }

    public MarkerOptions getMarker(LatLng latLng) {
        return new MarkerOptions(latLng);
    }

    /** The latitude metres north of lat. */
    public static double getShareMarkerLat(double lat, double metres) {
        // One degree is about 111319 m, so 1000 m north of latitude 30 gives about 30.00898;
        // negative metres move south.
        return lat + metres / METRES_PER_DEGREE;
    }
}
