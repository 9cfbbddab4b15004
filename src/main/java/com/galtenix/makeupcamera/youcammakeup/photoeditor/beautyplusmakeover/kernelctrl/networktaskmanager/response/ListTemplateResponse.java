/*
 * Turns an OK reply into CollageEntity templates from its "templates" array, together with the
 * reply's "totalCount". A non-OK reply sets totalCount to -1 and leaves templates null, since
 * nothing assigns templates on that path.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.collage.CollageEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListTemplateResponse
 */
public class ListTemplateResponse extends BaseResponse2 {
    private int totalCount;
    private List<CollageEntity> templates;

    public ListTemplateResponse(String json) throws IOException, JSONException {
        super(json);

        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            totalCount = -1;
            return;
        }

        // templates is parsed before totalCount is read. A missing "templates" or "totalCount"
        // throws JSONException out of the constructor.
        JSONObject jsonJsonObject = this.json;
        templates = parseTemplates(jsonJsonObject);

        this.totalCount = jsonJsonObject.getInt("totalCount");
    }

    /**
     * Accepts any JSONObject holding a "templates" array and throws JSONException when that array
     * is missing. Each entry that is not an object, or that CollageEntity rejects, is skipped. The
     * list is presized to the array length, so 5 entries with 1 bad give 4 items.
     */
    public static List<CollageEntity> parseTemplates(final JSONObject jsonObject) throws JSONException {
        final JSONArray jsonArray = jsonObject.getJSONArray("templates");

        final List<CollageEntity> returnResult = new ArrayList<>(jsonArray.length());

        for (int i = 0, iEnd = jsonArray.length(); i < iEnd; ++i) {
            try {
                final CollageEntity collageEntity = new CollageEntity(jsonArray.getJSONObject(i));
                returnResult.add(collageEntity);
            } catch (Exception e) {
                // ignoring...
            }
        }

        return returnResult;
    }

    public List<CollageEntity> getTemplates() {
        return templates;
    }

    public int getTotalCount() {
        return this.totalCount;
    }
}
