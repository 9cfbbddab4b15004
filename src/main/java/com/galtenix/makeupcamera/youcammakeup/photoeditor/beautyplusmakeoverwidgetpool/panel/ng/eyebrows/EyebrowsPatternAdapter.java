/*
 * Holds the brow pattern rows: setPatterns builds the none row plus one row per pattern when its
 * Single is subscribed and installs them on the main thread. View types are chosen by position and
 * pattern guid, and binding gives every row past the first its pattern's display data.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.SelectableAdapterBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

/**
 * The brow patterns: the "none" row first, then one row per pattern; the original brow pattern
 * (the app's own, which follows the face's brow) has a row of its own look.
 */
class EyebrowsPatternAdapter extends SelectableAdapterBase<EyebrowsPatternAdapter.PatternItem, EyebrowsPatternAdapter.PatternViewHolder> {
    // The pattern that draws over the face's own brow.
    private static final String ORIGINAL_PATTERN = "Eyebrow_general";

    EyebrowsPatternAdapter(EyebrowsPanel panel, android.support.v7.widget.RecyclerView recyclerView) {
        super(panel, recyclerView, Arrays.asList(ViewType.values()));
    }

    // Lists the patterns after the "none" row; emits the rows once they are shown.
    Single<List<PatternItem>> setPatterns(List<SkuUnit2.PatternSku> patterns) {
        // fromCallable defers the work, so nothing is built or shown until the returned Single is
        // subscribed; observeOn then runs setItems on the main thread. Patterns [A, B] give rows
        // [none, A, B], with A at position 1.
        return Single.fromCallable(() -> {
            List<PatternItem> items = new ArrayList<>();
            items.add(new PatternItem(SkuUnit2.PatternSku.NONE));
            for (SkuUnit2.PatternSku pattern : patterns) {
                items.add(new PatternItem(pattern));
            }
            return items;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(this::setItems);
    }

    @Override
    protected int getDefaultViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the none row whatever item it holds, so its pattern guid is never read.
        if (position == 0) {
            return ViewType.NONE.ordinal();
        }
        return (ORIGINAL_PATTERN.equals(getItem(position).getGuid()) ? ViewType.ORIGINAL : ViewType.PATTERN).ordinal();
    }

    @Override
    public void bindItem(PatternViewHolder holder, int position) {
        super.bindItem(holder, position);
        // The none row's layout is fixed; only pattern rows get their pattern's display data.
        if (position > 0) {
            holder.bindData(getItem(position).getDisplayData());
        }
    }

    /**
     * The ordinal is both the view type getItemViewType returns and the index into the list handed
     * to the base class, which is values() in declaration order.
     */
    enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternViewHolder> {
        NONE(R.layout.item_pattern_none),
        ORIGINAL(R.layout.item_pattern_original_feature),
        PATTERN(R.layout.item_pattern_feature);

        private final int layout;

        ViewType(int layout) {
            this.layout = layout;
        }

        @Override
        public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new PatternViewHolder(inflater.inflate(layout, parent, false));
        }
    }

    static class PatternItem extends SelectableAdapterBase.PatternItemBase {
        PatternItem(SkuUnit2.PatternSku sku) {
            super(sku);
        }

        SkuUnit2.PatternSku getPatternHolder() {
            return getPatternSku();
        }
    }

    static class PatternViewHolder extends SelectableAdapterBase.PatternViewHolderBase {
        PatternViewHolder(View itemView) {
            super(itemView);
        }
    }
}
