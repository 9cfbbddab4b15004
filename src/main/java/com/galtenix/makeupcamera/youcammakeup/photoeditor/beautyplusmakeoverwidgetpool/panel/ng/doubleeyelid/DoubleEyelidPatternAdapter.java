/*
 * Supplies the pattern grid, where row 0 is always a "none" item followed by the patterns that are
 * available. loadPatterns collects guids in order: default first, then collection and premium ones
 * only if purchased. It shows the list with only "none" at once, then appends the available
 * patterns on a background thread and resets the items on the main thread. The panel maps guids to
 * rows with indexOf and reads the current choice with getSelectedGuid. ViewType inflates a
 * separate layout for row 0 and for pattern rows.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.doubleeyelid;

import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.common.rx.RxSchedulers2;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

final class DoubleEyelidPatternAdapter extends ItemAdapter<DoubleEyelidPatternAdapter.PatternItem, DoubleEyelidPatternAdapter.PatternViewHolder> {
    DoubleEyelidPatternAdapter(final Fragment owner, final RecyclerView gridView) {
        super(owner, gridView, Arrays.asList(ViewType.values()));

        loadPatterns();
    }


    private void loadPatterns() {
        List<String> defaultGuids = PanelDataCenter.getPatternGuids(BeautyMode.DOUBLE_EYELID, YMKPrimitiveData.SourceType.DEFAULT);
        boolean premium = IAPInfo.getInstance().isPurchased();

        if (premium) {
            defaultGuids.addAll(PanelDataCenter.getPatternGuids(BeautyMode.DOUBLE_EYELID, YMKPrimitiveData.SourceType.MAKEUP_COLLECTION));
            defaultGuids.addAll(PanelDataCenter.getPatternGuids(BeautyMode.DOUBLE_EYELID, YMKPrimitiveData.SourceType.MAKEUP_PREMIUM));
        }

        final List<DoubleEyelidPatternAdapter.PatternItem> patterns = new ArrayList<>();
        patterns.add(new DoubleEyelidPatternAdapter.PatternItem.NonePatternItem());

        // Until the background work ends, the grid shows only the "none" item.
        setItems(patterns);

        // Collect the available patterns in the background, then show them on the main thread
        Single.fromCallable((Callable<List<DoubleEyelidPatternAdapter.PatternItem>>) () -> collectSkus(defaultGuids, patterns)).subscribeOn(AppContext.BACKGROUND_SCHEDULER)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Placed in doFinally, so it runs on the main thread even if collectSkus
                    // throws, showing whatever was appended before the error.
                    refreshItems(patterns);
                })
                .subscribe(RxSchedulers2.emptyObserver());
    }

    /**
     * Keeps the order of src, skips guids that are not available, and appends to dest, returning
     * that same list.
     */
    private static List<DoubleEyelidPatternAdapter.PatternItem> collectSkus(List<String> src, List<DoubleEyelidPatternAdapter.PatternItem> dest) throws Exception {

        for (int i = 0; i < src.size(); i++) {
            if (PanelDataCenter.isPatternAvailable(src.get(i))) {
                SkuUnit2.PatternSku pattern = new SkuUnit2.PatternSku(SkuManager2.PERFECT_SKU, src.get(i), BeautyMode.DOUBLE_EYELID);
                dest.add(new DoubleEyelidPatternAdapter.PatternItem.SkuPatternItem(pattern));
            }
        }

        return dest;
    }


    // The row of the pattern; -1 when it is not listed.
    int indexOf(String guid) {
        // Linear scan that returns the first matching row, starting with the "none" item at row 0.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getGuid().equals(guid)) {
                return i;
            }
        }
        return -1;
    }


    private void refreshItems(List<DoubleEyelidPatternAdapter.PatternItem> items) throws Exception {
        setItems(items);
    }


    /**
     * Returns the guid at the last selected position visited, or null when nothing is selected.
     * Selecting the "none" row returns its guid, not null.
     */
    String getSelectedGuid() {
        List<Integer> items = new ArrayList<>(getSelectedPositions());

        String guid = null;
        for (Integer item : items) {
            guid = getItem(item).getGuid();
        }

        return guid;
    }


    @Override
    public void onBindItemHolder(PatternViewHolder holder, int position) {
        super.onBindItemHolder(holder, position);
        DoubleEyelidPatternAdapter.PatternItem pattern = getItem(position);
        // The thumbnail path is looked up by guid for each bind.
        holder.setThumbnail(pattern.getThumbnail());
    }


    @Override
    protected int getDefaultViewType() {
        // Any type that is not listed falls back to the pattern layout.
        return DoubleEyelidPatternAdapter.ViewType.PATTERN.ordinal();
    }


    @Override
    public int getItemViewType(int position) {
        // The first item is always the "none" entry
        DoubleEyelidPatternAdapter.ViewType type = position == 0 ? DoubleEyelidPatternAdapter.ViewType.NONE : DoubleEyelidPatternAdapter.ViewType.PATTERN;
        return type.ordinal();
    }


    static final class PatternViewHolder extends ItemHolderBase.BaseViewHolder {
        PatternViewHolder(View itemView) {
            super(itemView);
        }

        // The pattern's picture; the "none" cell has no thumbnail view and shows its own.
        void setThumbnail(String path) {
            ImageView thumbnail = findView(R.id.patternItemThumbnail);
            if (thumbnail != null && !TextUtils.isEmpty(path)) {
                thumbnail.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }

    }


    /**
     * Wraps a PatternSku and derives the guid and thumbnail from it. SkuPatternItem wraps a loaded
     * sku, while NonePatternItem wraps PatternSku.NONE.
     */
    static class PatternItem implements ItemAdapter.Item {
        private final SkuUnit2.PatternSku patternSku;

        private PatternItem(SkuUnit2.PatternSku patternSku) {
            this.patternSku = patternSku;
        }

        String getGuid() {
            return patternSku.getGuid();
        }

        String getThumbnail() {
            return PanelDataCenter.getPatternThumbnail(patternSku.getGuid());
        }


        static final class SkuPatternItem extends DoubleEyelidPatternAdapter.PatternItem {
            SkuPatternItem(SkuUnit2.PatternSku patternSku) {
                super(patternSku);
            }
        }


        static final class NonePatternItem extends DoubleEyelidPatternAdapter.PatternItem {
            NonePatternItem() {
                super(SkuUnit2.PatternSku.NONE);
            }
        }
    }


    /**
     * The ordinals are the view-type ids returned by getItemViewType and used to register
     * listeners, so reordering the constants changes those ids. Each constant inflates its own
     * layout from the parent's context.
     */
    enum ViewType implements ItemHolderBase.ViewTypeFactory<DoubleEyelidPatternAdapter.PatternViewHolder> {
        NONE {
            @Override
            public DoubleEyelidPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none, parent, false);
                return new DoubleEyelidPatternAdapter.PatternViewHolder(view);
            }
        },

        PATTERN() {
            @Override
            public DoubleEyelidPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature, parent, false);
                return new DoubleEyelidPatternAdapter.PatternViewHolder(view);
            }
        },;
    }
}
