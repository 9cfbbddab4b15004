package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The colours the user picked for colour slots of a SKU, and the colours they replaced, for this
 * run of the app. A slot is named by the SKU guid, the palette (or item) guid and its index.
 */
public final class ColorPickerState {
    private static final ColorPickerState INSTANCE = new ColorPickerState();

    private final Map<String, YMKPrimitiveData.ColorValues> picked = new ConcurrentHashMap<>();
    private final Map<String, YMKPrimitiveData.ColorValues> original = new ConcurrentHashMap<>();

    private ColorPickerState() {
    }

    public static ColorPickerState getInstance() {
        return INSTANCE;
    }

    // The SKU sets whose colours the picker changed and that are not uploaded yet.
    private final java.util.Set<String> editedSkuSets = ConcurrentHashMap.newKeySet();

    public void saveSkuSet(String skuSetId) {
        editedSkuSets.add(skuSetId);
    }

    public void clearSkuSet(String skuSetId) {
        editedSkuSets.remove(skuSetId);
    }

    private static String key(String skuGuid, String paletteGuid, int colorIndex) {
        return skuGuid + '/' + paletteGuid + '/' + colorIndex;
    }

    public void putColor(String skuGuid, String paletteGuid, int colorIndex, YMKPrimitiveData.ColorValues color) {
        this.picked.put(key(skuGuid, paletteGuid, colorIndex), new YMKPrimitiveData.ColorValues(color));
    }

    // Kept once: the first colour a slot had before any pick.
    public void putOriginalColor(String skuGuid, String paletteGuid, int colorIndex, YMKPrimitiveData.ColorValues color) {
        String key = key(skuGuid, paletteGuid, colorIndex);
        if (!this.original.containsKey(key)) {
            this.original.put(key, new YMKPrimitiveData.ColorValues(color));
        }
    }

    public boolean hasColor(String skuGuid, String paletteGuid, int colorIndex) {
        return this.picked.containsKey(key(skuGuid, paletteGuid, colorIndex));
    }

    public YMKPrimitiveData.ColorValues getColor(String skuGuid, String paletteGuid, int colorIndex) {
        return this.picked.get(key(skuGuid, paletteGuid, colorIndex));
    }

    public YMKPrimitiveData.ColorValues getOriginalColor(String skuGuid, String paletteGuid, int colorIndex) {
        return this.original.get(key(skuGuid, paletteGuid, colorIndex));
    }

    // A slot shows as selected when the user picked a colour for it.
    public boolean isColorSelected(String itemGuid, String skuGuid, int colorIndex) {
        return this.picked.containsKey(key(skuGuid, itemGuid, colorIndex));
    }

    // The colours picked for the item are now its own: they become its originals.
    public void markApplied(String skuGuid, String itemGuid) {
        promote(skuGuid, itemGuid);
    }

    public void markCommitted(String skuGuid, String itemGuid) {
        promote(skuGuid, itemGuid);
    }

    // The item goes back to its own colours: what was picked for it is dropped.
    public void markReset(String skuGuid, String itemGuid) {
        String prefix = skuGuid + '/' + itemGuid + '/';
        this.picked.keySet().removeIf(key -> key.startsWith(prefix));
    }

    private void promote(String skuGuid, String itemGuid) {
        String prefix = skuGuid + '/' + itemGuid + '/';
        for (Map.Entry<String, YMKPrimitiveData.ColorValues> entry : this.picked.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                this.original.put(entry.getKey(), new YMKPrimitiveData.ColorValues(entry.getValue()));
            }
        }
    }

    public void clear() {
        this.picked.clear();
        this.original.clear();
    }
}
