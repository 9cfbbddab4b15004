package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

/**
 * The rows of the lists of SKU items: an item of a SKU with the name and picture shown for it.
 */
public final class SkuListAdapter {
    private SkuListAdapter() {
    }

    public static class SkuItem<T extends SkuUnit2.PatternSku> implements ItemAdapter.Item {
        private final T sku;

        public SkuItem(@NonNull T sku) {
            this.sku = sku;
        }

        public T getSku() {
            return sku;
        }

        public String getGuid() {
            return sku.getGuid();
        }

        // The item's name in its SKU; empty for the "none" row and unknown items.
        public String getName() {
            SkuMetadata.Entry entry = TextUtils.isEmpty(sku.getSkuGuid()) ? null
                    : SkuManager2.getSkuCacheDefault().findSkuEntry(sku.getSkuGuid(), sku.getGuid(), false);
            return entry != null ? entry.getName() : "";
        }

        // The picture of the item's SKU; empty when it has none.
        public String getThumbnail() {
            return TextUtils.isEmpty(sku.getSkuGuid()) ? "" : SkuManager2.getSkuCacheDefault().getSeriesImagePath(sku.getSkuGuid(), false);
        }
    }

    public static class SkuViewHolder extends ItemHolderBase.BaseViewHolder {
        public SkuViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        // A picture file is shown when the row has a picture view.
        public void setThumbnail(String path) {
            ImageView view = findView(R.id.patternItemThumbnail);
            if (view != null) {
                view.setImageBitmap(TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path));
            }
        }
    }
}
