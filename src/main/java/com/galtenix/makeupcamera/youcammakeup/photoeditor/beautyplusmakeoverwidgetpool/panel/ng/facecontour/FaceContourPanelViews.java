/*
 * Keeps the face contour panel's tool area views in step with the selected SKU and its colors. The
 * constructor looks up every view once, inside a ViewFlipper whose children 1 and 2 hold one- and
 * two-color choosers, and it also builds the choosers for the two brand palette buttons. bindSku
 * and bindColors choose which flipper child is shown and fill it, and bindIndicator sets the
 * number badge. Subclasses handle brand palette clicks through onPerfectBrandPaletteClicked.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.ColorChooser;
import com.pf.common.helper.ActivityHelper;
import com.pf.common.utility.AccessChecker;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Defines all Views used by FaceContourPanel
 */
abstract class FaceContourPanelViews {
	/**
	 * Alphas are read by position: the pattern choosers use entries 0 and 1, both 0.4, and the
	 * brand palette choosers reuse entry 1.
	 */
	@NonNull
	private static final List<Float> alphas = ImmutableList.of(
			0.4F, 0.4F, 0.6F, 0.7F, 0.8F
	);

	@NonNull
	private final TextView paletteText;
	@NonNull
	private final TextView brandNumberIndicatorText;
	@NonNull
	private final View brandNumberIndicator;

	@NonNull
	private final View toolViewImage;

	@NonNull
	private final ImageView paletteImage;
	@NonNull
	private final List<ColorChooser> patternItems;
	@NonNull
	private final ColorChooser perfectBrandPaletteItem; // ColorChooser with 2 colors
	@NonNull
	private final View perfectBrandPaletteWithSkuView;
	@NonNull
	private final ColorChooser perfectBrandPaletteWithSkuItem;
	// Shimmer animation on the brand palette button
	@NonNull
	private final View shimmerAnimation;
	@NonNull
    private final ColorTemplateLoader featureHelper;
	@NonNull
    private final ViewFlipper flipper;
	/**
	 * Held weakly so these views do not keep the panel alive; showShimmer does nothing once the
	 * panel is gone.
	 */
	@NonNull
    private final WeakReference<EditingSessionPanel> panelRef;
	@NonNull
	private final String featureType;

