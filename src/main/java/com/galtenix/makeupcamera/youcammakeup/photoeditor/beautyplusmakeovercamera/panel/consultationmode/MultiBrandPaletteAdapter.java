package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;

import com.pf.ymk.model.SkuBeautyMode;

/**
 * The palettes of the multi-brand panels: the same rows as the one-brand palettes (a "none" row,
 * then one row per SKU item), filled with the items of whichever brand's SKU the panel shows.
 */
final class MultiBrandPaletteAdapter {
    private MultiBrandPaletteAdapter() {
    }

    static class LivePaletteAdapter extends OneBrandPaletteAdapter.LivePaletteAdapter {
        LivePaletteAdapter(Activity activity, SkuBeautyMode.FeatureMode feature) {
            super(activity, feature);
        }
    }

    static class MultiBrandPaletteExAdapter extends OneBrandPaletteAdapter.LivePaletteExAdapter {
        MultiBrandPaletteExAdapter(Activity activity, SkuBeautyMode.FeatureMode feature) {
            super(activity, feature);
        }
    }

    static class LipstickPaletteAdapter extends OneBrandPaletteAdapter.LipstickPaletteAdapter2 {
        LipstickPaletteAdapter(Activity activity) {
            super(activity);
        }
    }

    static class LiveHairPaletteAdapter extends OneBrandPaletteAdapter.LiveHairPaletteAdapter {
        LiveHairPaletteAdapter(Activity activity) {
            super(activity);
        }
    }
}
