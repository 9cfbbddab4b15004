/*
 * Feeds a RecyclerView with face contour patterns, preceded by a fixed "none" row. loadItems shows
 * the none row at once, builds the pattern rows on a background scheduler, and sets the full list
 * again on the main thread. A row's view type depends on whether it is that exact none item, and
 * the ViewType enum inflates the matching layout.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TaskSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class FaceContourPatternAdapter extends ItemAdapter<FaceContourPatternAdapter.ContourPatternItem, FaceContourPatternAdapter.ContourPatternViewHolder> {
    // The row that takes the contour off; always the first one.
    private final ContourPatternItem noneItem = new ContourPatternItem(SkuUnit2.PatternSku.DEFAULT);


    protected ContourPatternItem newItem(final SkuUnit2.PatternSku unit) {
        return createItem(unit);
    }

    FaceContourPatternAdapter(@NonNull final Fragment fragment, @NonNull final RecyclerView recyclerView) {
        // The factories are passed in declaration order, so each factory's position matches the
        // ordinal from getItemViewType: NONE is 0 and PATTERN is 1.
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    protected ContourPatternItem createItem(final SkuUnit2.PatternSku unit) {
        return new ContourPatternItem(unit);
    }

    @Override
    public void bindItem(@NonNull final ContourPatternViewHolder viewHolder, final int position) {
        // The base adapter binds first, then the row is tagged with its pattern.
        super.bindItem(viewHolder, position);
        viewHolder.bind(getItem(position).getUnit());
    }

    @Override
    protected int getDefaultViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(final int position) {
        // The comparison is by identity, so only the noneItem instance is a NONE row. A new item
        // built from PatternSku.DEFAULT would still get the PATTERN layout.
        final ViewType viewType = getItem(position) == noneItem
                ? ViewType.NONE
                : ViewType.PATTERN;
        return viewType.ordinal();
    }

    static class ContourPatternViewHolder extends ItemHolderBase.BaseViewHolder {
        ContourPatternViewHolder(@NonNull final View itemView) {
            super(itemView);
        }

        // The row is named by its pattern, for the pattern's thumbnail and for accessibility.
        void bind(@NonNull final SkuUnit2.PatternSku pattern) {
            itemView.setContentDescription(pattern.getGuid());
        }
    }

    enum ViewType implements ItemHolderBase.ViewTypeFactory<ContourPatternViewHolder> {
        NONE {
            @Override
            public ContourPatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
                return inflateView(inflater, parent);
            }

            public ContourPatternViewHolder inflateView(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_thumbnail_face_contour_none, parent, false);
                return new ContourPatternViewHolder(view);
            }
        },

        PATTERN {
            @Override
            public ContourPatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
                return inflateView(inflater, parent);
            }

            public ContourPatternViewHolder inflateView(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_thumbnail_face_contour, parent, false);
                return new ContourPatternViewHolder(view);
            }
        }
    }

    public static final class ContourPatternItem {
        private final SkuUnit2.PatternSku unit;


        ContourPatternItem(final SkuUnit2.PatternSku unit) {
            this.unit = unit;
        }

        public SkuUnit2.PatternSku getUnit() {
            return unit;
        }

        /**
         * Disable clicking
         *
         * @return Returns false
         */
        public boolean isClickable() {
            return false;
        }

    }

    @CheckResult
    @NonNull
    public final Single<List<ContourPatternItem>> loadItems(@NonNull final Iterable<SkuUnit2.PatternSku> units) {
        // The none row is shown right away. The same list object is then filled in the background
        // and set again.
        final List<ContourPatternItem> items = new ArrayList<>();
        items.add(noneItem);
        setItems(items);

        // Nothing beyond the none row loads until the returned Single is subscribed. doFinally
        // sets the list again on success, on error or on disposal, so the adapter shows whatever
        // rows were added. For example, three units give four rows, with none first.
        return Single.fromCallable(() -> fillItems(units, items))
                .subscribeOn(TaskSchedulers.background)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> refresh(items));
	}

    @NonNull
    private static List<ContourPatternItem> fillItems(@NonNull final Iterable<SkuUnit2.PatternSku> units, @NonNull final List<ContourPatternItem> items) throws Exception {
        // Patterns are appended after the none row in the iteration order of units.
        for (final SkuUnit2.PatternSku unit : units) {
            items.add(new ContourPatternItem(unit));
        }
        return items;
    }

    private void refresh(@NonNull final List<ContourPatternItem> items) throws Exception {
		setItems(items);
	}
}
