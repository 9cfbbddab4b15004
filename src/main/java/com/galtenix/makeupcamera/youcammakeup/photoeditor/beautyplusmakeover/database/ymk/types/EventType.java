package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types;

import java.util.Locale;

/**
 * What an event (campaign) lists: looks, SKUs or templates.
 */
public enum EventType {
    LOOK,
    SKU,
    TEMPLATE;

    // The name the event requests use, e.g. "look".
    public String getKey() {
        return name().toLowerCase(Locale.US);
    }
}
