package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.cyberlink.youcammakeup.jniproxy.AccessoryPosition;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.cyberlink.youcammakeup.jniproxy.MakeupSetting;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.AccessorySet;
import com.google.common.util.concurrent.FutureCallback;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenterHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.EditItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * The face the editor is styling: its rect, size and outline shapes, and the state of the wig
 * motion the user is dragging; and the style the feature panel has chosen to apply next.
 */
public final class Stylist {
    private static final Stylist INSTANCE = new Stylist();

    private FaceRect faceRect = new FaceRect();
    private int faceWidth;
    private int faceHeight;
    private List<PointF> primaryShape = Collections.emptyList();
    private List<PointF> secondaryShape = Collections.emptyList();
    private MotionState motionState;

    // The feature being edited and the data of the edit session, shared by the editor's panels.
    private static volatile BeautyMode beautyMode = BeautyMode.UNDEFINED;
    private static volatile boolean sessionActive;
    private static volatile DataEditCenter editData;

    // What the panel of the feature has chosen to apply next.
    private SkuUnit2.SkuItem2 palette = SkuUnit2.SkuItem2.EMPTY;
    private SkuUnit2.PatternSku pattern = SkuUnit2.PatternSku.DEFAULT;
    private SkuUnit2.SkuItem2 skuItem = SkuUnit2.SkuItem2.EMPTY;
    private List<YMKPrimitiveData.ColorValues> colors = Collections.emptyList();
    private List<Integer> intensities = Collections.emptyList();
    private int intensity;
    private float shine;
    private boolean applyEnabled;
    private boolean updateEnabled;
    private boolean maskCached;
    // Guids of the eyebrow patterns whose 3D model is already built.
    private final Set<String> browModelCache = new HashSet<>();

    // The renders started and not yet finished.
    private final List<SettableFuture<BeautifierTaskInfo>> pending = new ArrayList<>();
    public final FutureCallback<BeautifierTaskInfo> historyCallback = new HistoryCallback();

    private Stylist() {
    }

    public static void setBeautyMode(BeautyMode mode) {
        beautyMode = mode != null ? mode : BeautyMode.UNDEFINED;
    }

    // While a session is active, the panels' choices are applied to the photo.
    public static void setSessionActive(boolean active) {
        sessionActive = active;
    }

    public static void setEditData(DataEditCenter data) {
        editData = data;
    }

    // The end of an edit session: no feature, no edit data.
    public static void reset() {
        setBeautyMode(BeautyMode.UNDEFINED);
        sessionActive = false;
        editData = null;
    }

    // The feature whose panel is open; without a full reload the cached style data stays.
    public synchronized void setPanelMode(BeautyMode mode, boolean reload) {
        setBeautyMode(mode);
        if (reload) {
            clearCache();
        }
    }

    // A new session starts from nothing chosen.
    public synchronized void initialize() {
        clearCache();
        this.maskCached = false;
    }

    public synchronized void setApplyEnabled(boolean enabled) {
        this.applyEnabled = enabled;
    }

    public synchronized void setUpdateEnabled(boolean enabled) {
        this.updateEnabled = enabled;
    }

    public synchronized void setPalette(SkuUnit2.SkuItem2 palette) {
        this.palette = palette != null ? palette : SkuUnit2.SkuItem2.EMPTY;
    }

    public synchronized void setPattern(SkuUnit2.PatternSku pattern) {
        this.pattern = pattern != null ? pattern : SkuUnit2.PatternSku.DEFAULT;
    }

    public synchronized void setSkuItem(SkuUnit2.SkuItem2 item) {
        this.skuItem = item != null ? item : SkuUnit2.SkuItem2.EMPTY;
    }

    public synchronized void setColors(List<YMKPrimitiveData.ColorValues> colors) {
        this.colors = colors != null ? new ArrayList<>(colors) : Collections.<YMKPrimitiveData.ColorValues>emptyList();
    }

    public synchronized void setIntensities(List<Integer> intensities) {
        this.intensities = intensities != null ? new ArrayList<>(intensities) : Collections.<Integer>emptyList();
    }

    public synchronized void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    // The colour edit of what the panel has chosen: the palette's item in the chosen colours, with
    // the chosen pattern, at the chosen strength.
    public synchronized DataEditCenter.ColorEditData getColorEditData() {
        return new DataEditCenter.ColorEditData(palette.getMetadata(), pattern.getGuid(), palette.getGuid(), null, colors, intensity);
    }

