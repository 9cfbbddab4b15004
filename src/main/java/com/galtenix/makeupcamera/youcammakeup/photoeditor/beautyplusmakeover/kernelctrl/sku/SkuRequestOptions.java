/*
 * Carries how one SKU query or download runs, built through SkuRequestOptionsBuilder or its
 * short-named subclass Builder. Each setter stores one value, and build() copies them all into
 * final public fields. Only key and language are filled in at build time: a null key becomes the
 * current SKU session id and a null language the one from CountryParamHelper. Both are read when
 * build() runs, not when a setter is called. The class only holds these values; what each flag
 * does is up to its readers.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.SkuSessionIds;

/**
 * How a SKU query or download runs: its priority, the cache key (SKU session) and language it
 * belongs to, and which checks to make.
 */
public final class SkuRequestOptions {
    public final NetworkTaskManager.TaskPriority priority;
    public final String key;
    public final String language;
    public final boolean checkValidity;
    public final boolean parseLocal;
    public final boolean dataOnly;
    public final boolean forceUpdate;
    public final boolean removeOld;
    public final boolean forceRefresh;
    public final boolean withExtraGuids;
    public final boolean ignoreStatus;
    public final boolean flag;
    public final boolean cacheable;
    public final boolean fromRedirectedAuth;
    public final boolean exclusive;

    private SkuRequestOptions(SkuRequestOptionsBuilder builder) {
        this.priority = builder.priority;
        // Only null is replaced; an empty session id is kept. Example: setSessionId(null) followed
        // by build() takes SkuSessionIds.current() at that moment.
        this.key = builder.key != null ? builder.key : SkuSessionIds.current();
        // A null language is read from CountryParamHelper at build time; any given string, even
        // empty, is kept.
        this.language = builder.language != null ? builder.language : CountryParamHelper.getLanguage();
        this.checkValidity = builder.checkValidity;
        this.parseLocal = builder.parseLocal;
        this.dataOnly = builder.dataOnly;
        this.forceUpdate = builder.forceUpdate;
        this.removeOld = builder.removeOld;
        this.forceRefresh = builder.forceRefresh;
        this.withExtraGuids = builder.withExtraGuids;
        this.ignoreStatus = builder.ignoreStatus;
        this.flag = builder.flag;
        this.cacheable = builder.cacheable;
        this.fromRedirectedAuth = builder.fromRedirectedAuth;
        this.exclusive = builder.exclusive;
    }

    public static class SkuRequestOptionsBuilder {
        /**
         * NORMAL unless priority() or setPriority() is called; neither checks for null.
         */
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private String key;
        private String language;
        /**
         * The only flag that starts true; every other flag starts false until set.
         */
        private boolean checkValidity = true;
        private boolean parseLocal;
        private boolean dataOnly;
        private boolean forceUpdate;
        private boolean removeOld;
        private boolean forceRefresh;
        private boolean withExtraGuids;
        private boolean ignoreStatus;
        private boolean flag;
        private boolean cacheable;
        private boolean fromRedirectedAuth;
        private boolean exclusive;

        public SkuRequestOptionsBuilder priority(NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Same field as priority(), so whichever of the two is called last wins.
         */
        public SkuRequestOptionsBuilder setPriority(NetworkTaskManager.TaskPriority priority) {
            return priority(priority);
        }

        /**
         * The session id is what the built options expose as key.
         */
        public SkuRequestOptionsBuilder setSessionId(String sessionId) {
            this.key = sessionId;
            return this;
        }

        public SkuRequestOptionsBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public SkuRequestOptionsBuilder setCheckValidity(boolean checkValidity) {
            this.checkValidity = checkValidity;
            return this;
        }

        public SkuRequestOptionsBuilder setParseLocal(boolean parseLocal) {
            this.parseLocal = parseLocal;
            return this;
        }

        public SkuRequestOptionsBuilder setDataOnly(boolean dataOnly) {
            this.dataOnly = dataOnly;
            return this;
        }

        public SkuRequestOptionsBuilder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public SkuRequestOptionsBuilder setRemoveOld(boolean removeOld) {
            this.removeOld = removeOld;
            return this;
        }

        public SkuRequestOptionsBuilder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public SkuRequestOptionsBuilder setWithExtraGuids(boolean withExtraGuids) {
            this.withExtraGuids = withExtraGuids;
            return this;
        }

        public SkuRequestOptionsBuilder setIgnoreStatus(boolean ignoreStatus) {
            this.ignoreStatus = ignoreStatus;
            return this;
        }

        public SkuRequestOptionsBuilder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public SkuRequestOptionsBuilder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public SkuRequestOptionsBuilder setFromRedirectedAuth(boolean fromRedirectedAuth) {
            this.fromRedirectedAuth = fromRedirectedAuth;
            return this;
        }

        public SkuRequestOptionsBuilder setExclusive(boolean exclusive) {
            this.exclusive = exclusive;
            return this;
        }

        /**
         * The defaults for key and language are read on each call, so two builds from one builder
         * can get different keys if the session changes between them.
         */
        public SkuRequestOptions build() {
            return new SkuRequestOptions(this);
        }
    }

    // The same builder under its short name.
    public static class Builder extends SkuRequestOptionsBuilder {
    }
}
