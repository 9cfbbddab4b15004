/*
 * Turns a named look into a ready DataEditCenter and applies looks through the Stylist singleton.
 * prepareOriginalLookSettingAsync looks up the look on AsyncTask's thread pool, downloads any
 * missing components, and then builds the center in prepareOriginalLookSetting, which merges the
 * look with the current image's edit state from StatusManager. loadDefaultOriginalLook feeds the
 * "default_original_looks" look through that chain, sets the intensity to 80, applies it, commits
 * it and stores the center back in StatusManager. applyBeautifierLook either applies a look by id
 * or runs the plain beautifier filter, and yields false when Stylist is not ready.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.os.AsyncTask;

import com.cyberlink.youcammakeup.jniproxy.MakeupSetting;
import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.VenusHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.accessorypreviewview.AccessoryDrawingCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.WatermarkToolbar;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureObserver;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.rx.RxFutureAdapter;
import com.pf.common.utility.hangup.HangUpFilter;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

import w.dialogs.BusyIndicatorDialog;

public class LookApplyHelper {
    
    /**
     * Chains three stages: lookup, download of missing parts, then building the center. topTrace
     * spans the whole chain and is closed only in the last stage, after the center is built.
     */
    public static ListenableFuture<DataEditCenter> prepareOriginalLookSettingAsync(final String lookName) {
        final TraceHelper.TraceSection topTrace = TraceHelper.start("LookApplyHelper", "prepareOriginalLookSettingAsync");
        
        TraceHelper.TraceSection load = TraceHelper.start("LookApplyHelper", "TemplateUtils::getLook");
        
        // ListenableFutureTask does not run on its own; it only completes once it is executed
        // below. The load trace is closed inside the task, so it times just the lookup.
        ListenableFutureTask<YMKPrimitiveData.Look> lookCreation = ListenableFutureTask.create(() -> {
            YMKPrimitiveData.Look look = PanelDataCenter.getLook(lookName);
            load.close();
            return look;
        });
        
        // Running the task on the shared pool keeps the lookup off the calling thread, which may
        // be the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(lookCreation);
        
        return FutureObserver.from(lookCreation)
                             .transformAsync((AsyncFunction<YMKPrimitiveData.Look, YMKPrimitiveData.Look>) look -> {
                                 TraceHelper.TraceSection traceDownload =
                                         TraceHelper.start("LookApplyHelper", "DownloadMakeupHelper::checkLookAndDownloadMissingComponent");
                                 // The download future is returned as it is, so the next stage
                                 // only receives its value once the missing components have
                                 // finished downloading.
                                 ListenableFuture download = LookNetworkTasks.checkLookAndDownloadMissingComponent(look);
                                 FutureUtils.addCallback(download,
                                                         new ResultCallback<YMKPrimitiveData.Look>() {
                                                             @Override
                                                             public void onFinished() {
                                                                 traceDownload.close();
                                                             }
                                                         });
                                 return download;
                             })
                             .transform((Function<YMKPrimitiveData.Look, DataEditCenter>) look -> {
                                 TraceHelper.TraceSection load1 = TraceHelper.start("LookApplyHelper",
                                                                                    "prepareOriginalLookSettingAsync::prepareOriginalLookSetting");
                                 final DataEditCenter center = prepareOriginalLookSetting(look);
                                 load1.close();
                                 topTrace.close();
                                 return center;
                             }, AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Builds the edit center from the look's effects and the current image's saved edit data. As a
     * side effect, it also sets watermark visibility for each look it prepares.
     */
    private static DataEditCenter prepareOriginalLookSetting(final YMKPrimitiveData.Look look) {
        TraceHelper.TraceSection trace = TraceHelper.start("LookApplyHelper", "PanelDataCenter::getEffectsOfLook");
        List<YMKPrimitiveData.Effect> effects = PanelDataCenter.getEffectsOfLook(look);
        trace.close();
    
        
        long imageId = StatusManager.getInstance().getImageId();
        ImageStateInfo imageStateInfo = StatusManager.getInstance().getImageStateInfo(imageId);
        // When there is no state info for the image, or no edit state, null is passed on as the
        // base setting.
        DataEditCenter unmodifiedSetting = (imageStateInfo == null || imageStateInfo.getEditState() == null) ? null : imageStateInfo.getEditState().getEditData();
        trace = TraceHelper.start("LookApplyHelper", "MakeupState::getLook");
        DataEditCenter s = DataEditCenter.getLook(look, unmodifiedSetting);
        trace.close();
    
        // Both flags start true, and the loop clears them per effect type. For example, a look
        // whose only effects are SKIN_SMOOTHER ends with skipHairColor false and
        // skipEyeBrightening true.
        boolean skipHairColor = true;
        boolean skipEyeBrightening = true;
        for (YMKPrimitiveData.Effect eff : effects) {
            switch (eff.getType()) {
            case DOUBLE_EYELID:
                skipEyeBrightening = false;
                break;
            case SKIN_SMOOTHER:
                skipHairColor = false;
                break;
            default:
                break;
            }
        }
        // Falls back to a fresh DataEditCenter when the status manager holds no empty setting.
        DataEditCenter emptySetting = EditorFacade.statusManager.getEmptySetting() != null ? EditorFacade.statusManager.getEmptySetting() : new DataEditCenter();
        trace = TraceHelper.start("LookApplyHelper", "MakeupState::copySpecificSetting");
        s.copySpecificSetting(emptySetting, skipHairColor, skipEyeBrightening);
        trace.close();
        
        /* -------------------
        ** Watermark toolbar
        ** currently show only costume panel
        **------------------- */
        trace = TraceHelper.start("LookApplyHelper", "PanelDataCenter::getLookType");
        final PanelDataCenter.LookType lookType = PanelDataCenter.getLookType(look.getGuid());
        trace.close();
        
        // The watermark is shown only when all three hold: not launched from a deep link, the
        // watermark preference is on, and the look is a COSTUME look. Every other case hides it,
        // so a value left by an earlier look is always overwritten.
        if (!QuickLaunchPreferenceHelper.QuickLaunchSettings.isFromDeepLink() && PreferenceHelper.isWatermarkEnabled() && lookType == PanelDataCenter.LookType.COSTUME) {
            WatermarkToolbar.WatermarkVisibilityHelper.setVisible(true);
        } else {
            WatermarkToolbar.WatermarkVisibilityHelper.setVisible(false);
        }
        return s;
    }
    
    /**
     * Reads the makeup setting from the center and rescales it to intensity 80 through
     * VenusHelper. It then writes that setting into the center returned by applySetting, which is
     * what the caller must use. That center is marked unmodified, so the default intensity does
     * not count as a user edit.
     */
    public static DataEditCenter applyDefaultIntensity(DataEditCenter dataEditCenter) {
        MakeupSetting amounts = VenusHelper.getMakeupSetting(dataEditCenter);
        amounts = VenusHelper.getInstance().adjustIntensity(amounts, 80);
        DataEditCenter newCenter = VenusHelper.applySetting(dataEditCenter, amounts);
        newCenter.setIntensity(80);
        newCenter.setModified(false);
        
        return newCenter;
    }
    
    /**
     * The prepared center is delivered on the main thread, and applyOriginalLook then runs on it.
     */
    public static io.reactivex.Single<BeautifierTaskInfo> loadDefaultOriginalLook() {
        
        return RxFutureAdapter.fromFuture(LookApplyHelper.prepareOriginalLookSettingAsync("default_original_looks"), CallingThread.MAIN)
                          .flatMap((io.reactivex.functions.Function<DataEditCenter, io.reactivex.SingleSource<? extends BeautifierTaskInfo>>) LookApplyHelper::applyOriginalLook);
    }
    
    /**
     * Order matters here. The request is applied first, and only when that succeeds are the
     * accessories refreshed from the engine, the change committed, and the center stored as the
     * current data.
     */
    private static io.reactivex.SingleSource applyOriginalLook(DataEditCenter center) throws Exception {
        center = LookApplyHelper.applyDefaultIntensity(center);
        
        BeautifierTaskInfo beautifierTaskInfo = BeautifierTaskInfo.builder()
                                                                  .withLook()
                                                                  .lookGuid("default_original_looks")
                                                                  .withAllEffects()
                                                                  .build();
        // The lambda below needs an effectively final variable, and center was reassigned above,
        // so it is copied here.
        DataEditCenter finalCenter = center;
        Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(finalCenter, beautifierTaskInfo).build();
        return RxFutureAdapter.fromFuture(Stylist.getInstance().apply(request), CallingThread.MAIN)
                          .map((BeautifierTaskInfo info) -> {
                              LookApplyHelper.applyMakeupValues(finalCenter);
                              Stylist.getInstance().commit();
                              StatusManager.getInstance().setDataEditCenter(finalCenter);
                              return info;
                          });
    }
    
    /**
     * Refreshes each accessory the center holds with the engine's current info for that slot.
     * Absent accessories are skipped, and earrings are updated for the left and right side
     * separately.
     */
    public static void applyMakeupValues(DataEditCenter center) {
    
        if (center.getFirstAccessory() != null) {
            center.getFirstAccessory().update(VenusHelper.getInstance().getFirstAccessoryInfo());
        }
        if (center.getSecondAccessory() != null) {
            center.getSecondAccessory().update(VenusHelper.getInstance().getSecondAccessoryInfo());
        }
        if (center.getThirdAccessory() != null) {
            center.getThirdAccessory().update(VenusHelper.getInstance().getThirdAccessoryInfo());
        }
        if (center.getEarrings() != null) {
            center.getEarrings().updateLeft(VenusHelper.getInstance().getAccessoryInfo(AccessoryDrawingCtrl.AccessoryType.LEFT_EARRING));
            center.getEarrings().updateRight(VenusHelper.getInstance().getAccessoryInfo(AccessoryDrawingCtrl.AccessoryType.RIGHT_EARRING));
        }
        if (center.getFifthAccessory() != null) {
            center.getFifthAccessory().update(VenusHelper.getInstance().getFifthAccessoryInfo());
        }
    }
    
    /**
     * There are three outcomes: a valid look id applies that look, a ready Stylist without a valid
     * look runs the beautifier filter, and a Stylist that is not ready gives false at once.
     */
    public static io.reactivex.Single<Boolean> applyBeautifierLook(DataEditCenter dataEditCenter, HangUpFilter hangUpFilter, boolean blockingEffectMode) {
        if (Stylist.getInstance().isReady()) {
            if (LookApplyHelper.isValidLook(dataEditCenter)) {
                return LookApplyHelper.applyOriginalLookById(dataEditCenter.getLookId(), blockingEffectMode);
            }
            return VenusHelper.getInstance()
                              .applyBeautifierFilter(hangUpFilter, blockingEffectMode);
        }
        return io.reactivex.Single.just(false);
    }
    
    /**
     * The request carries a new center holding only the look id, and it shows a busy dialog.
     * Single.fromFuture blocks the subscribing thread until the future finishes, so subscribeOn
     * moves that wait to the io scheduler. Any successful task maps to true.
     */
    private static io.reactivex.Single<Boolean> applyOriginalLookById(final int id, boolean blockingEffectMode) {
        BeautifierTaskInfo beautifierTaskInfo = BeautifierTaskInfo.builder()
                                                                  .withBeautifier()
                                                                  .build();
        DataEditCenter looksData = new DataEditCenter();
        looksData.setLookId(id);
        
        Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(looksData, beautifierTaskInfo).setShowBusy(true)
                                                                                                                        .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                                                                                                                        .build();
        return io.reactivex.Single.fromFuture(Stylist.getInstance().applyInBackground(request))
                         .flatMap(task -> VenusHelper.getInstance().applyBeautifierTask(task, blockingEffectMode))
                         .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                         .map(task -> true);
    }
    
    /**
     * A null center, or a look id of -1000 or below, counts as invalid. For example, -999 passes
     * and -1000 does not.
     */
    private static boolean isValidLook(DataEditCenter dataEditCenter) {
        return (dataEditCenter != null && dataEditCenter.getLookId() > -1000);
    }
    
}
