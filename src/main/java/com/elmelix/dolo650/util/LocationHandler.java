package com.elmelix.dolo650.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Keeps the latest location fix in the static mylocation, from the framework LocationManager.
 * Nothing happens until the location permission is granted; the screens ask for it.
 */
public class LocationHandler implements LocationListener {
    private static final String TAG = "LocationHandler";

    public static Location mylocation;

    private final Activity activity;
    private LocationManager locationManager;

    /**
     * Only keeps the activity: it is built at field initialisation, before the activity has a
     * context to ask for services.
     */
    public LocationHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes the last known fix, then asks the enabled providers for updates. Calling it again
     * replaces the earlier request.
     */
    public void setUpGClient() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            return;
        }
        locationManager.removeUpdates(this);
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (mylocation == null || last.getTime() > mylocation.getTime())) {
                    mylocation = last;
                }
                locationManager.requestLocationUpdates(provider, 10000, 0, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "setUpGClient: " + provider + ": " + e.getMessage());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mylocation = location;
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
