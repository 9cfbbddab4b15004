/*
 * Mascara tab of the eyelashes panel; it keeps a typed reference to the adapter LashMenu builds on
 * each updateMenu, so callers can reach the mascara adapter's own methods.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyelashes;

import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.ymk.model.ItemSubType;

import java.util.Collections;
import java.util.List;

/**
 * The mascara tab: one colour swatch per item of the SKU.
 */
class MascaraMenu extends LashMenu {
    private MascaraPaletteAdapter paletteAdapter;

    MascaraMenu(EyelashesPanel panel, View root) {
        super(panel, root, R.id.mascaraContainer, ItemSubType.MASCARA);
        // An empty adapter until the first updateMenu, so getPaletteAdapter never returns null.
        paletteAdapter = new MascaraPaletteAdapter(panel.getActivity(), Collections.<SkuUnit2.SkuItem2>emptyList());
    }

    @Override
    PaletteAdapterBase<BaseItemAdapter.PaletteItem, ?> createAdapter(List<SkuUnit2.SkuItem2> items) {
        // Each LashMenu.updateMenu replaces the adapter, so this field follows the one in the
        // list.
        paletteAdapter = new MascaraPaletteAdapter(panel.getActivity(), items);
        return paletteAdapter;
    }

    MascaraPaletteAdapter getPaletteAdapter() {
        return paletteAdapter;
    }

    // The mascara list always shows its chosen swatch.
    final void updateMenu(boolean apply, boolean activate, boolean reload, Callback callback) {
        // scroll true makes LashMenu scroll the list to the selected position.
        updateMenu(apply, activate, reload, true, callback);
    }
}