    // The colour edit of the item a legacy panel previews: its SKU (none for no item) and item with
    // the chosen pattern, colours and first strength.
    public synchronized DataEditCenter.ColorEditData createColorEditData() {
        SkuMetadata sku = skuItem.getMetadata() != null ? skuItem.getMetadata() : SkuManager2.NO_SKU;
        return new DataEditCenter.ColorEditData(sku, pattern.getGuid(), skuItem.getGuid(), null, colors,
                intensities.isEmpty() ? intensity : intensities.get(0));
    }

    // A legacy panel applies the edit data of the photo being edited.
    public void prepareApply() {
        setSessionActive(true);
        setApplyEnabled(true);
        setEditData(StatusManager.getInstance().getDataEditCenter());
    }

    /**
     * Renders the session's edit data for a legacy panel, which hears the result as the
     * beautifier's listener; false when nothing can be rendered.
     */
    public boolean apply(BeautifierTaskInfo info) {
        DataEditCenter data = editData;
        if (data == null || !applyEnabled) {
            return false;
        }
        apply(new StylistRequest.StylistRequestBuilder(new DataEditCenter(data), info).build());
        return true;
    }

    public synchronized void setShine(float shine) {
        this.shine = shine;
    }

    // Forgets the chosen palette, pattern, item, colors and strengths.
    public synchronized void clearCache() {
        this.palette = SkuUnit2.SkuItem2.EMPTY;
        this.pattern = SkuUnit2.PatternSku.DEFAULT;
        this.skuItem = SkuUnit2.SkuItem2.EMPTY;
        this.colors = Collections.emptyList();
        this.intensities = Collections.emptyList();
        this.intensity = 0;
        this.shine = 0f;
    }

    // Drops the cached style data and the built eyebrow models.
    public synchronized void clearBuffers() {
        clearCache();
        this.browModelCache.clear();
    }

    // The end of an editing page: nothing cached is kept.
    public synchronized void release() {
        clearBuffers();
        this.maskCached = false;
    }

    // Whether the hair mask is stale and has to be detected again before the dye is applied.
    public synchronized boolean isHairMaskNeeded() {
        return !this.maskCached;
    }

    public synchronized void setMaskCached(boolean cached) {
        this.maskCached = cached;
    }

    // The brow panel opens: no brow model is built for it yet.
    public synchronized void initEyebrow() {
        this.browModelCache.clear();
    }

    public synchronized Set<String> getBrowModelCache() {
        return this.browModelCache;
    }

    public static Stylist getInstance() {
        return INSTANCE;
    }

    // The session's edit data, made when none was set yet.
    public synchronized DataEditCenterHolder getDataEditCenterHolder() {
        if (editData == null) {
            editData = new DataEditCenter();
        }
        return new DataEditCenterHolder(editData);
    }

    /**
     * Renders the request's edit data on the photo through the beautifier. The future, and the
     * request's callback when it has one, get the finished task; its success flag tells the
     * outcome.
     */
    public ListenableFuture<BeautifierTaskInfo> apply(StylistRequest request) {
        setEditData(request.editData);
        if (request.stylistOption != null) {
            setBeautyMode(request.stylistOption.beautyMode);
        }
        // The panels keep their controls still while the beautifier renders.
        StatusManager.getInstance().notifyBooleanObservers(true);
        final BeautifierTaskInfo task = request.taskInfo;
        final SettableFuture<BeautifierTaskInfo> done = SettableFuture.create();
        synchronized (this) {
            pending.add(done);
        }
        final BeautifierManager manager = BeautifierManager.getInstance();
        // Added before the task starts, so a result that comes at once is not missed.
        manager.addListener(new BeautifierManager.BeautifierListener() {
            @Override
            public void onTaskInfo(BeautifierTaskInfo info) {
                if (info != task) {
                    return;
                }
                manager.removeListener(this);
                synchronized (Stylist.this) {
                    pending.remove(done);
                }
                StatusManager.getInstance().notifyBooleanObservers(false);
                done.set(info);
            }
        });
        manager.startTask(toEditItem(request.editData), task);
        // A request that keeps no history doesn't run the history callback.
        if (request.callback != null && !(request.noSaveHistory && request.callback instanceof HistoryCallback)) {
            Futures.addCallback(done, request.callback instanceof HistoryCallback ? new HistoryCallback(request.editData)
                    : request.callback, MoreExecutors.directExecutor());
        }
        return done;
    }

