package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.collage.CollageEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CollageLayoutType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.ContentFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.OrderType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListTemplateResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.collageBasicView.CollageTemplateSource;
import com.pf.common.AppContext;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.RequestTask;
import com.pf.common.network.task.NetworkTask;
import com.pf.common.utility.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Collage templates: which ones the service offers (by guid or for a brand), and their download
 * into the download folder.
 */
public final class CollageTemplateRequest {

    private static final String TAG = "CollageTemplateRequest";

    private CollageTemplateRequest() {
    }

    // Template lists of this class ask for collages in the server's order, of any layout.
    private static final ContentFilter COLLAGES = new ContentFilter() {
        @Override
        public OrderType orderType() {
            return OrderType.DEFAULT;
        }

        @Override
        public CategoryType categoryType() {
            return CategoryType.COLLAGES;
        }

        @Override
        public CollageLayoutType collageLayoutType() {
            return CollageLayoutType.NONE;
        }
    };

    public enum DownloadState {
        SUCCESS,
        FAILED;

        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    /**
     * Told once per template whether it is now on the device, or once a list of templates was
     * asked for a SKU, with its error (null when none) and the answer.
     */
    public interface CollageTemplateCallback {
        default void onDownloadResult(long styleId, String guid, DownloadState state) {
        }

        default void onResult(long skuId, String responseError, Response response) {
        }
    }

    /** The templates a SKU's list gave. */
    public static final class Response {
        public final List<CollageEntity> templates;

        Response(List<CollageEntity> templates) {
            this.templates = templates;
        }
    }

    // The SKU, event and campaign whose lists came back empty; they aren't asked again.
    private static final Set<String> EMPTY_RESULTS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private static String resultKey(long skuId, String eventId, String campaignId) {
        return skuId + "|" + eventId + "|" + campaignId;
    }

    public static boolean hasEmptyResult(long skuId, String eventId, String campaignId) {
        return EMPTY_RESULTS.contains(resultKey(skuId, eventId, campaignId));
    }

    /**
     * Asks the SKU's collage templates (the campaign's, as its brand) and keeps them in
     * CollageTemplateSource; the callback hears the answer on the main thread. A null callback
     * only fills the source.
     */
    public static void request(final long skuId, final String eventId, final String campaignId, final CollageTemplateCallback callback,
                               ConsultationModeUnit.ModeListener listener) {
        new BrandRequest(0, skuId, "", campaignId).request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(templates -> {
                    List<CollageEntity> list = new ArrayList<>(templates);
                    if (list.isEmpty()) {
                        EMPTY_RESULTS.add(resultKey(skuId, eventId, campaignId));
                    }
                    List<CollageTemplateSource.CollageTemplate> known = new ArrayList<>();
                    for (CollageEntity entity : list) {
                        known.add(new CollageTemplateSource.CollageTemplate(entity.getGuid(), CollageTemplateSource.ItemType.MAGAZINE,
                                entity.getDownloadUri() != null ? Uri.parse(entity.getDownloadUri().toString()) : null));
                    }
                    CollageTemplateSource.getInstance().putBrandTemplates(skuId, campaignId, known);
                    if (callback != null) {
                        callback.onResult(skuId, null, new Response(list));
                    }
                }, e -> {
                    if (callback != null) {
                        callback.onResult(skuId, String.valueOf(e.getMessage()), new Response(new ArrayList<CollageEntity>()));
                    }
                });
    }

    /** The newest template time seen per style, type and brand, so the app knows when to refetch. */
    public static final class CollageLastModifiedDateHelper {
        private static final String PREFS = "collage_last_modified";

        private CollageLastModifiedDateHelper() {
        }

        private static String key(long styleId, String type, String brandId) {
            return styleId + "|" + type + "|" + brandId;
        }

        public static long getLastModified(long styleId, String type, String brandId) {
            Context context = AppContext.get();
            return context == null ? 0L : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getLong(key(styleId, type, brandId), 0L);
        }

        public static void setLastModified(long styleId, String type, String brandId, long lastModified) {
            Context context = AppContext.get();
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                prefs.edit().putLong(key(styleId, type, brandId), lastModified).apply();
            }
        }
    }

