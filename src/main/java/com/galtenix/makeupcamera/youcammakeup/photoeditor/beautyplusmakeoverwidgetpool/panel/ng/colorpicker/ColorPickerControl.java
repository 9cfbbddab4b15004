package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

import io.reactivex.Completable;

/**
 * What the colour picker tells the panel that opened it.
 */
public final class ColorPickerControl {
    private ColorPickerControl() {
    }

    /**
     * Every event does nothing unless overridden.
     */
    public abstract static class ColorPickerCallbackBase {
        // The colours being edited changed (a slot was picked anew).
        public void onColorsChanged(List<YMKPrimitiveData.ColorValues> colors) {
        }

        // The user confirmed the picked colours; the returned work applies them.
        public Completable onColorPicked() {
            return Completable.complete();
        }

        public void onStartEditing() {
        }

        public void onRefreshPalette() {
        }

        public void onReset() {
        }

        public void onShowOriginal() {
        }

        public void onHideOriginal() {
        }

        public void onClose() {
        }

        // The picker is to be shown, or put away (ColorPickerUnit.show and hide).
        public void onShow() {
        }

        public void onHide() {
        }

        // The user asked to pick the colour from a photo.
        public void onOpenCamera() {
        }

        // The user is done with the picker: the picked colours are to be kept on the item.
        public void onCommit() {
        }

        // The picked colours are to be kept as the item's colour record.
        public void onSave() {
        }

        // The picked colours are sent to the service (a brand's edited SKU set); nothing to send
        // by default.
        public Completable onUpload() {
            return Completable.complete();
        }

        // A 3D brow's arch, thickness, shape and arch and thickness offsets were set in the
        // picker (as slider progress); the returned work keeps them.
        public Completable on3dBrowValuesUpdate(int arch, int thickness, int shape, int archOffset, int thicknessOffset) {
            return Completable.complete();
        }

        // A lipstick's finish was chosen in the picker; the returned work puts it on.
        public Completable onPatternChanged(ColorPickerAdjuster.PatternItem pattern) {
            return Completable.complete();
        }

        // A lipstick's gloss, shimmer intensity, granularity and density and shimmer colour were set
        // in the picker; the returned work keeps them.
        public Completable onShimmerValuesUpdate(int gloss, int intensity, int granularity, int density, int shimmerR, int shimmerG, int shimmerB) {
            return Completable.complete();
        }
    }
}
