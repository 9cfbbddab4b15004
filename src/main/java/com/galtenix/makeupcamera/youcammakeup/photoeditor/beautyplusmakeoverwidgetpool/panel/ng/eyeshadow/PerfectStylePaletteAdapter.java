/*
 * Feeds a RecyclerView list of eye shadow palettes: a NONE cell for the NONE SKU and PALETTE
 * cells, each backed by a PaletteItem holding a working EyeShadowState, a visibility value for the
 * favorite button and a favorite flag. Holders route touches back to the owning EyeShadowUnit:
 * tapping an unselected palette's cover selects it, picking a color in the selected palette
 * applies it, and the favorite button toggles its flag. When a parent adapter is given, new items
 * copy the parent's item with the same palette GUID. Positions can be found by the palette's own
 * SKU or by the SKU chosen inside its state.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.ColorChooser;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;

final class PerfectStylePaletteAdapter
        extends PaletteAdapterBase<PerfectStylePaletteAdapter.PaletteItem, PerfectStylePaletteAdapter.ColorViewHolder> {

    /**
     * Each constant builds the holder for its own layout; getItemViewType returns the ordinal,
     * which matches the constant's position in the values list given to the base constructor.
     */
    enum ViewType implements ItemHolderBase.ViewTypeFactory<ColorViewHolder> {
        NONE() {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none, parent, false);
                return new ColorViewHolder.NoneViewHolder(view);
            }
        },

        PALETTE() {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_color_chooser_perfect_style_with_favorite, parent, false);
                return new ColorViewHolder.PaletteViewHolder(view);
            }
        }
    }

    abstract static class ColorViewHolder extends BaseItemAdapter.PaletteViewHolder {

        public ColorViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called on every bind; selected tells whether this position is the adapter's selected
         * one.
         */
        abstract void bind(PerfectStylePaletteAdapter adapter, PaletteItem item, boolean selected);

        static final class NoneViewHolder extends ColorViewHolder {
            public NoneViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            void bind(final PerfectStylePaletteAdapter adapter, PaletteItem item, final boolean selected) {
                // The NONE cell shows selection only through its activated state.
                itemView.setActivated(selected);
            }
        }

        static final class PaletteViewHolder extends ColorViewHolder {

            /**
             * Cover view that is made clickable only while the palette is not selected, so taps on
             * the selected palette are left to the chooser.
             */
            private final View coverView = findView(R.id.colorChooserCover);
            private PerfectStylePaletteAdapter adapter;

            private PaletteItem item;
            private ColorChooser chooser;
            private boolean selected;
            private final View favoriteButton = findView(R.id.favoriteButton);


            public PaletteViewHolder(View itemView) {
                super(itemView);

                coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps before the first bind or while the holder has no valid
                        // adapter position.
                        if (adapter == null || getAdapterPosition() < 0) {
                            return;
                        }
                        final int pos = getAdapterPosition();
                        // The item view's own click runs first, then the selection moves to this
                        // position and the controller is told.
                        itemView.performClick();
                        adapter.setSelectedPosition(pos);
                        adapter.controller.onPaletteSelected();
                    }
                });

                favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag flips on the button first, so the controller and the item both
                        // receive the new state.
                        v.setActivated(!v.isActivated());

                        if (adapter != null) {
                            adapter.controller.onFavoriteToggled(v, item);
                        }

                        if (item != null) {
                            item.setActivated(v.isActivated());
                        }
                    }
                });

            }


            /**
             * Builds the chooser once per holder; it reads the shine drawable through
             * adapter.controller, so bind must set adapter before calling this.
             */
            private void ensureChooser() {
                if (chooser != null) {
                    return;
                }

                final ColorChooser.ColorChooserListener listener = new ColorChooser.ColorChooserListener() {
                    @Override
                    public void onColorSelected(final int colorIndex, boolean fromTouch) {
                        // Color picks count only for the selected, bound palette; picks on any
                        // other holder are dropped.
                        if (!PaletteViewHolder.this.selected ||
                                PaletteViewHolder.this.getAdapterPosition() < 0 ||
                                PaletteViewHolder.this.adapter == null ||
                                PaletteViewHolder.this.item == null) {
                            return;
                        }

                        // fromTouch is false for a click; only clicks move the chooser's selection
                        // and highlight before the controller applies the color.
                        final boolean fromClick = !fromTouch;
                        // for highlight the selected cell
                        if (fromClick) {
                            chooser.setSelectedIndex(colorIndex);
                            chooser.highlight(colorIndex);
                        }

                        adapter.controller.applyColor(colorIndex, fromClick);
                    }
                };

                chooser = new ColorChooser.Builder(itemView)
                        .setListener(listener)
                        .setShineDrawable(adapter.controller.shineDrawable)
                        .setColors(Collections.emptyList())
                        .build();
            }

            @Override
            void bind(final PerfectStylePaletteAdapter adapter, PaletteItem item, final boolean selected) {
                this.adapter = adapter;
                this.item = item;

                // The row's own activated state is always cleared; selection shows on the cover
                // view instead.
                itemView.setActivated(false);

                // The chooser must exist before selection, colors and favorite state are pushed to
                // it.
                ensureChooser();
                applySelection(selected);
                updateChooserColor();
                bindFavorite(selected);
            }

            private void applySelection(boolean selected) {
                this.selected = selected;
                coverView.setActivated(selected);
                coverView.setClickable(!selected);
                chooser.refresh();
            }

            private void updateChooserColor() {
                chooser.setColors(item.state.getColors());
                // A negative index leaves the chooser's selected index untouched by this method.
                if (item.getSelectedColorIndex() >= 0) {
                    chooser.setSelectedIndex(item.getSelectedColorIndex());
                }
            }

            private void bindFavorite(boolean selected) {
                // The intensity field is passed straight as a visibility value; its default 8
                // equals View.GONE, so the button stays hidden unless setIntensity stores 0
                // (VISIBLE) or 4 (INVISIBLE).
                favoriteButton.setVisibility(item.intensity);
                favoriteButton.setActivated(item.activated);
                // The favorite can be toggled only on the selected palette.
                favoriteButton.setEnabled(selected);
            }
        }
    }

    static final class PaletteItem extends BaseItemAdapter.PaletteItem {
        private final ViewType viewType;
        private EyeShadowUnit.EyeShadowState state;
        private int intensity = 8;
        private boolean activated;

        public PaletteItem(SkuUnit2.SkuItem2 sku, ViewType viewType, PaletteItem copy) {
            super(sku);

            this.viewType = viewType;

            // A copy gets its own EyeShadowState built from the source's state and commits it, and
            // takes the source's visibility value and favorite flag; with no source the item
            // starts from its own SKU.
            if (copy != null) {
                state = new EyeShadowUnit.EyeShadowState(copy.state);
                state.commit();
                this.intensity = copy.intensity;
                this.activated = copy.activated;
            } else {
                resetState();
            }
        }

        void resetState() {
            this.state = new EyeShadowUnit.EyeShadowState(getSku(), getSku());
            this.intensity = 8;
            this.activated = false;
        }

        void setState(final EyeShadowUnit.EyeShadowState newState) {
            // A null state becomes the shared EMPTY state; otherwise a new state is built from the
            // given one.
            this.state = newState != null ? new EyeShadowUnit.EyeShadowState(newState) : EyeShadowUnit.EyeShadowState.EMPTY;
        }

        EyeShadowUnit.EyeShadowState copyState() {
            return new EyeShadowUnit.EyeShadowState(state);
        }

        void updateSku(SkuUnit2.SkuItem2 newSkuItem) {
            // Keeps the palette SKU, switches the chosen item and carries the previous state into
            // the new one.
            state = new EyeShadowUnit.EyeShadowState(getSku(), newSkuItem, state);
        }

        void commitState() {
            state.commit();
        }

        int getSelectedColorIndex() {
            return state.getSelectedColorIndex();
        }

        void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        void setActivated(boolean activated) {
            this.activated = activated;
        }

        public boolean isHighlighted() {
            return false;
        }
    }
    
    private final EyeShadowUnit controller;
    private final PerfectStylePaletteAdapter parent;

    PerfectStylePaletteAdapter(Activity context, EyeShadowUnit controller, PerfectStylePaletteAdapter parent) {
        super(context, Arrays.asList(ViewType.values()));
        this.controller = controller;
        this.parent = parent;
    }


    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int index) {
        super.onBindViewHolder(holder, index);

        boolean selected = index == getSelectedPosition();
        holder.bind(this, getItem(index), selected);
    }

    @Override
    public PaletteItem createDataHolder(SkuUnit2.SkuItem2 sku) {

        int index;
        // Copies from the parent only when the GUID is found at a position above 0; a match at
        // position 0 gives a fresh state.
        PaletteItem copy = parent != null && (index = parent.findPaletteIndex(sku.getGuid())) > 0
                ? parent.getItem(index) : null;
        // Only the NONE SKU, compared by reference, gets the NONE layout.
        return new PaletteItem(sku, sku == SkuUnit2.SkuItem2.NONE ? ViewType.NONE : ViewType.PALETTE, copy);
    }

    @Override
    public int getItemViewType(int i) {
        return getItem(i).viewType.ordinal();
    }

    void resetAll() {
        // Commits each item's state, then redraws the whole list.
        for (PerfectStylePaletteAdapter.PaletteItem item : items) {
            item.commitState();
        }
        notifyDataSetChanged();
    }

    /**
     * Matches the GUID against the SKU chosen inside each item's state, not the palette's own SKU,
     * which findPaletteIndex uses.
     */
    public int findSkuPosition(String guid) {
        return SkuUnit2.indexOf(new AbstractList<SkuUnit2.SkuItem2>() {
            @Override
            public SkuUnit2.SkuItem2 get(int index) {
                return getItem(index).state.getSelectedSku();
            }

            @Override
            public int size() {
                return getItemCount();
            }
        }, guid);
    }

    int findPaletteIndex(final String guid) {
        return SkuUnit2.indexOf(new AbstractList<SkuUnit2.SkuItem2>() {
            @Override
            public SkuUnit2.SkuItem2 get(int index) {
                return getItem(index).getSku();
            }

            @Override
            public int size() {
                return getItemCount();
            }
        }, guid);
    }

    void resetItemAt(int position) {
        // Out-of-range positions, negative ones included, do nothing.
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        final PaletteItem item = getItem(position);
        // Resets the state to the palette's own SKU, the visibility value to 8 and the favorite
        // flag to false, then redraws only that row.
        item.resetState();
        notifyItemChanged(position);
    }
}
