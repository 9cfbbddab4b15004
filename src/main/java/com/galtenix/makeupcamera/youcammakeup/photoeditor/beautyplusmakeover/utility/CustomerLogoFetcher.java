package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSeriesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.FileDownloader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.CustomerInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSeriesItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches the logos of customers (brands) and of SKU series, and keeps where they are stored as
 * JSON objects (id to local path) in the settings.
 */
public final class CustomerLogoFetcher {
    private static final Executor FETCH_EXECUTOR = Executors.newSingleThreadExecutor();

    /** Whose customer logos: the app's own (general) or a consultation brand's. */
    public enum Type {
        GENERAL("customer_logo"), CONSULTATION("consultation_customer_logo");

        final String folder;

        Type(String folder) {
            this.folder = folder;
        }
    }

    /** Whose SKU series logos, as Type. */
    public enum SkuSeriesType {
        GENERAL("sku_series_logo"), CONSULTATION("consultation_sku_series_logo");

        final String folder;

        SkuSeriesType(String folder) {
            this.folder = folder;
        }
    }

    /** Customer id to the local path of its logo. */
    public static class IdLocalPathMap extends HashMap<String, String> {
    }

    /** Series id to the local path of its logo. */
    public static class SkuSeriesIdLocalPathMap extends HashMap<String, String> {
    }

    /** Series id to the address its logo was fetched from. */
    public static class SkuSeriesIdImageUrlMap extends HashMap<String, String> {
    }

    private CustomerLogoFetcher() {
    }

    /** The stored logo of the customer; "" when none is stored. The type only names the store. */
    public static String getCustomerLogoPath(Type type, String customerId, String storedPaths) {
        return lookUp(customerId, storedPaths);
    }

    public static String getSkuSeriesLogoPath(SkuSeriesType type, String seriesId, String storedPaths) {
        return lookUp(seriesId, storedPaths);
    }

    public static String serializeCustomerLogoPaths(IdLocalPathMap paths) {
        return new JSONObject(paths).toString();
    }

    public static String serializeSkuSeriesLogoPaths(SkuSeriesIdLocalPathMap paths) {
        return new JSONObject(paths).toString();
    }

    public static SkuSeriesIdLocalPathMap parseSkuSeriesLocalPathMap(String json) {
        return parse(json, new SkuSeriesIdLocalPathMap());
    }

    public static SkuSeriesIdImageUrlMap parseSkuSeriesImageUrlMap(String json) {
        return parse(json, new SkuSeriesIdImageUrlMap());
    }

    /** Asks the server for the series of the SKUs (each series once). */
    public static Single<SkuSeriesResponse> querySkuSeries(Iterable<SkuMetadata> skus) {
        final Set<String> seriesIds = new LinkedHashSet<>();
        for (SkuMetadata sku : skus) {
            if (sku != null && !TextUtils.isEmpty(sku.getSkuSeriesId())) {
                seriesIds.add(sku.getSkuSeriesId());
            }
        }
        return RequestBuilderHelper.requestCustomers(seriesIds).build(NetworkSchedulers.get(), Schedulers.io());
    }

    /**
     * Fetches the customers' logos one by one; the listener hears onStart for each logo and
     * onFinish at the end. Logos that fail are left out of the result.
     */
    public static ListenableFuture<IdLocalPathMap> fetchCustomerLogos(final Type type, final Collection<CustomerInfo> customers,
            final ConsultationModeUnit.ModeListener listener) {
        ListenableFutureTask<IdLocalPathMap> task = ListenableFutureTask.create(() -> {
            IdLocalPathMap paths = new IdLocalPathMap();
            for (CustomerInfo customer : customers) {
                listener.onStart();
                String path = fetch(type.folder, customer.getImageUrl());
                if (!path.isEmpty()) {
                    paths.put(String.valueOf(customer.getCustomerId()), path);
                }
            }
            listener.onFinish();
            return paths;
        });
        FETCH_EXECUTOR.execute(task);
        return task;
    }

    /** Fetches the series' logos one by one; logos that fail are left out of the result. */
    public static ListenableFuture<SkuSeriesIdLocalPathMap> fetchSkuSeriesLogos(final SkuSeriesType type, final Collection<SkuSeriesItem> series) {
        ListenableFutureTask<SkuSeriesIdLocalPathMap> task = ListenableFutureTask.create(() -> {
            SkuSeriesIdLocalPathMap paths = new SkuSeriesIdLocalPathMap();
            for (SkuSeriesItem item : series) {
                String path = fetch(type.folder, item.getImageUrl());
                if (!path.isEmpty()) {
                    paths.put(item.getSeriesId(), path);
                }
            }
            return paths;
        });
        FETCH_EXECUTOR.execute(task);
        return task;
    }

    // Blocks until the file is fetched; "" for no address or a failed fetch.
    private static String fetch(String folder, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            File file = new FileDownloader.DownloadTask(new YMKNetworkAPI.DownloadRequest(
                    url.hashCode() & 0xffffffffL, folder, URI.create(url))).start().blockingGet();
            return file.getPath();
        } catch (RuntimeException e) {
            Log.e("CustomerLogoFetcher", "fetch " + url + " failed", e);
            return "";
        }
    }

    private static String lookUp(String id, String storedPaths) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(storedPaths)) {
            return "";
        }
        String path = parse(storedPaths, new HashMap<String, String>()).get(id);
        return path != null ? path : "";
    }

    private static <M extends Map<String, String>> M parse(String json, M into) {
        if (TextUtils.isEmpty(json)) {
            return into;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, object.optString(key, ""));
            }
        } catch (JSONException e) {
            // A store that can't be read counts as empty.
        }
        return into;
    }
}
