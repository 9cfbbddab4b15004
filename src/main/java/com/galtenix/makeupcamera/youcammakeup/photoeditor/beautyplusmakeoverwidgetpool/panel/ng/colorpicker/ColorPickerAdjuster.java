/*
 * Drives a color-picker panel that keeps one working RGB color in the fields red, green and blue
 * (doubles, nominally 0 to 255), along with its largest channel in maxChannel. Each input path
 * (wheel, RGB number pickers, brightness bar, CMYK bars and HSV bars) funnels through setRgb,
 * which reports the color to the ColorChangeListener; the path then re-syncs the other controls of
 * its page. The two pages of a ViewFlipper are chosen by the Page enum, whose applyTo refreshes
 * that page's controls from the stored color. Separate bar groups hold pattern, shimmer/gloss and
 * brow values, each reported through its own listener when a drag ends.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase.PatternPaletteInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ColorHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.widget.ColorWheelView;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.widget.NumberPickerListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ColorPickerAdjuster {

    /**
     * Read once when the class loads; in debug builds the constructor reveals the test buttons,
     * and PatternItem.NONE reports shimmer and gloss support.
     */
    private static final boolean DEBUG = AppContext.isDebug();

    /**
     * Groups the five brow rows so setShimmerGlossVisible can show or hide them together.
     */
    private final ViewGroupHelper browHelper;
    /**
     * Channels are doubles so that proportional brightness scaling and HSV/CMYK conversions keep
     * their fractions; they are cast to int only when shown or turned into a Color.
     */
    private double red;

    private double blue;

    private double green;

    private ColorChangeListener colorChangeListener = ColorChangeListener.NO_OP;

    /**
     * Largest of the three channels. setRgb recomputes it, the brightness bar shows it, and
     * scaleChannel uses it so a wheel pick keeps the current brightness.
     */
    private double maxChannel;
    /**
     * Each listener starts as a NO_OP, so callbacks fired before a real listener is set, such as
     * the constructor's initial setRgb, do nothing.
     */
    private PatternChangeListener patternListener = PatternChangeListener.NO_OP;
    private ShimmerValuesListener shimmerListener = ShimmerValuesListener.NO_OP;
    private BrowValuesListener browListener = BrowValuesListener.NO_OP;

    /**
     * Starts empty with index -1 until setPatterns runs; getSelectedPattern falls back to
     * PatternItem.NONE for any spinner position outside this list.
     */
    private List<ColorPickerAdjuster.PatternItem>  patterns     = Collections.emptyList();
    private int                                    selectedPatternIndex = -1;

    /**
     * Shared by the red, green and blue pickers: it reads all three picker values rather than the
     * single changed value, so one callback rebuilds the whole color.
     */
    private final NumberPickerListener pickerListener = new NumberPickerListener() {

        @Override
        public void onValueChanged(final int value, final boolean validated) {
            // Unvalidated values are ignored, so the color and other controls change only once a
            // picker reports a validated entry.
            if (!validated) {
                return;
            }
            // Setting RGB first gives the preview, brightness bar and wheel a fresh maxChannel and
            // color to draw from.
            setRgbInts(redPicker.getValue(), greenPicker.getValue(), bluePicker.getValue());
            updateBasicPreview();
            syncBrightness();
            updateWheelColor();
        }

        @Override
        public void onEditEnd() {
            colorChangeListener.onReset();
        }


    };

    /**
     * Brightness bar handler. It snapshots the color when a drag starts, then rescales that
     * snapshot so the hue stays fixed while the largest channel follows the bar.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private        double startRed;
        private        double startGreen;
        private        double startBlue;
        private        double startMax;
        // Set when a drag starts; equal channels, including pure black, take the grayscale path,
        // which sets all three channels to the progress without dividing by startMax.
        boolean grayscale;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            // Update colors.
            if (grayscale) {
                setRgbInts(progress, progress, progress);
                updateBasicPreview();
            } else {
                // Scales each starting channel by progress over the starting maximum, e.g. start
                // (200, 100, 50) dragged to 100 gives 0.5 and the color (100, 50, 25).
                final double multipliers = (double) progress / startMax;
                setRgb(startRed * multipliers, startGreen * multipliers, startBlue * multipliers);
                updateBasicPreview();
            }
            // Records the bar position as the maximum directly; in the scaled case it equals the
            // recomputed maximum, since startMax times progress/startMax is progress.
            maxChannel = progress;
            syncBasicPickers();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The snapshot must come from the color at touch time; scaling from the live fields
            // would compound the factor on every progress event.
            startRed = red;
            startGreen = green;
            startBlue = blue;
            grayscale = red == green && green == blue;
            startMax = max(red, green, blue);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The wheel is updated only when the drag ends, not during it, and the listener is
            // then told to reset.
            updateWheelColor();
            colorChangeListener.onReset();
        }
    };

    private final Activity activity;

    private final View rootView;

    private final ViewFlipper pageFlipper;

    private final ColorWheelView colorWheel;

    /**
     * Basic-page RGB pickers; syncBasicPickers writes them with false as the second argument
     * whenever the color changes from another source.
     */
    private final ScrollableNumberPicker redPicker,
            greenPicker,
            bluePicker;

    private final Spinner patternSpinner;

    private final ScrollableNumberPicker shimmerPicker;

    private final ScrollableNumberPicker intensityPicker;

    /**
     * The brightness bar belongs to the basic page; the CMYK and HSV bars belong to the advanced
     * page and use the scales their sync methods write: hue 0 to 360, the rest 0 to 100.
     */
    private final SeekBar brightnessBar,

    cyanBar,
            magentaBar,
            yellowBar,
            blackBar,

    shimmerIntensityBar,
            shimmerGranularityBar,
            shimmerDensityBar,

    hueBar,
            saturationBar,
            valueBar;
    private final SeekBar glossBar, shimmerRBar, shimmerGBar, shimmerBBar;
    private final SeekBar browArchBar, browThicknessBar, browDefinitionBar, browHeadBar, browTailBar;

    /**
     * Container of the shimmer and gloss controls; its visibility is set by showShimmerGloss, and
     * its enabled state follows the selected pattern's gloss support.
     */
    private final View shimmerGlossView;

    /**
     * shimmerHelper groups the shimmer rows by id, while shimmerGlossHelper groups the six shimmer
     * bar views themselves; updatePatternState enables or disables both from the pattern's shimmer
     * support.
     */
    private final ViewGroupHelper shimmerHelper;
    private final ViewGroupHelper shimmerGlossHelper;

    private final ColorPickerPresenter presenter;

    /**
     * Public entry point: locates the panel root by its layout id within the activity.
     */
    ColorPickerAdjuster(final Activity activity) {
        this(activity, activity.findViewById(R.id.colorPickerAdjuster));
    }

    private ColorPickerAdjuster(final Activity activity, final View rootView) {

        this.activity = activity;
        this.rootView = rootView;

        pageFlipper = findView(R.id.cpAdjusterViewFlipper);

        // Test controls are wired only in debug builds, so the test handlers below never run in a
        // release build.
        if (DEBUG) {
            findView(R.id.cpTestButtons).setVisibility(View.VISIBLE);
            findView(R.id.cpTestSwitch).setOnClickListener(this::onTestSwitchClicked);
            findView(R.id.cpTestBasicButtons).setOnClickListener(this::onTestBasicClicked);
            findView(R.id.cpTestShimmers).setOnClickListener(this::onTestShimmersClicked);
            findView(R.id.cpTest3dBrow).setOnClickListener(this::onTest3dBrowClicked);
        }

        findView(R.id.cpSwitchButton).setOnClickListener(this::onSwitchClicked);

        // The wheel's callback passes the picked color plus whether the user caused it and whether
        // the gesture ended; onWheelChanged ignores changes that did not come from the user.
        colorWheel = findView(R.id.cpBasicColorWheel);
        colorWheel.setOnColorChangedListener((argb, changed, ended) -> onWheelChanged(argb, changed, ended));

        redPicker = findView(R.id.cpBasicNumberPickerRedValue);
        greenPicker = findView(R.id.cpBasicNumberPickerGreenValue);
        bluePicker = findView(R.id.cpBasicNumberPickerBlueValue);
        redPicker.setListener(pickerListener);
        greenPicker.setListener(pickerListener);
        bluePicker.setListener(pickerListener);

        patternSpinner = findView(R.id.cpBasicPatternSpinner);

        shimmerPicker = findView(R.id.cpBasicNumberPickerShimmerValue);
        shimmerPicker.setListener(new NumberPickerListener() {
            @Override
            public void onValueChanged(final int value, final boolean validated) {
                colorChangeListener.onColorChanged(red, green, blue, intensityPicker.getValue());
            }

            @Override
            public void onEditEnd() {
                colorChangeListener.onReset();
            }
        });

        // intensityPicker must be assigned before the first setRgb call below, because setRgb
        // reads its value when reporting the color.
        intensityPicker = findView(R.id.cpBasicNumberPickerIntensityValue);
        intensityPicker.setListener(new NumberPickerListener() {
            @Override
            public void onValueChanged(final int value, final boolean validated) {
                // Reports the new intensity together with the unchanged working color, so the
                // listener always gets a full color-plus-intensity set.
                colorChangeListener.onColorChanged(red, green, blue, value);
            }

            @Override
            public void onEditEnd() {
                colorChangeListener.onReset();
            }

        });

        brightnessBar = findView(R.id.cpBasicBrightnessSeekBar);
        brightnessBar.setOnSeekBarChangeListener(seekBarListener);

        cyanBar = findView(R.id.cpAdvancedCyanSeekBar);
        magentaBar = findView(R.id.cpAdvancedMagentaSeekBar);
        yellowBar = findView(R.id.cpAdvancedYellowSeekBar);
        blackBar = findView(R.id.cpAdvancedBlackSeekBar);

        shimmerIntensityBar = findView(R.id.cpAdvancedShimmerIntensitySeekBar);
        shimmerGranularityBar = findView(R.id.cpAdvancedShimmerGranularitySeekBar);
        shimmerDensityBar = findView(R.id.cpAdvancedShimmerDensitySeekBar);

        hueBar = findView(R.id.cpAdvancedHueSeekBar);
        saturationBar = findView(R.id.cpAdvancedSaturationSeekBar);
        valueBar = findView(R.id.cpAdvancedValueSeekBar);

        glossBar = findView(R.id.cpAdvancedGlossSeekBar);
        shimmerRBar = findView(R.id.cpAdvancedShimmerRSeekBar);
        shimmerGBar = findView(R.id.cpAdvancedShimmerGSeekBar);
        shimmerBBar = findView(R.id.cpAdvancedShimmerBSeekBar);

        browArchBar = findView(R.id.cpAdvancedBrowArchSeekBar);
       browThicknessBar = findView(R.id.cpAdvancedBrowThicknessSeekBar);
        browDefinitionBar = findView(R.id.cpAdvancedBrowDefinitionSeekBar);
        browHeadBar = findView(R.id.cpAdvancedBrowHeadLocationSeekBar);
        browTailBar = findView(R.id.cpAdvancedBrowTailLocationSeekBar);

        // Each CMYK and HSV bar gets its own listener instance, bound to the text view that shows
        // that bar's number; all instances read every bar of their group when recomputing.
        cyanBar.setOnSeekBarChangeListener(new CmykListener(R.id.cpAdvancedCyanValueText));
        magentaBar.setOnSeekBarChangeListener(new CmykListener(R.id.cpAdvancedMagentaValueText));
        yellowBar.setOnSeekBarChangeListener(new CmykListener(R.id.cpAdvancedYellowValueText));
        blackBar.setOnSeekBarChangeListener(new CmykListener(R.id.cpAdvancedBlackValueText));

        hueBar.setOnSeekBarChangeListener(new HsvListener(R.id.cpAdvancedHueValueText));
        saturationBar.setOnSeekBarChangeListener(new HsvListener(R.id.cpAdvancedSaturationValueText));
        valueBar.setOnSeekBarChangeListener(new HsvListener(R.id.cpAdvancedValueValueText));

        shimmerGlossView = findView(R.id.cpAdvancedShimmerGloss);

        shimmerHelper = ViewGroupHelper.ofIds(rootView,
                                          R.id.cpAdvancedShimmerIntensity
                , R.id.cpAdvancedShimmerGranularity
                , R.id.cpAdvancedShimmerDensity
                , R.id.cpAdvancedShimmerR
                , R.id.cpAdvancedShimmerG
                , R.id.cpAdvancedShimmerB);

        // Holds the bar views rather than their rows, so enabling or disabling through it affects
        // only the bars themselves.
        shimmerGlossHelper = ViewGroupHelper.ofViews(new View[]{shimmerIntensityBar
                , shimmerGranularityBar
                , shimmerDensityBar
                , shimmerRBar
                , shimmerGBar
                , shimmerBBar});

        browHelper = ViewGroupHelper.ofIds(rootView
                , R.id.cpAdvancedBrowArch
                , R.id.cpAdvancedBrowThickness
                , R.id.cpAdvancedBrowDefinition
                , R.id.cpAdvancedBrowHeadLocation
                , R.id.cpAdvancedBrowTailLocation);

        // Initialize RGB and the seek bar colors
        setRgb(255, 255, 255);

        // Static white-to-black styling for the bars; these colors are later overridden per color
        // by updateBasicPreview and updateAdvancedPreview.
        SeekBarColors.setThumbColor(brightnessBar, Color.WHITE, false);
        SeekBarColors.setTrackGradient(brightnessBar, new int[]{Color.BLACK, Color.WHITE}, false);
        SeekBarColors.setTrackColor(cyanBar, Color.CYAN);
        SeekBarColors.setTrackColor(magentaBar, Color.MAGENTA);
        SeekBarColors.setTrackColor(yellowBar, Color.YELLOW);
        SeekBarColors.setTrackGradient(blackBar, new int[]{Color.WHITE, Color.BLACK}, false);
        SeekBarColors.setHueTrack(hueBar);
        SeekBarColors.setTrackGradient(saturationBar, new int[]{Color.WHITE, Color.BLACK}, false);
        SeekBarColors.setChannelTrack(valueBar, Color.WHITE);

        SeekBarColors.setThumbColor(cyanBar, Color.WHITE, false);
        SeekBarColors.setThumbColor(magentaBar, Color.WHITE, false);
        SeekBarColors.setThumbColor(yellowBar, Color.WHITE, false);
        SeekBarColors.setThumbColor(blackBar, Color.WHITE, false);
        SeekBarColors.setThumbColor(hueBar, Color.WHITE, false);
        SeekBarColors.setThumbColor(saturationBar, Color.WHITE, false);
        SeekBarColors.setThumbColor(valueBar, Color.WHITE, false);

        // Observe shimmer and gloss bars
        bindShimmerBars();

        bindBrowBars();

        // Created near the end, after all view lookups; getEditData checks it for null.
        presenter = new ColorPickerPresenter(rootView);

        // Shows the basic page and fills its controls from the white color set above.
        showPage(Page.BASIC);
    }

    private void onTestSwitchClicked(final View view) {
        // Toggles between the basic page and the next one; because the check is against BASIC, any
        // other displayed page goes back to BASIC.
        showPage(pageFlipper.getDisplayedChild() == Page.BASIC.ordinal() ? Page.BASIC.next() : Page.BASIC);
    }

    private void onTestBasicClicked(final View view) {
        setPatternVisible(true);
        setShimmerVisible(true);
    }

    private void onTestShimmersClicked(final View view) {
        showShimmerGloss();
    }

    private void onTest3dBrowClicked(final View view) {
        setShimmerGlossVisible(true);
    }

    /**
     * The activated state flips on each click, and visibility follows the old state: a button that
     * was activated shows its target, one that was not hides it. So the target is visible exactly
     * when the button is not activated.
     */
    private void onSwitchClicked(final View view) {
        final boolean selected = view.isActivated();
        view.setActivated(!selected);

        // In multi-color mode the switch toggles the blender view instead of the page flipper.
        if (!ColorPickerUnit.isMultiColorMode()) {
            pageFlipper.setVisibility(selected ? View.VISIBLE : View.GONE);
        } else {
            findView(R.id.color_picker_multi_color_blender).setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    private void onWheelChanged(final int argb, final boolean fromUser, final boolean ended) {
        if (fromUser) {
            // The wheel color is scaled to the current brightness before storing, e.g. maxChannel
            // 128 and a wheel pick of pure red (255, 0, 0) gives (128, 0, 0). With maxChannel 0
            // every pick stays black.
            setRgbFromColor(argb);
            syncBrightness();
            syncBasicPickers();
            // The listener reset fires only when the gesture ends, not on every intermediate wheel
            // color.
            if (ended) {
                colorChangeListener.onReset();
            }
        }
    }

    public DataEditCenter getEditData() {
        return presenter == null ? null : presenter.getEditData();
    }

    /**
     * Gloss and the three shimmer value bars only update their labels while dragging; the R, G and
     * B bars also recolor their thumbs. Every bar reports the full set of seven values when its
     * drag stops.
     */
    private void bindShimmerBars() {
        shimmerIntensityBar.setOnSeekBarChangeListener(new ShimmerValueListener(R.id.cpAdvancedShimmerIntensityValueText));
        shimmerGranularityBar.setOnSeekBarChangeListener(new ShimmerValueListener(R.id.cpAdvancedShimmerGranularityValueText));
        shimmerDensityBar.setOnSeekBarChangeListener(new ShimmerValueListener(R.id.cpAdvancedShimmerDensityValueText));
        glossBar.setOnSeekBarChangeListener(new ShimmerValueListener(R.id.cpAdvancedGlossValueText));

        shimmerRBar.setOnSeekBarChangeListener(new ShimmerRgbListener(R.id.cpAdvancedShimmerRValueText));
        shimmerGBar.setOnSeekBarChangeListener(new ShimmerRgbListener(R.id.cpAdvancedShimmerGValueText));
        shimmerBBar.setOnSeekBarChangeListener(new ShimmerRgbListener(R.id.cpAdvancedShimmerBValueText));
        SeekBarColors.setChannelTrack(shimmerRBar, Color.RED);
        SeekBarColors.setChannelTrack(shimmerGBar, Color.GREEN);
        SeekBarColors.setChannelTrack(shimmerBBar, Color.BLUE);

        SeekBarColors.setThumbColor(shimmerRBar, Color.BLACK, false);
        SeekBarColors.setThumbColor(shimmerGBar, Color.BLACK, false);
        SeekBarColors.setThumbColor(shimmerBBar, Color.BLACK, false);
    }

    private void bindBrowBars() {
        // The offset shifts only the displayed number: a bar at progress 150 with offset -100
        // shows 50. Definition uses offset 0, so it shows its raw progress.
        browArchBar.setOnSeekBarChangeListener(new BrowSeekBarListener(R.id.cpAdvancedBrowArchValueText, -100));
        browThicknessBar.setOnSeekBarChangeListener(new BrowSeekBarListener(R.id.cpAdvancedBrowThicknessValueText, -100));
        browDefinitionBar.setOnSeekBarChangeListener(new BrowSeekBarListener(R.id.cpAdvancedBrowDefinitionValueText, 0));
        browHeadBar.setOnSeekBarChangeListener(new BrowSeekBarListener(R.id.cpAdvancedBrowHeadLocationValueText, -100));
        browTailBar.setOnSeekBarChangeListener(new BrowSeekBarListener(R.id.cpAdvancedBrowTailLocationValueText, -100));

        SeekBarColors.setProgressColor(browArchBar, ColorHelper.getColor2(R.color.seek_bar_progress_bg_feature_room));
        SeekBarColors.setProgressColor(browThicknessBar, ColorHelper.getColor2(R.color.seek_bar_progress_bg_feature_room));
    }

    /**
     * Shows the shimmer/gloss section first, then loads the palette values. These are programmatic
     * progress changes, so labels update but shimmerListener is not called, since it reports only
     * when a drag stops.
     */
    void setPalette(final PatternPaletteInfo.PatternPalette palette) {
        showShimmerGloss();
        shimmerIntensityBar.setProgress(palette.getShimmerIntensity());
        shimmerGranularityBar.setProgress(palette.getShimmerGranularity());
        shimmerDensityBar.setProgress(palette.getShimmerDensity());
        glossBar.setProgress(palette.getGloss());

        // The shimmer color is a packed int split into channels; setShimmerRgb also recolors the
        // three thumbs, which programmatic changes would otherwise leave untouched.
        final int rgb = palette.getShimmerColor();
        setShimmerRgb(Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    /**
     * Values are raw bar progress, not the offset numbers the labels show.
     */
    void setBrowValues(int arch, int thickness, int definition, int head, int tail) {
        browArchBar.setProgress(arch);
        browThicknessBar.setProgress(thickness);
        browDefinitionBar.setProgress(definition);
        browHeadBar.setProgress(head);
        browTailBar.setProgress(tail);
    }

    private void showShimmerGloss() {
        shimmerGlossView.setVisibility(View.VISIBLE);
        shimmerHelper.showAll();
    }

    private void setShimmerRgb(final int r, final int g, final int b) {
        shimmerRBar.setProgress(r);
        shimmerGBar.setProgress(g);
        shimmerBBar.setProgress(b);
        updateShimmerRgbPreview();
    }

    /**
     * Converts a packed color into channels scaled by the current maxChannel, then refreshes the
     * brightness preview.
     */
    private void setRgbFromColor(int rgb) {
        setRgb(scaleChannel(Color.red(rgb)), scaleChannel(Color.green(rgb)), scaleChannel(Color.blue(rgb)));
        updateBasicPreview();
    }

    /**
     * Maps a 0 to 255 channel onto 0 to maxChannel, e.g. 200 at maxChannel 127.5 gives 100.
     */
    private double scaleChannel(final int channel) {
        return channel * maxChannel / 255;
    }

    /**
     * Casting truncates, so 127.9 becomes 127 in the packed color.
     */
    private int currentColor() {
        return Color.rgb((int) red, (int) green, (int) blue);
    }

    void setRgbInts(final int r, final int g, final int b) {
        setRgb(r, g, b);
    }

    /**
     * Single point where the working color changes: it stores the channels, recomputes maxChannel
     * and notifies the color listener with the current intensity picker value. It does not touch
     * any control; callers sync the controls they need.
     */
    private void setRgb(final double r, final double g, final double b) {
        red = r;
        green = g;
        blue = b;
        maxChannel = max(red, green, blue);
        colorChangeListener.onColorChanged(red, green, blue, intensityPicker.getValue());
        Log.debug("ColorPickerAdjuster", "[setRgb] rgb=" + r + "\t," + g + "\t," + b);
    }

    void setColorChangeListener(final ColorChangeListener listener) {
        // Unlike the other setters, this rejects null with a NullPointerException.
        this.colorChangeListener = Objects.requireNonNull(listener);
    }

    void setPatternListener(final PatternChangeListener listener) {
        this.patternListener = listener;
    }

    void setShimmerListener(final ShimmerValuesListener listener) {
        this.shimmerListener = listener;
    }

    void setBrowListener(final BrowValuesListener listener) {
        this.browListener = listener;
    }

    /**
     * Every presenter color event is forwarded to the same color listener: either the adjuster's
     * current color with its intensity, or the picked color values. Setting edit data also hides
     * the page flipper.
     */
    void setEditData(DataEditCenter editData) {
        presenter.setEditData(editData);
        presenter.setCallback(new ColorPickerPresenter.Callback() {
            @Override
            public void onUseCurrentColor() {
                colorChangeListener.onColorChanged(red, green, blue, getIntensityValue());
            }

            @Override
            public void onColorPicked(final YMKPrimitiveData.ColorValues c) {
                colorChangeListener.onColorChanged(c.getRed(), c.getGreen(), c.getBlue(), c.getIntensity());
            }
        });
        pageFlipper.setVisibility(View.GONE);
    }

    /**
     * Recolors the brightness bar: the thumb shows the current color, and the track runs from
     * black to that color at full brightness.
     */
    private void updateBasicPreview() {
        final int rgb = currentColor();

        // Find the proportion of our new color, by scaling the max channel to 255.
        final double multiplier = 255.0 / max(red, green, blue);
        SeekBarColors.setThumbColor(brightnessBar, rgb, true);
        SeekBarColors.setTrackGradient(brightnessBar,
                                     new int[]{Color.BLACK, Color.rgb((int) (red * multiplier), (int) (green * multiplier), (int) (blue * multiplier))},
                                     true);
    }

    /**
     * Advanced-page counterpart: the saturation track runs from white to the color, the value
     * track from black to the full-brightness color, and every CMYK and HSV thumb shows the
     * current color.
     */
    private void updateAdvancedPreview() {
        final int rgb = currentColor();

        // Find the proportion of our new color, by scaling the max channel to 255.
        final double multiplier = 255.0 / max(red, green, blue);
        SeekBarColors.setTrackGradient(saturationBar, new int[]{Color.WHITE, rgb}, true);
        SeekBarColors.setTrackGradient(valueBar, new int[]{Color.BLACK, Color.rgb((int) (red * multiplier), (int) (green * multiplier), (int) (blue * multiplier))}, true);
        SeekBarColors.setThumbColor(cyanBar, rgb, true);
        SeekBarColors.setThumbColor(magentaBar, rgb, true);
        SeekBarColors.setThumbColor(yellowBar, rgb, true);
        SeekBarColors.setThumbColor(blackBar, rgb, true);
        SeekBarColors.setThumbColor(hueBar, rgb, true);
        SeekBarColors.setThumbColor(saturationBar, rgb, true);
        SeekBarColors.setThumbColor(valueBar, rgb, true);
    }

    private void updateShimmerRgbPreview() {
        // Builds the preview color from the three shimmer bars, whose progress is used directly as
        // 0 to 255 channels.
        final int rgb = Color.rgb(shimmerRBar.getProgress(), shimmerGBar.getProgress(), shimmerBBar.getProgress());
        SeekBarColors.setThumbColor(shimmerRBar, rgb, true);
        SeekBarColors.setThumbColor(shimmerGBar, rgb, true);
        SeekBarColors.setThumbColor(shimmerBBar, rgb, true);
    }

    /**
     * Pickers receive truncated channels, with false as the second argument; the RGB picker
     * listener acts only on validated values.
     */
    private void syncBasicPickers() {
        redPicker.setValue((int) red, false);
        greenPicker.setValue((int) green, false);
        bluePicker.setValue((int) blue, false);
    }

    private void syncBrightness() {
        // Moves the brightness bar to maxChannel. Being programmatic, this does not trigger the
        // brightness drag logic, which checks fromUser.
        brightnessBar.setProgress((int) maxChannel);
    }

    private void updateWheelColor() {
        colorWheel.setColor(currentColor());
    }

    /**
     * Converts RGB to CMYK percentages: K is 1 minus the largest normalized channel, and each of
     * C, M and Y is rescaled by 1 minus K. Example: pure red (255, 0, 0) gives K 0, C 0, M 100 and
     * Y 100.
     */
    private void syncCmykBars() {
        // Normalize the current RGB channels.
        final double nR = red / 255;
        final double nG = green / 255;
        final double nB = blue / 255;

        final double nK = 1 - max(nR, nG, nB);
        final double adj = 1 - nK;

        cyanBar.setProgress((int) ((1 - nR - nK) / adj * 100));
        magentaBar.setProgress((int) ((1 - nG - nK) / adj * 100));
        yellowBar.setProgress((int) ((1 - nB - nK) / adj * 100));
        blackBar.setProgress((int) (nK * 100));
    }

    /**
     * Converts RGB to the bars' HSV scales: hue 0 to 360 in degrees, saturation and value 0 to
     * 100. The hue branch depends on which channel is largest; equal channels give hue 0.
     */
    private void syncHsvBars() {
        final double min = min(red, green, blue);
        final double max = max(red, green, blue);
        final double chroma = max - min;

        // Saturation is chroma over the maximum, and 0 for black, where the maximum is 0.
        final double s = max == 0 ? 0 : chroma / max * 100;

        double h;
        if (min == max) {
            h = 0;
        } else if (red == max) {
            h = (green - blue) / chroma;
        } else if (green == max) {
            h = 2 + (blue - red) / chroma;
        } else if (blue == max) {
            h = 4 + (red - green) / chroma;
        } else {
            h = 0;
        }
        // Example: (255, 0, 128) gives (0 - 128) / 255 = -0.502, times 60 is -30.1, and adding 360
        // yields 329.9, shown as 329. (255, 128, 0) gives about 30.1, shown as 30.
        h = min(h * 60, 360);
        if (h < 0) {
            h += 360;
        }

        final double v = max / 255 * 100;

        hueBar.setProgress((int) h);
        saturationBar.setProgress((int) s);
        valueBar.setProgress((int) v);
    }

    /**
     * Shows the pattern controls, stores the list and index, and then installs a fresh adapter and
     * selection listener. The spinner rows are labelled by PatternItem.toString, which the
     * ArrayAdapter uses.
     */
    final void setPatterns(final List<PatternItem> list, final int initialIndex) {
        Log.debug("ColorPickerAdjuster", "[setPatternList] list.size()" + list.size() + " selectedPosition=" + initialIndex);
        setPatternVisible(true);

        patterns = list;
        // Storing the index before the listener is attached makes a selection callback for the
        // initial index return early, so it is not reported as a change.
        selectedPatternIndex = initialIndex;

        final ArrayAdapter<?> adapter = new ArrayAdapter<>(activity, R.layout.color_picker_spinner_text, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        patternSpinner.setAdapter(adapter);

        patternSpinner.setSelection(initialIndex);
        patternSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Reselecting the current index does nothing, so patternListener fires only for
                // real changes.
                if (selectedPatternIndex == position) {
                    // Nothing changed.
                    return;
                }

                if (position < 0 || position >= patterns.size()) {
                    Log.e("ColorPickerAdjuster", "invalid pattern position=" + position);
                    return;
                }

                selectedPatternIndex = position;
                updatePatternState();

                shimmerGlossView.setEnabled(getSelectedPattern().glossSupported);
                // This runs after updatePatternState and sets the shimmerHelper state from
                // shimmerSupported again, as updatePatternState does.
                shimmerHelper.setEnabled(getSelectedPattern().shimmerSupported);
                patternListener.onPatternChanged(patterns.get(position));
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                Log.e("ColorPickerAdjuster", "nothing selected");
            }
        });
        // Applies the initial pattern's gloss and shimmer support to the controls right away,
        // without waiting for a selection callback.
        updatePatternState();
    }

    /**
     * Gloss support enables the shimmer/gloss container and the gloss bar; shimmer support enables
     * both the shimmer rows and the shimmer bars.
     */
    private void updatePatternState() {
        shimmerGlossView.setEnabled(getSelectedPattern().glossSupported);
        glossBar.setEnabled(getSelectedPattern().glossSupported);
        shimmerHelper.setEnabled(getSelectedPattern().shimmerSupported);
        shimmerGlossHelper.setEnabled(getSelectedPattern().shimmerSupported);
    }

    private PatternItem getSelectedPattern() {
        // Reads the spinner's position, not selectedPatternIndex, so it reflects whatever the
        // spinner currently shows.
        int pattern_spinner_selection = patternSpinner.getSelectedItemPosition();
        if (pattern_spinner_selection < 0 || pattern_spinner_selection >= patterns.size()) {
            Log.e("ColorPickerAdjuster", "[getSelectedPattern] no pattern selected");
            return PatternItem.NONE;
        }
        return patterns.get(pattern_spinner_selection);
    }

    private void setPatternVisible(final boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        patternSpinner.setVisibility(visibility);
        findView(R.id.cpBasicPatternSpinnerIcon).setVisibility(visibility);
        findView(R.id.cpBasicTextPattern).setVisibility(visibility);
    }

    /**
     * Hides or shows the basic-page shimmer picker along with its label.
     */
    final void setShimmerVisible(final boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        shimmerPicker.setVisibility(visibility);
        findView(R.id.cpBasicTextShimmer).setVisibility(visibility);
    }

    /**
     * Despite the name, this toggles only the brow rows.
     */
    final void setShimmerGlossVisible(final boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        browHelper.setVisibility(visibility);
    }

    public final void setShimmerValue(final int value) {
        // Values outside the picker's range are logged and ignored, not clamped; the same holds
        // for setIntensityValue.
        if ((shimmerPicker.getMinValue() <= value) && (value <= shimmerPicker.getMaxValue())) {
            shimmerPicker.setValue(value, false);
        } else {
            Log.e("ColorPickerAdjuster", "out of range, (min,max)=(" + shimmerPicker.getMinValue() + "," + shimmerPicker.getMaxValue() + ")");
        }
    }

    public final int getShimmerValue() {
        return shimmerPicker.getValue();
    }

    public final void setIntensityValue(final int value) {
        if ((intensityPicker.getMinValue() <= value) && (value <= intensityPicker.getMaxValue())) {
            intensityPicker.setValue(value, false);
        } else {
            Log.e("ColorPickerAdjuster", "out of range, (min,max)=(" + intensityPicker.getMinValue() + "," + intensityPicker.getMaxValue() + ")");
        }
    }

    public final int getIntensityValue() {
        return intensityPicker.getValue();
    }

    /**
     * The flipper child index is the enum ordinal, so Page constants must stay in the same order
     * as the flipper's children.
     */
    final void showPage(final Page page) {
        pageFlipper.setDisplayedChild(page.ordinal());
        page.applyTo(this);
    }

    /**
     * Re-runs the displayed page's sync after the color has changed outside that page's controls.
     */
    final void refreshPage() {
        final Page current = currentPage();
        current.applyTo(this);
    }

    private Page currentPage() {
        // Maps the displayed child back to a Page by index; a flipper with more children than Page
        // has constants would throw here.
        return Page.values()[pageFlipper.getDisplayedChild()];
    }

    /**
     * Unchecked cast: the caller's target type must match the view class declared in the layout,
     * or a ClassCastException occurs at the assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * Starts from Integer.MIN_VALUE, so no arguments returns that value; with arguments, it
     * returns the largest one.
     */
    public static double max(final double... values) {
        double max = Integer.MIN_VALUE;
        for (final double value : values) {
            max = Math.max(value, max);
        }

        return max;
    }

    /**
     * Mirror of max: starts at Integer.MAX_VALUE, which is returned when there are no arguments.
     */
    public static double min(final double... values) {
        double min = Integer.MAX_VALUE;
        for (final double value : values) {
            min = Math.min(value, min);
        }

        return min;
    }

    /**
     * Receives the full working color plus intensity on every change, and onReset when an edit
     * gesture ends on the pickers, wheel, brightness, CMYK or HSV bars.
     */
    interface ColorChangeListener {
        ColorChangeListener NO_OP = new ColorChangeListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onColorChanged(final double r, final double g, final double b, final double intensity) {
            }
        };

        void onReset();

        void onColorChanged(final double r, final double g, final double b, final double intensity);
    }

    @FunctionalInterface
    interface PatternChangeListener {
        PatternChangeListener NO_OP = ColorPickerAdjuster.PatternChangeListener::noOp;

        static void noOp(final PatternItem item) {
        }

        void onPatternChanged(final PatternItem item);
    }

    @FunctionalInterface
    interface ShimmerValuesListener {
        ShimmerValuesListener NO_OP = ColorPickerAdjuster.ShimmerValuesListener::noOp;

        static void noOp(final int gloss,
                         final int intensity,
                         final int granularity,
                         final int density,
                         final int shimmerR,
                         final int shimmerG,
                         final int shimmerB) {
        }

        /**
         * Parameters are in the order the shimmer listeners pass them: gloss first, then
         * intensity, granularity, density and the shimmer RGB channels.
         */
        void onShimmerValuesTrackEnd(final int gloss,
                                final int intensity,
                                final int granularity,
                                final int density,
                                final int shimmerR,
                                final int shimmerG,
                                final int shimmerB);

    }

    @FunctionalInterface
    interface BrowValuesListener {
        BrowValuesListener NO_OP = ColorPickerAdjuster.BrowValuesListener::noOp;

        static void noOp(final int arch,
                         final int thickness,
                         final int definition,
                         final int head,
                         final int tail) {
        }

        /**
         * Receives raw bar progress, not the offset values shown in the labels.
         */
        public void onBrowValuesTrackEnd(int arch, int thickness, int definition, int head, int tail);

    }

    /**
     * Describes one spinner entry; its support flags drive which shimmer and gloss controls
     * updatePatternState enables.
     */
    public static class PatternItem {

        public final String key;

        public final String label;

        private final boolean supported;

        private final boolean glossSupported;
        private final boolean shimmerSupported;

        /**
         * Fallback for an out-of-range spinner position; its shimmer and gloss support equal
         * DEBUG, so those controls stay enabled only in debug builds.
         */
        public static ColorPickerAdjuster.PatternItem NONE = new ColorPickerAdjuster.PatternItem("", "", false, DEBUG, DEBUG);

        /**
         * The constructor takes shimmer support before gloss support, the reverse of the field
         * order.
         */
        public PatternItem(final String key, final String label, final boolean supported, final boolean shimmerSupported, final boolean glossSupported) {
            this.key = key;
            this.label = label;
            this.supported = supported;
            this.shimmerSupported = shimmerSupported;
            this.glossSupported = glossSupported;
        }

        @Override
        public String toString() {
            // Unsupported patterns stay selectable; only their label is marked.
            if (!supported) {
                return label + " (not supported by SDK)";
            }
            return label;
        }
    }

    /**
     * Base bar listener: it writes the progress into its bound text view for every change,
     * user-made or programmatic, so sync methods that call setProgress keep the labels current.
     */
    private class ValueTextSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private final TextView valueText;

        ValueTextSeekBarListener(final int valueTextId) {
            this.valueText = findView(valueTextId);
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            valueText.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
        }
    }

    /**
     * HSV bar listener: any of the three bars rebuilds the color from all three, then syncs the
     * CMYK bars but not the HSV bars, which are the source here.
     */
    private final class HsvListener extends ValueTextSeekBarListener {
        HsvListener(final int valueTextId) {
            super(valueTextId);
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            // The label updates before this check; only user drags go on to change the color, so
            // syncHsvBars setting these bars does not loop back into setRgb.
            if (!fromUser) {
                return;
            }

            final double hue = hueBar.getProgress() / 360.0;
            final double saturation = saturationBar.getProgress() / 100.0;
            final double value = (valueBar.getProgress() / 100.0) * 255.0;

            // Splits the hue into one of six 60-degree sectors (i) and the fraction within it (f).
            // Example: hue 30, saturation 100, value 100 gives h 0.5, i 0, p 0 and t 127.5, so
            // setRgb(255, 127.5, 0).
            final double h = hue * 6.0;
            final int i = (int) h;
            final double f = h - i;
            final double p = value * (1.0 - saturation);
            final double q = value * (1.0 - saturation * f);
            final double t = value * (1.0 - saturation * (1.0 - f));

            // i is 6 only when the hue reads 360. That is the same colour as hue 0, so it shares
            // that branch.
            switch (i) {
                case 0:
                case 6:
                    setRgb(value, t, p);
                    break;
                case 1:
                    setRgb(q, value, p);
                    break;
                case 2:
                    setRgb(p, value, t);
                    break;
                case 3:
                    setRgb(p, q, value);
                    break;
                case 4:
                    setRgb(t, p, value);
                    break;
                case 5:
                    setRgb(value, p, q);
                    break;
                default:
                    Log.e("ColorPickerAdjuster", "Something went wrong when converting from HSV to RGB. Input was " + hue + ", " + saturation + ", " + value);
            }

            updateAdvancedPreview();
            syncCmykBars();
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            colorChangeListener.onReset();
        }
    }

    /**
     * CMYK bar listener: it rebuilds RGB from all four bars and then syncs the HSV bars; black is
     * inverted first, so K 0 gives a factor of 100.
     */
    private final class CmykListener extends ValueTextSeekBarListener {
        CmykListener(final int valueTextId) {
            super(valueTextId);
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            if (!fromUser) {
                return;
            }

            final int cyan = cyanBar.getProgress();
            final int magenta = magentaBar.getProgress();
            final int yellow = yellowBar.getProgress();
            final int black = 100 - blackBar.getProgress();

            // Each channel is 255 times (100 - ink) times (100 - K) over 10000, e.g. C 0, M 100, Y
            // 100, K 0 gives (255, 0, 0).
            setRgb(255 * (100 - cyan) * black / 10000.0,
                            255 * (100 - magenta) * black / 10000.0,
                            255 * (100 - yellow) * black / 10000.0);

            updateAdvancedPreview();
            syncHsvBars();
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            colorChangeListener.onReset();
        }
    }

    /**
     * Shimmer and gloss bars update their label while moving, and report all seven values only
     * when a drag stops, so the listener sees one final set per gesture.
     */
    private class ShimmerValueListener extends ValueTextSeekBarListener {
        ShimmerValueListener(final int valueTextId) {
            super(valueTextId);
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            shimmerListener.onShimmerValuesTrackEnd(glossBar.getProgress(),
                                                    shimmerIntensityBar.getProgress()
                    , shimmerGranularityBar.getProgress()
                    , shimmerDensityBar.getProgress()
                    , shimmerRBar.getProgress()
                    , shimmerGBar.getProgress()
                    , shimmerBBar.getProgress());
        }
    }

    /**
     * Adds thumb recoloring during user drags of the shimmer R, G and B bars; programmatic loads
     * recolor through setShimmerRgb instead.
     */
    private final class ShimmerRgbListener extends ShimmerValueListener {
        ShimmerRgbListener(final int valueTextId) {
            super(valueTextId);
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            if (!fromUser) {
                return;
            }

            updateShimmerRgbPreview();
        }
    }

    /**
     * Brow bar listener: it shows progress shifted by the offset and reports all five raw progress
     * values when a drag stops.
     */
    private final class BrowSeekBarListener extends ValueTextSeekBarListener {

        private final int offset;

        BrowSeekBarListener(final int valueTextId, final int offset) {
            super(valueTextId);
            this.offset = offset;
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // Only the displayed number is offset; the progress passed to onStopTrackingTouch
            // readers is left unchanged.
            super.onProgressChanged(seekBar, progress + offset, fromUser);
            if (!fromUser) {
                return;
            }

            onBrowChanged();
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            browListener.onBrowValuesTrackEnd(browArchBar.getProgress(),
                                              browThicknessBar.getProgress()
                    , browDefinitionBar.getProgress()
                    , browHeadBar.getProgress()
                    , browTailBar.getProgress());
        }
    }

    private void onBrowChanged() {
    }

    /**
     * Constant order matches the flipper children, since showPage and currentPage use ordinals.
     * Each page's applyTo refreshes only that page's controls from the working color, and next
     * cycles between the two pages.
     */
    public enum Page {
        BASIC {
            @Override
            Page next() {
                return ADVANCED;
            }

            @Override
            void applyTo(final ColorPickerAdjuster adjuster) {
                // Basic refresh order: brightness preview, RGB pickers, brightness bar, then
                // wheel; none of these calls setRgb, so the listener is not notified.
                adjuster.updateBasicPreview();
                adjuster.syncBasicPickers();
                adjuster.syncBrightness();
                adjuster.updateWheelColor();
            }
        },
        ADVANCED {
            @Override
            Page next() {
                return BASIC;
            }

            @Override
            void applyTo(final ColorPickerAdjuster adjuster) {
                // Advanced refresh writes both bar groups programmatically; their listeners return
                // early for non-user changes, so only the labels update.
                adjuster.updateAdvancedPreview();
                adjuster.syncCmykBars();
                adjuster.syncHsvBars();
            }
        },
        ;

        abstract Page next();

        abstract void applyTo(ColorPickerAdjuster adjuster);
    }
}
