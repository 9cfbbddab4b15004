/*
 * Binds three views from the panel's layout: a container, a name label and a button whose tap
 * raises the panel's intensity. show writes the SKU's name and reveals the container, and hide
 * takes it out of the layout. The panel's views must already exist when this is constructed.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.foundation;

import android.view.View;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;

/**
 * The line over the shades that names the foundation chosen, with a button that makes it
 * stronger.
 */
final class FoundationHelper {
    private final View helper;
    private final TextView name;

    FoundationHelper(FaceFoundationPanel panel) {
        this.helper = panel.findView(R.id.foundationHelper);
        this.name = panel.findView(R.id.foundationHelperName);
        panel.findView(R.id.foundationHelperMore).setOnClickListener(v -> panel.increaseIntensity());
    }

    void show(SkuMetadata sku) {
        // A null SKU gives an empty label, so a previous foundation's name does not stay on
        // screen.
        name.setText(sku != null ? sku.getName() : "");
        helper.setVisibility(View.VISIBLE);
    }

    void hide() {
        // GONE rather than INVISIBLE, so the line gives its space back to the layout.
        helper.setVisibility(View.GONE);
    }
}
