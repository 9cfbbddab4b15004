package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuMetadataUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The colour items of a feature's SKUs as the eye shadow and face contour rooms list them: one
 * swatch per item.
 */
public final class FeatureSwatches {
    private FeatureSwatches() {
    }

    // The items of every valid SKU of the feature, SKU by SKU.
    public static List<Swatch> load(BeautyMode mode) {
        String type = mode.getFeatureType().toString();
        List<Swatch> result = new ArrayList<>();
        for (SkuMetadata sku : SkuMetadataUtils.getSkuMetadataList(SkuDao.getSkuGuids(AppContext.getReadableDatabase(), type), type)) {
            for (SkuMetadata.Entry item : sku.getEntries()) {
                List<YMKPrimitiveData.ColorValues> colors = PanelDataCenter.getColors(PanelDataCenter.getPalette(item.getItemGuid()));
                if (colors.isEmpty() && !TextUtils.isEmpty(item.getColor())) {
                    colors = Collections.singletonList(new YMKPrimitiveData.ColorValues(Color.parseColor("#" + item.getColor())));
                }
                if (!colors.isEmpty()) {
                    result.add(new Swatch(sku, item, colors));
                }
            }
        }
        return result;
    }

    /**
     * One colour item of a SKU, with the colours of its palette (or the item's own colour when
     * the palette is not installed).
     */
    public static final class Swatch {
        public final SkuMetadata sku;
        public final SkuMetadata.Entry item;
        public final List<YMKPrimitiveData.ColorValues> colors;

        Swatch(SkuMetadata sku, SkuMetadata.Entry item, List<YMKPrimitiveData.ColorValues> colors) {
            this.sku = sku;
            this.item = item;
            this.colors = colors;
        }

        // The edit of the item at the strength given; the SKU's first pattern is the one drawn.
        public DataEditCenter.ColorEditData toEdit(int intensity) {
            String pattern = sku.getFeatures().isEmpty() ? "" : sku.getFeatures().get(0).getGuid();
            return new DataEditCenter.ColorEditData(sku, pattern, item.getItemGuid(), null, colors, intensity);
        }
    }

    public interface ClickListener {
        void onClick(Swatch swatch);
    }

    // The swatches in a row, each a square of its first colour named by its item.
    public static final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Swatch> swatches;
        private final ClickListener listener;

        public Adapter(List<Swatch> swatches, ClickListener listener) {
            this.swatches = swatches;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feature_swatch, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Swatch swatch = swatches.get(position);
            holder.itemView.setBackgroundColor(swatch.colors.get(0).getColor());
            holder.itemView.setContentDescription(swatch.item.getName());
            holder.itemView.setOnClickListener(v -> listener.onClick(swatch));
        }

        @Override
        public int getItemCount() {
            return swatches.size();
        }
    }
}
