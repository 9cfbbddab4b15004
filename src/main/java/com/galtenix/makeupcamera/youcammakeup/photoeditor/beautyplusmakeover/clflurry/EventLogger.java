package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** A beauty tip film picked from a category's film list. */
public class EventLogger extends BaseEvent {

    public EventLogger(String categoryId, String filmId) {
        super("YMK_BeautyTip_Film");
        put("category_id", categoryId);
        put("film_id", filmId);
    }
}
