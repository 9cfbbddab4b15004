// Stand-in for the outside library com.cyberlink.beautycircle (the social library): how long a page was shown; recorded on creation.
package com.cyberlink.beautycircle.controller.clflurry;

public class PageStayEvent {
    public PageStayEvent(String page, long durationMillis, long remainingStalls, long expectedStalls,
                         long totalStalls, boolean nativeAdsEnabled, long showTimeMillis) {
        BcEventLog.record("PageStay", "page", page, "duration", durationMillis, "remainingStalls", remainingStalls,
                "expectedStalls", expectedStalls, "totalStalls", totalStalls, "nativeAds", nativeAdsEnabled,
                "showTime", showTimeMillis);
    }
}
