package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventUnit;
import com.pf.common.AppContext;

/**
 * How the share page of a campaign looks and where it shares to, kept in its own shared
 * preferences file. Missing values read as empty text (no campaign).
 */
public final class SharePreference {
    private static final String FILE = "share_preference";
    private static final SharePreference INSTANCE = new SharePreference();

    private SharePreference() {
    }

    public static SharePreference getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getCampaignTitle() {
        return prefs().getString("campaign_title", "");
    }

    public String getShareButtonText() {
        return prefs().getString("share_button_text", "");
    }

    public String getShareToKey() {
        return prefs().getString("share_to_key", "");
    }

    public String getPageId() {
        return prefs().getString("page_id", "");
    }

    public String getShareContent() {
        return prefs().getString("share_content", "");
    }

    public boolean isBrandCampaign() {
        return prefs().getBoolean("brand_campaign", false);
    }

    // A campaign's share page is set up.
    public boolean isShareEnabled() {
        return !getPageId().isEmpty();
    }

    // The brand campaign an event link started, kept until it ends; none when never set.
    public boolean isBrandCampaignActive() {
        return isBrandCampaign() && !getBrandCampaignEventId().isEmpty();
    }

    public void setBrandCampaignEvent(EventUnit.Event event) {
        prefs().edit().putBoolean("brand_campaign", true).putString("brand_campaign_event_id", event.getEventId())
                .putString("campaign_title", event.getEventSlogan()).putString("share_button_text", event.getShareButton()).apply();
    }

    public String getBrandCampaignEventId() {
        return prefs().getString("brand_campaign_event_id", "");
    }
}
