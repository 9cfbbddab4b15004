package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.CustomerRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSeriesResponse;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.Unchecked;

import java.util.Collections;

import io.reactivex.Single;

/**
 * The id-system data of a customer (the brand running consultation mode): its product series,
 * fetched once per start of consultation mode and kept for the screens that read it.
 */
public final class IdSystemDataHelper {

    private static volatile SkuSeriesResponse last;

    private IdSystemDataHelper() {
    }

    // The brand setting keeps customer ids as numbers.
    public static Single<SkuSeriesResponse> fetchIdSystemData(long customerId, NetworkTaskManager.TaskPriority priority) {
        return fetchIdSystemData(String.valueOf(customerId), priority);
    }

    public static Single<SkuSeriesResponse> fetchIdSystemData(String customerId, NetworkTaskManager.TaskPriority priority) {
        return new RequestTask.Request<>(CustomerRequests.customerRequest(Collections.singletonList(customerId)),
                body -> {
                    try {
                        return new SkuSeriesResponse(body);
                    } catch (Exception e) {
                        throw Unchecked.of(e);
                    }
                })
                .priority(priority)
                .toSingle()
                .subscribeOn(NetworkSchedulers.getScheduler())
                .doOnSuccess(response -> last = response);
    }

    /** Null until a fetch succeeded. */
    public static SkuSeriesResponse getIdSystemData() {
        return last;
    }
}
