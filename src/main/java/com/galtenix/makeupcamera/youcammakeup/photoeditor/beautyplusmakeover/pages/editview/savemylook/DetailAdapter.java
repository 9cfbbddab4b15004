package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.editview.savemylook;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.RecyclerItemAdapter;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The makeup of a look, one row a feature (its name and colour); with product info, each feature
 * whose colour comes from a SKU is followed by a row of that product.
 */
public class DetailAdapter extends RecyclerItemAdapter<RecyclerItemAdapter.BaseViewHolder> {
    public enum ViewType {
        PRODUCT,
        MAKEUP,
        // Section heads and grouped products, which a picture of the look's details may list.
        SECTION_PRODUCT,
        PRODUCTS,
        SECTION_DETAIL
    }

    // The row types of the look's makeup details, for pictures of them.
    public static final List<ViewType> DETAIL_FILTER = Collections.singletonList(ViewType.MAKEUP);

    // The row types that stand for a feature of the look.
    public static final List<ViewType> ITEM_VIEW_TYPES = Collections.singletonList(ViewType.MAKEUP);

    private final Activity activity;
    private final DataEditCenter makeupState;
    private final List<Item> items = new ArrayList<>();
    private boolean showProductInfo;

    // With the product rows, as a picture of the look's details shows them.
    public DetailAdapter(Activity activity, DataEditCenter makeupState) {
        this(activity, makeupState, false);
        setShowProductInfo(true);
    }

    // showSharing: whether the look may be shared; the rows are the same either way.
    public DetailAdapter(Activity activity, DataEditCenter makeupState, boolean showSharing) {
        this.activity = activity;
        this.makeupState = makeupState;
        fill();
    }

    public void setShowProductInfo(boolean showProductInfo) {
        this.showProductInfo = showProductInfo;
        fill();
        notifyDataSetChanged();
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    private void fill() {
        items.clear();
        for (Map.Entry<BeautyMode, DataEditCenter.ColorEditData> edit : makeupState.getColorEdits().entrySet()) {
            if (!DataEditCenter.isApplied(edit.getValue())) {
                continue;
            }
            ItemData data = new ItemData(edit.getKey(), edit.getValue());
            items.add(new Item(ViewType.MAKEUP, data));
            if (showProductInfo && data.getSku() != null && !SkuManager2.isPerfectSku(data.getSku())) {
                items.add(new Item(ViewType.PRODUCT, data));
            }
        }
    }

    public boolean hasLookDetails() {
        return hasRows(ViewType.MAKEUP);
    }

    public boolean hasProductDetails() {
        return hasRows(ViewType.PRODUCT);
    }

    private boolean hasRows(ViewType type) {
        for (Item item : items) {
            if (item.type == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.ordinal();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == ViewType.PRODUCT.ordinal() ? R.layout.item_detail_product : R.layout.item_detail_makeup;
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    /** The holder of one row. */
    public static class ItemViewHolder extends BaseViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Item item = items.get(position);
        TextView name = holder.itemView.findViewById(R.id.detailsItemName);
        if (item.type == ViewType.PRODUCT) {
            SkuMetadata sku = item.data.getSku();
            name.setText(sku.getBrand() + " " + sku.getName());
            holder.itemView.findViewById(R.id.details_purchase).setVisibility(item.data.getSkuItem().getPurchaseUrl() != null ? View.VISIBLE : View.GONE);
            holder.itemView.findViewById(R.id.details_more_info).setVisibility(item.data.getSkuItem().getMoreInfoUrl() != null ? View.VISIBLE : View.GONE);
        } else {
            name.setText(item.data.getBeautyMode().name());
            holder.itemView.findViewById(R.id.detailsItemColor).setBackgroundColor(item.data.edit.getColors().get(0).getColor());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** One row: what it shows and the feature it stands for. */
    public static final class Item {
        public final ItemData data;
        public final ViewType type;

        Item(ViewType type, ItemData data) {
            this.type = type;
            this.data = data;
        }
    }

    /** A feature of the look: its colour edit and the SKU the colour comes from, if any. */
    public static final class ItemData {
        private final BeautyMode beautyMode;
        final DataEditCenter.ColorEditData edit;

        ItemData(BeautyMode beautyMode, DataEditCenter.ColorEditData edit) {
            this.beautyMode = beautyMode;
            this.edit = edit;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public SkuMetadata getSku() {
            return edit.getSkuMetadata();
        }

        // The SKU item (palette) the colour is.
        public String getItemGuid() {
            return edit.getPaletteGuid();
        }

        public SkuUnit2.SkuItem<SkuUnit2.PatternSku> getSkuItem() {
            SkuUnit2.PatternSku pattern = new SkuUnit2.PatternSku(getSku(), edit.getPatternGuid(), beautyMode);
            return new SkuUnit2.SkuItem<>(pattern, pattern, getSku());
        }
    }
}
