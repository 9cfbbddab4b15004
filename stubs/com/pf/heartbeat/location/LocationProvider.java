// Stand-in for the outside library com.pf.heartbeat (session heartbeat and location reporting): asks the platform for the last known location.
package com.pf.heartbeat.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class LocationProvider {
    private final Context context;

    public LocationProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The newest last known fix of any provider; fails when there is none. Callers check the permission. */
    @SuppressLint("MissingPermission")
    public ListenableFuture<Location> requestLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    return Futures.immediateFailedFuture(e);
                }
            }
        }
        return best != null ? Futures.immediateFuture(best) : Futures.<Location>immediateFailedFuture(new IllegalStateException("No location"));
    }
}