    /**
     * Renders the edit data of the photo being edited and gives a copy of the result; fails when
     * the render fails or the filter says the asking screen has gone.
     */
    public ListenableFuture<Bitmap> stylize(ActivityUtils.HangUpFilter filter, boolean showBusy) {
        BeautifierTaskInfo task = BeautifierTaskInfo.builder().withResultBuffer().build();
        StylistRequest request = new StylistRequest.StylistRequestBuilder(EditorFacade.getCurrentEditData(), task)
                .setShowBusy(showBusy).build();
        return Futures.transform(apply(request), info -> {
            if (!filter.pass()) {
                throw new CancellationException("the screen has gone");
            }
            if (!info.isSuccess() || info.getResultBuffer() == null || info.getResultBuffer().getBitmap() == null) {
                throw new IllegalStateException("stylize failed");
            }
            return convertBitmap(info.getResultBuffer().getBitmap(), true);
        }, MoreExecutors.directExecutor());
    }

    // Renders still running are dropped: their futures are cancelled, their results unused.
    public synchronized void cancelPendingTasks() {
        for (SettableFuture<BeautifierTaskInfo> task : new ArrayList<>(pending)) {
            task.cancel(false);
        }
        pending.clear();
    }

    /**
     * Saves a rendered edit as the photo's next step, with the edit data it was rendered from,
     * when the task is one worth keeping.
     */
    private static final class HistoryCallback implements FutureCallback<BeautifierTaskInfo> {
        // The edit data of the request rendered; null takes the session's.
        private final DataEditCenter requestData;

        HistoryCallback() {
            this(null);
        }

        HistoryCallback(DataEditCenter requestData) {
            this.requestData = requestData;
        }

        @Override
        public void onSuccess(BeautifierTaskInfo info) {
            DataEditCenter data = requestData != null ? requestData : editData;
            if (info == null || !info.isSuccess() || !info.isSaveable() || data == null) {
                return;
            }
            StatusManager status = StatusManager.getInstance();
            status.setDataEditCenter(new DataEditCenter(data));
            status.saveImageStateAsync(ImageStateInfo.builder().build(status.getImageId(), data),
                    ViewEngine.getInstance().getCachedBuffer(status.getImageId()));
        }

        @Override
        public void onFailure(Throwable t) {
            Log.e("Stylist", "history not saved", t);
        }
    }

    // Same as apply: the render already runs off the calling thread.
    public ListenableFuture<BeautifierTaskInfo> applyInBackground(StylistRequest request) {
        return apply(request);
    }

