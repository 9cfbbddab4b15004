package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * The banners of one ad unit (e.g. the launcher's), as Gson reads them.
 */
@JsonModel
public class BannerEntity {
    private final String type;
    private final String name;
    private final List<BannerItem> items;
    private final AdUnit adUnit;

    public BannerEntity() {
        type = "";
        name = null;
        items = Collections.emptyList();
        adUnit = new AdUnit();
    }

    /** How the ad unit shows its banners; empty when the reply told nothing. */
    public AdUnit getAdUnit() {
        return adUnit == null ? new AdUnit() : adUnit;
    }

    /** The ad unit the banners are served for and how it rotates them. */
    @JsonModel
    public static class AdUnit {
        private final String adUnitId;
        private final long rotationPeriod;
        private final long adUnitVersion;
        private final int maxDisplayCount;

        public AdUnit() {
            adUnitId = "";
            rotationPeriod = 0L;
            adUnitVersion = 0L;
            maxDisplayCount = 0;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public long getRotationPeriod() {
            return rotationPeriod;
        }

        public long getAdUnitVersion() {
            return adUnitVersion;
        }

        public int getMaxDisplayCount() {
            return maxDisplayCount;
        }
    }

    /** The group's name; null when the reply named none. */
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<BannerItem> getItems() {
        return items == null ? Collections.<BannerItem>emptyList() : Collections.unmodifiableList(items);
    }

    /** The banners themselves; the same list as getItems(). */
    public List<BannerItem> getBanners() {
        return getItems();
    }

    /** The banners themselves; the same list as getItems(). */
    public List<BannerItem> getBannerItems() {
        return getItems();
    }

    /** What describes the group: the ad unit it was served for, null when the reply named none. */
    public String getMetadata() {
        return type;
    }

    /**
     * One banner of the group. Besides what every banner has, it may say how long the launcher
     * shows it before rotating on.
     */
    @JsonModel
    public static class BannerItem extends com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerItem {
        private final long rotationPeriod;
        private final String title;
        private final String url;
        private final String link;
        private final String type;
        private final String minAppVersion;
        private final String maxAppVersion;

        public BannerItem() {
            rotationPeriod = 0L;
            title = "";
            url = "";
            link = "";
            type = "";
            minAppVersion = "";
            maxAppVersion = "";
        }

        /** What the banner shows (an image, a video...). */
        public String getType() {
            return type;
        }

        /** The app versions the banner is meant for; "" for no bound. */
        public String getMinAppVersion() {
            return minAppVersion;
        }

        public String getMaxAppVersion() {
            return maxAppVersion;
        }

        /** Also the name of the banner's asset folder. */
        public String getTitle() {
            return title;
        }

        /** The banner image's address. */
        public String getUrl() {
            return url;
        }

        /** Where a tap on the banner leads. */
        public String getLink() {
            return link;
        }

        public long getRotationPeriod() {
            return rotationPeriod;
        }

        // The banner history is saved as this text and read back with Gson.
        @Override
        public String toString() {
            return "{\"id\":" + org.json.JSONObject.quote(getId()) + ",\"version\":" + getVersion()
                    + ",\"downloadUrl\":" + org.json.JSONObject.quote(getDownloadUrl())
                    + ",\"expiredTime\":" + getExpiredTime() + ",\"rotationPeriod\":" + rotationPeriod
                    + ",\"title\":" + org.json.JSONObject.quote(title) + ",\"url\":" + org.json.JSONObject.quote(url)
                    + ",\"link\":" + org.json.JSONObject.quote(link)
                    + ",\"type\":" + org.json.JSONObject.quote(type)
                    + ",\"minAppVersion\":" + org.json.JSONObject.quote(minAppVersion)
                    + ",\"maxAppVersion\":" + org.json.JSONObject.quote(maxAppVersion) + "}";
        }
    }
}
