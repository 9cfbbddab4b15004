/*
 * Builds a YMK_Session_Begin event in one of two shapes: with a location it carries latitude and
 * longitude, with a fail reason only fail_reason.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import android.location.Location;

/** A consultation session began: where, or why the place is unknown. */
public class YMKSessionBegin extends BaseEvent {
    public enum FailReason {
        REQUEST_TIMEOUT("request_timeout");

        final String value;

        FailReason(String value) {
            this.value = value;
        }
    }

    /**
     * A null location throws; the coordinates are put as doubles in degrees.
     */
    public YMKSessionBegin(Location location) {
        super("YMK_Session_Begin");
        put("latitude", location.getLatitude());
        put("longitude", location.getLongitude());
    }

    public YMKSessionBegin(FailReason reason) {
        super("YMK_Session_Begin");
        put("fail_reason", reason.value);
    }
}
