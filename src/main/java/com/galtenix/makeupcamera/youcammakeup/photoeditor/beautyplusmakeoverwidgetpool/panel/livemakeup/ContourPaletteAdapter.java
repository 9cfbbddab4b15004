/*
 * Palette list for the face contour tab, made of a none entry and two-color palette rows. Each SKU
 * becomes a ContourPaletteItem whose colors come from the SKU. The exception is the SKU currently
 * applied for FACE_CONTOUR: if the effect holds a palette, that palette is shown read-only.
 * getItemViewType picks the NONE or PALETTE factory by ordinal. Palette rows draw through a
 * ColorChooser whose button drawables come from a shared bitmap cache keyed by drawable resource
 * id.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteViewHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase.ViewTypeFactory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.ColorChooser;
import com.pf.common.cache.ObjectCache;
import com.pf.common.utility.Bitmaps;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContourPaletteAdapter extends PaletteAdapterBase<PaletteItem, PaletteViewHolder> {

    /**
     * Delegates to the item, so the applied-palette check in ContourPaletteItem.getColors decides
     * which colors each row shows.
     */
    @Override
    protected List<YMKPrimitiveData.ColorValues> getItemColors(PaletteItem paletteItem) {
        return paletteItem.getColors();
    }

    @Override
    public PaletteItem createItem(SkuUnit2.SkuItem2 skuItem) {
        return new ContourPaletteItem(skuItem);
    }

    /**
     * The constructor passes these factories to the base in values() order, and getItemViewType
     * returns ordinals, so each constant's ordinal must stay its index in that list; reordering
     * the constants changes which holder a row gets.
     */
    protected enum ViewType implements ViewTypeFactory<PaletteViewHolder> {

        NONE{
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ContourPaletteViewHolder(inflater.inflate(R.layout.item_color_none_eye_color_video, parent, false));
            }
        },
        PALETTE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ContourPaletteViewHolder.TwoColorViewHolder(inflater.inflate(R.layout.item_live_palette_color_previewer_two_color, parent, false));
            }
        };

    }

    public ContourPaletteAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getItemViewType(int position) {
        // Positions the base reports as the none entry get the NONE holder; every other position
        // gets a two-color PALETTE holder.
        return (isNoneItem(position) ? ViewType.NONE : ViewType.PALETTE).ordinal();
    }

    static class ContourPaletteItem extends PaletteItem {
        public ContourPaletteItem(SkuUnit2.SkuItem2 skuItem) {
            super(skuItem);
        }

        @Override
        public List<YMKPrimitiveData.ColorValues> getColors() {

            // Read from the shared effect manager on every call, so the result follows later
            // selections without rebuilding the item.
            String currentSkuItemId = ApplyEffectManager.getInstance().getSelectedSkuId(BeautyMode.FACE_CONTOUR);
            SkuUnit2.SkuItem2 thisSkuItem = getSkuItem();

            // 目前跟本地 skuItemId 不相同，表示不是自已
            if (TextUtils.isEmpty(currentSkuItemId)
                    || !thisSkuItem.getSkuItemGuid().equalsIgnoreCase(currentSkuItemId)) {
                // Reached when no contour SKU is chosen (the id is null or empty) or when another
                // SKU is chosen; ids are compared ignoring case.
                return super.getColors();
            }

            // 相同，把 effect 狀態的 palette 引用起來
            final List<YMKPrimitiveData.ColorValues> effectPalette = ApplyEffectManager.getInstance().getColorValues(BeautyMode.FACE_CONTOUR);

            // 如果有使用過
            if (effectPalette == null || effectPalette.isEmpty()) {
                // Also reached when this SKU is the selected one but the effect's palette is null
                // or empty.
                return super.getColors();
            }

            // 直接引用 effect 狀態的 color palette
            return Collections.unmodifiableList(effectPalette);
        }
    }

    /**
     * Used as is for the none row and extended for the palette rows.
     */
    static class ContourPaletteViewHolder extends PaletteViewHolder {

        ContourPaletteViewHolder(View itemView) {
            super(itemView);
        }

        static final class TwoColorViewHolder extends ContourPaletteViewHolder {

            private final ColorChooser colorChooser;

            TwoColorViewHolder(View itemView) {
                super(itemView);
                // The first two default colors fill the chooser until updateColors supplies the
                // real palette, and no extra colors are shown.
                colorChooser = new ColorChooser.Builder(itemView).setColors(ColorChooser.defaultColors.subList(0, 2)).setExtraColors(Collections.emptyList()).setNormalDrawable(new BitmapDrawable(Globals.getInstance().getResources(), bitmapCache.get(R.drawable.colorbtn_eyeshadow_color))).setShineDrawable(new BitmapDrawable(Globals.getInstance().getResources(), bitmapCache.get(R.drawable.colorbtn_eyeshadow_color_shine))).build();
                // INVISIBLE hides the close icon but keeps its space in the row.
                findView(R.id.panel_beautify_template_close_icon).setVisibility(View.INVISIBLE);
            }

            @Override
            public void updateColors(List<YMKPrimitiveData.ColorValues> colorValues) {
                colorChooser.setColors(colorValues);
                // The row is made visible here, so it shows once it has been given its colors.
                itemView.setVisibility(View.VISIBLE);
            }

            /**
             * Shared by all two-color rows and keyed by drawable resource id.
             */
            private static final ObjectCache<Integer> bitmapCache = new ObjectCache<Integer>(64) {
                protected Bitmap decodeBitmap(Integer id) {
                    // Here super.create is ObjectCache's own create, not the override below, so
                    // this call does not recurse.
                    Bitmap[] result = {super.create(id)};
                    if (Bitmaps.isValid(result[0])) {
                        return result[0];
                    }
                    // The resource is decoded directly only when the base gave no valid bitmap.
                    Resources res = Globals.getInstance().getResources();
                    result[0] = BitmapFactory.decodeResource(res, id);
                    if (Bitmaps.isValid(result[0])) {
                        return result[0];
                    }

                    // Fall back to a blank bitmap so callers always get a usable image
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }

                @Override
                protected Bitmap create(Integer integer) {
                    // Every value this cache creates goes through decodeBitmap, so it is never
                    // null; at worst it is a 1x1 blank bitmap.
                    return decodeBitmap(integer);
                }
            };
        }
    }
}
