/*
 * Sets up the highlight variant of the face contour panel. Its SKU controller covers the highlight
 * and highlight-contour sub types, while the panel reports HIGHLIGHT as its own sub type. Its SKU
 * listener returns the panel's current unit and sends the FaceHighlight feature event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour;

import android.support.annotation.NonNull;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

public class HighlightContourPanel extends FaceContourPanel {

    @NonNull
    private final SkuPanel.SkuPanelListener skuPanelListener = new EditingSessionPanel.SkuPanelBridge() {


        @Override
        public SkuUnit2 primaryUnit() {
            // skuUnit is read on each call, so the listener follows the panel's current unit
            // rather than the one present at construction.
            return skuUnit;
        }

        @Override
        public void sendFeatureEvent() {
            new FeatureEvent(YMKFeatures.EventFeature.FaceHighlight).send();
        }
    };

    @NonNull
    @Override
    protected SkuUnit2.SkuControllerBuilder getSkuControllerBuilder() {
        // Keeps the parent's builder settings and only sets the item sub types.
        final SkuUnit2.SkuControllerBuilder builder = super.getSkuControllerBuilder();
        return builder.setItemSubTypes(ItemSubType.HIGHLIGHT, ItemSubType.HIGHLIGHT_CONTOUR);
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.HIGHLIGHT;
    }

    @NonNull
    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return skuPanelListener;
    }
}
