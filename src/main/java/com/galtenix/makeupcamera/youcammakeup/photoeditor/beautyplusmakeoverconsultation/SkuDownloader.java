/*
 * Counts and downloads the brand's consultation SKUs per language. One cached request chain per
 * instance fetches the status, then the brand order, then a map from language code to SKU
 * metadata. The update check, the count and every language download all subscribe to that same
 * result. Downloads take one language per round from a queue, so languages are handled one after
 * another; refreshSkus passes the language list to SkuManager2.initLocalSkus.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuBrandOrderResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GenericSkuResult;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuMetadataUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.store.SkuStorage;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheRequestBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetSkuBrandOrderRequest;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.StringUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public final class SkuDownloader {
    /**
     * Holds the shared fetch. The first getSkuSource call stores it, and every later caller on
     * this instance reuses it, including its failure.
     */
    private final AtomicReference<Single<GenericSkuResult<Map<String, Collection<SkuMetadata>>>>> skuCache = new AtomicReference<>();

    SingleSource<Boolean> isSkuUpdateNeeded() {
        return checkSkuUpdate();
    }

    Single<Integer> getSkuCount() {
        ConsultationModeUnit.log("Test_Log", "start create consultation sku get download count single");
        // Sums the SKUs of all languages. A missing template on the server gives 0; any other
        // failure errors the Single.
        return getSkuSource().map(genericSkuResult -> extractSkus(genericSkuResult)).map((Function<Collection, Integer>) Collection::size);
    }

    private static Collection extractSkus(GenericSkuResult genericSkuResult) throws Exception {
        Collection arrayList;
        ConsultationModeUnit.log("Test_Log", "finish get sku metadata");
        // A map of en with 3 SKUs and fr with 2 SKUs yields one list of 5, which getSkuCount turns
        // into 5.
        if (genericSkuResult.isSuccess()) {
            ConsultationModeUnit.log("Test_Log", "finish get sku metadata, success");
            arrayList = new ArrayList<>();
            for (Collection skus : (Collection<Collection>) ((Map) genericSkuResult.getValue()).values()) {
                arrayList.addAll(skus);
            }
            return arrayList;
        } else if (genericSkuResult.getError() instanceof YMKNetworkAPI.TemplateNotFoundException) {
            ConsultationModeUnit.log("Test_Log", "No sku in server, return empty list");
            return Collections.emptyList();
        } else {
            ConsultationModeUnit.log("Test_Log", "finish get sku metadata, failed");
            throw ExceptionUtils.propagate(genericSkuResult.getError());
        }
    }

    Completable downloadSkus(Activity activity, ConsultationModeUnit.ModeListener modeListener) {
        Collection languages = ConsultationModeUnit.getLanguageCodes();
        // downloadSkus drains this copy. The same object is the repeatUntil condition, so polling
        // it in each round is what ends the loop.
        Queue concurrentLinkedQueue = new ConcurrentLinkedQueue<>(languages);
        ConsultationModeUnit.log("Test_Log", "start download sku");
        if (CollectionUtils.isEmpty(languages)) {
            return Completable.complete();
        }
        // Downloads one language per round until the queue is drained.
        return Single.fromCallable((Callable<Queue>) () -> returnQueue(concurrentLinkedQueue))
                .flatMap(queue -> downloadNextAndKeepQueue(activity, modeListener, queue))
                .repeatUntil((BooleanSupplier) concurrentLinkedQueue::isEmpty).lastElement().ignoreElement().subscribeOn(Schedulers.io())
                .doOnError((Consumer<Throwable>) e -> onDownloadSkusFailed(e)).doFinally(() -> onDownloadSkusEnd());
    }

    /**
     * Hands back the same queue object each round, so every resubscription polls from it.
     */
    private static Queue returnQueue(Queue queue) throws Exception {
        return queue;
    }

    private SingleSource downloadNextAndKeepQueue(Activity activity, ConsultationModeUnit.ModeListener modeListener, Queue queue) throws Exception {
        // Turns the language download into a Single that emits the queue, as flatMap needs;
        // ignoreElement drops that value at the end.
        return downloadNextSku(activity, modeListener, queue).toSingleDefault(queue);
    }

    private static void onDownloadSkusFailed(Throwable th) throws Exception {
        ConsultationModeUnit.log("Test_Log", "download sku failed", th);
    }

    private static void onDownloadSkusEnd() throws Exception {
        ConsultationModeUnit.log("Test_Log", "download sku end");
    }

    private Completable downloadNextSku(Activity activity, ConsultationModeUnit.ModeListener modeListener, Queue<String> queue) {
        // poll returns null once the queue is empty. Both null and an empty code end the round
        // without a download.
        String str = queue.poll();
        if (StringUtils.isEmpty(str)) {
            return Completable.complete();
        }
        // Every round subscribes to the same cached result, so the fetch chain is not rerun per
        // language.
        return getSkuSource().flatMapCompletable(genericSkuResult -> downloadSkusInLanguage(str, activity, modeListener, genericSkuResult));
    }

    private static CompletableSource downloadSkusInLanguage(String str, Activity activity, ConsultationModeUnit.ModeListener modeListener, GenericSkuResult genericSkuResult) throws Exception {
        // Unlike extractSkus, a failed fetch is not an error here. It is treated like a language
        // with no SKUs, and the round completes without downloading.
        Collection collection = genericSkuResult.isSuccess() ? (Collection) ((Map) genericSkuResult.getValue()).get(str) : null;
        if (CollectionUtils.isEmpty(collection)) {
            return Completable.complete();
        }
        com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuDownloader.LanguageSkuDownloader skuDownloadTask =
                new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuDownloader.LanguageSkuDownloader(activity, str, collection);
        ConsultationModeUnit.log("Test_Log", "start download sku in language " + str);
        // fromFuture waits on the future by blocking the io thread, so the round completes only
        // when the language download does.
        return Completable.fromFuture(skuDownloadTask.download(false, modeListener));
    }

    static Completable refreshSkus() {
        // The languages and the current language, which SkuManager2 checks each load against, are read again on
        // every call, not cached.
        return SkuManager2.getInstance().initLocalSkus(ConsultationModeUnit.getLanguageCodes(), CountryParamHelper.getLanguage());
    }

    private Single<GenericSkuResult<Map<String, Collection<SkuMetadata>>>> getSkuSource() {
        // fetchSkuStatus is evaluated on every call, but compareAndSet keeps only the first result
        // and later ones are discarded.
        this.skuCache.compareAndSet(null, fetchSkuStatus());
        return this.skuCache.get();
    }

    private static Single<GenericSkuResult<Map<String, Collection<SkuMetadata>>>> fetchSkuStatus() {
        ConsultationModeUnit.log("Test_Log", "get status for checking sku status");
        return new CacheRequestBuilder().request()
                .flatMap((Function) (Function<FilmResponse, SingleSource>) filmResponse -> fetchSkuBrandOrder(filmResponse)).cache();
    }

    private static SingleSource fetchSkuBrandOrder(FilmResponse filmResponse) throws Exception {
        ConsultationModeUnit.log("Test_Log", "finish get status from server, call  initConsultationSku to check sku update data");
        return new GetSkuBrandOrderRequest(filmResponse.getSkuBrandOrderKey()).request()
                .flatMap(skuBrandOrderResponse -> fetchSkuMap(filmResponse, skuBrandOrderResponse));
    }

    private static SingleSource fetchSkuMap(FilmResponse filmResponse, SkuBrandOrderResponse skuBrandOrderResponse) throws Exception {
        // Language codes are read when the map is fetched, so the map covers the languages
        // configured at that moment; downloadSkus reads them again when it starts.
        return SkuManager2.getInstance().fetchSkuMap(filmResponse, ConsultationModeUnit.getLanguageCodes());
    }

    private SingleSource<Boolean> checkSkuUpdate() {
        return getSkuSource().map(new Function<GenericSkuResult<Map<String, Collection<SkuMetadata>>>, Boolean>() {
            @Override
            public Boolean apply(GenericSkuResult<Map<String, Collection<SkuMetadata>>> genericSkuResult) throws Exception {
                // Waits for the shared fetch but decides only from local storage. The result is
                // true when storage is unavailable or any configured language has no stored SKUs;
                // a fetch error errors the check instead.
                return !SkuStorage.isAvailable(AppContext.get()) || hasMissingSkus();
            }

            boolean hasMissingSkus() {
                for (String language : ConsultationModeUnit.getLanguageCodes()) {
                    if (CollectionUtils.isEmpty(SkuMetadataUtils.getSkusForLanguage(SkuManager2.getStore(), language))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
