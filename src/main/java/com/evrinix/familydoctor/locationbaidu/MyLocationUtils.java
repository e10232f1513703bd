/*
 * Gets device fixes from every enabled platform provider and turns each one into a province and
 * city on a new thread, saving them in LocationBean. start seeds the result from each provider's
 * last known fix and then registers this object for updates. stop unregisters it, so each start
 * needs a matching stop, or updates keep arriving. The three provider callbacks do nothing.
 */
package com.evrinix.familydoctor.locationbaidu;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.List;
import java.util.Locale;

/**
 * Locates the device with the platform LocationManager and stores the geocoded province and city
 * in LocationBean.
 */
public class MyLocationUtils implements LocationListener {
    private static final String TAG = MyLocationUtils.class.getSimpleName();
    private final Context mContext;
    private final LocationManager mLocationManager;

    public MyLocationUtils(Context context) {
        // The application context is kept because the listener and the geocoding threads can
        // outlive the caller's activity.
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Uses the last known fix at once, then listens on every enabled provider until stop().
     * Without the location permission nothing is located.
     */
    public void start() {
        if (mLocationManager == null) {
            return;
        }
        try {
            // getProviders(true) returns only enabled providers; if none are enabled, nothing is
            // located.
            for (String provider : mLocationManager.getProviders(true)) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    // A cached fix goes through the same geocoding path as live updates, so
                    // LocationBean can be filled before any new fix arrives.
                    onLocationChanged(last);
                }
                // Updates come at most once a minute and after 100 metres of movement. They are
                // delivered on the main looper, so start works from a thread that has no looper.
                mLocationManager.requestLocationUpdates(provider, 60 * 1000, 100, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            LogUtils.e(TAG, "no location permission");
        }
    }

    public void stop() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Geocoding blocks, so it runs on its own thread.
     */
    @Override
    public void onLocationChanged(final Location location) {
        // Without a geocoder backend the fix is dropped and LocationBean keeps its previous
        // values.
        if (!Geocoder.isPresent()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // At most one address is requested, with names in the Chinese locale.
                    List<Address> list = new Geocoder(mContext, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // An address with no admin area changes neither field, so province and city
                    // are always updated together.
                    if (list != null && !list.isEmpty() && list.get(0).getAdminArea() != null) {
                        Address address = list.get(0);
                        LocationBean.getInstance().setProvince(address.getAdminArea());
                        // If locality is missing, the sub-admin area is used; if that is null too,
                        // the setter stores "".
                        LocationBean.getInstance().setCity(address.getLocality() != null
                                ? address.getLocality() : address.getSubAdminArea());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "geocode failed");
                }
            }
        }).start();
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
