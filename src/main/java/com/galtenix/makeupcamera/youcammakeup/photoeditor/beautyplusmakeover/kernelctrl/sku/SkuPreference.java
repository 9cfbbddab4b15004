package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The SKU keys (languages or brand keys) whose SKU lists have been fetched and stored.
 */
public class SkuPreference {
    private final Set<String> languages;

    public SkuPreference(Collection<String> languages) {
        this.languages = new LinkedHashSet<>(languages);
    }

    public Collection<String> getLanguages() {
        return Collections.unmodifiableSet(languages);
    }

    public boolean containsAll(Collection<String> keys) {
        return languages.containsAll(keys);
    }
}
