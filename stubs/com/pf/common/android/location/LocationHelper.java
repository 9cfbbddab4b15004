// Stand-in for the outside library com.pf.common: follows the device location while turned on.
package com.pf.common.android.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pf.common.permission.PermissionRequest;

import java.util.Arrays;

public class LocationHelper {

    public interface Listener {
        void onLocationChanged(Location location);
    }

    private static final long MIN_INTERVAL_MS = 60_000;

    private final Activity activity;
    private final Listener listener;
    private volatile Location lastLocation;
    private boolean running;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            if (listener != null) {
                listener.onLocationChanged(location);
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
    };

    // listener may be null when only getLastLocation() is wanted.
    public LocationHelper(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    // Starts or stops following the location; without a location permission nothing starts.
    @SuppressWarnings("MissingPermission")
    public void a(boolean on) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        if (!on) {
            if (running) {
                lm.removeUpdates(locationListener);
                running = false;
            }
            return;
        }
        if (running || !PermissionRequest.hasPermissions(activity, Arrays.asList(
                "android.permission.ACCESS_COARSE_LOCATION"))) {
            return;
        }
        String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.PASSIVE_PROVIDER;
        lastLocation = lm.getLastKnownLocation(provider);
        lm.requestLocationUpdates(provider, MIN_INTERVAL_MS, 0f, locationListener, Looper.getMainLooper());
        running = true;
    }
}
