/*
 * Shows eyelash pattern rows of the consultation-mode panel, with a none row and one row per
 * palette item. onBindViewHolder runs the base binding, then looks up the first pattern of the
 * item's palette through loadTemplateForSku and shows its thumbnail file. It also sets the name,
 * its visibility and the selection state. It gives the none row a spoken label. getItemViewType
 * chooses between the two ViewType factories, which inflate plain or accessibility layouts into
 * EyelashViewHolder.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.DatabaseProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.bumptech.glide.Glide;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class LiveEyelashesPaletteAdapter extends PaletteAdapterBase<BaseItemAdapter.PaletteItem, LiveEyelashesPaletteAdapter.EyelashViewHolder>
{
    LiveEyelashesPaletteAdapter(final Activity activity)
    {
        // Factories go in declaration order, so NONE and COLOR ordinals match their positions in
        // this list.
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public void onBindViewHolder(EyelashViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final BaseItemAdapter.PaletteItem item = this.getItem(position);

        // The database is queried on every bind, including for the none row.
        YMKPrimitiveData.PrimitivePattern pattern = loadTemplateForSku(item.getSkuItem());
        holder.setThumbnail(pattern.getThumbnail());

        holder.setItemName(item.getName());
        // TextUtils.isEmpty treats null and "" alike, so either hides the name view.
        holder.setNameVisibility(TextUtils.isEmpty(item.getName()) ? View.GONE : View.VISIBLE);

        // Compares against getSelectedPosition on every bind so recycled rows lose an old
        // highlight.
        holder.setItemSelected(position == this.getSelectedPosition());

        if (isNoneItem(position)) {
            final Resources res = AppContext.get().getResources();

            // The label joins the turn-off text, the eyelash text and the button text with no
            // separator.
            String title = res.getString(R.string.accessibility_turn_off)
                           + res.getString(R.string.accessibility_eye_lashes)
                           + res.getString(R.string.accessibility_button);

            holder.setContentDescription(title);
        }
    }

    /**
     * Takes the pattern guids of the item's palette from the database with no source type filter
     * and resolves only the first one through PanelDataCenter.
     */
    public static YMKPrimitiveData.PrimitivePattern loadTemplateForSku(SkuUnit2.SkuItem2 skuItem)
    {
        List<String> patternGuidList = YmkDatabase.PatternPaletteInfoDao.getPatternGuids(DatabaseProvider.get(), skuItem.getPaletteGuid(), (YMKPrimitiveData.SourceType) null);
        // When the palette lists no pattern, an empty guid is looked up instead.
        String patternGuid = CollectionUtils.isEmpty((Collection)patternGuidList) ? "" : patternGuidList.get(0);
        return PanelDataCenter.findPattern(patternGuid);
    }

    @Override
    public BaseItemAdapter.PaletteItem createItem(final SkuUnit2.SkuItem2 skuItem)
    {
        return new BaseItemAdapter.PaletteItem(skuItem);
    }

    @Override
    public int getItemViewType(final int position)
    {
        // Only two types exist: the none row and every other row as COLOR.
        final ViewType viewType = isNoneItem(position) ? ViewType.NONE : ViewType.COLOR;
        return viewType.ordinal();
    }

    /*package*/ static class EyelashViewHolder extends BaseItemAdapter.PaletteViewHolder
    {
        /**
         * Field initializers run after super(itemView) returns, so findView searches the view the
         * base holder already stores.
         */
        private final TextView nameView = (TextView) findView(R.id.panel_beautify_template_name);
        private final View closeIcon = findView(R.id.panel_beautify_template_close_icon);
        private final View newIcon;

        public EyelashViewHolder(final View itemView) {
            super(itemView);

            // The close and new icons are hidden for every row this holder shows.
            closeIcon.setVisibility(View.GONE);

            newIcon = findView(R.id.panel_beautify_template_new_icon);
            newIcon.setVisibility(View.GONE);
        }

        public void setItemName(CharSequence name) {
            Log.d("eyelash", "itemName: " + name);
            nameView.setText(name);
        }

        public final void setNameVisibility(final int visibility)
        {
            // Guarded because a layout may lack the name view; setItemName has no such check.
            if (nameView != null)
                nameView.setVisibility(visibility);
        }

        // The eyelash thumbnail is a file of the downloaded pattern.
        public void setThumbnail(String path) {
            // Looked up on each call; a layout without the texture view shows no thumbnail.
            final ImageView thumbnail = findView(R.id.colorItemTexture);
            if (thumbnail != null) {
                // An empty path is passed as null rather than turned into a file Uri.
                Glide.with(thumbnail).load(TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path))).into(thumbnail);
            }
        }

        public void setItemSelected(boolean selected) {
            itemView.setSelected(selected);
        }

        public void setContentDescription(CharSequence description) {
            itemView.setContentDescription(description);
        }
    }

    public enum ViewType implements ItemHolderBase.ViewTypeFactory<EyelashViewHolder> {
        NONE() {
            @Override
            public EyelashViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new EyelashViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false));
            }
        },

        COLOR() {
            @Override
            public EyelashViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // The accessibility check happens at creation, so changing it later affects only
                // new holders.
                return new EyelashViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_live_sku_eyelash_accessibility_palette : R.layout.item_live_sku_eyelash_palette, parent, false));
            }
        },;
    }
}
