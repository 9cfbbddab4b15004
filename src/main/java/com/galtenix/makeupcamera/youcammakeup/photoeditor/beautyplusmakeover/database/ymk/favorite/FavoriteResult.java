package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.favorite;

import com.pf.ymk.model.YMKPrimitiveData;

/**
 * A look now kept among the favourites: the look as the looks list shows it.
 */
public final class FavoriteResult {
    private final YMKPrimitiveData.LookInfo favoriteLookInfo;

    public FavoriteResult(YMKPrimitiveData.LookInfo favoriteLookInfo) {
        this.favoriteLookInfo = favoriteLookInfo;
    }

    public YMKPrimitiveData.LookInfo getFavoriteLookInfo() {
        return favoriteLookInfo;
    }
}
