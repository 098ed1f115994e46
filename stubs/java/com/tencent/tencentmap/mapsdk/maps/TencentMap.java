// Stand-in for the Tencent map SDK's TencentMap. Nothing is drawn: it keeps the camera, circles and
// markers, and takes the user's touch through clickMarker and dragTo, calling the listeners as the
// real map does (a camera move ends with onCameraChangeFinished).
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<TencentMapGestureListener> mGestureListeners = new ArrayList<>();
    private final List<CircleOptions> mCircles = new ArrayList<>();
    private final List<Marker> mMarkers = new ArrayList<>();
    private OnCameraChangeListener mCameraListener;
    private OnMarkerClickListener mMarkerListener;
    private CameraPosition mCamera;
    private boolean mMyLocationEnabled;

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void addTencentMapGestureListener(TencentMapGestureListener listener) {
        mGestureListeners.add(listener);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.position;
        if (mCameraListener != null) {
            mCameraListener.onCameraChange(mCamera);
            mCameraListener.onCameraChangeFinished(mCamera);
        }
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void addCircle(CircleOptions options) {
        mCircles.add(options);
    }

    public List<CircleOptions> getCircles() {
        return mCircles;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        mMarkers.add(marker);
        return marker;
    }

    /** The markers on the map, removed ones left out. */
    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : mMarkers) {
            if (!marker.isRemoved()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * Only stores the flag; unlike the SDK, no location layer or dot is shown.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /** The user taps a marker. */
    public void clickMarker(Marker marker) {
        if (mMarkerListener != null) {
            mMarkerListener.onMarkerClick(marker);
        }
    }

    /** The user drags the map until the camera is over target. */
    public void dragTo(LatLng target) {
        // The SDK reports real scroll distances; here each gesture listener gets one onScroll(0,
        // 0), and the camera then jumps to target, keeping the zoom or using 15 when no camera was
        // set.
        for (TencentMapGestureListener listener : mGestureListeners) {
            listener.onScroll(0, 0);
        }
        moveCamera(CameraUpdateFactory.newLatLngZoom(target, mCamera == null ? 15 : mCamera.zoom));
    }
}
