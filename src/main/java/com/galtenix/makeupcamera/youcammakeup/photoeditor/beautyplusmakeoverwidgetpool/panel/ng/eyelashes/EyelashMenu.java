package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyelashes;

import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.ymk.model.ItemSubType;

import java.util.List;

/**
 * The eyelashes tab: one row per lash style of the SKU, its pattern's thumbnail shown.
 */
class EyelashMenu extends LashMenu {

    EyelashMenu(EyelashesPanel panel, View root) {
        super(panel, root, R.id.eyelashContainer, ItemSubType.EYELASHES);
    }

    @Override
    PaletteAdapterBase<BaseItemAdapter.PaletteItem, ?> createAdapter(List<SkuUnit2.SkuItem2> items) {
        return new EyelashesPaletteAdapter(panel.getActivity(), items);
    }

    // Mascara goes on over the lashes of this pattern when no lash style is chosen.
    final SkuUnit2.PatternSku getMascaraDefaultPattern() {
        return getDefaultPattern();
    }
}
