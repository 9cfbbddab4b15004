/*
 * Requests one page of a category's item list and drops entries that have no download address or
 * whose guid already has a row. It then runs a download-and-insert step for each remaining entry,
 * in list order. start chains requestItems into download and subscribes the work on an I/O thread;
 * per-item outcomes reach the callback on the UI thread through the activity. A failure of the
 * list request itself is only logged, so the callback hears nothing in that case.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.app.Activity;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadTaskFactories;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.Log;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads every item of a makeup category that is not here yet, one after the other, and
 * records each in the makeup item table.
 */
public class MoreMakeupDownloader {
    // The service pages its list; one page this size is fetched.
    private static final int PAGE_SIZE = 100;

    private final Activity activity;
    private final CategoryType category;
    private final DownloadItemUtility.Callback callback;

    /**
     * Only stores its arguments; no request is made until start.
     */
    public MoreMakeupDownloader(Activity activity, CategoryType category, DownloadItemUtility.Callback callback) {
        this.activity = activity;
        this.category = category;
        this.callback = callback;
    }

    public void start() {
        // concatMapSingle subscribes to the next download only when the previous one ends, so
        // downloads never overlap. onErrorReturn turns a failed item into false, so one failure
        // does not end the stream and later items still run. An empty list completes without any
        // callback.
        requestItems()
                .flatMapObservable(Observable::fromIterable)
                .concatMapSingle(item -> download(item).onErrorReturn(e -> {
                    // This step may run off the main thread, so the callback is posted through the
                    // activity.
                    activity.runOnUiThread(() -> callback.onError(item, e));
                    return false;
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stored -> {
                }, e -> Log.e("MoreMakeupDownloader", "item list of " + category, e));
    }

    private Single<List<MakeupItemMetadata>> requestItems() {
        // The first lambda builds the request URL and its query; the second parses the body,
        // wrapping any checked exception so that the Single fails with it.
        return new RequestTask.Request<MakeupItemResponse>(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getMakeupItemListUrl());
            YMKNetworkAPI.addDefaultParams(params);
            params.addParam("makeupVer", String.valueOf(TemplateUtils.MAKEUP_VERSION));
            params.addParam("categoryId", String.valueOf(CategoryType.getCategoryId(category)));
            // The service counts list positions from 1.
            params.addParam("sindex", "1");
            // With sindex 1 and this count, entries after the hundredth are never requested.
            params.addParam("count", String.valueOf(PAGE_SIZE));
            CountryParamHelper.addCountry(params, "country");
            return params;
        }, body -> {
            try {
                return new MakeupItemResponse(body);
            } catch (Exception e) {
                throw Unchecked.of(e);
            }
        }).toSingle().map(response -> {
            List<MakeupItemMetadata> result = new ArrayList<>();
            for (JSONObject json : response.getItems()) {
                MakeupItemMetadata item = new MakeupItemMetadata(json);
                // For example, 100 entries of which 4 lack a URI and 20 already have rows leave 76
                // to download. The table is checked here, once per entry, and not again before
                // each download.
                if (item.getDownloadUri() != null
                        && MakeupItemDao.getByGuid(AppContext.getReadableDatabase(), item.getGuid()) == null) {
                    result.add(item);
                }
            }
            return result;
        });
    }

    private Single<Boolean> download(MakeupItemMetadata item) {
        return DownloadTaskFactories.downloadTaskFactory.builder(item)
                .category(CategoryType.toKey(category))
                .unzip(true)
                .build()
                .toSingle()
                .map(task -> {
                    // Runs only after the download task succeeds. When insert returns false, the
                    // files are downloaded but no callback is made and false is emitted.
                    boolean stored = MakeupItemDao.insert(AppContext.getWritableDatabase(), item.getId(), item);
                    if (stored) {
                        activity.runOnUiThread(() -> callback.onComplete(item));
                    }
                    return stored;
                });
    }
}
