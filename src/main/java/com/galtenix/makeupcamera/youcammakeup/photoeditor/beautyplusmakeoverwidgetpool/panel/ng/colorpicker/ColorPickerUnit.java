package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The colour picker of a panel: the colour slots of the selected SKU, which slot is being edited,
 * and its container in the panel's view.
 */
public final class ColorPickerUnit {
    private static volatile boolean skuSetPicker;
    // Set while the picker edits a SKU item of more than one colour.
    private static volatile boolean multiColorMode;

    private final Fragment host;
    private final ColorPickerControl.ColorPickerCallbackBase callback;
    private final List<YMKPrimitiveData.ColorValues> colors = new ArrayList<>();
    private String skuGuid = "";
    private int selectedIndex;
    private boolean editing;
    private boolean visible;
    private boolean active;
    private SeekBarUnit[] seekBars = new SeekBarUnit[0];
    // A 3D brow's values the picker shows: arch, thickness, shape, arch and thickness offsets.
    private boolean threeDMode;
    private int[] threeDValues = new int[5];
    // A lipstick's finishes the picker offers, the one shown, and its shimmer and gloss.
    private List<ColorPickerAdjuster.PatternItem> patterns = Collections.emptyList();
    private int patternIndex = -1;
    private YmkDatabase.PatternPaletteInfo.PatternPalette shimmerValues = YmkDatabase.PatternPaletteInfo.EMPTY;

    private ColorPickerUnit(Fragment host, ColorPickerControl.ColorPickerCallbackBase callback) {
        this.host = host;
        this.callback = callback;
    }

    /** The console session the colour picker runs in: none outside a console (store) session. */
    public enum ConsoleEnv {
        NONE
    }

    /** The feature whose colour the camera's colour picker sent the editor to put on. */
    public static final class PickedColor {
        private final BeautyMode beautyMode;

        PickedColor(BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }
    }

    // Null unless the editor was opened from the camera's colour picker (its SKU type extra).
    public static PickedColor getPickedColor(Activity activity) {
        String type = activity != null ? activity.getIntent().getStringExtra("COLOR_PICKER_SKU_TYPE") : null;
        return TextUtils.isEmpty(type) ? null : new PickedColor(SkuTemplateUtils.toBeautyMode(type));
    }

    public static ColorPickerUnit create(Fragment host, ColorPickerControl.ColorPickerCallbackBase callback) {
        return new ColorPickerUnit(host, callback);
    }

    // True while the picker page was opened to pick colours for a SKU set.
    public static boolean isSkuSetPicker() {
        return skuSetPicker;
    }

    /**
     * Opens and closes a panel's picker on the panel's edit: open shows the edit's colours.
     */
    public static final class Binder {
        private final Fragment host;

        public Binder(Fragment host) {
            this.host = host;
        }

        public void open(ColorPickerUnit unit, DataEditCenter editData) {
            DataEditCenter.ColorEditData edit = editData != null ? editData.getColorEditData() : null;
            if (edit != null && !edit.getColors().isEmpty()) {
                unit.setColors(edit.getColors());
            }
            unit.setVisible(true);
        }

        public void close(ColorPickerUnit unit) {
            unit.setVisible(false);
        }
    }

    // The panel's strength bars, which follow the colour picked.
    public void setSeekBars(SeekBarUnit[] seekBars) {
        this.seekBars = seekBars.clone();
    }

    public static boolean isMultiColorMode() {
        return multiColorMode;
    }

    public static void setSkuSetPicker(boolean value) {
        skuSetPicker = value;
    }

    // Leaves the colour picker page.
    public static void close(Activity activity) {
        skuSetPicker = false;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void init() {
        this.colors.clear();
        this.selectedIndex = 0;
        this.editing = false;
    }

    // The edit the picker works on; its colours become the picker's.
    private DataEditCenter editData;

    public void setDataEditCenter(DataEditCenter editData) {
        this.editData = editData;
        DataEditCenter.ColorEditData edit = editData.getHairDyeData() != null ? editData.getHairDyeData() : editData.getColorEditData();
        if (edit != null && !edit.getColors().isEmpty()) {
            setColors(edit.getColors());
        }
    }

    public DataEditCenter getEditData() {
        return editData;
    }

    public void setSkuGuid(String skuGuid) {
        this.skuGuid = skuGuid == null ? "" : skuGuid;
    }

    public String getSkuGuid() {
        return this.skuGuid;
    }

    public void setColors(List<YMKPrimitiveData.ColorValues> colors) {
        multiColorMode = colors.size() > 1;
        this.colors.clear();
        this.colors.addAll(colors);
        if (this.selectedIndex >= this.colors.size()) {
            this.selectedIndex = 0;
        }
    }

    // The picker edits a 3D brow, whose shape values it shows with the colours.
    public void setThreeDMode(boolean threeDMode) {
        this.threeDMode = threeDMode;
    }

    public void setThreeDValues(int arch, int thickness, int shape, int archOffset, int thicknessOffset) {
        this.threeDValues = new int[]{arch, thickness, shape, archOffset, thicknessOffset};
    }

    public void setPatterns(List<ColorPickerAdjuster.PatternItem> patterns, int selected) {
        this.patterns = new ArrayList<>(patterns);
        this.patternIndex = selected;
    }

    public void setShimmerValues(YmkDatabase.PatternPaletteInfo.PatternPalette values) {
        this.shimmerValues = values;
    }

    public List<YMKPrimitiveData.ColorValues> getColors() {
        return Collections.unmodifiableList(this.colors);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    // The strength bars show the selected slot's strength.
    public void selectIndex(int index) {
        this.selectedIndex = index;
        if (index >= 0 && index < this.colors.size()) {
            for (SeekBarUnit bar : this.seekBars) {
                bar.setProgress(this.colors.get(index).getIntensity());
            }
        }
    }

    // Replaces the colour of the selected slot, which starts an edit.
    public void pickColor(YMKPrimitiveData.ColorValues color) {
        if (this.selectedIndex < 0 || this.selectedIndex >= this.colors.size()) {
            return;
        }
        if (!this.editing) {
            this.editing = true;
            this.callback.onStartEditing();
        }
        this.colors.set(this.selectedIndex, color);
        this.callback.onColorsChanged(getColors());
    }

    // The user opened the picker (its button) or put it away; the panel shows or hides it.
    public void show() {
        this.callback.onShow();
    }

    public void hide() {
        this.callback.onHide();
    }

    // The user is done picking: the panel keeps the colours, then the picker closes.
    public void commit() {
        if (this.editing) {
            this.callback.onCommit();
            this.callback.onSave();
            this.editing = false;
        }
        setVisible(false);
    }

    // Whether the picker can be opened; a disabled picker's container takes no taps.
    public void setEnabled(boolean enabled) {
        View root = this.host.getView();
        View container = root != null ? root.findViewById(R.id.colorPickerContainer) : null;
        if (container != null) {
            container.setEnabled(enabled);
        }
    }

    // Whether the panel is using the picked colours instead of the SKU's.
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    // The user's own colour is on: colours picked while the picker is in use, not merely held.
    public boolean isCustomColorEnabled() {
        return this.active && this.editing;
    }

    public boolean hasColors() {
        return !this.colors.isEmpty();
    }

    public boolean isEditing() {
        return this.editing;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        View root = this.host.getView();
        View container = root != null ? root.findViewById(R.id.colorPickerContainer) : null;
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (!visible && this.editing) {
            this.editing = false;
            this.callback.onClose();
        }
    }
}
