/*
 * Shows a dialog summarising the makeup in a DataEditCenter state: a zoomable before/after image
 * pair, a title, a list of applied items and a row of action buttons. Builder collects the state,
 * the listeners and the display flags, and the private constructor copies them into final fields.
 * onCreate binds views and calls initListeners, which sets up the tutorial button, title, item
 * list and bottom buttons. The before/after bitmaps are rendered on a pool thread once the dialog
 * is shown, and onStop recycles them. Taps on list items either open the camera, open an edit
 * feature in EditViewActivity, or open shopping or info pages.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.MakeupStateHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKDetailPageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetBCPostMappingToLookResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.editview.savemylook.DetailAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.GenericItemAction;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.ItemAction;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.MakeupItemRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SoftInputUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LookSharingActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.WebViewerExActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.RecyclerItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.LooksImageAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.MakeupStoreShoppingHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.touchview.TouchImageView;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ClickDebouncer;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKPrimitiveData;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import w.dialogs.AlertDialog;
import w.dialogs.BaseDialog;

/**
 * Instances come only from Builder, and the layout is fixed to detail_dialog.
 */
public final class MakeupDetailDialog extends BaseDialog {

    /**
     * Makeup state being described; when null, onCreate dismisses at once because every setup step
     * reads it.
     */
    private final DataEditCenter makeupState;
    private final OnLookSelectedListener onLookSelectedListener;

    /**
     * Display flags fixed at construction; each is copied from a Builder field in the constructor.
     */
    private final boolean tutorialAllowed;
    private final boolean userMadeAllowed;
    private final boolean showMakeupCamButton;
    private final boolean showHomeButton;
    private final boolean showProductInfo;
    private final boolean openCameraOnPurchase;
    private final boolean showAfterOnShow;
    private final boolean showSharing;

    private View rootView;
    private View backButton;
    /**
     * Computed in setupBottomButtons and read again in the async look-type callback there.
     */
    private boolean bottomButtonsEnabled;

    /**
     * Written on a pool thread in loadImages, read in its success callback on showImages, then
     * recycled and set to null in onStop.
     */
    private Bitmap beforeBitmap;
    private Bitmap afterBitmap;
    private TouchImageView beforeImage;
    private TouchImageView afterImage;

    /**
     * Set only when the post-mapping fetch in setupTutorialButton succeeds; stays false otherwise.
     */
    private boolean hasTutorial;
    private DetailAdapter detailAdapter;

    /**
     * Checks the state currently held by MakeupStateHolder.
     */
    public static boolean isAvailable() {
        return isDetailAvailable(MakeupStateHolder.getMakeupState());
    }

    public static boolean isAvailableNow() {
        return isDetailAvailable(MakeupStateHolder.getMakeupState());
    }

