/*
 * Runs a dialog for manually touching up a hair dye result with a brush and an eraser. On creation
 * it puts the host EditViewActivity's image viewer into hair dye brush mode and enables the shared
 * HairDyeBrushHandler. It then wires the size buttons and the brush/eraser category bar to that
 * handler and measures the band between the top bar and the action bar. Touches inside that band
 * are passed back to the activity. Apply commits the fine tune through VenusHelper, while close
 * cancels it and then runs the restore action before the callback fires. Dismissing restores the
 * viewer's default edit mode and disables the handler.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberlink.beautycircle.Intents;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSavingPageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.HairDyeBrushHandler;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.VenusHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.EditModeType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.PanZoomViewer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.CategoryBar;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.pf.common.helper.ActivityHelper;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ClickDebouncer;
import com.pf.common.utility.LocaleUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter.EditData2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.CategoryBar.Category;
import w.dialogs.BaseDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

class BlushPanel extends BaseDialog {

    /**
     * Restores the stylist state from the given edit data, if any,
     * then notifies the callback.
     */
    private static final class ApplyAction implements Runnable {
        /**
         * Captured at construction and may be null, in which case run only notifies the callback.
         */
        private final EditData2 editData;
        private final Callback callback;

        ApplyAction(final EditData2 editData, final Callback callback) {
            this.editData = editData;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (editData != null) {
                final Stylist stylist = Stylist.getInstance();
                stylist.setColors(editData.getColors());
                // The intensity is cast to int, which truncates any fraction (42.7 becomes 42),
                // and is wrapped as a one-element list.
                stylist.setIntensities(Arrays.asList((int) editData.getIntensity()));
            }
            // Reached whether or not edit data was present.
            callback.onDone();
        }
    }

    private ClickDebouncer clickDebouncer = new ClickDebouncer();
    private HairDyeBrushHandler brushHandler;
    /**
     * Together with bottomBound this is the inclusive Y range where touches are forwarded to the
     * activity; both stay 0 until the first layout pass sets them.
     */
    private float topBound;
    private float bottomBound;
    /**
     * Holds the brush size buttons; it is assigned in setupFineTuneView and read by
     * setActiveButton.
     */
    private LinearLayout sizeGroup;

    /**
     * The brush handler and the close listener share this action, so both paths apply the same
     * stylist restore and reach the same callback.
     */
    private final Runnable applyAction;

    private static String tutorialId() {
        return fineTuneTutorialKey();
    }

    BlushPanel(final Activity activity,
               final int themeId,
               final EditData2 editData,
               final Callback onDone) {
        super(activity, themeId);

        applyAction = new ApplyAction(editData, onDone);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp();
    }

    private void setUp() {
        ActivityHelper.checkNotNull(getWindow()).setWindowAnimations(R.style.WindowNoAnimation);

        clickDebouncer = new ClickDebouncer();

        // The order matters: setupFineTuneView assigns sizeGroup before setActiveButton reads it,
        // and the brush handler exists before the category bar whose selection callback calls into
        // it.
        enterEditMode();
        setupFineTuneView();
        setupBrushHandler();
        setupCategoryBar();
        setupHelpButton();
        setupLayoutListener();
    }

    private void enterEditMode() {
        // Outside EditViewActivity there is no image viewer to switch, so the mode is left
        // unchanged.
        if (!(getActivity() instanceof EditViewActivity)) {
            return;
        }
        ((EditViewActivity) getActivity()).getImageViewer().setEditMode(EditModeType.HAIR_DYE_BRUSH);
    }

    private void exitEditMode() {
        if (!(getActivity() instanceof EditViewActivity)) {
            return;
        }
        ((EditViewActivity) getActivity()).getImageViewer().setEditMode(PanZoomViewer.DEFAULT_EDIT_MODE);
    }

    private void setupFineTuneView() {
        final View view = findViewById(R.id.hairDyeFineTuneView);
        final TextView title = view.findViewById(R.id.feature_room_title);
        title.setText(R.string.edit_manual_btn_text);

        final View closeBtn = view.findViewById(R.id.editingActionBarCloseButton);
        closeBtn.setOnClickListener(clickDebouncer.wrap(closeButtonListener));

        final View applyBtn = view.findViewById(R.id.editingActionBarApplyButton);
        applyBtn.setOnClickListener(clickDebouncer.wrap(applyButtonListener));

        sizeGroup = findViewById(R.id.panelHairDyeBrushSizeGroup);
        for (int i = 0; i < sizeGroup.getChildCount(); ++i) {
            sizeGroup.getChildAt(i).setOnClickListener(brushSizeListener);
        }

        // The third button is marked active to match BRUSH_SIZES[2], the default size that
        // setupBrushHandler sets.
        setActiveButton(R.id.panelHairDyeBrushSizeBtn3);
    }

    private void setupCategoryBar() {
        final HairDyeCategoryBar categoryBar = new HairDyeCategoryBar(getContentView()) {

            @Override
            public void onCategorySelected(final CategoryBar.Category category, final boolean isFirst) {
                // Maps the category's position to a mode: index 0 (brush) selects ADD_BRUSH_STATE,
                // and any other index (eraser) selects DEL_BRUSH_STATE.
                final HairDyeBrushHandler.BrushMode mode = loadCategories().indexOf(category) == 0
                        ? HairDyeBrushHandler.BrushMode.ADD_BRUSH_STATE
                        : HairDyeBrushHandler.BrushMode.DEL_BRUSH_STATE;
                brushHandler.setBrushMode(mode);
            }
        };

        categoryBar.setup();
    }

    private void setupBrushHandler() {
        // The handler is a shared instance, and initialize runs only while this dialog holds no
        // reference yet. Enable and the defaults below are applied on every setUp.
        if (brushHandler == null) {
            brushHandler = HairDyeBrushHandler.getInstance();
            brushHandler.initialize();
        }
        brushHandler.enable();
        // Starts in delete mode, which matches the category bar because it highlights the eraser.
        brushHandler.setBrushMode(HairDyeBrushHandler.BrushMode.DEL_BRUSH_STATE);
        brushHandler.setBrushSize(HairDyeBrushHandler.BRUSH_SIZES[2], true);
        brushHandler.setApplyAction(applyAction);
    }

    private void setupHelpButton() {
        final View help = findViewById(R.id.helpToBc);
        if (help == null) {
            return;
        }
        // The button keeps its layout-defined visibility unless TutorialHelper approves the
        // tutorial key.
        if (TutorialHelper.shouldShow(tutorialId())) {
            help.setVisibility(View.VISIBLE);
            help.setOnClickListener(clickDebouncer.wrap(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Sets a static flag on EditViewActivity before the tutorial URI is opened.
                    EditViewActivity.helpOpened = true;
                    new YMKSavingPageEvent(YMKSavingPageEvent.Operation.HELP).send();
                    final Uri tutorialUrl = TutorialHelper.getUri(tutorialId());
                    Intents.openUri(getActivity(), tutorialUrl, null, null);
                }
            }));
        }
    }

    private void setupLayoutListener() {
        findViewById(R.id.hairDyeFineTuneView).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View view,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removes itself on the first call, so the bounds are measured once and later
                // layout changes do not update them.
                findViewById(R.id.hairDyeFineTuneView).removeOnLayoutChangeListener(this);
                // The band's top is the lower edge of the top bar area (its Y plus its measured
                // height), and its bottom is the action bar's top edge.
                topBound = findViewById(R.id.brushFineTuneTopBarArea).getY() + findViewById(R.id.brushFineTuneTopBarArea).getMeasuredHeight();
                bottomBound = findViewById(R.id.hairDyeFineTuneActionBar).getY();
            }
        });
    }

    private final View.OnClickListener applyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The success value is ignored and errors go to the shared error consumer; the dialog
            // dismisses without waiting for the result.
            VenusHelper.getInstance().applyHairDyeFineTune().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), RxSchedulers.ERROR_CONSUMER);
            dismiss();
        }
    };

    private final View.OnClickListener closeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The result is observed on the main thread, and dismiss below runs without waiting
            // for it.
            VenusHelper.getInstance().cancelHairDyeFineTune().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean o) throws Exception {
                    onResult(o);
                }
                public void onResult(final Boolean ok) {
                    // The ok value is not checked, so the restore and callback run for both true
                    // and false.
                    applyAction.run();
                }
            }, RxSchedulers.ERROR_CONSUMER);
            dismiss();
        }
    };


    private final View.OnClickListener brushSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Stays 0 for ids not listed, so the brush size is left unchanged, yet setActiveButton
            // still runs with that id.
            int size = 0;
            switch (v.getId()) {
                case R.id.panelHairDyeBrushSizeBtn1:
                    size = HairDyeBrushHandler.BRUSH_SIZES[0];
                    break;
                case R.id.panelHairDyeBrushSizeBtn2:
                    size = HairDyeBrushHandler.BRUSH_SIZES[1];
                    break;
                case R.id.panelHairDyeBrushSizeBtn3:
                    size = HairDyeBrushHandler.BRUSH_SIZES[2];
                    break;
                case R.id.panelHairDyeBrushSizeBtn4:
                    size = HairDyeBrushHandler.BRUSH_SIZES[3];
                    break;
                case R.id.panelHairDyeBrushSizeBtn5:
                    size = HairDyeBrushHandler.BRUSH_SIZES[4];
                    break;
                default:
                    break;
            }
            if (size > 0) {
                brushHandler.setBrushSize(size, true);
            }
            setActiveButton(v.getId());
        }
    };

    /**
     * Has two fixed categories, brush at index 0 and eraser at index 1; the panel's mode mapping
     * relies on this order.
     */
    private static class HairDyeCategoryBar extends CategoryBar {
        static class Categories {
            static final Category
                    brushCategory = new Category(R.string.hair_dye_brush),
                    eraserCategory = new Category(R.string.hair_dye_eraser);

            static final List<Category>
                    categories = Arrays.asList(brushCategory, eraserCategory);
        }

        HairDyeCategoryBar(final View view) {
            super(view);
        }

        @Override
        protected List<Category> loadCategories() {
            return Categories.categories;
        }

        @Override
        protected int getHighlightIndex() {
            // Evaluates to 1, so the eraser is highlighted at first.
            return Categories.categories.indexOf(Categories.eraserCategory);
        }

        @Override
        protected float getTextSize() {
            // Chinese and Japanese locales get 4.9 and every other language gets 4.2.
            final String language = LocaleUtils.getLocale().getLanguage();
            switch (language) {
            case "zh":
            case "ja":
                return 4.9f;
            default:
                return 4.2f;
            }
        }
    }

    private static String fineTuneTutorialKey() {
        return "hair_dye_fine_tune";
    }

    /**
     * Activates only the child whose id equals resId and deactivates every other child, so an id
     * matching no child clears them all.
     */
    private void setActiveButton(final int resId) {
        for (int i = 0; i < sizeGroup.getChildCount(); ++i) {
            final View child = sizeGroup.getChildAt(i);
            child.setActivated(resId == child.getId());
        }
    }

    @Override
    public void dismiss() {
        // If the access check fails, dismissal is skipped entirely, and the edit mode, the handler
        // and the dialog stay as they are.
        if (!AccessChecker.of(getActivity()).pass()) {
            return;
        }

        exitEditMode();
        // Disabled on each dismiss that passes the check; setupBrushHandler enables it again on
        // the next setUp.
        brushHandler.disable();
        super.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwarded events are consumed here, and all others fall through to the dialog. For
        // example, with topBound 120 and bottomBound 900, a touch at Y 500 goes to the activity
        // but one at Y 950 does not.
        if (isInsideFineTune(event)) {
            getActivity().dispatchTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Checks whether an event lies between the top bar and the action bar,
     * where touches are passed on to the activity.
     * @param event The motion event to be checked.
     */
    private boolean isInsideFineTune(final MotionEvent event) {
        // Both bounds are inclusive, and the check also requires an EditViewActivity host with a
        // non-null image viewer.
        return getActivity() instanceof EditViewActivity && ((EditViewActivity) getActivity()).getImageViewer() != null && event.getY() >= topBound && event.getY() <= bottomBound;
    }

    /**
     * Invoked when the apply action has finished.
     */
    @FunctionalInterface
    public static interface Callback {

        /**
         * Invoked from ApplyAction.run; the close listener triggers that action, and the same
         * action is also handed to the brush handler.
         */
        void onDone();
    }
}
