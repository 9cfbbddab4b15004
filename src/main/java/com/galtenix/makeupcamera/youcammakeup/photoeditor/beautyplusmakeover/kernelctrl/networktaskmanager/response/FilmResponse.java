package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.model.BannerEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The service's status reply: when its content last changed, as a whole and per sku, so the app
 * knows what to fetch again.
 */
public class FilmResponse extends BaseResponse2 {
    private final long statusTimestamp;
    private final long lastModified;
    private final long brandOrderTimestamp;
    private final JSONArray skuStatusArray;
    private final List<SkuStatus> skuStatuses;
    private final List<BannerEntity> banners;

    public FilmResponse(String json) throws IOException, JSONException {
        super(json);
        statusTimestamp = this.json.optLong("statusTimestamp", 0L);
        lastModified = this.json.optLong("lastModified", 0L);
        brandOrderTimestamp = this.json.optLong("brandOrderTimestamp", 0L);
        JSONArray array = this.json.optJSONArray("skuStatus");
        skuStatusArray = array == null ? new JSONArray() : array;
        skuStatuses = parseSkuStatuses(skuStatusArray);
        banners = parseBanners(this.json.optJSONArray("banners"));
    }

    public long getStatusTimestamp() {
        return statusTimestamp;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getBrandOrderTimestamp() {
        return brandOrderTimestamp;
    }

    /** What the brand order request sends so the service can tell whether it changed. */
    public long getSkuBrandOrderKey() {
        return brandOrderTimestamp;
    }

    /** The statuses as the service sent them, for storing. */
    public JSONArray getSkuStatusArray() {
        return skuStatusArray;
    }

    public List<SkuStatus> getSkuStatuses() {
        return skuStatuses;
    }

    /** The category banners the status reply lists; empty when it has none. */
    public List<BannerEntity> getBanners() {
        return banners;
    }

    private static List<BannerEntity> parseBanners(JSONArray array) {
        List<BannerEntity> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new BannerEntity(item.optLong("id"), item.optString("image"), item.optString("url")));
            }
        }
        return Collections.unmodifiableList(list);
    }

    /** Entries that are not objects are skipped. */
    public static List<SkuStatus> parseSkuStatuses(JSONArray array) {
        List<SkuStatus> list = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new SkuStatus(item));
            }
        }
        return Collections.unmodifiableList(list);
    }
}
