/*
 * Binds a SKU panel listener to a given hair dye panel and ignores tryout callbacks.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

class HairDyeSkuPanelListener extends OneBrandBasePanel.TryoutSkuPanelListener
{

    HairDyeSkuPanelListener(OneBrandHairDyePanel panel)
    {
        panel.super();
    }


    @Override
    public void onTryout()
    {

    }
}
