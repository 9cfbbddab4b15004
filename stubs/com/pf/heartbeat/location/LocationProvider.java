// Stand-in for the outside library com.pf.heartbeat (location for heartbeat events): answers the device's last known location.
package com.pf.heartbeat.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class LocationProvider {

    private final Context context;

    public LocationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The newest of the providers' last known locations; fails when there is none or location
     * access is not granted.
     */
    @SuppressLint("MissingPermission")
    public Future<Location> requestLocation() {
        final CompletableFuture<Location> future = new CompletableFuture<>();
        try {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    final Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
            if (best != null) {
                future.complete(best);
            } else {
                future.completeExceptionally(new IllegalStateException("no known location"));
            }
        } catch (SecurityException e) {
            future.completeExceptionally(e);
        }
        return future;
    }
}