    // A picture of the styled photo to show apart from the viewer: an ARGB copy.
    public static Bitmap convertBitmap(Bitmap bitmap, boolean mutable) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, mutable);
    }

    // A photo is loaded to style.
    public boolean isReady() {
        return StatusManager.getInstance().getImageId() != -1L;
    }

    // The applied style is now the photo's: the panel's pending choices are done with.
    public synchronized void commit() {
        clearCache();
    }

    // Tells the pages that show the styled photo to draw it again.
    public void refresh() {
        StatusManager.getInstance().notifyRefresh();
    }

    // The engine's setting for the edit: each feature's colours and strength.
    public static EditItem toEditItem(DataEditCenter editData) {
        MakeupSetting setting = new MakeupSetting();
        AccessorySet accessories = new AccessorySet();
        if (editData != null) {
            for (Map.Entry<BeautyMode, DataEditCenter.ColorEditData> edit : editData.getColorEdits().entrySet()) {
                List<Integer> colors = new ArrayList<>();
                for (YMKPrimitiveData.ColorValues color : edit.getValue().getColors()) {
                    colors.add(color.getColor());
                }
                setting.setEffect(edit.getKey().name(), colors, edit.getValue().getIntensity());
            }
            // A one-pattern edit of a feature (the double eyelid) in its colour.
            DataEditCenter.EditData pattern = editData.getEditData();
            if (pattern != null && pattern.getItemType() instanceof BeautyMode && !pattern.getPatternGuid().isEmpty()) {
                List<Integer> colors = new ArrayList<>();
                for (YMKPrimitiveData.ColorValues color : pattern.getColors()) {
                    colors.add(color.getColor());
                }
                setting.setEffect(((BeautyMode) pattern.getItemType()).name(), colors, pattern.getIntensity());
            }
            // The hair dye's edit is kept apart from the colour edits.
            DataEditCenter.EditData2 dye = editData.getHairDyeData();
            if (dye != null) {
                List<Integer> colors = new ArrayList<>();
                for (YMKPrimitiveData.ColorValues color : dye.getColors()) {
                    colors.add(color.getColor());
                }
                setting.setEffect(BeautyMode.HAIR_DYE.name(), colors, dye.getIntensity());
            }
            // The accessories go on at their size from the picture of the item chosen.
            for (Map.Entry<BeautyMode, DataEditCenter.AccessorySetting> worn : editData.getAccessories().entrySet()) {
                if (!worn.getValue().getCategoryName().isEmpty()) {
                    wear(accessories, worn.getKey(), worn.getValue());
                }
            }
            // The face paint patterns are drawn whole, one effect each.
            if (editData.getPatternState() != null) {
                for (String name : editData.getPatternState().getSelectedNames()) {
                    setting.setEffect(BeautyMode.FACE_ART.name() + ":" + name, Collections.<Integer>emptyList(), 100);
                }
            }
            // The beautify tools have no colour: their strength, or 100 when switched on.
            for (Map.Entry<BeautyMode, Integer> tool : editData.getBeautifyValues().entrySet()) {
                setting.setEffect(tool.getKey().name(), Collections.<Integer>emptyList(), tool.getValue());
            }
        }
        return new EditItem(setting, accessories);
    }

    private static void wear(AccessorySet accessories, BeautyMode mode, DataEditCenter.AccessorySetting setting) {
        AccessorySet.Accessory accessory = new AccessorySet.Accessory();
        accessory.enabled = true;
        accessory.imagePath = SkuTemplateUtils.getImagePath(unpackCategoryName(setting.getCategoryName()) + ".png");
        accessory.slider = new AccessorySet.Slider(setting.getPosition().getScale());
        switch (mode) {
            case EYE_WEAR:
                accessories.setEyewear(accessory);
                break;
            case HAIR_BAND:
                accessories.setHairBand(accessory);
                break;
            case HAT:
                accessories.setHat(accessory);
                break;
            case NECKLACE:
                accessories.setNecklace(accessory);
                break;
            case EARRINGS:
                // Both ears wear the item unless only one of them is switched on.
                DataEditCenter.EarringsSetting earrings = (DataEditCenter.EarringsSetting) setting;
                if (earrings.isLeftEnabled() || !earrings.isRightEnabled()) {
                    accessories.setLeftEarring(accessory);
                }
                if (earrings.isRightEnabled() || !earrings.isLeftEnabled()) {
                    accessories.setRightEarring(new AccessorySet.Accessory(accessory));
                }
                break;
            default:
                break;
        }
    }

    // Forgets the face worked on, so the next face is taken anew.
    public synchronized void resetFaces() {
        setFaceRect(new FaceRect(), true);
        setFaceSize(0, 0);
    }

    // The cover of a look saved from the current result: the picture shown for the current image.
    public ListenableFuture<Bitmap> captureCover() {
        com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest shown =
                com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine.getInstance()
                        .getCachedBuffer(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager.getInstance().getImageId());
        return shown != null && shown.getBitmap() != null
                ? com.google.common.util.concurrent.Futures.immediateFuture(shown.getBitmap())
                : com.google.common.util.concurrent.Futures.<Bitmap>immediateFailedFuture(new IllegalStateException("no picture to cover the look"));
    }

    public synchronized FaceRect getFaceRect() {
        return new FaceRect(this.faceRect);
    }

    // With reset, the wig motion made for the previous face is dropped.
    public synchronized void setFaceRect(FaceRect faceRect, boolean reset) {
        this.faceRect = new FaceRect(faceRect);
        if (reset) {
            this.motionState = null;
        }
    }

    public synchronized void setFaceSize(int width, int height) {
        this.faceWidth = width;
        this.faceHeight = height;
    }

    public synchronized int getFaceWidth() {
        return this.faceWidth;
    }

    public synchronized int getFaceHeight() {
        return this.faceHeight;
    }

    public synchronized void setPrimaryShape(List<PointF> points) {
        this.primaryShape = new ArrayList<>(points);
    }

    public synchronized List<PointF> getPrimaryShape() {
        return Collections.unmodifiableList(this.primaryShape);
    }

    public synchronized void setSecondaryShape(List<PointF> points) {
        this.secondaryShape = new ArrayList<>(points);
    }

    public synchronized List<PointF> getSecondaryShape() {
        return Collections.unmodifiableList(this.secondaryShape);
    }

    // Null until the user first moves the wig.
    public synchronized MotionState getMotionState() {
        return this.motionState;
    }

    public synchronized void setMotionState(MotionState motionState) {
        this.motionState = motionState;
    }

    // The strength a wig goes on at before the user moves the bar.
    private static final int DEFAULT_WIG_INTENSITY = 70;

    // The wig the wig panel is putting on, handed to its renders; what it last kept and the
    // user's moves of it (warps).
    public final WigParameters wigParameters = new WigParameters();
    private final WarpInfo warpInfo = new WarpInfo();
    private boolean wigChanged;
    private boolean wigSaved;

    public int getDefaultWigIntensity() {
        return DEFAULT_WIG_INTENSITY;
    }

    public synchronized void clearWigSettings() {
        wigParameters.clear();
        wigChanged = false;
    }

    public synchronized void clearWigWarp() {
        setWarped(false, 0);
        this.motionState = null;
    }

    // Takes the wig the edit has on the face (the one panel-wide wig, whatever the face).
    public synchronized void loadWig(DataEditCenter data, int faceIndex) {
        DataEditCenter.EditSnapshot snapshot = data != null ? data.getWigSnapshot() : null;
        wigParameters.clear();
        if (snapshot != null) {
            wigParameters.sku = snapshot.getSku();
            wigParameters.patternGuid = snapshot.getPatternGuid();
            wigParameters.colorGuid = snapshot.getPaletteGuid();
            wigParameters.colors = new ArrayList<>(snapshot.getColors());
            wigParameters.intensity = snapshot.getIntensity();
            wigParameters.style = snapshot.getWigStyle();
            wigParameters.blend = snapshot.isBlend();
            wigParameters.adjusted = snapshot.isAdjusted();
        }
    }

    // An undo or redo brought another edit back: its wig is the one to put on.
    public void reloadWig(DataEditCenter data, int faceIndex) {
        loadWig(data, faceIndex);
        resetWigRender();
    }

    // The engine builds the wig's model anew for the face on its next render.
    public void initWigModel() {
        VenusHelper.getInstance().refreshWig();
    }

    // The wig's moves were made for the previous face.
    public synchronized void resetFaceData() {
        this.motionState = null;
    }

    public void resetWigRender() {
        VenusHelper.getInstance().refreshWig();
    }

    public synchronized void setWigChanged(boolean changed) {
        this.wigChanged = changed;
    }

    public synchronized void setWigSaved(boolean saved) {
        this.wigSaved = saved;
    }

    public synchronized void setWigPattern(SkuUnit2.PatternSku pattern) {
        wigParameters.patternGuid = pattern.getGuid();
        wigChanged = true;
    }

    public synchronized void setWigColor(SkuUnit2.SkuItem2 color) {
        wigParameters.sku = color.getMetadata();
        wigParameters.colorGuid = color.getGuid();
        wigChanged = true;
    }

    // The pattern and colour a kept wig had, put back as they were.
    public synchronized void setWigPatternColor(String patternGuid, String colorGuid) {
        wigParameters.patternGuid = patternGuid;
        wigParameters.colorGuid = colorGuid;
    }

    public synchronized void setWigBlend(String patternGuid, boolean blend) {
        wigParameters.blend = blend;
    }

    public synchronized void setWigAdjusted(boolean adjusted) {
        wigParameters.adjusted = adjusted;
    }

    public synchronized void setWigColors(List<YMKPrimitiveData.ColorValues> colors) {
        wigParameters.colors = new ArrayList<>(colors);
        wigChanged = true;
    }

    // One strength per layer of the wig; the first is the wig's.
    public synchronized void setWigIntensities(List<Integer> intensities) {
        if (!intensities.isEmpty() && intensities.get(0) != wigParameters.intensity) {
            wigParameters.intensity = intensities.get(0);
            wigChanged = true;
        }
    }

    // The wig as the edit keeps it.
    public synchronized DataEditCenter.EditSnapshot getWigSnapshot() {
        return new DataEditCenter.EditSnapshot(wigParameters.sku, wigParameters.patternGuid, wigParameters.colorGuid,
                wigParameters.colors, wigParameters.intensity, wigParameters.style, new AccessoryPosition(),
                wigParameters.blend, wigParameters.adjusted);
    }

    // Whether the wig changed since it was last drawn; with apply, it counts as drawn now.
    public synchronized boolean updateWig(boolean apply) {
        boolean changed = wigChanged;
        if (apply) {
            wigChanged = false;
        }
        return changed;
    }

    public synchronized WarpInfo getWarpInfo() {
        return warpInfo;
    }

    public synchronized void setWarped(boolean warped, int count) {
        warpInfo.warped = warped;
        warpInfo.count = count;
    }

    // The user's moves of the wig, carried over to the next style.
    public synchronized void setWigWarpData(MotionState motion) {
        this.motionState = motion;
    }

    // The wig the user chose is the edit's now.
    public synchronized void commitWig() {
        wigChanged = false;
        wigSaved = true;
    }

    // The name of the wig style kept with the edit; "" when none is named.
    public synchronized String getWigStyle() {
        return wigParameters.style;
    }

    /**
     * The wig a render puts on: its SKU, style (pattern) and colour item, the colour's values, its
     * strength and how it is drawn.
     */
    public static final class WigParameters {
        SkuMetadata sku;
        String patternGuid = "";
        String colorGuid = "";
        List<YMKPrimitiveData.ColorValues> colors = Collections.emptyList();
        int intensity = DEFAULT_WIG_INTENSITY;
        String style = "";
        boolean blend;
        boolean adjusted;

        void clear() {
            sku = null;
            patternGuid = "";
            colorGuid = "";
            colors = Collections.emptyList();
            intensity = DEFAULT_WIG_INTENSITY;
            style = "";
            blend = false;
            adjusted = false;
        }
    }

    /**
     * Whether the user has moved the wig, and how many moves they made.
     */
    public static final class WarpInfo {
        private boolean warped;
        private int count;

        public boolean isWarped() {
            return warped;
        }

        public int getCount() {
            return count;
        }
    }

    // What each accessory panel left on the photo, kept while the editor is open.
    public final PanelState eyewearState = new PanelState();
    public final PanelState earringsState = new PanelState();
    public final PanelState hairBandState = new PanelState();
    public final PanelState hatState = new PanelState();
    public final PanelState necklaceState = new PanelState();

    /**
     * The item an accessory panel put on last; empty when it took the accessory off.
     */
    public static final class PanelState {
        private volatile String itemGuid = "";

        public String getItemGuid() {
            return itemGuid;
        }

        public void setItemGuid(String itemGuid) {
            this.itemGuid = itemGuid != null ? itemGuid : "";
        }
    }

    // An earrings item may be named "guid#side"; the flags of both sides go by the guid.
    public static String unpackCategoryName(String categoryName) {
        if (categoryName == null) {
            return "";
        }
        int side = categoryName.indexOf('#');
        return side < 0 ? categoryName : categoryName.substring(0, side);
    }

    // The beautify tools a request can run, one option each.
    public final StylistOption shineRemovalOption = new StylistOption(BeautyMode.SHINE_REMOVAL);
    public final StylistOption skinSmoothenerOption = new StylistOption(BeautyMode.SKIN_SMOOTHER);
    public final StylistOption teethWhitenerOption = new StylistOption(BeautyMode.TEETH_WHITENER);
    public final StylistOption blemishRemovalOption = new StylistOption(BeautyMode.BLEMISH_REMOVAL);
    public final StylistOption redEyeRemovalOption = new StylistOption(BeautyMode.RED_EYE_REMOVAL);

    /**
     * A beautify tool a request runs: the stylist works in its mode while the request renders.
     */
    public static final class StylistOption {
        public final BeautyMode beautyMode;

        StylistOption(BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
        }

        // The option a beautify tool renders with.
        public static StylistOption of(BeautyMode beautyMode) {
            return new StylistOption(beautyMode);
        }
    }

    /**
     * The wig gestures.
     */
    public enum MotionName {
        MOVE,
        SCALE,
        ROTATE,
        WARP
    }

    /**
     * How far the wig has been moved from where it was put on.
     */
    public static final class MotionState {
        private final float dx;
        private final float dy;
        private final float scale;
        private final float rotation;

        public MotionState(float dx, float dy, float scale, float rotation) {
            this.dx = dx;
            this.dy = dy;
            this.scale = scale;
            this.rotation = rotation;
        }

        public boolean isChanged() {
            return this.dx != 0f || this.dy != 0f || this.scale != 1f || this.rotation != 0f;
        }
    }

    /**
     * One run of the stylist that a panel asks for: the edit data to style, what the task should
     * render and record, and how the run is shown and reported.
     */
    public static final class StylistRequest {
        public final DataEditCenter editData;
        public final BeautifierTaskInfo taskInfo;
        // Told the outcome of the run; null when nobody waits for it.
        public final FutureCallback<BeautifierTaskInfo> callback;
        public final boolean showBusy;
        // The busy indicator's text; 0 keeps its default.
        public final int busyTextResId;
        public final boolean commit;
        public final boolean noSaveHistory;
        public final boolean notifyComplete;
        public final boolean previewOnly;
        public final boolean capture;
        public final boolean autoApply;
        public final boolean autoSwipeToFirst;
        // The beautify tool the request runs; null for a makeup request.
        public final StylistOption stylistOption;
        // The wig a wig panel's render puts on; null for other requests.
        public final WigParameters wigParameters;

        private StylistRequest(StylistRequestBuilder builder) {
            this.editData = builder.editData;
            this.taskInfo = builder.taskInfo;
            this.callback = builder.callback;
            this.showBusy = builder.showBusy;
            this.busyTextResId = builder.busyTextResId;
            this.commit = builder.commit;
            this.noSaveHistory = builder.noSaveHistory;
            this.notifyComplete = builder.notifyComplete;
            this.previewOnly = builder.previewOnly;
            this.capture = builder.capture;
            this.autoApply = builder.autoApply;
            this.autoSwipeToFirst = builder.autoSwipeToFirst;
            this.stylistOption = builder.stylistOption;
            this.wigParameters = builder.wigParameters;
        }

        public static final class StylistRequestBuilder {
            private final DataEditCenter editData;
            private final BeautifierTaskInfo taskInfo;
            private FutureCallback<BeautifierTaskInfo> callback;
            private boolean showBusy;
            private int busyTextResId;
            private boolean commit;
            private boolean noSaveHistory;
            private boolean notifyComplete;
            private boolean previewOnly;
            private boolean capture;
            private boolean autoApply;
            private boolean autoSwipeToFirst;
            private StylistOption stylistOption;
            private WigParameters wigParameters;

            public StylistRequestBuilder(DataEditCenter editData, BeautifierTaskInfo taskInfo) {
                this.editData = editData;
                this.taskInfo = taskInfo;
            }

            public StylistRequestBuilder setCallback(FutureCallback<BeautifierTaskInfo> callback) {
                this.callback = callback;
                return this;
            }

            public StylistRequestBuilder setShowBusy(boolean showBusy) {
                this.showBusy = showBusy;
                return this;
            }

            public StylistRequestBuilder setBusyText(int busyTextResId) {
                this.busyTextResId = busyTextResId;
                return this;
            }

            public StylistRequestBuilder setCommit(boolean commit) {
                this.commit = commit;
                return this;
            }

            public StylistRequestBuilder setNoSaveHistory(boolean noSaveHistory) {
                this.noSaveHistory = noSaveHistory;
                return this;
            }

            public StylistRequestBuilder setNotifyComplete(boolean notifyComplete) {
                this.notifyComplete = notifyComplete;
                return this;
            }

            public StylistRequestBuilder setPreviewOnly(boolean previewOnly) {
                this.previewOnly = previewOnly;
                return this;
            }

            public StylistRequestBuilder setCapture(boolean capture) {
                this.capture = capture;
                return this;
            }

            public StylistRequestBuilder setAutoApply(boolean autoApply) {
                this.autoApply = autoApply;
                return this;
            }

            public StylistRequestBuilder setAutoSwipeToFirst(boolean autoSwipeToFirst) {
                this.autoSwipeToFirst = autoSwipeToFirst;
                return this;
            }

            public StylistRequestBuilder setStylistOption(StylistOption stylistOption) {
                this.stylistOption = stylistOption;
                return this;
            }

            public StylistRequestBuilder setWigParameters(WigParameters wigParameters) {
                this.wigParameters = wigParameters;
                return this;
            }

            public StylistRequest build() {
                return new StylistRequest(this);
            }
        }
    }
}
