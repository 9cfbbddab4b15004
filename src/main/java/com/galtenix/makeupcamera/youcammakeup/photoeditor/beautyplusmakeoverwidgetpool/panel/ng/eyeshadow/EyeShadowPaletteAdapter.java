package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ViewTypes;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * The eye shadow palette: the "none" row, then one row per SKU item; a sub-palette row (some of
 * a palette's colours) follows its palette's row and is drawn by the number of its colours. Its
 * helpers say what the swatches show, for the editor's and the camera's palettes too.
 */
public class EyeShadowPaletteAdapter extends PaletteAdapterBase<BaseItemAdapter.PaletteItem, EyeShadowPaletteAdapter.EyeShadowViewHolder> {
    // The view types by place: none, a whole palette, then sub-palettes of one to five colours.
    private static final int NONE_TYPE = 0;
    private static final int PALETTE_TYPE = 1;
    private static final int MAX_SUB_PALETTE_COLORS = 5;

    protected EyeShadowPaletteAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends EyeShadowViewHolder>> viewTypes) {
        super(activity, viewTypes);
    }

    @Override
    public int getItemViewType(int position) {
        if (isNoneItem(position)) {
            return NONE_TYPE;
        }
        if (!isSubPaletteItem(position)) {
            return PALETTE_TYPE;
        }
        int colors = getItem(position).getSkuItem().getColorIndices().size();
        return PALETTE_TYPE + Math.max(1, Math.min(MAX_SUB_PALETTE_COLORS, colors));
    }

    // A row of some of its palette's colours.
    public boolean isSubPaletteItem(int position) {
        return !isDisabled(position) && !TextUtils.isEmpty(getItem(position).getSkuItem().getSubGuid());
    }

    // The row shown selected: the selected one or one shown with it.
    protected boolean isItemSelected(int position) {
        return getSelectedPositions().contains(position);
    }

    // The first row of the SKU item (its palette's own row, ahead of its sub-palettes); -1 when none.
    public int findPosition(String guid) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getSkuItem().getGuid().equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    public static List<YMKPrimitiveData.ColorValues> getColors(BaseItemAdapter.PaletteItem item) {
        return item.getSkuItem().getColors();
    }

    public static String getName(BaseItemAdapter.PaletteItem item) {
        return item.getSkuItem().getName();
    }

    @Override
    public void onBindHolder(@NonNull EyeShadowViewHolder holder, int position) {
        super.onBindHolder(holder, position);
        holder.setName(getName(getItem(position)));
    }

    public static class EyeShadowViewHolder extends BaseItemAdapter.PaletteViewHolder {
        @Nullable
        private final TextView nameText;
        private final boolean showName;

        public EyeShadowViewHolder(@NonNull View itemView) {
            this(itemView, true);
        }

        // A row that shows no name (the large rows that read it out instead) passes false.
        public EyeShadowViewHolder(@NonNull View itemView, boolean showName) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.itemName);
            this.showName = showName;
        }

        // The name's visibility (a View visibility).
        public void setDisplayMode(int visibility) {
            if (this.nameText != null) {
                this.nameText.setVisibility(visibility);
            }
        }

        void setName(CharSequence name) {
            if (this.nameText != null) {
                this.nameText.setText(name);
                this.nameText.setVisibility(this.showName && !TextUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
            }
        }
    }

    // The row of a sub-palette.
    public static class EyeShadowSubViewHolder extends EyeShadowViewHolder {
        public EyeShadowSubViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * One colour of a multi-colour eye shadow swatch: the dot, and its normal and shine
     * pictures of which one shows.
     */
    public static final class EyeShadowColorSlot {
        public final ColorDot colorPanel;
        public final View normalView;
        public final View shineView;

        public EyeShadowColorSlot(View slot) {
            this.colorPanel = new ColorDot(slot.findViewById(R.id.colorSlotDot));
            this.normalView = slot.findViewById(R.id.colorSlotNormal);
            this.shineView = slot.findViewById(R.id.colorSlotShine);
        }
    }

    public static final class ColorDot {
        private final View view;

        ColorDot(View view) {
            this.view = view;
        }

        public void setColor(int color) {
            if (this.view instanceof ImageView) {
                ((ImageView) this.view).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            } else if (this.view != null) {
                this.view.setBackgroundColor(color);
            }
        }
    }
}
