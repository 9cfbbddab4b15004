/*
 * Drives the eye-colour pattern strip: loadItemsAsync builds the rows off the main thread, with
 * the shared original row first and one PatternItem per pattern SKU after it, then installs them
 * on the main thread. Position 0 is therefore drawn with the ORIGINAL layout and every later
 * position with PATTERN. Selection lookups read the guid of the selected row, and getPalettesFor
 * uses that guid to keep only the SKU's palettes that the pattern-palette table links to the
 * pattern.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyecolor;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItemAdapter;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

final class EyeColorPatternAdapter extends PatternAdapterBase<EyeColorPatternAdapter.PatternItem, EyeColorPatternAdapter.PatternHolder> {
    int findPatternPosition() {
        // Returns the first row whose type is PATTERN, which is 1 whenever any pattern is loaded;
        // with no patterns, or no rows at all, it falls back to 0.
        for (int i = 0; i < this.getItemCount(); ++i) {
            if (this.getItemViewType(i) == EyeColorPatternAdapter.ViewType.PATTERN.ordinal()) {
                return i;
            }
        }
        return 0;
    }

    final Single<List<EyeColorPatternAdapter.PatternItem>> loadItemsAsync(List<SkuUnit2.PatternSku> items) {
        // A new list is made on each call, so overlapping loads fill separate lists; nothing runs
        // until the returned Single is subscribed, and an error in collectItems skips doOnSuccess,
        // which leaves the old rows in place.
        List<EyeColorPatternAdapter.PatternItem> patternItemList = new ArrayList<>();
        // The list is filled on BACKGROUND_SCHEDULER and given to setItems by the success callback.
        // Both lambdas capture the same list instance, so applyItems does not use the callable's
        // return value.
        return Single.fromCallable((Callable<List<EyeColorPatternAdapter.PatternItem>>) () -> this.collectItems(patternItemList, items)).subscribeOn(AppContext.BACKGROUND_SCHEDULER).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(result -> this.applyItems(patternItemList));
    }

    private List<EyeColorPatternAdapter.PatternItem> collectItems(List<EyeColorPatternAdapter.PatternItem> itemList, List<SkuUnit2.PatternSku> items) throws Exception {
        // The original row goes first because getItemViewType treats position 0 as ORIGINAL; for
        // three pattern SKUs the list holds four rows, with the patterns at positions 1 to 3.
        itemList.add(originalItem);

        for (SkuUnit2.PatternSku skuItem2 : items) {
            itemList.add(newPatternHolder(skuItem2));
        }

        return itemList;
    }

    private void applyItems(List<EyeColorPatternAdapter.PatternItem> items) throws Exception {
        this.setItems(items);
    }

    // Key of the last selected item, or null when nothing is selected
    String getSelectedKey() {
        String key = null;
        // "Last" means last in the iteration order of getSelectedPositions, not the most recent
        // pick.
        for (Integer i : this.getSelectedPositions()) {
            key = this.getItemObject(i).getKey();
        }
        return key;
    }

    protected EyeColorPatternAdapter.PatternItem newPatternHolder(SkuUnit2.PatternSku askSku) {
        return new EyeColorPatternAdapter.PatternItem(askSku);
    }

    public void onBindViewHolder(EyeColorPatternAdapter.PatternHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Binding does not branch on view type, so ORIGINAL and PATTERN rows both get a thumbnail
        // from their item.
        holder.setThumbnail(this.getItemObject(position).getThumbnail());
    }

    EyeColorPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(EyeColorPatternAdapter.ViewType.values()));
    }

    @Override
    protected int getPatternType() {
        return EyeColorPatternAdapter.ViewType.PATTERN.ordinal();
    }

    public int getItemViewType(int position) {
        // Position alone decides the layout, so the rows must keep the original item at index 0,
        // which is how loadItemsAsync builds them.
        return (position == 0 ? EyeColorPatternAdapter.ViewType.ORIGINAL : EyeColorPatternAdapter.ViewType.PATTERN).ordinal();
    }

    @Override
    protected PatternItemAdapter.Item createPatternHolder(SkuUnit2.PatternSku item) {
        return this.newPatternHolder(item);
    }

    static class PatternHolder extends PatternItemAdapter.Holder {
        PatternHolder(View itemView) {
            super(itemView);
        }

        private static final class PatternViewHolder extends EyeColorPatternAdapter.PatternHolder {
            PatternViewHolder(View itemView) {
                super(itemView);
            }
        }

        private static final class NoneViewHolder extends EyeColorPatternAdapter.PatternHolder {
            NoneViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    static class PatternItem extends PatternItemAdapter.Item {
        PatternItem(SkuUnit2.PatternSku sku) {
            super(sku);
        }
    }

    enum ViewType implements ItemHolderBase.ViewTypeFactory<EyeColorPatternAdapter.PatternHolder> {
        ORIGINAL {
            public EyeColorPatternAdapter.PatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none, parent, false);
                // NoneViewHolder and PatternViewHolder add no members, so both layouts bind
                // through the same PatternHolder code.
                return new EyeColorPatternAdapter.PatternHolder.NoneViewHolder(itemView);
            }
        },
        PATTERN {
            public EyeColorPatternAdapter.PatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_eye_color_pattern_edit, parent, false);
                return new EyeColorPatternAdapter.PatternHolder.PatternViewHolder(itemView);
            }
        };

        private ViewType() {
        }
    }

    boolean isValidPosition(int position) {
        // hasOwnPalettes calls this first so that getItem only receives indexes from 0 to
        // getItemCount() - 1.
        return position >= 0 && position < getItemCount();
    }

    // The guid of the selected pattern ("" for the original look); null when none is selected.
    String getSelectedGuid() {
        PatternItem item = getSelectedItem();
        return item != null ? item.getPatternSku().getGuid() : null;
    }

    // The row of the pattern with the guid; -1 when there is none.
    int indexOfGuid(String guid) {
        for (int i = 0; i < getItemCount(); i++) {
            // Every row is compared, the original row included, and a duplicate guid resolves to
            // its lowest row.
            if (getItem(i).getPatternSku().getGuid().equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    // Whether the pattern at the position comes with palettes of its own.
    boolean hasOwnPalettes(int position) {
        // The range check short-circuits, so an invalid position such as -1 yields false instead
        // of reaching getItem.
        return isValidPosition(position) && getItem(position).getPatternSku().hasLinkedPalette();
    }

    // The SKU's palettes that go with the selected pattern.
    List<SkuUnit2.SkuItem2> getPalettesFor(SkuUnit2 unit) {
        String pattern = getSelectedGuid();
        // When nothing is selected, pattern is null and is passed to the query as it is.
        List<String> linked = PatternPaletteInfoDao.getPaletteIds(AppContext.get(), pattern, null);
        List<SkuUnit2.SkuItem2> palettes = new ArrayList<>();
        for (SkuUnit2.SkuItem2 palette : unit.getPalettes()) {
            // The result keeps the SKU's palette order, not the table's: with palettes A, B and C
            // and linked ids [C, A], the result is [A, C]. Each palette appears at most once
            // however often its id repeats, and contains is a linear scan for each palette.
            if (linked.contains(palette.getPaletteGuid())) {
                palettes.add(palette);
            }
        }
        return palettes;
    }
}
