// Stand-in for the Tencent map SDK's gesture callbacks.
package com.tencent.tencentmap.mapsdk.maps.model;

public interface TencentMapGestureListener {
    boolean onDown(float x, float y);

    boolean onUp(float x, float y);

    boolean onSingleTap(float x, float y);

    boolean onDoubleTap(float x, float y);

    boolean onLongPress(float x, float y);

    boolean onScroll(float x, float y);

    boolean onFling(float vx, float vy);

    void onMapStable();
}
