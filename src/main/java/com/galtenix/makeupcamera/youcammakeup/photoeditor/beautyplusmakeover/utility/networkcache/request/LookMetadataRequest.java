/*
 * Fetches metadata for a set of looks by guid. The guids go out as one comma-joined parameter
 * together with the app language. The reply body is read through MakeupItemResponse into one
 * MakeupItemMetadata per returned item, in the reply's order.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse;
import com.pf.common.network.CachedRequest;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.Single;

/**
 * The metadata of some looks, by guid, in the order the service lists them.
 */
public class LookMetadataRequest extends CachedRequest<List<MakeupItemMetadata>> {
    /**
     * A copy made in the constructor, so later changes to the caller's collection do not alter the
     * query.
     */
    private final List<String> lookIds;

    public LookMetadataRequest(Collection<String> lookIds) {
        this.lookIds = new ArrayList<>(lookIds);
    }

    @Override
    public Single<List<MakeupItemMetadata>> fetch() {
        return new RequestTask.Request<>(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getMakeupItemByGuidsUrl());
            YMKNetworkAPI.addBasicParams(params);
            // For example, ids x and y give guids=x,y. An empty list gives an empty parameter, and
            // duplicates are sent as they are.
            params.add("guids", String.join(",", lookIds));
            params.add("lang", Value.getLanguage());
            return params;
        }, body -> {
            try {
                // A new list is built for each parse. If any single item fails, the whole result
                // fails; no item is skipped.
                List<MakeupItemMetadata> looks = new ArrayList<>();
                for (JSONObject item : new MakeupItemResponse(body).getItems()) {
                    looks.add(new MakeupItemMetadata(item));
                }
                return looks;
            } catch (Exception e) {
                // Any failure, checked or not, goes through Unchecked.of and is thrown, so the
                // converter fails the Single without declaring a checked exception.
                throw Unchecked.of(e);
            }
        }).priority(priority).toSingle().subscribeOn(NetworkSchedulers.getScheduler());
    }
}
