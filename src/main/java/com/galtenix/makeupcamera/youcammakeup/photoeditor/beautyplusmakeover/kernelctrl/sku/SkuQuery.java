/*
 * Holds the filter a SKU panel lists SKUs by, and is made only through SkuQueryBuilder. The
 * builder starts from defaults: an empty type, no sub types and no white list, DEFAULT mode only,
 * non-deleted SKUs included, and the other flags false. Each setter replaces one value, and
 * build() turns the current values into a query with unmodifiable copies of the collections. A
 * built query therefore does not follow later changes to the collections given to the builder, and
 * one builder can build several queries.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.pf.ymk.model.ItemSubType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;

/**
 * Which SKUs a panel lists: a SKU type and sub types, the supported modes, a white list and how
 * deleted and makeup-collection SKUs are treated.
 */
public final class SkuQuery {
    public final String type;
    public final Collection<ItemSubType> subTypes;
    public final Collection<SupportedMode> supportedModes;
    public final Collection<String> whiteList;
    public final boolean includeNonDeleted;
    public final boolean useOnlyWhiteListSkus;
    public final boolean includeMakeupCollection;

    private SkuQuery(SkuQueryBuilder builder) {
        this.type = builder.type;
        // The copy keeps the given order and any repeats; a null collection makes the ArrayList
        // copy throw NullPointerException.
        this.subTypes = Collections.unmodifiableList(new ArrayList<>(builder.subTypes));
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet. The supportedModes
        // setter swaps an empty input for an empty EnumSet, so an empty set of modes builds.
        this.supportedModes = Collections.unmodifiableSet(EnumSet.copyOf(builder.supportedModes));
        // Repeats are dropped and the given order is lost; only membership counts.
        this.whiteList = Collections.unmodifiableSet(new HashSet<>(builder.whiteList));
        this.includeNonDeleted = builder.includeNonDeleted;
        this.useOnlyWhiteListSkus = builder.useOnlyWhiteListSkus;
        this.includeMakeupCollection = builder.includeMakeupCollection;
    }

    @Override
    public String toString() {
        // Modes print in enum declaration order, and the white list in HashSet order, which can
        // differ from the order given.
        return "SkuQuery{type=" + type + ", subTypes=" + subTypes + ", supportedModes=" + supportedModes
                + ", whiteList=" + whiteList + ", includeNonDeleted=" + includeNonDeleted
                + ", useOnlyWhiteListSkus=" + useOnlyWhiteListSkus + ", includeMakeupCollection=" + includeMakeupCollection + "}";
    }

    public static final class SkuQueryBuilder {
        private String type = "";
        private Collection<ItemSubType> subTypes = Collections.emptyList();
        private Collection<SupportedMode> supportedModes = EnumSet.of(SupportedMode.DEFAULT);
        private Collection<String> whiteList = Collections.emptyList();
        private boolean includeNonDeleted = true;
        private boolean useOnlyWhiteListSkus;
        private boolean includeMakeupCollection;

        public SkuQueryBuilder featureType(String type) {
            this.type = type;
            return this;
        }

        public SkuQueryBuilder subTypes(Collection<ItemSubType> subTypes) {
            // Kept as given and copied only at build, so changes made before build() show in the
            // query.
            this.subTypes = subTypes;
            return this;
        }

        public SkuQueryBuilder supportedModes(Collection<SupportedMode> supportedModes) {
            // Example: an empty list becomes EnumSet.noneOf, which the EnumSet copy at build
            // accepts. A non-empty collection is kept as given.
            this.supportedModes = supportedModes.isEmpty() ? EnumSet.noneOf(SupportedMode.class) : supportedModes;
            return this;
        }

        public SkuQueryBuilder whiteList(Collection<String> whiteList) {
            this.whiteList = whiteList;
            return this;
        }

        public SkuQueryBuilder includeNonDeleted(boolean includeNonDeleted) {
            this.includeNonDeleted = includeNonDeleted;
            return this;
        }

        public SkuQueryBuilder useOnlyWhiteListSkus(boolean useOnlyWhiteListSkus) {
            this.useOnlyWhiteListSkus = useOnlyWhiteListSkus;
            return this;
        }

        public SkuQueryBuilder includeMakeupCollection(boolean includeMakeupCollection) {
            this.includeMakeupCollection = includeMakeupCollection;
            return this;
        }

        /**
         * Each call copies the builder's current values, so queries built earlier keep their own
         * collections.
         */
        public SkuQuery build() {
            return new SkuQuery(this);
        }
    }
}
