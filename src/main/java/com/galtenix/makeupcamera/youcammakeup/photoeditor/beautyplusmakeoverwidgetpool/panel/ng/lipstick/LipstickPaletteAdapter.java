/*
 * Backs the lipstick color palette list. Each bind copies the current selected tag onto the sku
 * item, lets the base adapter bind it, and then paints its swatch through bindItem. bindItem looks
 * up the item's pattern guids to pick a texture. It then draws either a holographic swatch, tinted
 * with a color read through a lazily filled palette cache, or a plain texture. updateTexture
 * replaces the shared fallback texture and tag and rebinds every row, while getPatternList turns
 * the selected item's pattern guids into pattern skus.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.lipstick;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteViewHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LipstickPaletteAdapter extends PaletteAdapterBase<PaletteItem, PaletteViewHolder>
{
    /**
     * Palette data keyed by sku guid, loaded on first get through loadPanelData. Entries have no
     * size or time limit and stay until refreshCache reloads one.
     */
    private final LoadingCache<String, YmkDatabase.PatternPaletteInfo.PatternPalette> bitmapCache = CacheBuilder.newBuilder().build(CacheLoader.from(LipstickPaletteAdapter::loadPanelData));
    /**
     * Tag copied onto every sku item at bind time; replaced by updateTexture.
     */
    private String selectedTag = "";

    /**
     * Fallback texture that bindItem draws when an item's pattern guids yield no texture name; it
     * stays null until updateTexture runs.
     */
    @Nullable
    private BitmapDrawable texture;

    /**
     * Registers every ViewType in declaration order, so the ordinals returned by getItemViewType
     * line up with the list of factories passed here.
     */
    LipstickPaletteAdapter(@NonNull final Activity activity, @NonNull final List<SkuUnit2.SkuItem2> skuList)
    {
        super(activity, Arrays.asList(ViewType.values()));
        setSkuItems(skuList);
    }

    /**
     * Cache loader: it always asks for the holographic lipstick type and passes the cache key as
     * the palette id.
     */
    @NonNull
    private static YmkDatabase.PatternPaletteInfo.PatternPalette loadPanelData(@NonNull final String cacheKey)
    {
        return PanelDataCenter.getPatternPalette(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getKey(), cacheKey);
    }

    @Override
    public void onBindViewHolder(@NonNull final PaletteViewHolder viewHolder, final int position)
    {
        final SkuUnit2.SkuItem2 skuItem2 = getItem(position).getSkuItem();
        // Set before super.onBindViewHolder, so both the base bind and bindSkuItem read the
        // current tag from the item.
        skuItem2.setSelectedTag(selectedTag);
        super.onBindViewHolder(viewHolder, position);
        viewHolder.bindSkuItem(skuItem2);
        bindItem(viewHolder, skuItem2, texture, bitmapCache);
    }

    @Override
    public int getItemViewType(final int position)
    {
        return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }

    /**
     * Loads the named pattern texture as the new fallback and stores the tag. It then rebinds all
     * rows through refreshAll, so every visible swatch picks up both.
     */
    public void updateTexture(final String patternName, final String sub)
    {
        texture = ColorTemplateLoader.forContext(getActivity()).load(patternName);
        selectedTag = sub;
        refreshAll();
    }

    /**
     * Takes the texture and cache as arguments instead of reading fields, so it needs no adapter
     * instance. For a none item, the key is its type key and the given texture is drawn. Otherwise
     * the first pattern guid of the sku decides both the texture name and the key.
     */
    public static void bindItem(@NonNull final PaletteViewHolder viewHolder, @NonNull final SkuUnit2.SkuItem2 skuItem, @Nullable final BitmapDrawable texture, @NonNull final LoadingCache<String, YmkDatabase.PatternPaletteInfo.PatternPalette> cache)
    {
        String texturePathName = null;
        String key = skuItem.getTypeKey();
        if (!skuItem.isNone())
        {
            final List<String> guidList = YmkDatabase.PatternPaletteInfoDao.getGuids(AppContext.get(), skuItem.getGuid(), (YMKPrimitiveData.SourceType) null);
            if (!guidList.isEmpty())
            {
                texturePathName = YMKPrimitiveData.LipstickType.from(guidList.get(0)).getTextureName();
            }
            // With no guids, texturePathName stays null, so the passed-in fallback texture is the
            // one drawn.
            key = !guidList.isEmpty() ? guidList.get(0) : "";
        }

        final BitmapDrawable newTexture = texturePathName != null ? ColorTemplateLoader.forView(viewHolder.itemView).load(texturePathName) : texture;
        // Holographic keys get a tinted texture plus the none-color overlay. The palette is looked
        // up by the sku guid, not by the pattern guid used as the key.
        if (YMKPrimitiveData.isHolographicType(key))
        {
            final YmkDatabase.PatternPaletteInfo.PatternPalette paletteInfo = getCachedData(skuItem.getGuid(), cache);
            // A failed or missing palette comes back as EMPTY, which is drawn with DEFAULT_COLOR.
            final int color = paletteInfo != YmkDatabase.PatternPaletteInfo.EMPTY ? paletteInfo.getColor() : YMKPrimitiveData.DEFAULT_COLOR;
            viewHolder.setTextureWithColor(newTexture != null ? newTexture.getBitmap() : null, color);
            final BitmapDrawable noneColorBitmapDrawable = ColorTemplateLoader.forView(viewHolder.itemView).load(YMKPrimitiveData.getNoneColorTextureName());
            viewHolder.setOverlayTexture(noneColorBitmapDrawable != null ? noneColorBitmapDrawable.getBitmap() : null);
        }
        else
        {
            // Clears palette state first, because a recycled holder may still carry it from an
            // earlier holographic bind.
            viewHolder.clearPalette();
            viewHolder.setTexture(newTexture != null ? newTexture.getBitmap() : null);
        }
    }

    /**
     * Turns any Throwable from the cache into EMPTY, so binding does not fail on missing palette
     * data. This includes a loader exception or Guava's rejection of a null load result.
     */
    @NonNull
    private static YmkDatabase.PatternPaletteInfo.PatternPalette getCachedData(final String key, @NonNull final LoadingCache<String, YmkDatabase.PatternPaletteInfo.PatternPalette> cache)
    {
        try
        {
            return cache.get(key);
        }
        catch (final Throwable ignore)
        {
            return YmkDatabase.PatternPaletteInfo.EMPTY;
        }
    }

    /**
     * Reloads the palette for one sku guid through the same loader; later binds of that sku read
     * the new value.
     */
    void refreshCache(final String key)
    {
        bitmapCache.refresh(key);
    }

    @NonNull
    @Override
    public PaletteItem createDataHolder(@NonNull final SkuUnit2.SkuItem2 skuItem)
    {
        return new PaletteItem(skuItem);
    }

    /**
     * Builds the pattern list for the currently selected item. Example: a selected palette whose
     * guid maps to three pattern guids yields three PatternSku entries sharing the unit's sku id.
     * A none item, or a palette with no guids, falls back to skuUnit.getPatterns().
     */
    @NonNull
    @Override
    public List<SkuUnit2.PatternSku> getPatternList(@NonNull final SkuUnit2 skuUnit)
    {
        final int position = getSelectedPosition();
        // No selection yields an empty list, not the unit's patterns.
        if (position == -1)
        {
            return Collections.emptyList();
        }

        final List<SkuUnit2.PatternSku> targetList = new ArrayList<>();

        // Unlike bindItem, which looks up by the sku item's own guid, this looks up by the guid of
        // the item's palette data.
        final List<String> guidList = getItem(position).getSkuItem().isNone()
                ? Collections.emptyList()
                : YmkDatabase.PatternPaletteInfoDao.getGuids(AppContext.get(), ((YMKPrimitiveData.Palette) getItem(position).getSkuItem().getPaletteData()).getGuid(), (YMKPrimitiveData.SourceType) null);

        if (!CollectionUtils.isEmpty(guidList))
        {
            for (final String guid : guidList)
            {
                targetList.add(new SkuUnit2.PatternSku(skuUnit.getSkuId(), guid));
            }
        }

        return targetList.isEmpty() ? skuUnit.getPatterns() : targetList;
    }

    /**
     * Declaration order fixes the ordinals: NONE is 0 and COLOR is 1.
     */
    enum ViewType implements ItemHolderBase.ViewTypeFactory<PaletteViewHolder>
    {
        NONE
                {
                    @NonNull
                    @Override
                    public PaletteViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                    {
                        return new PaletteViewHolder(inflater.inflate(R.layout.item_color_feature_none_ex, parent, false));
                    }
                },
        COLOR
                {
                    @NonNull
                    @Override
                    public PaletteViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                    {
                        // COLOR inflates with an inflater built from the parent's context and
                        // ignores the one passed in; NONE uses the passed inflater.
                        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_ex, parent, false);
                        return new PaletteViewHolder(view);
                    }
                }
    }
}
