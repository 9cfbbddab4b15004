/*
 * Downloads, checks and reads collage templates for the brand named in the current consultation
 * brand setting. downloadCollagePage starts a callback-based template download and turns its
 * result into a Completable through a subject. downloadCollages, loadCollageTemplates and
 * CollageLoader go through the shared CollageTemplateSource instance to fetch or read stored
 * templates. checkCollageUpdates compares the brand timestamp with the stored last-modified time,
 * and countCollages reports how many collage entries the server lists.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.collage.CollageEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.collageBasicView.CollageTemplateSource;
import com.pf.common.utility.CollectionUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class CollageTemplateDownloader {

    /**
     * The download starts right here, when the method is called, not when the Completable is
     * subscribed. Subscribing twice does not start a second download.
     */
    public static Completable downloadCollagePage(final ConsultationModeUnit.ModeListener callback) {
        final String brandId = ConsultationModeUnit.getBrandSetting().getBrandCode();
        if (TextUtils.isEmpty(brandId)) {
            ConsultationModeUnit.log("Test_Log", "download collage error, brand id is empty");
            return Completable.error(new RuntimeException("brand id should not be empty"));
        }
        // The listener reports into this subject. A PublishSubject keeps its terminal event, so a
        // result arriving before subscription still completes or fails the Completable.
        // fromObservable drops the emitted brand id.
        final Subject<Object> subject = PublishSubject.create();
        ConsultationModeUnit.log("Test_Log", "start download collage page");
        CollageTemplateRequest.downloadTemplates(SkuInfo.COLLAGE.getId(), "", brandId, new CollageDownloadListener(subject, brandId), callback);
        return Completable.fromObservable(subject)
                .doOnError((Consumer<Throwable>) throwable -> {
                    ConsultationModeUnit.logError("Test_Log", "download collage page failed", throwable);
                })
                .doFinally(() -> ConsultationModeUnit.log("Test_Log", "download collage page finish"));
    }

    /**
     * The guids are looked up at subscription time. An empty or missing result fails with
     * "collages doesn't exists" instead of emitting an empty list.
     */
    public static Single<List<CollageTemplateSource.CollageTemplate>> loadCollageTemplates(final List<String> guids) {
        return Single.just((Object) guids)
                .map(new Function() {
                    @Override
                    public Object apply(Object o1) throws Exception {
                        return fetchTemplates((List) o1);
                    }

                    public List<CollageTemplateSource.CollageTemplate> fetchTemplates(List<String> guids) throws Exception {
                        final List<CollageTemplateSource.CollageTemplate> result = CollageTemplateSource.getInstance().getTemplatesByGuids(guids);
                        if (CollectionUtils.isEmpty(result)) {
                            throw new RuntimeException("collages doesn't exists");
                        }
                        return result;
                    }
                });
    }

    /**
     * Delegates to the template source for the collage style and this brand. An empty brand code
     * fails immediately.
     */
    public static Completable downloadCollages() {
        final String brandId = ConsultationModeUnit.getBrandSetting().getBrandCode();
        if (TextUtils.isEmpty(brandId)) {
            return Completable.error(new RuntimeException("brand id should not be empty"));
        }
        return CollageTemplateSource.getInstance().downloadBrandTemplates(SkuInfo.COLLAGE.getId(), brandId);
    }

    /**
     * Emits true when the brand setting's timestamp is greater than the stored last-modified time
     * for this brand's collages. For example, 200 against 150 gives true, and 150 against 150
     * gives false. The brand code is checked on call, while the comparison waits for subscription.
     */
    public static SingleSource<Boolean> checkCollageUpdates() {
        final long styleId = SkuInfo.COLLAGE.getId();
        final String brandId = ConsultationModeUnit.getBrandSetting().getBrandCode();
        if (TextUtils.isEmpty(brandId)) {
            ConsultationModeUnit.log("Test_Log", "no brand id, return error in checkCollageUpdates");
            return Single.error(new RuntimeException("brand id should not be empty"));
        }
        ConsultationModeUnit.log("Test_Log", "start check for collage update");
        return Single.fromCallable(new Callable() {
            public Boolean checkLastModified() throws Exception {
                ConsultationModeUnit.log("Test_Log", "start check collage last modified");
                return ConsultationModeUnit.getBrandSetting().getTimestamp() > CollageTemplateRequest.CollageLastModifiedDateHelper.getLastModified(styleId, "", brandId);
            }

            @Override
            public Object call() throws Exception {
                return checkLastModified();
            }
        });
    }

    /**
     * Emits the number of collage entries the server returns for this brand.
     */
    static Single<Integer> countCollages() {
        ConsultationModeUnit.log("Test_Log", "Start create collage download count single");
        return Single.fromCallable(new Callable() {
            // True only when collages are enabled in the preferences and the brand setting lists
            // at least one id.
            public Boolean hasCollages() throws Exception {
                ConsultationModeUnit.log("Test_Log", "Start check if brand has collages");
                return QuickLaunchPreferenceHelper.QuickLaunchSettings.isCollageEnabled()
                        && !CollectionUtils.isEmpty((Collection) ConsultationModeUnit.getBrandSetting().getAllIds());
            }

            @Override
            public Object call() throws Exception {
                return hasCollages();
            }
        })
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o1) throws Exception {
                        return loadCollagesFor((Boolean) o1);
                    }

                    // With ids available, entries are requested by those ids. Otherwise, including
                    // when collages are disabled, all of the brand's collage entries are
                    // requested.
                    public SingleSource<Collection<CollageEntity>> loadCollagesFor(Boolean hasCollages) throws Exception {
                        // Read at subscription time, unlike the brand code in downloadCollagePage.
                        final String brandId = ConsultationModeUnit.getBrandSetting().getBrandCode();
                        if (hasCollages) {
                            ConsultationModeUnit.log("Test_Log", "Start get collage metadata from collage id in setting");
                            return new CollageTemplateRequest.GuidsRequest(ConsultationModeUnit.getBrandSetting().getAllIds(), brandId).request();
                        }
                        ConsultationModeUnit.log("Test_Log", "Start get collage metadata from brand Id");
                        return new CollageTemplateRequest.BrandRequest(0, SkuInfo.COLLAGE.getId(), "", brandId).request();
                    }
                })
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o1) throws Exception {
                        return toCount((Collection) o1);
                    }

                    public SingleSource<Integer> toCount(Collection<CollageEntity> collageEntities) throws Exception {
                        ConsultationModeUnit.log("Test_Log", "Return collage download count");
                        // Size of whatever collection came back; an empty one gives 0.
                        return Single.just(collageEntities.size());
                    }
                });
    }

    /**
     * Builds a filtered list of the brand's stored templates. The filter field holds one rule at a
     * time, so whichever setter ran last decides which templates pass.
     */
    public static final class CollageLoader {
        /**
         * null means every template passes.
         */
        private io.reactivex.functions.Predicate<CollageTemplateSource.CollageTemplate> filter;

        /**
         * Keeps only templates whose guid is among the brand setting's base ids. With no base ids
         * the filter is cleared and all templates pass.
         */
        public CollageLoader setIncludedBrands() {
            filter = CollectionUtils.isEmpty((Collection) ConsultationModeUnit.getBrandSetting().getBaseIds())
                    ? null
                    : new CollageFilter(ConsultationModeUnit.getBrandSetting().getBaseIds());
            return this;
        }

        public CollageLoader setExcludedBrands() {
            // Unlike setIncludedBrands, this drops the templates whose guid is in the secondary
            // list.
            final CollageFilter excluded = CollectionUtils.isEmpty((Collection) ConsultationModeUnit.getBrandSetting().getLiveCategoryIds())
                    ? null
                    : new CollageFilter(ConsultationModeUnit.getBrandSetting().getLiveCategoryIds());
            // With no live category ids the filter is cleared, so nothing is dropped.
            filter = excluded == null ? null : template -> !excluded.test(template);
            return this;
        }

        /**
         * An empty template list for the brand fails the Single. A list that the filter empties
         * instead completes with an empty list.
         */
        public Single<List<CollageTemplateSource.CollageTemplate>> loadCollages() {
            return Observable.just(ConsultationModeUnit.getBrandSetting().getBrandCode())
                    .flatMap(new Function<String, ObservableSource<CollageTemplateSource.CollageTemplate>>() {
                        @Override
                        public ObservableSource<CollageTemplateSource.CollageTemplate> apply(String brandId) throws Exception {
                            return fetchCollageList(brandId);
                        }
                    })
                    .filter(new io.reactivex.functions.Predicate<CollageTemplateSource.CollageTemplate>() {
                        @Override
                        public boolean test(CollageTemplateSource.CollageTemplate template) throws Exception {
                            return filterCollage(template);
                        }
                    })
                    .toList();
        }

        private static ObservableSource fetchCollageList(String brandId) throws Exception {
            final List<CollageTemplateSource.CollageTemplate> result = CollageTemplateSource.getInstance()
                    .getTemplatesByBrand(Long.valueOf(SkuInfo.COLLAGE.getId()), brandId);
            if (CollectionUtils.isEmpty(result)) {
                throw new RuntimeException("collages doesn't exists");
            }
            return Observable.fromIterable(result);
        }

        private boolean filterCollage(CollageTemplateSource.CollageTemplate template) throws Exception {
            // The filter field is read as each template is tested, not when loadCollages is
            // called.
            return filter == null || filter.test(template);
        }
    }

    /**
     * Adapts Guava's Predicates.in to the RxJava predicate interface. A template matches when the
     * given collection contains its guid.
     */
    private static final class CollageFilter implements io.reactivex.functions.Predicate<CollageTemplateSource.CollageTemplate> {
        private final Predicate<String> guidPredicate;

        private CollageFilter(Collection<String> brandGuids) {
            this.guidPredicate = Predicates.in(brandGuids);
        }

        @Override
        public boolean test(CollageTemplateSource.CollageTemplate template) throws Exception {
            return matchesCollage(template);
        }

        public boolean matchesCollage(CollageTemplateSource.CollageTemplate collage) throws Exception {
            return guidPredicate.apply(collage.guid);
        }
    }

    /**
     * Bridges the download callback into the subject; styleId and guid are not used.
     */
    private static final class CollageDownloadListener implements CollageTemplateRequest.CollageTemplateCallback {

        private final Subject<Object> subject;
        private final String brandId;

        private CollageDownloadListener(Subject<Object> subject, String brandId) {
            this.subject = Objects.requireNonNull(subject);
            this.brandId = Objects.requireNonNull(brandId);
        }

        @Override
        public void onDownloadResult(long styleId, String guid, CollageTemplateRequest.DownloadState state) {
            // Success emits the brand id and then completes; any other state fails. A subject
            // ignores events after it terminates, so only the first callback counts.
            if (state.isSuccess()) {
                subject.onNext(brandId);
                subject.onComplete();
            } else {
                subject.onError(new RuntimeException("download collage failed"));
            }
        }
    }
}