    /** The templates with the given guids. */
    public static final class GuidsRequest {
        private final List<String> guids;
        private final String brandId;

        public GuidsRequest(Collection<String> guids, String brandId) {
            this.guids = new ArrayList<>(guids);
            this.brandId = brandId;
        }

        public Single<Collection<CollageEntity>> request() {
            return load(ItemRequests.guidsByBrandRequest(guids, brandId, PreferenceHelper.getCollageTemplateVersion()),
                    ItemRequests.brandGuidsParser());
        }
    }

    /** One page of a brand's templates of a style. */
    public static final class BrandRequest {
        private static final int PAGE_SIZE = 100;

        private final int page;
        private final long styleId;
        private final String type;
        private final String brandId;

        public BrandRequest(int page, long styleId, String type, String brandId) {
            this.page = page;
            this.styleId = styleId;
            this.type = type;
            this.brandId = brandId;
        }

        public Single<Collection<CollageEntity>> request() {
            // sindex is 1-based.
            return load(ItemRequests.eventItemsRequest(COLLAGES, page * PAGE_SIZE + 1, PAGE_SIZE, styleId, false, null,
                    brandId, PreferenceHelper.getCollageTemplateVersion()), ItemRequests.parser());
        }
    }

    private static Single<Collection<CollageEntity>> load(com.pf.common.network.UrlProvider provider,
                                                          com.pf.common.network.ResponseParser<? extends ListTemplateResponse> parser) {
        return new RequestTask.Request<>(provider, parser).toSingle().map(response -> {
            List<CollageEntity> templates = response.getTemplates();
            return (Collection<CollageEntity>) (templates == null ? new ArrayList<CollageEntity>() : templates);
        }).subscribeOn(NetworkSchedulers.getScheduler());
    }

    /**
     * Lists the collage templates of skuId (a customer, or PERFECT_STYLE for everyone's) at the given
     * content version and downloads each; emits the folders they were unpacked into. A template
     * whose download fails is left out.
     */
    public static Single<List<File>> request(long skuId, String type, String brandId, Object progress, String version) {
        return load(ItemRequests.eventItemsRequest(COLLAGES, 1, BrandRequest.PAGE_SIZE, skuId, false, null, brandId, version),
                ItemRequests.parser())
                .flattenAsObservable(templates -> templates)
                .concatMapMaybe(template -> new NetworkTask(template.getDownloadUri(), new File(getDownloadFolder(), template.getGuid()), true,
                        DownloadKey.Key.of(template.getGuid())).toSingle()
                        .map(task -> new File(task.getPath()))
                        .toMaybe()
                        .onErrorComplete())
                .toList();
    }

    public static File getDownloadFolder() {
        return new File(DownloadFolderHelper.getDownloadFolder(), "collage");
    }

    /**
     * Fetches the brand's templates of the style and downloads each one; the listener hears of
     * every template. progress is the caller's progress callback and is not called here.
     */
    public static void downloadTemplates(final long styleId, final String type, final String brandId,
                                         final CollageTemplateCallback listener, final Object progress) {
        new BrandRequest(0, styleId, type, brandId).request()
                .subscribe(templates -> {
                    long newest = 0L;
                    for (CollageEntity template : templates) {
                        newest = Math.max(newest, template.getLastModified());
                        download(styleId, template, listener);
                    }
                    CollageLastModifiedDateHelper.setLastModified(styleId, type, brandId, newest);
                }, e -> Log.e(TAG, "list collage templates failed", e));
    }

    private static void download(final long styleId, final CollageEntity template, final CollageTemplateCallback listener) {
        new NetworkTask(template.getDownloadUri(), new File(getDownloadFolder(), template.getGuid()), true,
                DownloadKey.Key.of(template.getGuid()))
                .toSingle()
                .subscribe(task -> listener.onDownloadResult(styleId, template.getGuid(), DownloadState.SUCCESS),
                        e -> {
                            Log.e(TAG, "download collage " + template.getGuid() + " failed", e);
                            listener.onDownloadResult(styleId, template.getGuid(), DownloadState.FAILED);
                        });
    }

    /** Removes every downloaded template. */
    public static void deleteDownloadContent() {
        FileUtils.deleteQuietly(getDownloadFolder());
    }
}
