/*
 * An immutable set of options for one SKU query, made only through SkuRequestParamsBuilder. The
 * builder starts the collections empty, priority NORMAL, source and path as empty strings, and
 * checkValidity true; every other flag is false and every other string null. The private
 * constructor copies each field and fills in the three it can derive: key from the current SKU
 * session, language from CountryParamHelper, and locale from the resolved language. Collections
 * are kept by reference, so a caller who changes one after build changes the request too.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.SkuSessionIds;

import java.util.Collection;
import java.util.Collections;

/**
 * Everything one SKU query needs: which SKUs (by guid or by SKU key), for which cache key and
 * language, and how to fetch and store them.
 */
public final class SkuRequestParams {
    /**
     * The four collections hold whatever the setters passed, null included, since nothing is
     * checked or copied.
     */
    public final Collection<String> keys;
    public final Collection<String> guids;
    public final Collection<String> targetGuids;
    public final Collection<String> secretIds;
    public final NetworkTaskManager.TaskPriority priority;
    /**
     * Never taken from the builder's default: an unset key is filled in by the constructor.
     */
    public final String key;
    public final String language;
    public final String lang;
    public final String locale;
    public final String source;
    public final String assetGuid;
    public final String type;
    public final String brandId;
    public final String path;
    public final boolean checkValidity;
    public final boolean parseLocal;
    public final boolean dataOnly;
    public final boolean forceUpdate;
    public final boolean removeOld;
    public final boolean forceRefresh;
    public final boolean quickLaunch;
    public final boolean mainBody;
    public final boolean makeupCollection;
    public final boolean ignoreStatus;

    private SkuRequestParams(SkuRequestParamsBuilder b) {
        this.keys = b.keys;
        this.guids = b.guids;
        this.targetGuids = b.targetGuids;
        this.secretIds = b.secretIds;
        this.priority = b.priority;
        // The session key is read when build runs, not when the builder was made.
        this.key = b.key != null ? b.key : SkuSessionIds.current();
        // Only null falls back to CountryParamHelper.getLanguage(); an empty string is kept as
        // given.
        this.language = b.language != null ? b.language : CountryParamHelper.getLanguage();
        // The server takes the language as "lang"; the locale names the stored rows.
        this.lang = this.language;
        // Locale follows the resolved language unless set: with language "en" and no locale, lang
        // and locale are both "en". Setting only the locale changes which stored rows are named
        // and leaves lang alone.
        this.locale = b.locale != null ? b.locale : this.language;
        this.source = b.source;
        this.assetGuid = b.assetGuid;
        this.type = b.type;
        this.brandId = b.brandId;
        this.path = b.path;
        this.checkValidity = b.checkValidity;
        this.parseLocal = b.parseLocal;
        this.dataOnly = b.dataOnly;
        this.forceUpdate = b.forceUpdate;
        this.removeOld = b.removeOld;
        this.forceRefresh = b.forceRefresh;
        this.quickLaunch = b.quickLaunch;
        this.mainBody = b.mainBody;
        this.makeupCollection = b.makeupCollection;
        this.ignoreStatus = b.ignoreStatus;
    }

    /**
     * Each setter stores its argument and returns the same builder, so calls chain, and a setter
     * called twice keeps the last value. build can run more than once, and each run reads the
     * fields as they are at that moment.
     */
    public static class SkuRequestParamsBuilder {
        /**
         * Empty lists, not null, so a request built without these setters iterates over nothing.
         */
        private Collection<String> keys = Collections.emptyList();
        private Collection<String> guids = Collections.emptyList();
        private Collection<String> targetGuids = Collections.emptyList();
        private Collection<String> secretIds = Collections.emptyList();
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        /**
         * key, language and locale stay null here so the constructor can tell unset from set and
         * supply its defaults. assetGuid, type and brandId reach the request as null when never
         * set.
         */
        private String key;
        private String language;
        private String locale;
        /**
         * source and path default to empty strings, but passing null to their setters overrides
         * that.
         */
        private String source = "";
        private String assetGuid;
        private String type;
        private String brandId;
        private String path = "";
        /**
         * The only flag that starts true; every other boolean starts false.
         */
        private boolean checkValidity = true;
        private boolean parseLocal;
        private boolean dataOnly;
        private boolean forceUpdate;
        private boolean removeOld;
        private boolean forceRefresh;
        private boolean quickLaunch;
        private boolean mainBody;
        private boolean makeupCollection;
        private boolean ignoreStatus;

        public SkuRequestParamsBuilder keys(Collection<String> keys) {
            this.keys = keys;
            return this;
        }

        public SkuRequestParamsBuilder guids(Collection<String> guids) {
            this.guids = guids;
            return this;
        }

        public SkuRequestParamsBuilder targetGuids(Collection<String> targetGuids) {
            this.targetGuids = targetGuids;
            return this;
        }

        public SkuRequestParamsBuilder secretIds(Collection<String> secretIds) {
            this.secretIds = secretIds;
            return this;
        }

        public SkuRequestParamsBuilder priority(NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        public SkuRequestParamsBuilder key(String key) {
            this.key = key;
            return this;
        }

        public SkuRequestParamsBuilder language(String language) {
            this.language = language;
            return this;
        }

        public SkuRequestParamsBuilder locale(String locale) {
            this.locale = locale;
            return this;
        }

        public SkuRequestParamsBuilder source(String source) {
            this.source = source;
            return this;
        }

        public SkuRequestParamsBuilder assetGuid(String assetGuid) {
            this.assetGuid = assetGuid;
            return this;
        }

        public SkuRequestParamsBuilder type(String type) {
            this.type = type;
            return this;
        }

        public SkuRequestParamsBuilder brandId(String brandId) {
            this.brandId = brandId;
            return this;
        }

        public SkuRequestParamsBuilder path(String path) {
            this.path = path;
            return this;
        }

        public SkuRequestParamsBuilder checkValidity(boolean checkValidity) {
            this.checkValidity = checkValidity;
            return this;
        }

        public SkuRequestParamsBuilder parseLocal(boolean parseLocal) {
            this.parseLocal = parseLocal;
            return this;
        }

        public SkuRequestParamsBuilder dataOnly(boolean dataOnly) {
            this.dataOnly = dataOnly;
            return this;
        }

        public SkuRequestParamsBuilder forceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public SkuRequestParamsBuilder removeOld(boolean removeOld) {
            this.removeOld = removeOld;
            return this;
        }

        public SkuRequestParamsBuilder forceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public SkuRequestParamsBuilder quickLaunch(boolean quickLaunch) {
            this.quickLaunch = quickLaunch;
            return this;
        }

        public SkuRequestParamsBuilder mainBody(boolean mainBody) {
            this.mainBody = mainBody;
            return this;
        }

        public SkuRequestParamsBuilder makeupCollection(boolean makeupCollection) {
            this.makeupCollection = makeupCollection;
            return this;
        }

        public SkuRequestParamsBuilder ignoreStatus(boolean ignoreStatus) {
            this.ignoreStatus = ignoreStatus;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current fields.
         */
        public SkuRequestParams build() {
            return new SkuRequestParams(this);
        }
    }
}
