/*
 * Asks the list-brand service which brands an account has, in the app's current language. Gson
 * parses the reply into a ListBrandResponse. fetch() does no cache lookup of its own; it goes
 * straight to RequestTask with the inherited priority on the network scheduler.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListBrandResponse;
import com.google.gson.reflect.TypeToken;
import com.pf.common.network.CachedRequest;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import io.reactivex.Single;

/**
 * The brands an account may run consultation mode for. Always asked of the service.
 */
public class ListBrandRequest extends CachedRequest<ListBrandResponse> {
    /**
     * Sent as the accountId parameter, stored exactly as given.
     */
    private final String accountId;

    public ListBrandRequest(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public Single<ListBrandResponse> fetch() {
        // The query is built inside the lambda. Value.getLanguage() is therefore read when the
        // lambda is called, not when this object is made.
        return new RequestTask.Request<>(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getListBrandUrl());
            YMKNetworkAPI.addBasicParams(params);
            params.add("accountId", accountId);
            params.add("lang", Value.getLanguage());
            return params;
        }, new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<ListBrandResponse>() {
        })).priority(priority).toSingle().subscribeOn(NetworkSchedulers.getScheduler());
    }
}
