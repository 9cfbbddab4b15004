package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.text.TextUtils;

/**
 * The language SKUs are fetched in. DEFAULT (no language given) means the server's own.
 */
public final class SkuLocale {
    public static final SkuLocale DEFAULT = new SkuLocale("");

    private final String language;

    public SkuLocale(String language) {
        this.language = language != null ? language : "";
    }

    public String getLanguage() {
        return language;
    }

    public boolean isDefault() {
        return TextUtils.isEmpty(language);
    }

    @Override
    public String toString() {
        return isDefault() ? "SkuLocale{default}" : "SkuLocale{" + language + "}";
    }
}
