/*
 * Reads location state through the system LocationManager. It reports whether the GPS or network
 * provider is enabled and returns cached last-known fixes. getCurrentLocation is the main entry
 * point: it uses the most accurate cached fix when GPS is enabled and otherwise falls back to
 * getNetworkLocation. That fallback also asks for one network update, which is delivered to the
 * shared static listener. A single instance, holding the application context, is kept in a static
 * field.
 */
package com.lansaren.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lansaren.android.base.RsBase;

import java.util.List;

public class GPSUtils {
    public Context context;
    /**
     * Created on the first getInstance call. Later calls return this same object, whatever context
     * they pass.
     */
    public static GPSUtils instance;
    public static String logTag = "GPSUtils";

    public GPSUtils(Context context) {
        this.context = context;
    }

    public static String getTag() {
        return logTag;
    }

    public static GPSUtils getInstance(Context context) {
        if (instance == null) {
            // Storing the application context rather than the caller's context keeps this
            // long-lived object from holding on to an Activity.
            instance = new GPSUtils(context.getApplicationContext());
        }
        return instance;
    }

    /** Whether the phone's location (GPS or network provider) is switched on. */
    public boolean isOpen() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when no LocationManager is available. It gives the same answer as
        // isLocationAvailable.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }


    @SuppressLint("MissingPermission")
    public final Location getBestLastKnownLocation() {
        // Uses RsBase.application rather than the context field.
        LocationManager locationManager = (LocationManager) RsBase.application.getSystemService(Context.LOCATION_SERVICE);
        // Passing true lists only the providers that are currently enabled.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            @SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }

            // A lower getAccuracy value is a smaller error radius. For example, a 5 m fix replaces
            // a 20 m one. On a tie, the earlier provider is kept.
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
                String s = "Found best last known location: " + location;
            }
        }
        return bestLocation;
    }

    /**
     * 获取当前位置，
     * GPS最后一次定位的位置或网络最后一次定位的位置
     */
    @SuppressLint("MissingPermission")
    public Location getCurrentLocation() {
        // Stays null when there is no context, no manager, no cached fix, or an exception occurs.
        Location location = null;
        try {
            if (context == null) return location;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) return location;
            // With GPS enabled, the cached fixes of all enabled providers are compared first. Only
            // if none exist is the network path tried.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = getBestLastKnownLocation();
                if (location == null) {
                    location = getNetworkLocation();
                    // If getNetworkLocation returned null, this toString throws. The catch below
                    // then takes over, and null is returned.
                    String s = "" + location.toString();
                }
            } else {
                location = getNetworkLocation();
                String s = "" + location.toString();
            }
        } catch (Exception e) {
            // Any exception, including a SecurityException when location permission is not
            // granted, is swallowed. Whatever location was set so far is returned.
            String s = e.getMessage();
        }
        return location;
    }

    /**
     * Shared by every requestSingleUpdate call. The callbacks only read the tag, so the fix
     * delivered to onLocationChanged is not stored anywhere.
     */
    public static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            String s = GPSUtils.getTag();
        }

        @Override
        public void onProviderEnabled(String provider) {
            String s = GPSUtils.getTag();
        }

        @Override
        public void onProviderDisabled(String provider) {
            String s = GPSUtils.getTag();
        }
    };

    /**
     * 网络定位
     */
    @SuppressLint("MissingPermission")
    public final Location getNetworkLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            boolean isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Returns null without requesting anything when the network provider is disabled.
            if (!isNetworkEnable) return location;
            // The request is asynchronous. The value returned below is the already cached network
            // fix, which may be stale or null. A single update is requested.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
            //返回缓存中最后一次的位置
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            String s = e.getMessage();
        }
        return location;
    }

    public boolean isLocationAvailable() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    }
}
