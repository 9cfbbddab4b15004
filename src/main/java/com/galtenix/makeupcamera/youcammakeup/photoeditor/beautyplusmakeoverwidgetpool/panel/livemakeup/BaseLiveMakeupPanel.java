/*
 * Base fragment for live makeup panels shown over the camera. onCreate builds the disposable
 * container that addDisposable and removeDisposable feed and onDestroy disposes, so work can only
 * be registered between those two calls. onActivityCreated reads mode flags from the host
 * activity's intent, builds the product info unit on the view chosen by findPanelView, and hooks a
 * LayoutChangeListener that animates the root view in. It then creates the consultation button
 * unit through initButtons and pushes apply flags to the camera, which the host must have set
 * earlier with setCamera. Static helpers turn the adapter's selected item into colour lists or a
 * DataEditCenter with default intensities filled in, and the inner PanelButtonController wraps the
 * video consultation button unit.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.DisposableHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ExclusiveModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ProductItemInfoUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.clrtc.VideoConsultationPanelButtonUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.ConsultationMessageSender;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model.MeetingInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryView;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.DisposableHost;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.pf.common.debug.NotAnError;
import com.pf.common.app.ActivityHelper;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorValues;

import java.util.List;
import java.util.Random;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import w.dialogs.BackPressCallback;

public abstract class BaseLiveMakeupPanel extends Fragment implements DisposableHolder, DisposableHost {

    /**
     * Its unit starts as NO_OP, is created by the first attachClickListener call in initButtons,
     * and onDestroy releases it and puts NO_OP back.
     */
    public final PanelButtonController buttonController = new PanelButtonController();
    /**
     * Static, so it is shared by every panel: showDialog on any panel closes whatever session
     * another panel left here before holding its own.
     */
    protected static final BusySession.BusySessionHolder dialogHolder = new BusySession.BusySessionHolder();
    /**
     * Static and copy-on-write: a listener may add or remove listeners while notifyItemClicked
     * loops, and the loop keeps the snapshot it started with.
     */
    private static final List<Runnable> itemClickListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * These flags are read from the host activity's intent in onActivityCreated and stay false
     * before that call.
     */
    protected boolean isLiveFlag;
    protected boolean isNotFlag;
    protected BaseFragmentActivity.Support support;
    protected boolean hasMeetingInfo;
    protected boolean isHairCategory;
    // Opened in shop mode, or over a video consultation (the panel then lies over the video with a
    // see-through background).
    protected boolean isShopMode;
    protected boolean isTransparentMode;
    protected ProductItemInfoUnit panelUnit;

    /**
     * Non-null only between onCreate and onDestroy; outside that span addDisposable and
     * removeDisposable log an error and drop the call.
     */
    private CompositeDisposable disposables;

    /**
     * Handed in by the host and consumed once in onResume through takePendingBundle.
     */
    private Bundle pendingBundle;

    public CameraController camera;
    protected LiveCategoryView cameraSession;
    protected ApplyEffectCtrl applyEffectCtrl;
    /**
     * Defaults to EMPTY so callers need no null check; setCamera replaces it only when the
     * controller is itself a sender.
     */
    protected ConsultationMessageSender messageSender = ConsultationMessageSender.EMPTY;
    /**
     * Taken from the brand setting when the panel is constructed; setCurrentMode changes it and
     * notifies only on a different value.
     */
    private int currentMode = ConsultationModeUnit.getBrandSetting().getLayoutType();
    /**
     * LayoutChangeListener waits for this before showing the root view. The default completes at
     * once, so the panel slides in right after its first layout unless a subclass sets a slower
     * Completable before then.
     */
    protected Completable pendingCompletable = Completable.complete();

    public abstract BeautyMode getBeautyMode();

    public abstract View getRootView();

    public abstract String getLiveTag();

    /** The code video consultation messages name this panel's live feature by. */
    public String getLiveCode() {
        // Subclasses may give a different code; by default the live tag serves as both.
        return getLiveTag();
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // Guards calls made before onCreate or after onDestroy, when there is no container to hold
        // the disposable.
        if (disposables == null) {
            Log.error("LiveBaseFragment", "call addDisposable before fragment create!", new Throwable());
            return;
        }
        disposables.add(disposable);
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        if (disposables == null) {
            Log.error("LiveBaseFragment", "call removeDisposable before fragment create!", new Throwable());
            return;
        }
        disposables.remove(disposable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that anything subscribed from onActivityCreated onward, such as the
        // panel's show animation, can be registered.
        disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        // Releasing the unit and putting NO_OP back means a later attachClickListener would build
        // a fresh unit instead of reusing a released one.
        buttonController.unit.release();
        buttonController.unit = VideoConsultationPanelButtonUnit.NO_OP;
        // Disposing cancels pending subscriptions such as the show-panel wait; setting null
        // afterwards makes late add or remove calls log and return.
        disposables.dispose();
        disposables = null;
        super.onDestroy();
    }

    /**
     * Consume pending bundle.
     * After this call, bundle will be clear.
     *
     * @return bundle if existed, or {@code null}.
     */
    public Bundle takePendingBundle() {
        // Read-then-clear: a second call returns null until setPendingBundle is called again.
        Bundle last = pendingBundle;
        pendingBundle = null;
        return last;
    }

    public void setPendingBundle(Bundle pendingBundle) {
        this.pendingBundle = pendingBundle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The context may be a wrapper, so it is unwrapped first; a plain activity gets a new
        // Support built around it instead of the shared one.
        Activity activity = ActivityHelper.unwrap(getActivity());
        if (activity instanceof BaseFragmentActivity) {
            support = ((BaseFragmentActivity)activity).getSupport();
        } else {
            support = new BaseFragmentActivity.Support(activity);
        }
        isLiveFlag = CameraCtrl.hasLiveFlag(activity.getIntent());
        isNotFlag = CameraCtrl.hasNotFlag(activity.getIntent());
        hasMeetingInfo = activity.getIntent().hasExtra("MEETING_INFO");
        isHairCategory = CameraCtrl.isHairCategory(activity.getIntent());
        isShopMode = CameraCtrl.isShopMode(activity.getIntent());
        isTransparentMode = com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility.isVideoConsultationMode();
        Log.debug("LiveBaseFragment", "isHairCategory assign to " + isHairCategory);

        // The unit is built on whatever findPanelView chose: the shop or generic info view, the
        // whole root view, or null when there is no view yet.
        panelUnit = new ProductItemInfoUnit(getBeautyMode(), findPanelView());

        View rootView = getRootView();
        if (rootView != null) {
            // The listener removes itself on the first layout, so the hide-then-animate happens
            // once per onActivityCreated.
            rootView.addOnLayoutChangeListener(new LayoutChangeListener(this));
        }

        // Runs after hasMeetingInfo is set, because creating the button unit passes that flag
        // along.
        initButtons();

        // Takes effect only if setCamera already gave a CameraCtrl; otherwise nothing is changed.
        updateCameraFlags();
    }

    /**
     * Shows exactly one of the two info views and returns it: the shop one in shop mode, the
     * generic one otherwise. It returns null without a view, and the root view when the activity
     * is not valid or either info view is missing.
     */
    protected View findPanelView() {
        View rootView = getView();

        if (rootView == null) {
            return null;
        }

        if (!ActivityUtils.isValid(getActivity())) {
            return rootView;
        }

        View productInfoPanel = rootView.findViewById(R.id.generic_product_info);
        View shopSuggListInfo = rootView.findViewById(R.id.shop_product_info);

        if (productInfoPanel == null || shopSuggListInfo == null) {
            return rootView;
        }

        if (CameraCtrl.isShopMode(getActivity().getIntent())) {
            shopSuggListInfo.setVisibility(View.VISIBLE);
            productInfoPanel.setVisibility(View.GONE);
            return shopSuggListInfo;
        } else {
            shopSuggListInfo.setVisibility(View.GONE);
            productInfoPanel.setVisibility(View.VISIBLE);
            return productInfoPanel;
        }
    }

    protected void initButtons() {
        // A null listener creates the unit the first time and sets the button with no click
        // handler; subclasses attach a real one later through setOnButtonClickListener.
        buttonController.attachClickListener(null);
        setupVideoConsultationButton();
    }

    // Lets a panel set up its video consultation button once the unit exists; nothing by default.
    protected void setupVideoConsultationButton() {
    }

    // The activity the panel is shown in, unwrapped from any context wrapper.
    public Activity getHostActivity() {
        return ActivityHelper.unwrap(getActivity());
    }

    // Returns true when the panel handled the back key itself; by default the activity does.
    public boolean onBackPressed() {
        return false;
    }

    // Puts the panel's selections back to their first state; nothing by default.
    protected void resetPanel() {
    }

    // Told when the applied effect's settings changed elsewhere (say, by the peer of a call).
    public void onEffectSettingChanged() {
    }

    /**
     * Used both when the unit is created and each time the button is set; NONE by default.
     */
    protected VideoConsultationPanelButtonUnit.Type getButtonType() {
        return VideoConsultationPanelButtonUnit.Type.NONE;
    }

    /**
     * Reached through AnimationEndListener once the enter animation ends, and only while the panel
     * is still alive.
     */
    protected void dismissButton() {
        buttonController.releaseUnit();
    }

    /**
     * apply needs quick launch off, no exclusive mode, and either an effect already on the camera
     * or an edit recorded for this beauty mode. separatePanel needs the same first two, plus the
     * live edit data asking for a separate panel and effects enabled globally.
     */
    protected void updateCameraFlags() {
        if (camera instanceof CameraCtrl) {
            boolean apply = !QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled() &&
                    !ExclusiveModeUnit.isActive() &&
                    (((CameraCtrl)camera).isEffectApplied() || DataEditCenter.isEdited(getBeautyMode()));
            DataEditCenter liveData = LiveDataCenter.getDataEditCenter();
            boolean separatePanel = !QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled() &&
                    !ExclusiveModeUnit.isActive() &&
                    liveData.isSeparatePanel() && ApplyEffectManager.getInstance().isEffectEnabled();
            ((CameraCtrl)camera).setApply(apply);
            ((CameraCtrl)camera).setSeparatePanel(separatePanel);
        }
    }

    /**
     * The controller must be non-null, since its live context is read at once; the same object
     * serves as camera, category view and, when it implements it, message sender.
     */
    public final void setCamera(CameraController controller) {
        camera = controller;
        cameraSession = controller;
        applyEffectCtrl = controller.getLiveContext().getApplyEffectCtrl();
        messageSender = controller instanceof ConsultationMessageSender ? ((ConsultationMessageSender)controller)
                            : ConsultationMessageSender.EMPTY;
    }

    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return SkuPanel.SkuPanelListener.NONE;
    }

    public CameraController getCamera() {
        return camera;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The bundle is taken whether or not it carries the flag, so each pending bundle is acted
        // on at most once.
        Bundle bundle = takePendingBundle();
        if (bundle != null && bundle.getBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", false)) {
            bundle.remove("BUNDLE_KEY_CALL_ON_NEW_INTENT");
            onNewIntent();
        }
        // Hide the close button when the meeting is no longer valid.
        if (buttonController.isVisible() && ActivityUtils.isValid(getActivity())) {
            // Null when the intent has no meeting extra; only a meeting that is present and marked
            // invalid hides the button.
            MeetingInfo meetingInfo = (MeetingInfo) getActivity().getIntent().getParcelableExtra("MEETING_INFO");
            if (null != meetingInfo && !meetingInfo.isMeetingValid) {
                hideCloseButton();
            }
        }
    }

    /**
     * Runs when the activity hands this panel a new intent through the pending bundle; nothing by
     * default.
     */
    public void onNewIntent() {
    }

    // Called when the panel has come on screen; it does nothing by default.
    protected void onPanelEntered() {
    }

    /**
     * The list is static, so a listener stays registered across panels until the caller removes
     * it.
     */
    public static void addItemClickListener(Runnable listener) {
        itemClickListeners.add(listener);
    }

    public static void removeItemClickListener(Runnable listener) {
        itemClickListeners.remove(listener);
    }

    // Tells the camera page that an item of a panel was tapped. Main thread only.
    public static void notifyItemClicked() {
        for (Runnable listener : itemClickListeners) {
            listener.run();
        }
    }

    /**
     * Looks the container up in the activity's layout, not in this fragment's view.
     */
    private void hideCloseButton() {
        if (ActivityUtils.isValid(getActivity())) {
            View view = getActivity().findViewById(R.id.livePanelCloseBtnContainer);
            if (view != null) { view.setVisibility(View.GONE); }
        }
    }

    /**
     * Returns null when the current item has no colours; otherwise a copy of its first colour, so
     * the item itself is not changed. When the effect manager's current colour for the mode equals
     * it, that instance is copied instead. An intensity of -1 is then replaced with the SKU's
     * default intensity for the mode: for example, -1 with a queried default of 50 yields a copy
     * at 50.
     */
    public static YMKPrimitiveData.ColorValues pickPrimitiveData(SkuUnit2 skuUnit, BeautyMode mode, BaseItemAdapter<?, ?> adapter) {

        if (CollectionUtils.isEmpty(((BaseItemAdapter.ItemData) adapter.getCurrentItem()).getColors())) {
            return null;
        }

        ColorValues currentColor = (ColorValues) ((BaseItemAdapter.ItemData) adapter.getCurrentItem()).getColors().get(0);

        ColorValues currentEffectColor = ApplyEffectManager.getInstance().getCurrentColor(mode);
        if (currentEffectColor != null && currentEffectColor.equals(currentColor)) {
            currentColor = currentEffectColor;
        }

        ColorValues finalColor = new ColorValues(currentColor);
        if (currentColor.getIntensity() == -1) {
            SkuUnit2.SkuItemInfo skuItemInfo = new SkuUnit2.SkuItemInfo.Builder()
                    .setType((int) ApplyEffectManager.getDefaultValue(mode))
                    .build();

            finalColor.setIntensity(skuUnit.query(skuItemInfo).getIntensity());
        }
        return finalColor;
    }

    /**
     * The live effect list replaces the item's list only when both lists are equal and the item's
     * product ID matches the effect's. Unlike pickPrimitiveData, -1 intensities are filled in
     * place, so the returned list is one of the original list objects with its entries changed.
     */
    public static List<ColorValues> resolvePrimitiveList(SkuUnit2 skuUnit, BeautyMode mode, BaseItemAdapter<?, ?> adapter) {
        // Current color list, may contains effect color if it's enabled.
        List<ColorValues> currentList = ((BaseItemAdapter.ItemData) adapter.getCurrentItem()).getColors();
        // Effect color list, may be null no effect found, or using a sticker on current type.
        List<ColorValues> effectList = ApplyEffectManager.getInstance().getCurrentColors(mode);

        if (!CollectionUtils.isEmpty(effectList)) {
            // current effect should equals to current list
            boolean listMatch = effectList.equals(currentList);
            // current effect should match current product ID
            boolean effectIdMatch = listMatch && ((BaseItemAdapter.ItemData) adapter.getCurrentItem()).getProduct().getProductId().equals(
                    ApplyEffectManager.getInstance().getCurrentProductId(mode));
            if (listMatch && effectIdMatch) {
                currentList = effectList;
            }
        }
        int intensity = skuUnit.query(new SkuUnit2.SkuItemInfo.Builder()
                .setType((int) ApplyEffectManager.getDefaultValue(mode))
                .build()).getIntensity();
        for (ColorValues value : currentList) {
            if (value.getIntensity() == -1) {
                value.setIntensity(intensity);
            }
        }
        return currentList;
    }

    /**
     * Same default filling as resolvePrimitiveList, without looking at the live effect. It changes
     * the item's own ColorValues, so a second call finds no -1 left to fill.
     */
    public static List<ColorValues> applyDefaultValues(SkuUnit2 skuUnit, BeautyMode mode, BaseItemAdapter<?, ?> adapter) {
        List<ColorValues> currentList = ((BaseItemAdapter.ItemData) adapter.getCurrentItem()).getColors();
        int intensity = skuUnit.query(new SkuUnit2.SkuItemInfo.Builder()
                .setType((int) ApplyEffectManager.getDefaultValue(mode))
                .build()).getIntensity();
        for (ColorValues value : currentList) {
            if (value.getIntensity() == -1) {
                value.setIntensity(intensity);
            }
        }
        return currentList;
    }

    // The edit the selection stands for, as the colour picker opens on it: the item's colours
    // with the SKU's default strength, or (consultation) the live ones where they match.
    public static DataEditCenter createEditData(SkuUnit2 skuUnit, BeautyMode mode, BaseItemAdapter<?, ?> adapter) {
        return editDataOf(skuUnit, mode, applyDefaultValues(skuUnit, mode, adapter));
    }

    public static DataEditCenter createConsultationEditData(SkuUnit2 skuUnit, BeautyMode mode, BaseItemAdapter<?, ?> adapter) {
        return editDataOf(skuUnit, mode, resolvePrimitiveList(skuUnit, mode, adapter));
    }

    /**
     * The edit's overall intensity is the first colour's, or 0 for an empty list; for example,
     * colours at 40 and 70 give 40.
     */
    private static DataEditCenter editDataOf(SkuUnit2 skuUnit, BeautyMode mode, List<ColorValues> colors) {
        DataEditCenter center = new DataEditCenter();
        center.setColorData(mode, new DataEditCenter.ColorEditData(skuUnit.getSkuMetadata(), "", skuUnit.getSelectedPalette().getGuid(), null,
                colors, colors.isEmpty() ? 0 : colors.get(0).getIntensity()));
        return center;
    }

    public static void logTryoutShort() {
        // The first flag is always true here; the second flag tells the short tryout event from
        // the long one.
        YMKTryoutEvent.send(true, false);
    }

    public static void logTryoutLong() {
        YMKTryoutEvent.send(true, true);
    }

    public final int getCurrentMode() {
        return currentMode;
    }

    /**
     * No callback when the mode is unchanged, so onModeChanged sees only real switches.
     */
    public final void setCurrentMode(int nextMode) {
        int current = getCurrentMode();
        if (nextMode != current) {
            currentMode = nextMode;
            onModeChanged(nextMode);
        }
    }

    protected void onModeChanged(int newMode) {}

    public BusySession getDialogUnit() {
        return support.getBusySession();
    }

    /**
     * Closes any session left in the shared holder first, so at most one loading dialog is held.
     * The busy session must be a LoadingDialog for the cast to hold; it is anchored to the camera
     * back button, and back while it shows closes it and passes the back press to the activity.
     */
    public void showDialog() {
        Log.debug("LiveBaseFragment", "", new NotAnError());
        if (dialogHolder.hasSession()) {
            dialogHolder.close();
        }
        LoadingDialog dialog = (LoadingDialog)support.getBusySession();
        dialogHolder.setSession(dialog);
        dialog.setAnchor(ViewGroupHelper.findView(getActivity(), R.id.cameraBackButton));
        dialog.setCancelable(true);
        dialog.setOnBackPressed((BackPressCallback) () -> onDialogDismiss(dialog));
    }

    /**
     * Returns false after closing the dialog and forwarding back to a valid activity.
     */
    private boolean onDialogDismiss(LoadingDialog dialog) {
        dialog.close();
        Activity activity = getActivity();
        if (ActivityUtils.isValid(activity)) {
            activity.onBackPressed();
        }
        return false;
    }

    /**
     * For max >= 2, the result lies in 1..max-1 and is redrawn while it equals key. For example,
     * max 5 and key 3 give 1, 2 or 4. Any max below 2 returns 0; max 2 gives 1, the only value
     * there is, even when it is key.
     */
    public int randomExcluding(int max, int key) {
        if (max < 2) {
            return 0;
        }
        if (max == 2) {
            return 1;
        }
        // nextInt(max - 1) gives 0..max-2, and adding 1 shifts this to 1..max-1; a draw equal to
        // key recurses until another value comes up.
        int newValue = new Random().nextInt(max - 1) + 1;
        if (newValue == key) {
            return randomExcluding(max, key);
        }

        return newValue;
    }

    public void onPanelShow() {
    }

    public void onPanelHide() {
    }

    protected String getDeepLinkType2() {
        return getBeautyMode().getDeepLinkType();
    }

    /**
     * True only when the brand's category ID list is non-empty and holds this panel's deep link
     * type.
     */
    protected boolean isInFirstList() {
        List<String> list = ConsultationModeUnit.getBrandSetting().getCategoryIds();
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        return list.contains(getDeepLinkType2());
    }

    /**
     * Same test against the brand's live category IDs.
     */
    protected boolean isInSecondList() {
        List<String> list = ConsultationModeUnit.getBrandSetting().getLiveCategoryIds();
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        return list.contains(getDeepLinkType2());
    }

    /**
     * The camera is told the panel is live only when the caller says so and the type is in the
     * live category list; any other camera type is left alone.
     */
    protected void updateCameraLiveState(boolean isLivePanel) {
        if (camera instanceof LiveCameraListener) {
            ((LiveCameraListener)camera).setLivePanel(isInSecondList() && isLivePanel);
        }
    }

    /**
     * Inner class: it reads the outer panel's button type, meeting flag and message sender, so the
     * panel's own fields must be set before it creates the unit.
     */
    public class PanelButtonController {
        /**
         * Package-visible so the outer onDestroy can release it and restore NO_OP.
         */
        VideoConsultationPanelButtonUnit unit = VideoConsultationPanelButtonUnit.NO_OP;
        private String patternGuid = "";

        /**
         * Creates the unit only while it is still NO_OP; every call, including later ones, sets
         * the button again with the current button type and the given listener.
         */
        public void attachClickListener(View.OnClickListener clickListener) {
            if (unit == VideoConsultationPanelButtonUnit.NO_OP) {
                // The sender passed here is the one current at creation time.
                unit = VideoConsultationPanelButtonUnit.create(getButtonType(), hasMeetingInfo, BaseLiveMakeupPanel.this, ((BaseLiveMakeupPanel)BaseLiveMakeupPanel.this).messageSender);
            }
            unit.setButton(getButtonType(), clickListener);
        }

        public boolean isVisible() {
            return unit.isTeachingMode();
        }

        public boolean isReady() {
            return messageSender != null && unit.isTeachingModeWithMeeting();
        }

        public boolean isActive() {
            return unit.isTeachingModeWithoutMeeting();
        }

        void releaseUnit() {
            unit.showTeachModeIndicator();
        }

        public void startUnit() {
            unit.show();
        }

        public void stopUnit() {
            unit.hide();
        }

        public void show() {
            startUnit();
        }

        public void hide() {
            stopUnit();
        }

        public boolean isTeachingMode() {
            return isVisible();
        }

        public void setTag(String tag) {
            unit.updateLookDetailsVisibility(tag);
        }

        public void addTag(String tag){
            unit.updateAddToCartVisibility(tag);
        }

        public void removeTag(String tag) {
            unit.updateTeachingButtonVisibility(tag);
        }

        public boolean isUnitEnabled() {
            return unit.hasMeeting();
        }

        /**
         * True only in teaching mode without a meeting.
         */
        public boolean isUnitAvailable(){
            if(isVisible()){
                return !isUnitEnabled();
            }
            return false;
        }

        public MeetingInfo getMeetingInfo() {
            return unit.getMeetingInfo();
        }

        public void setOnButtonClickListener(View.OnClickListener clickListener) {
            attachClickListener(clickListener);
        }

        // The pattern the panel shows, sent along with the SKU to the other side of a call.
        public void setPatternGuid(String guid) {
            // Null is stored as an empty string, so getPatternGuid never returns null.
            patternGuid = guid != null ? guid : "";
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        // The item the panel shows, sent as the pattern is.
        public void setItemGuid(String guid) {
            setPatternGuid(guid);
        }

        public String getItemGuid() {
            return getPatternGuid();
        }

        // In a meeting with the panel's button unit (a video consultation).
        public boolean isInCall() {
            return unit.hasMeeting();
        }

        // The consultation call screen has a customer session running.
        public boolean isConnected() {
            // A null sender or call screen counts as not connected.
            ConsultationMessageSender.CallScreen screen = messageSender != null ? messageSender.getBaseUi() : null;
            return screen != null && screen.isSessionActive();
        }

        public boolean isInConsultation() {
            return isConnected();
        }

        // The beauty advisor hosts the meeting; the customer is the guest.
        public boolean isHost() {
            MeetingInfo info = getMeetingInfo();
            return info != null && info.isBA;
        }

        // Only the host picks makeup for both sides.
        public boolean hasControlPermission() {
            return isHost();
        }

        // Selections are mirrored to the other side while connected.
        public boolean isSyncEnabled() {
            return isConnected();
        }

        // A guest in a consultation follows the host's picks and cannot choose.
        public boolean isSelectionLocked() {
            return isInConsultation() && !hasControlPermission();
        }

        // In a call the other side waits for the result of an apply, so it is tracked.
        public boolean shouldWaitForApply() {
            return isInCall();
        }
    }

     public interface IntChangeListener {
         void onIntChanged(int anInt);
    }
}
