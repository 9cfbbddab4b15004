package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareProductListResponse;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * A skin care product the diary recommends: what it is, where it is sold, the ages it suits and
 * the score range of each skin concern it treats. A copy made for one concern remembers it.
 */
public final class Product {

    /** The skin concerns a product can treat. */
    public enum Type {
        SPOT,
        WRINKLE,
        TEXTURE,
        DARK_CIRCLE
    }

    /** Scores from min to max, both included. */
    public static final class Range {
        private final int min;
        private final int max;

        Range(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public boolean contains(int score) {
            return score >= min && score <= max;
        }
    }

    private final String id;
    private final String name;
    private final String imageUrl;
    private final String url;
    private final String storeUrl;
    private final String brandName;
    private final String brandLogoUrl;
    private final String routine;
    private final boolean shoppable;
    private final boolean soldOut;
    private final int minAge;
    private final int maxAge;
    private final Map<Type, Range> entries;
    private final Type type;

    private Product(GetSkincareProductListResponse.Product item) {
        id = Strings.nullToEmpty(item.getId());
        name = Strings.nullToEmpty(item.getName());
        imageUrl = Strings.nullToEmpty(item.getImageUrl());
        url = Strings.nullToEmpty(item.getUrl());
        storeUrl = "";
        brandName = Strings.nullToEmpty(item.getBrandName());
        brandLogoUrl = Strings.nullToEmpty(item.getBrandLogoUrl());
        routine = "";
        shoppable = item.isShoppable();
        soldOut = item.isSoldOut();
        minAge = item.getMinAge();
        maxAge = item.getMaxAge();
        Map<Type, Range> ranges = new EnumMap<>(Type.class);
        for (Map.Entry<String, GetSkincareProductListResponse.Range> range : item.getRanges().entrySet()) {
            // A concern this app does not know is left out.
            for (Type known : Type.values()) {
                if (known.name().equalsIgnoreCase(range.getKey())) {
                    ranges.put(known, new Range(range.getValue().getMin(), range.getValue().getMax()));
                }
            }
        }
        entries = Collections.unmodifiableMap(ranges);
        type = null;
    }

    /** The same product, recommended for the concern. */
    public Product(Product other, Type type) {
        id = other.id;
        name = other.name;
        imageUrl = other.imageUrl;
        url = other.url;
        storeUrl = other.storeUrl;
        brandName = other.brandName;
        brandLogoUrl = other.brandLogoUrl;
        routine = other.routine;
        shoppable = other.shoppable;
        soldOut = other.soldOut;
        minAge = other.minAge;
        maxAge = other.maxAge;
        entries = other.entries;
        this.type = type;
    }

    /** An acne product: found in stores, for any age, with the routine step it belongs to. */
    public Product(SkinCareDaily.Product acne) {
        id = Strings.nullToEmpty(acne.id);
        name = Strings.nullToEmpty(acne.name);
        imageUrl = Strings.nullToEmpty(acne.imageUrl);
        url = Strings.nullToEmpty(acne.url);
        storeUrl = Strings.nullToEmpty(acne.storeUrl);
        brandName = Strings.nullToEmpty(acne.brandName);
        brandLogoUrl = Strings.nullToEmpty(acne.brandLogoUrl);
        routine = Strings.nullToEmpty(acne.routine);
        shoppable = false;
        soldOut = false;
        minAge = 0;
        maxAge = 0;
        entries = Collections.emptyMap();
        type = null;
    }

    static Product fromItem(GetSkincareProductListResponse.Product item) {
        return new Product(item);
    }

    public Optional<Range> getRange(Type type) {
        return Optional.fromNullable(entries.get(type));
    }

    /** The concerns the product treats, with their score ranges. */
    public Map<Type, Range> getEntries() {
        return entries;
    }

    /** A max age of 0 sets no upper limit. */
    public boolean isSuitableForAge(int age) {
        return age >= minAge && (maxAge <= 0 || age <= maxAge);
    }

    /** The concern this copy was recommended for; null when none. */
    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandLogoUrl() {
        return brandLogoUrl;
    }

    public String getRoutine() {
        return routine;
    }

    public boolean isShoppable() {
        return shoppable;
    }

    public boolean isSoldOut() {
        return soldOut;
    }
}
