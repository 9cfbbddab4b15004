package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.widget;

/**
 * Hears a number picker: each value it takes (validated once in range) and the end of an edit.
 */
public interface NumberPickerListener {
    void onValueChanged(int value, boolean validated);

    void onEditEnd();
}
