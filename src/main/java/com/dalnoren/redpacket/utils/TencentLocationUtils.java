/*
 * Reports one location to an OnLocationComplete listener. startLocation either reuses a cached fix
 * or registers this object for updates. onLocationChanged takes the first fix, stops all updates
 * and sends the point to Tencent's reverse geocoder. complete then hands the coordinates, plus the
 * geocoded city, adcode and address, to the listener. The listener has to be set before a fix
 * arrives, because complete drops the result when mListener is null. If geocoding fails, the
 * coordinates still arrive, with null city, adcode and address.
 */
package com.dalnoren.redpacket.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

/**
 * 定位：one fix from Android's LocationManager, then its city, adcode and address by reverse
 * geocoding.
 */
public class TencentLocationUtils implements LocationListener {

    public interface OnLocationComplete {
        void onComplete(double lat, double lng, String city, String adcode, String address);
    }

    /**
     * The order matters: GPS is tried before the network provider, both when reading cached fixes
     * and when registering.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context mContext;
    private final LocationManager mLocationManager;
    private OnLocationComplete mListener;

    public TencentLocationUtils(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public TencentLocationUtils setOnLocationListener(OnLocationComplete listener) {
        mListener = listener;
        return this;
    }

    public void startLocation() {
        try {
            // The first provider with a cached fix wins and nothing is registered; when GPS has a
            // cached fix, the network cache is never read.
            for (String provider : PROVIDERS) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                    return;
                }
            }
            // Every enabled provider is registered with zero minimum time and distance, so
            // whichever answers first supplies the fix; with neither enabled and no cached fix,
            // the listener is never called.
            for (String provider : PROVIDERS) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    // Passing the main Looper delivers updates on the main thread, so the calling
                    // thread needs no Looper of its own.
                    mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Without the location permission there is no fix; RedpacketFragment asks for it.
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // removeUpdates drops this listener from every provider it was registered with, so only
        // the first fix is geocoded; on the cached-fix path nothing was registered and the call
        // changes nothing.
        mLocationManager.removeUpdates(this);
        // The search SDK's Location takes floats, so the geocoded point is less precise; the
        // listener still gets the original double coordinates through complete.
        com.tencent.lbssearch.object.Location point = new com.tencent.lbssearch.object.Location(
                (float) location.getLatitude(), (float) location.getLongitude());
        new TencentSearch(mContext).geo2address(new Geo2AddressParam().location(point), new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, BaseObject object) {
                Geo2AddressResultObject.ReverseAddressResult result = ((Geo2AddressResultObject) object).result;
                complete(location, result.ad_info.city, result.ad_info.adcode, result.address);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                complete(location, null, null, null);
            }
        });
    }

    private void complete(Location location, String city, String adcode, String address) {
        if (mListener != null) {
            mListener.onComplete(location.getLatitude(), location.getLongitude(), city, adcode, address);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
