package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** What the user did with a brand campaign's result page. */
public final class CampaignEventLogger {
    private CampaignEventLogger() {
    }

    public static void logShare(String eventId) {
        BaseEvent event = new BaseEvent("YMK_Campaign");
        event.put("operation", "share");
        event.put("event_id", eventId);
        event.send();
    }
}
