/*
 * Drives the eye shadow tool area, a ViewFlipper whose first child shows a palette picture and
 * name and whose next five children each hold a color swatch strip. The constructor wires one
 * ColorChooser to each of children 1 to 5, and all of them share one shine drawable. bindSku
 * switches to the picture child and loads the SKU's image and name. bindColors switches to the
 * swatch child whose number matches the color count, or falls back to the picture child.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.common.collect.ImmutableList;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.ColorChooser;
import com.pf.common.app.ActivityHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;

final class EyeShadowToolView {


    /**
     * Alpha for each swatch strip, indexed by color count minus one; the strip for three colors,
     * child 3, gets 0.6.
     */
    private static final List<Float> SWATCH_INTENSITIES = ImmutableList.of(0.4f, 0.4f, 0.6f, 0.7f, 0.8f);
    private final String featureType = BeautyMode.EYE_SHADOW.getFeatureType().toString();

    private final ColorTemplateLoader imageLoader;
    private final ViewFlipper flipper;
    private final ImageView paletteImage;
    private final TextView paletteText;
    private final List<ColorChooser> swatches;

    EyeShadowToolView(EyeShadowPanel panel) {
        imageLoader = ColorTemplateLoader.create(ActivityHelper.of(panel.getActivity()));


        flipper = (ViewFlipper) panel.findView(R.id.customToolView);

        paletteImage = flipper.findViewById(R.id.palette_image);
        paletteText = flipper.findViewById(R.id.palette_text);

        BitmapFactory.Options bmp_options = new BitmapFactory.Options();
        // Decodes the shine picture at half width and half height, a quarter of the pixels; the
        // single drawable made from it is shared by all five choosers.
        bmp_options.inSampleSize = 2;

        Bitmap bmp = BitmapFactory.decodeResource(panel.getResources(), R.drawable.colorbtn_eyeshadow_color_shine, bmp_options);
        BitmapDrawable bd = new BitmapDrawable(panel.getResources(), bmp);

        ImmutableList.Builder<ColorChooser> builder = ImmutableList.builder();
        for (int i = 0; i < 5; i++) {
            // Child 0 is the palette picture, so swatch i lives in child i + 1.
            View root = flipper.getChildAt(i + 1);

            ColorChooser cc = new ColorChooser.Builder(root)
                    .setColors(Collections.emptyList())
                    .setAlpha(SWATCH_INTENSITIES.get(i))
                    .setShineDrawable(bd)
                    .build();
            builder.add(cc);
        }

        swatches = builder.build();
    }

    public final void bindSku(SkuUnit2 sku) {
        flipper.setDisplayedChild(0);

        final SkuMetadata meta = sku.getSkuMetadata();

        final String itemName = meta.getGuid();
        String colorName = sku.getSelectedItem().getGuid();

        colorName = TextUtils.isEmpty(colorName) ? firstNonEmptyName(sku) : colorName;

        String url = SkuManager2.getSkuCacheDefault().getSeriesImagePath(itemName, false);
        // The SKU's icon is looked up only when there is no series picture.
        url = TextUtils.isEmpty(url)
                ? SkuManager2.getSkuCacheDefault().getSkuIconUrl(itemName, false)
                : url;
        imageLoader.load(url, paletteImage);

        setTextOrHide(paletteText, meta.getName());
    }

    /**
     * Returns the GUID of the first palette item that has a non-empty one, or an empty string when
     * none do or there are no palettes.
     */
    private String firstNonEmptyName(SkuUnit2 sku) {
        for (SkuUnit2.SkuItem2 item : sku.getPalettes()) {
            if (!TextUtils.isEmpty(item.getGuid())) {
                return item.getGuid();
            }
        }
        return "";
    }

    public final void bindColors(List<YMKPrimitiveData.ColorValues> colors) {
        int size = colors.size();

        // Only one to five colors have a matching swatch child; an empty list or more than five
        // colors shows child 0 with its picture cleared and its name hidden.
        if (colors.isEmpty() || size > 5) {
            flipper.setDisplayedChild(0);
            paletteImage.setImageDrawable(null);
            setTextOrHide(paletteText, "");
            return;
        }

        // Two colors shows child 2, whose chooser sits at swatches index 1, so the child shown and
        // the chooser filled are the same view.
        flipper.setDisplayedChild(size);
        swatches.get(size - 1).setColors(colors);

    }

    private static void setTextOrHide(TextView textView, CharSequence text) {
        // INVISIBLE rather than GONE keeps the text's layout space when it is empty.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        textView.setText(text);
    }
}
