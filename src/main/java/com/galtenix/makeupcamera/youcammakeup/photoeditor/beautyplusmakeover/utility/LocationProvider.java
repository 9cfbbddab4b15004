package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.location.Location;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;

/**
 * Where the device was last known to be, for the photos that record it.
 */
public final class LocationProvider {
    private static final LocationProvider INSTANCE = new LocationProvider();

    private LocationProvider() {
    }

    public static LocationProvider getInstance() {
        return INSTANCE;
    }

    /** The newest last known location; null when none is known or it may not be read. */
    public Location getLastLocation() {
        try {
            return new com.pf.heartbeat.location.LocationProvider(AppContext.get()).requestLocation().get();
        } catch (Exception e) {
            return null;
        }
    }
}
