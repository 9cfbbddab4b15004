/*
 * Parses a get-SKUs reply into SkuEntry objects, each paired with SkuMetadata built for a given
 * locale. The constructor does all the work after JsonResponse has read status and json. getSkus
 * and getSkuMetadata then only expose the result.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku;

import com.google.common.collect.Collections2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.JsonResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuEntry;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSkusResponse extends JsonResponse {

    public Collection<SkuMetadata>getSkuMetadata() {
        // Returns a lazy Guava view rather than a copy, so metadata is taken from the entries each
        // time the view is iterated.
        return Collections2.transform(skus, GetSkusResponse::toSkuMetadata);
    }

    private final Collection<SkuEntry> skus;


    GetSkusResponse(String rawJson, String locale) throws IOException, JSONException {
        super(rawJson);
        if (this.status != YMKNetworkAPI.ResponseStatus.OK) {
            // A non-OK status leaves an empty, immutable list, and the "skus" array is never read.
            this.skus = Collections.emptyList();
            return;
        }
        // On an OK reply, a missing "skus" key throws JSONException out of the constructor.
        final JSONArray array = this.json.getJSONArray("skus");
        final int length = array.length();

        this.skus = new ArrayList<>(length);

        for (int i = 0; i < length; ++i) {

            try {
                final JSONObject raw = array.getJSONObject(i);
                final SkuMetadata metadata = new SkuMetadata(raw, locale);
                skus.add(new SkuEntry(raw, metadata));
            } catch (Throwable t) {
                    Log.logError("GetSkusResponse", "", t);
            }
        }
    }

    private static SkuMetadata toSkuMetadata(final SkuEntry asset) {
        return Objects.requireNonNull(asset).getMetadata();
    }

    public Collection<SkuEntry> getSkus() {
        return this.skus;
    }
}
