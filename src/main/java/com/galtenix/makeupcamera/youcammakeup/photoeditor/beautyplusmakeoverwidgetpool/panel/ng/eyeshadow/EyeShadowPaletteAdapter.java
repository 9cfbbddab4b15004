package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * What the eye shadow swatches show, shared by the editor's and the camera's palettes.
 */
public final class EyeShadowPaletteAdapter {
    private EyeShadowPaletteAdapter() {
    }

    public static List<YMKPrimitiveData.ColorValues> getColors(BaseItemAdapter.PaletteItem item) {
        return item.getSkuItem().getColors();
    }

    public static String getName(BaseItemAdapter.PaletteItem item) {
        return item.getSkuItem().getName();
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
