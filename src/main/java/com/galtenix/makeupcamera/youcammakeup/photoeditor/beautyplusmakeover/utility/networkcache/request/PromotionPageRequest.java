/*
 * Fetches promotion page entries for a set of ids. The ids are comma-joined into one query
 * parameter, and the whole reply body is parsed into a single PageEntry on the network scheduler.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.PageResponses;
import com.pf.common.network.CachedRequest;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.Single;

/**
 * Where the given promotion pages can be downloaded.
 */
public class PromotionPageRequest extends CachedRequest<PageResponses.PageEntry> {
    /**
     * Copied in the constructor, so the query uses the ids as they were at that moment.
     */
    private final List<String> ids;

    public PromotionPageRequest(Collection<String> ids) {
        this.ids = new ArrayList<>(ids);
    }

    @Override
    public Single<PageResponses.PageEntry> fetch() {
        return new RequestTask.Request<>(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getPromotionPagesUrl());
            YMKNetworkAPI.addBasicParams(params);
            // For example, ids p1 and p2 become ids=p1,p2. Duplicates and order are kept as given.
            params.add("ids", String.join(",", ids));
            return params;
        }, body -> {
            try {
                return new PageResponses.PageEntry(body);
            } catch (Exception e) {
                // A parse failure is thrown through Unchecked.of. The Single then fails instead of
                // emitting a partial entry.
                throw Unchecked.of(e);
            }
        }).priority(priority).toSingle().subscribeOn(NetworkSchedulers.getScheduler());
    }
}
