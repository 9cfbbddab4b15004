/*
 * Lists eyelash pattern choices. buildItems returns the inherited originalItem followed by one
 * EyelashPatternItem per pattern SKU, and a caller hands that list to the adapter. Each row binds
 * through the base and then shows its item's thumbnail. The NONE layout is chosen only for rows
 * that isNoneItem marks and whose SKU supportsNone; all other rows use PATTERN.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyelashes;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class EyelashesPatternAdapter extends PatternAdapterBase<EyelashesPatternAdapter.EyelashPatternItem, EyelashesPatternAdapter.EyelashPatternHolder> {
    enum ViewType implements  ItemHolderBase.ViewTypeFactory<EyelashesPatternAdapter.EyelashPatternHolder>{
        NONE {

            public EyelashesPatternAdapter.EyelashPatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pattern_original_feature, parent, false);
                // Both view types build the same holder class; only the inflated layout differs.
                return new EyelashesPatternAdapter.EyelashPatternHolder(itemView);
            }
        },
        PATTERN {
            public EyelashesPatternAdapter.EyelashPatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pattern_feature,parent,false);
                return new EyelashesPatternAdapter.EyelashPatternHolder(itemView);
            }
        };

        private ViewType() {
        }
    }
    List<EyelashPatternItem> buildItems(List<SkuUnit2.PatternSku> askSkus) {
        // A new list is returned and the adapter's rows are left as they are; an empty input gives
        // a single-row list holding only originalItem.
        List<EyelashPatternItem> result = new ArrayList<>();
        result.add(originalItem);
        for (SkuUnit2.PatternSku skuItem2 : askSkus) {
            result.add(newPatternHolder(skuItem2));
        }
        return result;
    }

    protected EyelashPatternItem newPatternHolder(SkuUnit2.PatternSku askSku) {
        return new EyelashPatternItem(askSku);
    }

    public void onBindViewHolder(EyelashesPatternAdapter.EyelashPatternHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.setThumbnail(((EyelashesPatternAdapter.EyelashPatternItem) this.getItemObject(position)).getThumbnail());
    }

    EyelashesPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(EyelashesPatternAdapter.ViewType.values()));
    }

    @Override
    protected int getPatternType() {
        return EyelashesPatternAdapter.ViewType.PATTERN.ordinal();
    }

    @Override
    protected EyelashesPatternAdapter.EyelashPatternItem createPatternHolder(SkuUnit2.PatternSku askSku) {
        return this.newPatternHolder(askSku);
    }

    public int getItemViewType(int position) {
        // A null item, or a SKU without none support, always yields PATTERN. For example,
        // isNoneItem true with supportsNone false still gives the regular layout; getItemObject is
        // looked up twice per call.
        return this.getItemObject(position)!=null&&this.getItemObject(position).getSku().supportsNone()?(this.isNoneItem(position) ? EyelashesPatternAdapter.ViewType.NONE : EyelashesPatternAdapter.ViewType.PATTERN).ordinal():EyelashesPatternAdapter.ViewType.PATTERN.ordinal();
    }

    static class EyelashPatternItem extends PatternItemAdapter.Item {
        /**
         * The superclass's no-argument constructor runs implicitly, and no pattern SKU is passed.
         */
        EyelashPatternItem(){

        }

        EyelashPatternItem(SkuUnit2.PatternSku sku) {
            super(sku);
        }
    }

    static class EyelashPatternHolder extends PatternItemAdapter.Holder {
        EyelashPatternHolder(View itemView) {
            super(itemView);
        }
    }
}