	/**
	 * Finds the views of the panel and sets default values to them
	 *
	 * @param panel Required to search views
	 */
	FaceContourPanelViews(@NonNull final FaceContourPanel panel) {
        panelRef = new WeakReference<>(panel);
		featureType = BeautyMode.FACE_CONTOUR.getFeatureType().toString();
		featureHelper = ColorTemplateLoader.create(ActivityHelper.from(panel.getActivity()));
		flipper = panel.findView(R.id.customToolView);
		paletteImage = flipper.findViewById(R.id.palette_image);
		paletteText = flipper.findViewById(R.id.palette_text);
		brandNumberIndicator = flipper.findViewById(R.id.brandNumberIndicator);
		brandNumberIndicatorText = flipper.findViewById(R.id.brandNumberIndicatorText);
		final Drawable colorBtnDrawable = panel.getResources().getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
		final ImmutableList.Builder<ColorChooser> builder = ImmutableList.builder();
		// Child n of the flipper gets the first n default colors, so child 1 shows one color and
		// child 2 shows two, with alpha alphas.get(n - 1). bindColors relies on this layout: it
		// shows child n for n colors and updates patternItems.get(n - 1).
		for (int i = 0; i < 2; ++i) {
			final int index = i + 1;
			final ViewFlipper flipper2 = flipper;
			final View view = flipper2.getChildAt(index);
			final ColorChooser.Builder cb = new ColorChooser.Builder(view);
			final List<YMKPrimitiveData.ColorValues> sub = ColorChooser.defaultColors.subList(0, index);
			final ColorChooser.Builder cb2 = cb.setColors(sub);
			final ColorChooser.Builder cb4 = cb2.useDefaultLayout();

			float floatValue = alphas.get(i);
			final ColorChooser.Builder cb5 = cb4.setAlpha(floatValue);
			final ColorChooser.Builder cb6 = cb5.setNormalDrawable(colorBtnDrawable);
			final ColorChooser colorChooser = cb6.build();

			builder.add(colorChooser);
		}
		patternItems = builder.build();
		// The brand palette starts with the first two default colors until bindColors replaces
		// them.
		final View view2 = panel.findView(R.id.perfectBrandPalette);
		perfectBrandPaletteItem = new ColorChooser.Builder(view2)
				.setColors(ColorChooser.defaultColors.subList(0, 2))
				.useDefaultLayout()
                .setAlpha(alphas.get(1))
                .setNormalDrawable(colorBtnDrawable)
				.build();
		view2.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						onPerfectBrandPaletteClicked();
					}
				}
		);
		perfectBrandPaletteWithSkuView = panel.findView(R.id.perfectBrandPaletteWithSku);
		perfectBrandPaletteWithSkuItem = new ColorChooser.Builder(perfectBrandPaletteWithSkuView)
				.setColors(ColorChooser.defaultColors.subList(0, 2))
				.useDefaultLayout()
                .setAlpha(alphas.get(1))
                .setNormalDrawable(colorBtnDrawable)
				.build();
		toolViewImage = panel.findView(R.id.toolViewImage);
		// The shimmer sits inside the brand palette button and stays hidden until showShimmer
		// runs.
		shimmerAnimation = view2.findViewById(R.id.shimmer_animation);
		shimmerAnimation.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows flipper child 0 for a SKU. It loads the series picture, or the icon as a fallback,
	 * names the palette after the SKU and refreshes the badge. paletteImage is made visible again
	 * because bindColors may have set it to GONE.
	 */
	final void bindSku(@NonNull final SkuUnit2 unit) {
        flipper.setDisplayedChild(0);
		final SkuMetadata metadata = unit.getSkuMetadata();
		final String sku = metadata.getGuid();
        String path = SkuManager2.getSkuCacheDefault().getSeriesImagePath(sku, false);
		// The SKU's icon is used when there is no series picture, whether it is null or empty.
		if (TextUtils.isEmpty(path)) {
            path = SkuManager2.getSkuCacheDefault().getSkuIconUrl(sku, false);
        }
		featureHelper.load(path, paletteImage);
		paletteImage.setVisibility(View.VISIBLE);
		setLabel(paletteText, metadata.getName());
		bindIndicator(unit);
	}

	/**
	 * A count of 3 shows the text "3". A unit without an indicator hides both the badge and its
	 * text with INVISIBLE, so the layout keeps their space.
	 */
	final void bindIndicator(@NonNull final SkuUnit2 unit) {
		final boolean isIndicatorShown = unit.hasIndicator();
		if (isIndicatorShown) {
			brandNumberIndicatorText.setVisibility(View.VISIBLE);
			brandNumberIndicator.setVisibility(View.VISIBLE);
			brandNumberIndicatorText.setText(String.valueOf(unit.getIndicatorCount()));
		} else {
			brandNumberIndicatorText.setVisibility(View.INVISIBLE);
			brandNumberIndicator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The number of colors picks the flipper child. With 1 or 2 colors, that child is shown and
	 * the colors go to its chooser and to both brand palette choosers; for example, two colors
	 * show child 2 and update patternItems.get(1). With 0 or more than 2 colors, child 0 is shown
	 * with the picture gone and the label hidden, and the choosers keep their old colors.
	 */
	final void bindColors(@NonNull final List<YMKPrimitiveData.ColorValues> colors) {
		final int index = colors.size();
		if (colors.isEmpty() || index > 2) {
			paletteImage.setVisibility(View.GONE);
			flipper.setDisplayedChild(0);
			setLabel(paletteText, "");
		} else {
			flipper.setDisplayedChild(index);
			patternItems.get(index - 1).setColors(colors);
			perfectBrandPaletteItem.setColors(colors);
			perfectBrandPaletteWithSkuItem.setColors(colors);
		}
	}

	private static void setLabel(@NonNull final TextView label, @Nullable final CharSequence text) {
		// Null or empty text hides the label but keeps its space, and the text is still set so no
		// old value stays behind.
		label.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
		label.setText(text);
	}

	/**
	 * Exactly one of these two views is visible at a time, and the hidden one keeps its layout
	 * space.
	 */
	final void setPerfectBrandPaletteVisible(final boolean visible) {
		perfectBrandPaletteWithSkuView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		toolViewImage.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
	}

	final void showShimmer() {
		final EditingSessionPanel panel = panelRef.get();
		if (panel == null) {
			return;
		}
		shimmerAnimation.setVisibility(View.VISIBLE);
		new SkuPanel.ShimmerAnimation(shimmerAnimation, AccessChecker.check(panel)).start();
	}

	// Called when the perfect brand palette is clicked
	abstract void onPerfectBrandPaletteClicked();
}
