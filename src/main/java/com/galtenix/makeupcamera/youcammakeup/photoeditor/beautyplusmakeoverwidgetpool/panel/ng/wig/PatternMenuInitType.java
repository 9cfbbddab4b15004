/*
 * Six constants naming pattern menu init cases; their declaration order fixes their ordinals.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.wig;

enum PatternMenuInitType
{
    INIT,
    INIT_AND_USE_MAKEUP_SETTING,
    CHANGE_SKU,
    UPDATE_UI,
    UNDO_REDO,
    APPLY_INPLACE_DOWNLOAD
}
