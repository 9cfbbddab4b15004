/*
 * Loading helpers for makeup items. loadMetadataImage picks a URI from MakeupItemMetadata
 * according to the ImageType and hands it to loadUriImage, which loads it into an ImageView with
 * Glide unless the view's activity fails AccessChecker. requestMakeupItemTree chains a
 * cache-backed film fetch into a per-country makeup-items-by-brand fetch, and on a
 * non-cancellation failure writes MakeupItemTreeManager's current item map into the network cache.
 * fetchPostMappings answers from the POST_MAPPING cache entry when it is unexpired and parses to a
 * non-empty map; otherwise it bridges an RxJava request into a Guava future and takes the mapping
 * from the response.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkTaskManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetBCPostMappingToLookResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.MakeupItemTreeManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.MoreMakeupActivity;
import com.pf.common.futures.FutureObserver;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.AccessChecker;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.CancellationException;

public class MakeupItemRequests {
    public MakeupItemRequests() {
    }

    public static void loadMetadataImage(MakeupItemMetadata metadata, ImageView view, PanelDataCenter.ImageType type, int placeholderId) {
        // A null view, null metadata or the EMPTY sentinel does nothing; not even a placeholder is
        // shown.
        if (view != null && metadata != null && metadata != MakeupItemMetadata.EMPTY) {
            Context context = view.getContext();
            // Returns before choosing a URI when the activity fails the check; loadUriImage
            // repeats the same check.
            if (context instanceof Activity && !AccessChecker.check((Activity)context).pass()) {
                return;
            }

            URI uri;
            switch(type) {
                case THUMBNAIL:
                    uri = metadata.getThumbnailUri();
                    break;
                case INPLACE:
                    // Falls back to the thumbnail when the inplace URL is null or empty; a
                    // non-empty value must be a valid URI or URI.create throws
                    // IllegalArgumentException.
                    uri = TextUtils.isEmpty(metadata.getInplaceUrl())?metadata.getThumbnailUri():URI.create(metadata.getInplaceUrl());
                    break;
                default:
                    // Every other ImageType loads the full image URI.
                    uri = metadata.getImageUri();
            }

            // java.net.URI is converted to android.net.Uri through its string form, so the chosen
            // URI must be non-null.
            loadUriImage(Uri.parse(uri.toString()), view, placeholderId);
        }
    }

    public static void loadUriImage(Uri uri, ImageView view, int placeholderId) {
        if (view != null) {
            Context context = view.getContext();
            // Contexts that are not activities, such as an application context, skip the check and
            // always load.
            if (!(context instanceof Activity) || AccessChecker.check((Activity)context).pass()) {
                RequestOptions options = new RequestOptions();
                // Zero or a negative ID means no placeholder.
                if (placeholderId > 0) {
                    options = options.placeholder(placeholderId);
                }

                // Glide.with(context) ties the request to that context's lifecycle.
                Glide.with(context).load(uri).apply(options).into(view);
            }
        }
    }

    public static io.reactivex.Single<MakeupItemTreeResponse> requestMakeupItemTree(final MakeupItemTreeManager.DisplayMakeupType displayType) {
        // The FilmResponse value itself is unused; the film fetch only has to succeed before the
        // brand request starts, so its failure fails the whole Single.
        return (new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheRequestBuilder()).fetch().flatMap(new io.reactivex.functions.Function<FilmResponse, io.reactivex.SingleSource<MakeupItemTreeResponse>>() {
            @Override
            public io.reactivex.SingleSource<MakeupItemTreeResponse> apply(FilmResponse filmResponse) throws Exception {
                // The country code is read when the flatMap runs, not when requestMakeupItemTree
                // is called.
                return (new NetworkCacheRequests.MakeupItemsByBrandCacheRequest(QuickLaunchPreferenceHelper.QuickLaunchSettings.getCountryCode(), -1L, displayType)).fetch();
            }
        }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Cancellation leaves the cache alone; any other error stores the manager's item
                // map under MoreMakeupActivity.TREE_CACHE_KEY. doOnError does not swallow the
                // error, so the subscriber still receives it.
                if(!(throwable instanceof CancellationException)) {
                    Map<Long, Long> itemMap = MakeupItemTreeManager.INSTANCE.getItemMap();
                    NetworkTaskManager2.getInstance().getCache().update(MoreMakeupActivity.TREE_CACHE_KEY, itemMap);
                }
            }
        });
    }

    public static ListenableFuture<Map<String, GetBCPostMappingToLookResponse.PostLookInfo>> fetchPostMappings() {
        // The cached content is parsed on every call; an empty parsed map falls through to the
        // network request even when the entry is unexpired.
        if (!CacheEntries.POST_MAPPING.isExpired()) {
            SettableFuture cachedFuture = SettableFuture.create();
            Map cachedMap = GetBCPostMappingToLookResponse.parseMapping(CacheEntries.POST_MAPPING.getContent());
            if (!cachedMap.isEmpty()) {
                cachedFuture.set(cachedMap);
                return cachedFuture;
            }
        }

        // Network path: the response future is transformed through FutureObserver, applying
        // getPostMapping to the response.
        ListenableFuture responseFuture = fetchPostMappingResponse();
        return FutureObserver.from(responseFuture).transform(new Function<GetBCPostMappingToLookResponse, Map<String, GetBCPostMappingToLookResponse.PostLookInfo>>() {
            @Override
            public Map<String, GetBCPostMappingToLookResponse.PostLookInfo> apply(GetBCPostMappingToLookResponse response) {
                return ((GetBCPostMappingToLookResponse)response).getPostMapping();
            }
        });
    }

    private static ListenableFuture<GetBCPostMappingToLookResponse> fetchPostMappingResponse() {
        final SettableFuture future = SettableFuture.create();
        // Bridges the RxJava request into a SettableFuture: the success consumer sets the value
        // and the error consumer sets the exception. The request runs at HIGH priority on the
        // NetworkSchedulers scheduler and the io scheduler; the Disposable is not kept, so
        // cancelling the returned future does not dispose the subscription.
        RequestBuilderHelper.requestCountryList().priority(NetworkTaskManager.TaskPriority.HIGH).build(NetworkSchedulers.scheduler(), io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<GetBCPostMappingToLookResponse>() {
            @Override
            public void accept(GetBCPostMappingToLookResponse response) {
                future.set(response);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                future.setException(throwable);
            }
        });
        return future;
    }
}
