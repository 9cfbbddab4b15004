/*
 * Turns an OK reply into a map from lower-cased look GUID to a PostLookInfo holding the post id
 * and image URL. Before parsing, it stores the parsed JSON through
 * PreferenceStore.PostLookMapping. The static parseMapping takes any JSON object with a "result"
 * array and catches every failure, so it returns whatever entries it had built before the error.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import android.annotation.SuppressLint;
import android.util.Log;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PreferenceStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBCPostMappingToLookResponse extends BaseResponse2 {
    private Map<String, PostLookInfo> postMapping;

    @SuppressLint("LongLogTag")
    public GetBCPostMappingToLookResponse(String json) throws IOException, JSONException {
        super(json);

        // On a non-OK reply nothing is stored and postMapping stays null.
        if (this.status != YMKNetworkAPI.ResponseStatus.OK) {
            Log.d("GetBCPostMappingToLookResponse", "GetBCPostMappingToLookResponse failed!");
            return;
        }

        // save and apply run before parseMapping, so a reply whose entries fail to parse is still
        // stored.
        PreferenceStore.PostLookMapping.save(this.json);
        PreferenceStore.PostLookMapping.apply();
        this.postMapping = parseMapping(this.json);
    }

    public Map<String, PostLookInfo> getPostMapping() {
        return postMapping;
    }

    @SuppressLint("LongLogTag")
    public static Map<String, PostLookInfo> parseMapping(final JSONObject jsonObject) {
        final Map<String, PostLookInfo> postMapping = new HashMap<>();

        try {
            JSONArray resultJsonArray = jsonObject.getJSONArray("result");

            // Entries that are not objects are skipped. Keys are lower-cased, and a later item
            // with the same GUID replaces an earlier one. Missing fields fall back to opt
            // defaults: a missing "postId" becomes 0, and items without "lookGuid" all share one
            // key.
            for (int i = 0; i < resultJsonArray.length(); i++) {
                JSONObject item = resultJsonArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                postMapping.put(item.optString("lookGuid").toLowerCase(), new PostLookInfo(item.optLong("postId"), item.optString("imageURL")));
            }

        } catch (Throwable e) {
            Log.e("GetBCPostMappingToLookResponse","parsePostToLookMap",e);
        }

        return postMapping;
    }


    public static class PostLookInfo {
        public long postId;
        public String imageUrl;

        PostLookInfo(long postId, String imageUrl) {
            this.postId = postId;
            this.imageUrl = imageUrl;
        }
    }

}