    // True when any makeup setting of the given state is applied.
    public static boolean isDetailAvailable(DataEditCenter dataCenter) {
        // A missing state counts as having nothing to show.
        if (dataCenter == null) {
            return false;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.SKIN_TONER))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.BLUSH))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.EYE_SHADOW))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.EYE_LINES))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.EYE_LASHES))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.EYE_BROW))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.LIP_STICK))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.FACE_CONTOUR))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.EYE_CONTACT))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.FACE_ART))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.DOUBLE_EYELID))) {
            return true;
        }
        // Hair dye has its own getter instead of the per-mode colour data.
        if (DataEditCenter.isApplied(dataCenter.getHairDyeData())) {
            return true;
        }
        // Accessory modes are grouped, and any one of them being applied is enough.
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.WIG)) ||
                DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.EYE_WEAR)) ||
                DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.HAIR_BAND)) ||
                DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.NECKLACE)) ||
                DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.EARRINGS))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.MUSTACHE))) {
            return true;
        }
        if (DataEditCenter.isApplied(dataCenter.getColorData(BeautyMode.LIP_STICK))) {
            return true;
        }
        // Reached only when none of the checked modes is applied, so the detail dialog has nothing
        // to list.
        return false;
    }

    private MakeupDetailDialog(Builder builder) {
        super(builder.activity, R.layout.detail_dialog);
        setOnDismissListener(builder.dismissListener);
        onLookSelectedListener = builder.lookSelectedListener;
        makeupState = builder.dataCenter;
        tutorialAllowed = builder.showTutorial;
        userMadeAllowed = builder.showUserMade;
        showMakeupCamButton = builder.showMakeupCam;
        showHomeButton = builder.showHome;
        showProductInfo = builder.showProductInfo;
        openCameraOnPurchase = builder.showPurchase;
        showAfterOnShow = builder.showSharing;
        showSharing = builder.showAfterOnShow;
    }

    /**
     * Activity and state are required; every flag starts false except showSharing, which starts
     * true.
     */
    public static final class Builder {

        private final Activity activity;
        private final DataEditCenter dataCenter;
        private OnDismissListener dismissListener;
        private OnLookSelectedListener lookSelectedListener;

        private boolean showTutorial;
        private boolean showUserMade;
        private boolean showMakeupCam;
        private boolean showHome;
        private boolean showProductInfo;
        private boolean showPurchase;
        /**
         * In the dialog constructor this value feeds showAfterOnShow, so by default the
         * before/after images are loaded when the dialog is shown.
         */
        private boolean showSharing = true;
        private boolean showAfterOnShow;

        public Builder(Activity activity, DataEditCenter dataCenter) {
            this.activity = activity;
            this.dataCenter = dataCenter;
        }

        public Builder setOnDismissListener2(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setLookSelectedListener(OnLookSelectedListener listener) {
            this.lookSelectedListener = listener;
            return this;
        }

        public Builder setShowTutorial(boolean show) {
            showTutorial = show;
            return this;
        }

        public Builder setShowUserMade(boolean show) {
            showUserMade = show;
            return this;
        }

        public Builder setShowMakeupCam(boolean show) {
            showMakeupCam = show;
            return this;
        }

        public Builder setShowHome(boolean show) {
            showHome = show;
            return this;
        }

        public Builder setShowProductInfo(boolean show) {
            showProductInfo = show;
            return this;
        }

        public Builder setUserMadeEnabled(boolean show) {
            showSharing = show;
            return this;
        }

        public Builder setShowMakeupCamButton(boolean show) {
            showAfterOnShow = show;
            return this;
        }

        public Builder setShowPurchase(boolean show) {
            showPurchase = show;
            return this;
        }

        /**
         * Only constructs the dialog; the caller still has to show it.
         */
        public MakeupDetailDialog build() {
            return new MakeupDetailDialog(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs through Log.a with a NullPointerException and dismisses before any view lookup,
        // since every later step dereferences makeupState.
        if (makeupState == null) {
            Log.a("DetailDialog", new NullPointerException("mMakeupState == null"));
            dismiss();
            return;
        }

        rootView = getContentView();
        backButton = rootView.findViewById(R.id.details_back_button);
        beforeImage = (TouchImageView) rootView.findViewById(R.id.details_before_image);
        afterImage = (TouchImageView) rootView.findViewById(R.id.details_after_image);

        backButton.setOnClickListener(backClickListener);
        setOnKeyListener(keyListener);

        // Keep the layout from resizing when the soft keyboard opens.
        Checks.notNull(getWindow())
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Must run after rootView and backButton are assigned, because every setup step looks
        // views up from rootView.
        initListeners();
        // The SHOW event is sent once per creation. The matching BACK event comes from dismiss.
        logShow();
    }

    private static void logShow() {
        new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.SHOW).send();
    }

    @Override
    public void dismiss() {
        // The BACK event is sent on every dismissal, including the early one from onCreate and the
        // one after a product tap.
        super.dismiss();
        new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.BACK).send();
    }

    @Override
    protected void onStop() {
        // Bitmaps are detached from the views before they are recycled, so the views never hold a
        // recycled bitmap.
        if (beforeImage != null && afterImage != null) {
            beforeImage.setImageBitmap(null);
            afterImage.setImageBitmap(null);
        }

        if (beforeBitmap != null) {
            beforeBitmap.recycle();
            beforeBitmap = null;
        }
        if (afterBitmap != null) {
            afterBitmap.recycle();
            afterBitmap = null;
        }

        // The superclass stop runs only after the bitmaps are released.
        super.onStop();
    }

    /**
     * Image loading is deferred to the show listener, so rendering starts only once the dialog
     * window is up.
     */
    private void initListeners() {
        setupTutorialButton();

        bindTitle();

        setupLookDetails();

        setupBottomButtons();

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // When images are not wanted, the image panel and the touch barrier are hidden
                // instead.
                if (showAfterOnShow) {
                    loadImages();
                }
                else {
                    hideLoadingViews();
                }
            }
        });
    }

    private void bindTitle() {
        // Unknown looks leave the title views in their layout state.
        if (!PanelDataCenter.hasLook(makeupState.getLookGuid())) {
            return;
        }

        final View containerView = rootView.findViewById(R.id.details_title_container);
        final TextView titleView = (TextView) rootView.findViewById(R.id.details_title);
        final View penView = rootView.findViewById(R.id.details_title_edit_pen);
        final View baselineView = rootView.findViewById(R.id.details_title_edit_baseline);

        // Look info arrives asynchronously and is observed on the main thread because the callback
        // edits views.
        PanelDataCenter.getLookInfo(makeupState.getLookGuid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((YMKPrimitiveData.LookInfo entry) -> {
                    // Checks isLookApplied again when the info arrives; if the look is not
                    // applied, the title is left unset.
                    if (makeupState.isLookApplied()) {
                        titleView.setText(PanelDataCenter.getLookName(entry));

                        // Editing affordances, the pen and baseline, plus tap-to-rename, appear
                        // only for USERMADE looks.
                        PanelDataCenter.queryLookType(makeupState.getLookGuid(), (PanelDataCenter.LookType type) -> {
                            if (isUserMade(type)) {
                                penView.setVisibility(View.VISIBLE);
                                baselineView.setVisibility(View.VISIBLE);

                                // onResult casts the returned data to String and routes it to
                                // onRename. onRename runs the adapter's rename, updates the title
                                // and, inside EditViewActivity, reports the renamed look.
                                final SoftInputUtils.Callback inputCallback = new LooksImageAdapter.ImageCallback(entry) {

                                    @Override
                                    public void onResult(Object data) {
                                        onRename((String) data);
                                    }

                                    @Override
                                    public void onRename(String data) {
                                        super.onRename(data);
                                        titleView.setText(data);

                                        if (MakeupDetailDialog.this.getActivity() instanceof EditViewActivity) {
                                            ((EditViewActivity) MakeupDetailDialog.this.getActivity())
                                                    .onLookRenamed(MakeupDetailDialog.this.makeupState.getLookGuid());
                                        }
                                    }
                                };
                                // Needs the host activity to implement ClickDebouncer.Host,
                                // otherwise the cast throws. The debouncer wrap keeps repeated
                                // taps from opening several input prompts.
                                containerView.setOnClickListener(((ClickDebouncer.Host) getActivity()).getClickDebouncer().wrap(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                SoftInputUtils.showTextInput(getActivity(), PanelDataCenter.getLookName(entry), inputCallback);
                                            }
                                        }));
                            }
                        });
                    }
                });
    }

    private void loadImages() {
        // Reads the current image id and renders both the original and the cached edited buffer
        // off the main thread.
        final ListenableFutureTask<Void> task = ListenableFutureTask.create(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                long imageId = StatusManager.getInstance().getImageId();
                beforeBitmap = renderBitmap(ViewEngine.getInstance().getOriginalBuffer(imageId));
                afterBitmap = renderBitmap(ViewEngine.getInstance().getCachedBuffer(imageId));

                return null;
            }

            // Allocates an ARGB_8888 bitmap at the request size, copies the buffer into it,
            // converts it with Stylist and recycles the intermediate. For example, a 1080x1440
            // request needs 1080*1440*4 = 6,220,800 bytes before conversion.
            Bitmap renderBitmap(ImageEditRequest request) {
                Bitmap bmp = Bitmaps.createBitmap((int) request.getWidth(), (int) request.getHeight(), Bitmap.Config.ARGB_8888);
                request.copyToBitmap(bmp);
                Bitmap styled = Stylist.convertBitmap(bmp, true);
                bmp.recycle();
                return styled;
            }
        });

        // Needs a BaseFragmentActivity host. The busy session is opened before the task runs and
        // closed in onComplete, whether the task succeeds or fails.
        BusySession busySession = ((BaseFragmentActivity) getActivity()).createBusySession(0L, 0);
        FutureUtils.addCallback(task, AccessChecker.wrap(AccessChecker.of(getActivity()), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // If either bitmap is missing, the dialog closes instead of showing only half of
                // the comparison.
                if (beforeBitmap == null || afterBitmap == null) {
                    dismiss();
                    return;
                }

                showImages();
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("DetailDialog", "initImage()", t);
                dismiss();
            }

            @Override
            public void onComplete() {
                busySession.close();
            }
        }));

        // Runs the render task on the shared AsyncTask pool; results reach the UI through the
        // callback above.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    /**
     * Used when no images are loaded, so the image panel and the barrier do not cover the dialog.
     */
    private void hideLoadingViews() {
        rootView.findViewById(R.id.before_after_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.event_barrier).setVisibility(View.GONE);
    }

    private void setupTutorialButton() {
        // With no look GUID, the how-to button keeps its layout visibility and gets no listener.
        if (TextUtils.isEmpty(makeupState.getLookGuid())) {
            return;
        }

        final View howToButton = rootView.findViewById(R.id.details_how_to_btn);
        FutureUtils.addCallback(MakeupItemRequests.fetchPostMappings(), new ResultCallback<Map<String, GetBCPostMappingToLookResponse.PostLookInfo>>() {
            @Override
            public void onSuccess(final Map<String, GetBCPostMappingToLookResponse.PostLookInfo> map) {
                // Mapping keys are matched against the lowercased GUID, so "ABC" matches the key
                // "abc". The button shows only if tutorials are allowed and a mapping exists.
                hasTutorial = tutorialAllowed && map.containsKey(makeupState.getLookGuid().toLowerCase());
                howToButton.setVisibility(hasTutorial ? View.VISIBLE : View.GONE);
                howToButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.TUTORIAL).send();

                        // Looks the GUID up again on each click; if no post info is found, nothing
                        // opens.
                        final GetBCPostMappingToLookResponse.PostLookInfo postLookInfo =
                                map.get(makeupState.getLookGuid().toLowerCase());
                        if (postLookInfo != null) {
                            ActivityHelper.openPost(getActivity(), postLookInfo.postId);
                        }
                    }
                });
            }
        });
    }

    private void setupLookDetails() {
        final RecyclerView detailRecyclerView = (RecyclerView) rootView.findViewById(R.id.look_details);

        // The adapter renders rows from the makeup state; showSharing and showProductInfo control
        // its optional content.
        detailAdapter = new DetailAdapter(getActivity(), makeupState, showSharing);
        detailAdapter.setShowProductInfo(showProductInfo);
        detailRecyclerView.setAdapter(detailAdapter);

        // PRODUCT rows route to the purchase listener, and each item view type routes to the
        // product listener.
        detailAdapter.setTriggerListener(DetailAdapter.ViewType.PRODUCT.ordinal(), purchaseTriggerListener);
        for (DetailAdapter.ViewType viewType : DetailAdapter.ITEM_VIEW_TYPES) {
            detailAdapter.setTriggerListener(viewType.ordinal(), productTriggerListener);
        }
    }

    private void setupBottomButtons() {
        final View bottomButton = rootView.findViewById(R.id.details_bottom_button);
        final View shareButton = rootView.findViewById(R.id.details_share_btn);
        final View purchaseAllButton = rootView.findViewById(R.id.details_purchase_all_btn);
        final View makeupCamButton = rootView.findViewById(R.id.details_makeup_cam_btn);
        final View homeButton = rootView.findViewById(R.id.details_home_btn);

        // True only when neither the camera nor the home button is requested, a look is applied
        // and it has a non-empty shop URL. For example, an applied look with a shop URL and both
        // flags false gives true, which shows the purchase-all button.
        bottomButtonsEnabled = !showMakeupCamButton && !showHomeButton && makeupState.isLookApplied() &&
                !TextUtils.isEmpty(MakeupStoreShoppingHelper.getShopUrl(makeupState.getLookGuid()));

        // Look type is resolved asynchronously. The bottom bar shows if any of the four conditions
        // holds, and the share button shows only for the user's own USERMADE look when that is
        // allowed.
        PanelDataCenter.queryLookType(makeupState.getLookGuid(), (PanelDataCenter.LookType type) -> {
            boolean ownLook = userMadeAllowed && isUserMade(type);

            bottomButton.setVisibility(bottomButtonsEnabled || ownLook || showMakeupCamButton || showHomeButton ?
                    View.VISIBLE : View.GONE);
            shareButton.setVisibility(ownLook ? View.VISIBLE : View.GONE);
            shareButton.setOnClickListener(shareClickListener);
        });

        // Set synchronously from the flag above, unlike the bar and share button, which wait for
        // the look type.
        purchaseAllButton.setVisibility(bottomButtonsEnabled ? View.VISIBLE : View.GONE);
        purchaseAllButton.setOnClickListener(purchaseAllClickListener);

        makeupCamButton.setVisibility(showMakeupCamButton ? View.VISIBLE : View.GONE);
        makeupCamButton.setOnClickListener(makeupCamClickListener);

        homeButton.setVisibility(showHomeButton ? View.VISIBLE : View.GONE);
        homeButton.setOnClickListener(homeClickListener);
    }

    private boolean isUserMade(PanelDataCenter.LookType type) {
        return type == PanelDataCenter.LookType.USERMADE;
    }

    /**
     * The back button's clickability is the one-shot gate for product taps. It is closed after the
     * first accepted tap, so a second tap before dismissal is ignored.
     */
    private void setBottomClickable(boolean value) {
        backButton.setClickable(value);
    }

    private boolean isBottomClickable() {
        return backButton.isClickable();
    }

    /**
     * Each image forwards a touch it handled to the other one, so zoom and pan stay in step. Both
     * listeners return true and consume every event.
     */
    private void showImages() {
        beforeImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (beforeImage.isTouchHandled()) {
                    afterImage.syncTouch(motionEvent, false);
                }
                return true;
            }
        });

        afterImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (afterImage.isTouchHandled()) {
                    beforeImage.syncTouch(motionEvent, false);
                }
                return true;
            }
        });

        // The barrier blocks touches until both bitmaps are set.
        rootView.findViewById(R.id.event_barrier).setVisibility(View.GONE);
        beforeImage.setImageBitmap(beforeBitmap);
        afterImage.setImageBitmap(afterBitmap);
    }

    private final RecyclerItemAdapter.DeleteListener productTriggerListener = new RecyclerItemAdapter.DeleteListener() {
        @Override
        public boolean onTrigger(RecyclerItemAdapter.BaseViewHolder holder) {
            // Taps pass only while the gate is open, and face-art rows are skipped when the camera
            // would be opened. Rejected taps still return true.
            if (isBottomClickable() && !isFaceArtForCamera(holder)) {
                final DetailAdapter.ItemData item = ((DetailAdapter.Item) detailAdapter.getItem(holder.getItemIndex())).data;

                // The selection listener runs before dismissal and receives the tapped row's
                // beauty mode.
                if (onLookSelectedListener != null) {
                    onLookSelectedListener.onSelect(item.getBeautyMode());
                }
                dismiss();
                setBottomClickable(false);

                // Opens the camera on the tapped SKU and keeps the current settings. Otherwise,
                // and only inside EditViewActivity, it blocks clicks for 1 second, disables the UI
                // and opens the matching makeup feature.
                if (openCameraOnPurchase) {
                    final Intent intent = new Intent(getActivity(), CameraActivity.class);
                    intent.putExtra("SkuType", item.getSku().getSkuType());
                    intent.putExtra("SkuGuid", item.getSku().getSkuGuid());
                    intent.putExtra("KEEP_CURRENT_SETTING", true);
                    getActivity().startActivity(intent);
                } else {
                    if (getActivity() instanceof EditViewActivity) {

                        final EditViewActivity activity = (EditViewActivity) getActivity();
                        activity.getClickDebouncer().block(1, TimeUnit.SECONDS, (View) null);
                        activity.setUiEnabled(false);
                        activity.openMakeupFeature(item.getBeautyMode().getMakeupMode(), item.getBeautyMode(), item.getItemGuid());
                    }
                }

                return true;
            }
            return true;
        }

        private boolean isFaceArtForCamera(RecyclerItemAdapter.BaseViewHolder holder) {
            final DetailAdapter.ItemData item = ((DetailAdapter.Item) detailAdapter.getItem(holder.getItemIndex())).data;
            return openCameraOnPurchase && item.getBeautyMode() == BeautyMode.FACE_ART;
        }
    };

    private final RecyclerItemAdapter.DeleteListener purchaseTriggerListener = new RecyclerItemAdapter.DeleteListener() {
        @Override
        public boolean onTrigger(RecyclerItemAdapter.BaseViewHolder holder) {
            YMKDetailPageEvent.Builder builder;
            // The event type is chosen by which row button is visible, with purchase checked
            // first. If neither is visible, the trigger is not handled.
            if (isViewVisible(holder, R.id.details_purchase)) {
                builder = new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.PURCHASE);
            } else if (isViewVisible(holder, R.id.details_more_info)) {
                builder = new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.MORE_INFO);
            } else {
                return false;
            }

            final SkuUnit2.SkuItem sku = ((DetailAdapter.Item) detailAdapter.getItem(holder.getItemIndex())).data.getSkuItem();
            builder.setSkuGuid(sku.getSkuGuid()).send();

            ItemAction action = new GenericItemAction();
            // Order of choice: web shop or purchase URL opens the cart, then the more-info URL,
            // then the Beauty Circle link. A SKU with none of these still counts as handled.
            if (sku.hasWebShop()) {
                action.openShoppingCart(getActivity(), sku);
            } else if (sku.getPurchaseUrl() != null) {
                action.openShoppingCart(getActivity(), sku);
            } else if (sku.getMoreInfoUrl() != null) {
                action.openMoreInfo(getActivity(), sku);
            } else if (!TextUtils.isEmpty(sku.getBeautyCircleLink())) {
                action.openBeautyCircle(getActivity(), sku);
            }
            return true;
        }

        // A view missing from the row counts as not visible.
        boolean isViewVisible(RecyclerItemAdapter.BaseViewHolder holder, int viewId) {
            final View view = holder.itemView.findViewById(viewId);
            return view != null && view.getVisibility() == View.VISIBLE;
        }
    };

    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.SHARE_LOOK).send();

            // Without a network, only an alert is shown and no activity is started.
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                new AlertDialog.Builder(getActivity())
                        .useDefaultStyle()
                        .setMessage(R.string.network_not_available)
                        .setPositiveButton(R.string.dialog_Ok, null)
                        .show();
                return;
            }

            final Intent i = new Intent(getActivity(), LookSharingActivity.class);
            // Forwards the host activity's intent extras, then adds the look GUID under "Guid".
            i.putExtras(getActivity().getIntent());
            i.putExtra("Guid", makeupState.getLookGuid());
            getActivity().startActivity(i);
        }
    };

    private final View.OnClickListener purchaseAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.PURCHASE_ALL).send();

            // Opens the web viewer on the look's shop URL, the same URL that made this button
            // visible.
            final Intent intent = new Intent(getActivity(), WebViewerExActivity.class);
            intent.putExtra("RedirectUrl",
                    MakeupStoreShoppingHelper.getShopUrl(makeupState.getLookGuid()));
            getActivity().startActivity(intent);
        }
    };

    private final View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Dismisses first. In LOOKS mode inside EditViewActivity, it then applies a null image
            // state.
            dismiss();

            if (StatusManager.getInstance().getMakeupMode() == MakeupMode.LOOKS) {
                if (getActivity() instanceof EditViewActivity) {
                    ((EditViewActivity) getActivity()).applyImageState((ImageStateInfo) null);
                }
            }
        }
    };

    private final View.OnClickListener makeupCamClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Opens the makeup camera and finishes the host activity, so returning does not land
            // back in this dialog.
            ActivityHelper.openMakeupCam((Context) getActivity());
            getActivity().finish();
        }
    };

    private final View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Activity activity = getActivity();
            // CLEAR_TOP brings the launcher forward and clears activities above it, then the host
            // finishes.
            activity.startActivity(new Intent(activity, LauncherActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            activity.finish();
        }
    };

    private final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // While the back button is disabled, every key is consumed.
            if (!backButton.isEnabled()) {
                return true;
            }

            // BACK is handled on key release through the back button's click, so it follows the
            // same path as a tap. Key-down events fall through unhandled.
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP) {
                backButton.performClick();
                return true;
            }

            return false;
        }
    };

    @FunctionalInterface
    public interface OnLookSelectedListener {
        void onSelect(BeautyMode mode);
    }
}
