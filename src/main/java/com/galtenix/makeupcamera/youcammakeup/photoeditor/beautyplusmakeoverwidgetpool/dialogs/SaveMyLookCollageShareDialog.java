/*
 * Shows a swipeable pager of collage templates built from the image being edited, and lets the
 * user save, share, print, get a QR code for, or submit to a contest the collage on the current
 * page. setUp reads the fragment arguments and campaign id, picks one SKU from the edit data,
 * fills collageItems and starts template requests whose callbacks add pages to the adapter at the
 * front. onActivityCreated wires the views, creates the adapter and sets up the buttons for the
 * mode. onStart then pushes collageItems into the adapter once and keeps the dialog non-cancelable
 * until the adapter reports data. Every output action goes through saveCurrentImage, which reuses
 * an export already made for the page or exports the page bitmap, then hands the resulting Uri to
 * a PhotoSavedListener; release, run from onDestroyView, detaches the adapter and clears the
 * per-page export cache and the extra SKU ids.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.print.PrintHelper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyberlink.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseDialogFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.CampaignEventLogger;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKBeforeAfterEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKPhoto_QrcodeEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKResultPagePopupEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKShareToEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoRecord;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ShareActionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.SharePreference;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess.Exporter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.editview.savemylook.collage.CollagePagerAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventChecker;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuInfo;
import com.pf.common.utility.ViewAnimationUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.brandcampaign.ShareUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LandscapeCameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LandscapePhotoQRCodeActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoQRCodeActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.CollageTemplateDownloader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.collageBasicView.CollageTemplateSource;
import com.pf.common.AppContext;
import com.pf.common.check.Preconditions;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.BitmapUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ToastUtils;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import widget.IndicatorView;
import widget.LoadingCircleView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Dialog fragment whose mode, campaign and SKU state are fixed by setUp and then read by the view
 * setup, the template callbacks and the button handlers.
 */
public class SaveMyLookCollageShareDialog extends BaseDialogFragment {

    /**
     * Static, so every instance in the process shares it; it is the owner key for setExtraSkuIds
     * in loadCollageItems, and release clears the same key by passing null.
     */
    public static final UUID SESSION_ID = UUID.randomUUID();

    /**
     * The value under this key is compared with CameraActivity's class name to decide where the
     * done button navigates.
     */
    private static final String EXTRA_COLLAGE_TARGET = "COLLAGE_DONE_TARGET";
    private static final String EXTRA_SHOW_SAVE_BUTTON = "SHOW_SAVE_BUTTON";
    /**
     * A dimension resource id, not pixels; onActivityCreated converts it to pixels for the pager's
     * page margin.
     */
    private static final int MARGIN = R.dimen.f20dp;
    private ViewPager collageViewPager;
    private View leftButton;
    private View middleButton;
    private View rightButton;
    private CollagePagerAdapter collageAdapter;
    @Nullable
    private DataSetObserver dataSetObserver;
    /**
     * Guid of the page last logged, so a page event is sent only when the guid changes; it is also
     * sent as the template key in the popup CANCEL and SHARE events.
     */
    private String currentItemKey = "";
    /**
     * Templates gathered before and after the adapter exists; loadCollageItems and
     * fillFallbackTemplates append to it, and refreshCollage pushes the whole list to the
     * adapter's back.
     */
    private final List<CollageTemplateSource.CollageTemplate> collageItems = new LinkedList<>();
    /**
     * Maps a pager position to the image id exported for it, so a second save or share on the same
     * page reuses that export; release sets it to null.
     */
    private SparseArray<Long> savedImageIds = new SparseArray<>();
    /**
     * Starts at the PERFECT_STYLE id, which the code treats as the default SKU; loadCollageItems
     * narrows it to one edited SKU, or to -2 for a campaign.
     */
    private long selectedSkuId = SkuInfo.PERFECT_STYLE.getId();
    /**
     * Key text of the edited SKU matching selectedSkuId; when not empty, eventTemplates narrows
     * its result to the one template whose guid equals it.
     */
    private String templateKey = "";
    /**
     * True until the adapter first reports a change with a template at the current page, which is
     * then logged as the first page.
     */
    private boolean firstPage = true;
    /**
     * Set when templates for the selected SKU itself are present; together with hasTemplates it
     * decides whether a template callback is still needed and whether results are pushed.
     */
    private boolean templatesLoaded;
    /**
     * Set when any usable template set, classic or remote, has been found.
     */
    private boolean hasTemplates;
    private Mode mode = Mode.NORMAL;
    private boolean targetIsCamera;
    private boolean showSaveButton;

    @NonNull
    private String eventId = "";
    @NonNull
    private String campaignId = "";

    /**
     * The three capability flags are read once, when the fragment instance is constructed, so
     * later changes in ConsultationModeUnit do not affect this dialog.
     */
    private final boolean canShare = ConsultationModeUnit.getInstance().isShareEnabled();
    private final boolean canGetPhoto = ConsultationModeUnit.getInstance().isGetPhotoEnabled();
    private final boolean canPrint = ConsultationModeUnit.getInstance().isPrintEnabled() && PrintHelper.systemSupportsPrint();
    /**
     * True only when share, get-photo and print are all available; otherwise setupBottomButtons
     * uses the reduced layout of setupDoneButtons.
     */
    private final boolean canShareAll = canShare && canGetPhoto && canPrint;
    private final boolean showAlternateButtons = !canShareAll;
    /**
     * Passed to EventChecker.postToContest when a contest entry is submitted.
     */
    private PanelDataCenter.LookType lookType = PanelDataCenter.LookType.NONE;

    /**
     * Empty public constructor, as fragments need for re-creation; all configuration comes from
     * the arguments bundle read in setUp.
     */
    public SaveMyLookCollageShareDialog() {
    }

    /**
     * Routes through showToastAsync, so it can be called from the export failure callback, which
     * is not on the UI thread.
     */
    static void showMessage(String message) {
        showToastAsync(message);
    }

    /**
     * Order matters: readArguments sets mode and eventId, and readCampaignId sets campaignId,
     * before loadCollageItems uses all three to pick the SKU and build requests.
     */
    public final void setUp() {
        readArguments();
        readCampaignId();
        loadCollageItems();
    }

    /**
     * Without arguments the defaults stay: NORMAL mode, empty eventId, and no camera target or
     * save button.
     */
    private void readArguments() {
        if (getArguments() == null) {
            return;
        }

        mode = getModeFromArgs(getArguments());
        eventId = getArguments().getString("eventId", "");
        // Example: the extra holds CameraActivity's full class name, so this is true; a missing
        // extra gives equals(null), which is false.
        targetIsCamera = CameraActivity.class.getName().equals(getArguments().getString(EXTRA_COLLAGE_TARGET));
        showSaveButton = getArguments().getBoolean(EXTRA_SHOW_SAVE_BUTTON);
    }

    private void readCampaignId() {
        campaignId = QuickLaunchPreferenceHelper.QuickLaunchSettings.getCampaignId();
    }

    /**
     * Picks the SKU and template key from the current session's edit data, fills collageItems from
     * local sources, and then starts a remote or Rx template load.
     */
    private void loadCollageItems() {
        @Nullable
        DataEditCenter dataEditCenter = null;
        // When the session is null, selectedSkuId stays the default SKU and templateKey stays
        // empty.
        SessionState sessionState = StatusManager.getInstance().getImageState(StatusManager.getInstance().getImageId()).getSession();
        if (sessionState != null) {
            dataEditCenter = sessionState.getDataEditCenter();
        }

        if (dataEditCenter != null) {
            // Example: SKU ids [default, 7, 7] give 7; [7, 9] give the default. templateKey is
            // found after this step because findSkuKey matches against selectedSkuId.
            List<Long> skuIds = selectSkuIds(dataEditCenter, mode);
            selectedSkuId = commonSkuId(skuIds);
            templateKey = findSkuKey(dataEditCenter);
        }

        // Without collage support this returns after the SKU choice, so collageItems stays empty
        // and no template request is made.
        if (!EventUnit.hasCollage()) {
            return;
        }

        {
            // Registers two extra SKU ids under SESSION_ID for this dialog; release removes them
            // again by passing null for the same session.
            List<Long> extraIds = new ArrayList<>();
            extraIds.add(-10L);
            extraIds.add(-11L);
            StatusManager.getInstance().setExtraSkuIds(extraIds, SESSION_ID);
        }

        // campaign collages use the reserved id -2
        selectedSkuId = !TextUtils.isEmpty(campaignId)
                ? -2L
                : selectedSkuId;

        // Copies the local templates (remote cache, classic, magazine, in that order) into
        // collageItems; collectTemplates also sets hasTemplates and templatesLoaded as it goes.
        Iterable<CollageTemplateSource.CollageTemplate> templates = collectTemplates(mode, selectedSkuId);
        collageItems.addAll(ImmutableList.copyOf(templates));

        // Contest modes count as having templates even when none were collected.
        if (Mode.isContest(mode)) {
            hasTemplates = true;
        }

        // A callback is built only while the selected SKU's templates are missing; otherwise null
        // is passed to the request.
        CollageTemplateRequest.CollageTemplateCallback collageTemplateCallback =
            !templatesLoaded ? createTemplateCallback() : null;
        // Quick launch loads collages through the Rx loader instead of a SKU request; otherwise a
        // request is made only while the network is available.
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isQuickLaunchEnabled()) {
            loadTemplatesRx();
        } else if (YMKNetworkAPI.isNetworkAvailable()) {
            CollageTemplateRequest.request(selectedSkuId, eventId,
                campaignId, collageTemplateCallback, ConsultationModeUnit.ModeListener.EMPTY);
        }
    }

    /**
     * Loads collages on the io scheduler and delivers them on the main thread; errors go to an
     * empty consumer, and the subscription is handed to addDisposable.
     */
    private void loadTemplatesRx() {
        addDisposable(new CollageTemplateDownloader.CollageLoader()
                .loadCollages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTemplatesLoaded, Functions.emptyConsumer()));
    }

    /**
     * Inserts the loaded templates at the adapter's front; if the adapter does not exist yet, the
     * list is dropped.
     */
    private void onTemplatesLoaded(List<CollageTemplateSource.CollageTemplate> list) throws Exception {
        if (this.collageAdapter != null) {
            this.collageAdapter.addTemplates(CollagePagerAdapter.AddDirection.Front, list);
        }
    }

    /**
     * Each callback copies hasTemplates and templatesLoaded when it is created and afterwards
     * updates only its own copies, never the fields. collected keeps growing across calls to the
     * same callback, so a follow-up default-SKU request that reuses it adds to the same list.
     */
    private CollageTemplateRequest.CollageTemplateCallback createTemplateCallback()
    {
        return new CollageTemplateRequest.CollageTemplateCallback() {
            private final List<CollageTemplateSource.CollageTemplate> collected = new ArrayList<>();

            private boolean hasTemplatesFlag = hasTemplates;
            private boolean templatesLoadedFlag = templatesLoaded;

            @Override
            public void onResult(long selectedSkuId, String responseError, CollageTemplateRequest.Response response) {
                collectLoaded(selectedSkuId);

                boolean pushPerfectStyle = true;
                // Only a complete set is pushed; fillFallbackTemplates then acts only in contest
                // or campaign cases where collected is still empty.
                if (hasTemplatesFlag && templatesLoadedFlag) {
                    pushPerfectStyle = false;
                    if (collageAdapter != null) {
                        collageAdapter.addTemplates(CollagePagerAdapter.AddDirection.Front, collected);
                    }
                    fillFallbackTemplates(collected, true);
                }

                // A follow-up request for the default SKU reuses this callback only while
                // pushPerfectStyle is true; once the set has been pushed, null is passed instead.
                if (selectedSkuId != SkuInfo.PERFECT_STYLE.getId() && selectedSkuId != -2L) {
                    // also fetch the default templates when another SKU was requested
                    CollageTemplateRequest.request(SkuInfo.PERFECT_STYLE.getId(), "", "",
                        pushPerfectStyle ? this : null, ConsultationModeUnit.ModeListener.EMPTY);
                }
            }

            // A default-SKU result adds the classic templates at the end, and marks them loaded
            // only when the default SKU was the selection. A result for the selected SKU inserts
            // the event templates at index 0, so they come first; the -2 campaign id also counts
            // as having templates.
            private void collectLoaded(long selectedSkuId) {
                if (!hasTemplatesFlag && selectedSkuId == SkuInfo.PERFECT_STYLE.getId()) {
                    List<CollageTemplateSource.CollageTemplate> fallbackTemplates = loadClassicTemplates();
                    if (!CollectionUtils.isEmpty((Collection<?>) fallbackTemplates)) {
                        collected.addAll(fallbackTemplates);
                        hasTemplatesFlag = true;
                        if (selectedSkuId == SaveMyLookCollageShareDialog.this.selectedSkuId) {
                            templatesLoadedFlag = true;
                        }
                    }
                } else if (!templatesLoadedFlag && selectedSkuId == SaveMyLookCollageShareDialog.this.selectedSkuId) {
                    collected.addAll(0, eventTemplates());
                    templatesLoadedFlag = true;
                    if (selectedSkuId == -2L) {
                        hasTemplatesFlag = true;
                    }
                }
            }

        };
    }

    /**
     * Order sets the page order: remote or event templates first, then classic, then magazine;
     * each source returns an empty collection when it does not apply.
     */
    private Collection<CollageTemplateSource.CollageTemplate> collectTemplates(Mode mode, long selectedSkuId) {
        Collection<CollageTemplateSource.CollageTemplate> collected = new ArrayList<>();
        collected.addAll(remoteTemplates());
        collected.addAll(pickCollageTemplates(mode));
        collected.addAll(magazineTemplates(mode, selectedSkuId));
        return collected;
    }

    /**
     * Acts only in contest modes or with the -2 campaign SKU, and only when collected is empty. It
     * then falls back to the default SKU's templates in NORMAL mode. With force set,
     * refreshCollage pushes collageItems to the adapter again, and a new request starts while the
     * flags are incomplete.
     */
    private void fillFallbackTemplates(Collection<CollageTemplateSource.CollageTemplate> collected, boolean force) {
        if (Mode.isContest(mode) || selectedSkuId == -2L) {
            if (!collected.isEmpty()) {
                return;
            }

            // Both flags are cleared so that the collectTemplates call below sets them again from
            // the default SKU's templates.
            hasTemplates = false;
            templatesLoaded = false;
        } else {
            return;
        }

        // Reset before collectTemplates, because remoteTemplates and pickCollageTemplates read the
        // field rather than the argument.
        selectedSkuId = SkuInfo.PERFECT_STYLE.getId();
        Iterable<CollageTemplateSource.CollageTemplate> templates = collectTemplates(Mode.NORMAL, selectedSkuId);
        collageItems.addAll(ImmutableList.copyOf(templates));
        if (force) {
            refreshCollage();
        }

        // request the default templates while they are incomplete
        if (!hasTemplates || !templatesLoaded) {
            CollageTemplateRequest.request(selectedSkuId, "", "",
                createTemplateCallback(), ConsultationModeUnit.ModeListener.EMPTY);
        }
    }

    /**
     * Returns the magazine list stored under key 2 only in NORMAL mode with a SKU other than -2;
     * otherwise it returns an empty list.
     */
    private static Collection<? extends CollageTemplateSource.CollageTemplate> magazineTemplates(Mode mode, long skuId) {
        List<CollageTemplateSource.CollageTemplate> templates = Collections.emptyList();
        if (mode == Mode.NORMAL && skuId != -2L) {
            HashMap<Integer, List<CollageTemplateSource.CollageTemplate>> values =
                CollageTemplateSource.getInstance().templateMap.get(CollageTemplateSource.ItemType.MAGAZINE);
            if (values != null) {
                templates = values.get(2);
            }
        }
        return templates;
    }

    /**
     * Empty when the mode is not NORMAL, when the SKU is -2, or when the default-SKU request is
     * known to have come back empty. Otherwise it returns the classic templates, which set
     * hasTemplates, and also set templatesLoaded when the default SKU is the selection.
     */
    private Collection<? extends CollageTemplateSource.CollageTemplate> pickCollageTemplates(Mode mode) {
        Collection<? extends CollageTemplateSource.CollageTemplate> templates = Collections.emptyList();
        if (mode != Mode.NORMAL || selectedSkuId == -2L
            || CollageTemplateRequest.hasEmptyResult(SkuInfo.PERFECT_STYLE.getId(), eventId, campaignId)) {

        } else {
            templates = loadClassicTemplates();
            if (!CollectionUtils.isEmpty((Collection<?>) templates)) {
                hasTemplates = true;
                if (selectedSkuId == SkuInfo.PERFECT_STYLE.getId()) {
                    templatesLoaded = true;
                }
            }
        }
        return templates;
    }

    /**
     * Initializes the classic templates on the shared source on every call, then returns the list
     * under key 2, or an empty list when the CLASSIC type has no map.
     */
    private static List<CollageTemplateSource.CollageTemplate> loadClassicTemplates() {
        List<CollageTemplateSource.CollageTemplate> list = Collections.emptyList();
        CollageTemplateSource.getInstance().initClassicTemplates();
        HashMap<Integer, List<CollageTemplateSource.CollageTemplate>> values =
                CollageTemplateSource.getInstance().classicTemplateMap.get(CollageTemplateSource.ItemType.CLASSIC);
        if (values != null) {
            list = values.get(2);
        }
        return list;
    }

    /**
     * Only for a specific SKU, including -2, whose request is not known to be empty; a non-empty
     * result sets both loading flags.
     */
    private Collection<? extends CollageTemplateSource.CollageTemplate> remoteTemplates() {
        Collection<CollageTemplateSource.CollageTemplate> templates = Collections.emptyList();
        if (selectedSkuId != SkuInfo.PERFECT_STYLE.getId()
            && !CollageTemplateRequest.hasEmptyResult(selectedSkuId, eventId, campaignId)) {

            templates = eventTemplates();
            if (!templates.isEmpty()) {
                templatesLoaded = true;
                hasTemplates = true;
            }
        }
        return templates;
    }

    /**
     * Brand campaign and contest modes ignore the edited SKUs and behave as if only the default
     * SKU were used.
     */
    private static List<Long> selectSkuIds(DataEditCenter dataEditCenter, Mode mode) {
        switch (mode) {
            case BRAND_CAMPAIGN:
            case BC_CONTEST:
                return Collections.singletonList(SkuInfo.PERFECT_STYLE.getId());
            default:
                return dataEditCenter.getSkuIds();
        }
    }

    /**
     * Returns the single non-default SKU that all entries share; null and default entries are
     * skipped. Example: [7, null, 7] gives 7, [7, 9] gives the default, and an empty input gives
     * the default. The comparison unboxes skuId, so it compares values, not Long identity.
     */
    private static long commonSkuId(Iterable<Long> skuIds) {
        long common = SkuInfo.PERFECT_STYLE.getId();
        boolean fist = true;
        for (Long skuId : skuIds) {
            if (skuId == null || skuId.equals(SkuInfo.PERFECT_STYLE.getId())) {
                continue;
            }
            if (fist) {
                fist = false;
                common = skuId;
            } else if (common != skuId) {
                common = SkuInfo.PERFECT_STYLE.getId();
                break;
            }
        }
        return common;
    }

    /**
     * A non-empty eventId takes the event's collage templates from PanelDataCenter. Otherwise it
     * uses the source's templates for the selected SKU and campaign, reduced to one template when
     * templateKey is set.
     */
    private Collection<CollageTemplateSource.CollageTemplate> eventTemplates() {
        if (!TextUtils.isEmpty(eventId)) {
            return PanelDataCenter.getEventCollageTemplates(eventId);
        } else {
            List<CollageTemplateSource.CollageTemplate> list = CollageTemplateSource.getInstance()
                .getTemplates(selectedSkuId, campaignId);
            if (list.isEmpty()) {
                return list;
            }
            if (!TextUtils.isEmpty(templateKey)) {
                return Collections.singletonList(findTemplateByKey(list));
            }
            return list;
        }
    }

    /**
     * Returns the first template whose guid equals templateKey, or the list's first element when
     * none matches; the caller has already checked that the list is not empty.
     */
    private CollageTemplateSource.CollageTemplate findTemplateByKey(List<CollageTemplateSource.CollageTemplate> list) {
        CollageTemplateSource.CollageTemplate pick = list.get(0);
        for (CollageTemplateSource.CollageTemplate templateCandidate : list) {
            if (templateCandidate.guid.equals(templateKey)) {
                pick = templateCandidate;
                break;
            }
        }
        return pick;
    }


    /**
     * Walks the SKU beauty modes in getSkuFeatures order and stops at the first color data whose
     * SKU metadata id equals selectedSkuId. Its key text is built from that SKU guid and the
     * palette guid; the result is empty when nothing matches.
     */
    private String findSkuKey(DataEditCenter dataEditCenter) {
        SkuManager skuManager = SkuManager2.getSkuCacheDefault();
        String skuKey = "";
        for (BeautyMode beautyMode : BeautyMode.getSkuFeatures()) {
            DataEditCenter.ColorEditData colorEditData = dataEditCenter.getColorData(beautyMode);
            if (colorEditData != null && colorEditData.getSkuMetadata() != null) {
                SkuMetadata sku = colorEditData.getSkuMetadata();
                // getId is checked for null before the comparison, which unboxes it.
                if (sku.getId() != null && sku.getId() == selectedSkuId) {
                    skuKey = skuManager.getSkuTextForKey(sku.getSkuGuid(), colorEditData.getPaletteGuid());
                    break;
                }
            }
        }
        return skuKey;
    }

    /**
     * Logs BACK with the current page's guid, or an empty key when the adapter has no pages, then
     * dismisses.
     */
    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String eventPageKey = "";
            if (collageAdapter.getCount() > 0) {
                eventPageKey = collageAdapter.getTemplate(collageViewPager.getCurrentItem()).guid;
            }
            new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.BACK, eventPageKey).send();

            dismiss();

        }
    };

    /**
     * Dismisses first, then logs the same BACK operation as the back button and navigates: to the
     * camera when that is the target, otherwise home.
     */
    private final View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();

            String eventPageKey = "";
            if (collageAdapter.getCount() > 0) {
                eventPageKey = collageAdapter.getTemplate(collageViewPager.getCurrentItem()).guid;
            }
            new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.BACK, eventPageKey).send();

            if (targetIsCamera) {
                // Launches the camera only when the host is not already a CameraActivity; the
                // IGNORE_ON_NEW_INTENT extra goes with the launch intent.
                if (!(getActivity() instanceof CameraActivity)) {
                    ActivityHelper.launchCamera(getActivity(),
                        new Intent().putExtra("IGNORE_ON_NEW_INTENT", true));
                }
            } else {
                ActivityHelper.goHome(getActivity());
            }
        }
    };

    /**
     * Logs HOME with the current page guid and goes to the home screen without dismissing first.
     */
    private final View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String eventPageKey = "";
            if (collageAdapter.getCount() > 0) {
                eventPageKey = collageAdapter.getTemplate(collageViewPager.getCurrentItem()).guid;
            }
            new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.HOME, eventPageKey).send();

            ActivityHelper.goHome(getActivity());
        }
    };

    /**
     * Disables the tapped button so repeated taps cannot start more exports. It is enabled again
     * after a direct share, when the share options dialog is dismissed, or after an export
     * failure.
     */
    private final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            String eventPageKey = "";
            if (collageAdapter.getCount() > 0) {
                eventPageKey = collageAdapter.getTemplate(collageViewPager.getCurrentItem()).guid;
            }
            new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.SHARE, eventPageKey).send();

            view.setEnabled(false);

            showWaitingCursor();
            saveCurrentImage(new PhotoSavedListener() {
                @Override
                public void onPhotoSaved(Uri uri) {
                    shareUri(view, uri);
                }
            });
        }

        // Runs on the UI thread after the save; if the activity check fails it returns before
        // hiding the cursor or enabling the button.
        private void shareUri(final View view, final Uri uri)
        {
            final ActivityUtils.HangUpFilter hangUpFilter = AccessChecker.hangUpFilter(SaveMyLookCollageShareDialog.this);
            if (!AccessChecker.check(AccessChecker.checkActivity(getActivity()), hangUpFilter).pass())
            {
                return;
            }

            hideWaitingCursor();
            Uri uriShare = uri;
            // In quick launch, a non-empty brand title is added to the Uri as EMAIL_SUBJECT and
            // EMAIL_CONTENT query parameters.
            if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isQuickLaunchEnabled())
            {
                if (uriShare != null && !TextUtils.isEmpty(ConsultationModeUnit.getBrandSetting().getTitle()))
                {
                    uriShare = uriShare.buildUpon()
                            .appendQueryParameter("EMAIL_SUBJECT", ConsultationModeUnit.getBrandSetting().getTitle())
                            .appendQueryParameter("EMAIL_CONTENT", ConsultationModeUnit.getBrandSetting().getShareText())
                            .build();
                }
                // Exactly one configured share type means the share goes straight to that target
                // without the options dialog.
                if (ConsultationModeUnit.getBrandSetting().getShareTypes().size() == 1)
                {
                    ShareActionProvider.ShareActionType shareActionType =
                            (ShareActionProvider.ShareActionType) ConsultationModeUnit.getBrandSetting().getShareTypes().get(0);
                    final ShareUtils.ShareData shareData = new ShareUtils.ShareData.Builder()
                            .setSubject(ConsultationModeUnit.getBrandSetting().getTitle())
                            .setContent(ConsultationModeUnit.getBrandSetting().getShareText())
                            .setImageUri(uriShare)
                            .setTarget(ShareUtils.targetOf(shareActionType))
                            .build();
                    ShareUtils.share(getActivity(), shareData);
                    view.setEnabled(true);

                    return;
                }
            }

            // Otherwise the share options dialog gets the default title and the Uri, which may be
            // null when the photo record was missing.
            Bundle args = new Bundle();
            args.putString("BUNDLE_KEY_TITLE", ShareOptionsDialog.ShareType.DEFAULT.title);
            args.putParcelable("BUNDLE_KEY_URI", uriShare);
            ShareOptionsDialog dialog = new ShareOptionsDialog();
            dialog.setArguments(args);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    view.setEnabled(true);
                }
            });

            FragmentManager fragmentMgr = getFragmentManager();
            if (fragmentMgr == null || fragmentMgr.isDestroyed()) {
                return;
            }

            // Any earlier "ShareDialog" fragment is removed in the same transaction, so only one
            // share dialog is shown.
            FragmentTransaction transaction = fragmentMgr.beginTransaction();
            Fragment prevFragment = fragmentMgr.findFragmentByTag("ShareDialog");
            if (prevFragment != null) {
                transaction.remove(prevFragment);
            }

            // Showing is skipped after the state is saved, because committing a fragment
            // transaction then throws IllegalStateException; the button then stays disabled.
            if (!fragmentMgr.isStateSaved()) {
                transaction.addToBackStack(null);
                dialog.show(transaction, "ShareDialog");
            }
        }
    };
    /**
     * Method references bound when the instance is constructed; the button setup methods attach
     * them.
     */
    private final View.OnClickListener printListener = this::onPrintClicked;
    private final View.OnClickListener getPhotoListener = this::onQrCodeClicked;

    /**
     * Contest modes, which include brand campaign, give the dialog window a slide animation; the
     * window is required to exist.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);

        if (Mode.isContest(mode)) {
            Window window = Preconditions.checkNotNull(d.getWindow());
            window.getAttributes().windowAnimations = R.style.SaveMyLookCollageDialogAnimation;
        }

        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Resets the swiped flag so that before/after events report swipes made during this
        // showing only.
        YMKBeforeAfterEvent.setSwiped(false);
        return inflater.inflate(getLayoutId(), container);
    }

    /**
     * BC_CONTEST uses the layout with the title editor and pencil that setupContest looks up;
     * every other mode uses the plain layout.
     */
    private int getLayoutId() {
        if (mode == Mode.BC_CONTEST) {
            return R.layout.save_my_look_collage_share_dialog_with_edit;
        }
        return R.layout.save_my_look_collage_share_dialog;
    }

    /**
     * Sets defaults first and then lets the mode-specific setups override them. setupBottomButtons
     * runs last, so in quick launch its buttons replace the NORMAL share button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a BaseFragmentActivity; its click debouncer wraps every listener
        // attached here.
        final BaseFragmentActivity activity = Preconditions.checkNotNull((BaseFragmentActivity) getActivity());
        YMKShareToEvent.setSource(YMKShareToEvent.Source.BEFORE_AFTER);

        if (getView() == null) {
            return;
        }

        collageViewPager = (ViewPager) getView().findViewById(R.id.collageViewPager);

        int margin = ResourceUtils.getDimensionPixelSize(MARGIN);
        collageViewPager.setPageMargin(margin);

        collageViewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        leftButton = this.getView().findViewById(R.id.collageLeftButtonText);
        middleButton = this.getView().findViewById(R.id.collageMiddleButtonText);
        rightButton = this.getView().findViewById(R.id.collageRightButtonText);
        View backButton = this.getView().findViewById(R.id.collageBackBtn);
        TextView doneButton = (TextView) this.getView().findViewById(R.id.collageDoneBtn);
        View homeButton = this.getView().findViewById(R.id.collageHomeButton);

        // Hidden with INVISIBLE, not GONE, so the button keeps its space when the look button is
        // shown.
        backButton.setVisibility(ConsultationModeUnit.shouldShowLookButton() ? View.INVISIBLE : View.VISIBLE);

        if (showSaveButton) {
            setupSaveButton(doneButton);
        } else {
            doneButton.setVisibility(View.GONE);
        }
        // The home button starts hidden; only setupHomeButton, in the full quick-launch layout,
        // shows it.
        homeButton.setVisibility(View.GONE);

        setupCloseButton();
        setupBrandCampaign();
        setupContest();

        final IndicatorView indicator = (IndicatorView) getView().findViewById(R.id.saveMyLookCollageViewPagerIndicator);
        LoadingCircleView busyIndicator = (LoadingCircleView) getView().findViewById(R.id.collageBusyIndicator);
        // The spinner runs and the indicator stays hidden until the adapter's change listener sees
        // pages.
        busyIndicator.start();
        indicator.setVisibility(View.INVISIBLE);

        // The adapter is created only when missing, for example after release set it to null.
        if (collageAdapter == null) {
            initCollageAdapter(indicator, busyIndicator);
        }
        if (collageViewPager.getAdapter() == null) {
            collageViewPager.setAdapter(collageAdapter);
        }

        // The indicator starts with collageItems' size, at least 1; the adapter's change listener
        // later corrects it to the real page count.
        IndicatorView.init(indicator, getIndicatorCount(),
            R.drawable.shape_indicator_dot_n, R.drawable.shape_indicator_dot_share_page_p);

        collageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                YMKBeforeAfterEvent.setSwiped(true);

                // A page event is logged only when the selected guid differs from the last one
                // logged, which avoids duplicates with onResume and the first-page log.
                String PageKey = collageAdapter.getTemplate(position).guid;
                if (!currentItemKey.equals(PageKey)) {
                    logPageEvent(PageKey);
                    currentItemKey = PageKey;
                }

                indicator.setIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        backButton.setOnClickListener(activity.getClickDebouncer().wrap(this.backListener));

        // Only NORMAL gets the plain share button here; brand campaign and contest set their own
        // right button in their setup methods.
        if (mode == Mode.NORMAL) {
            this.setRightButton(R.string.common_Share, shareListener);
        }

        if (Mode.isContest(mode)) {
            ViewAnimationUtils.startAnimation(getView(), R.anim.slide_in_bottom);
        }

        setupBottomButtons();
    }

    /**
     * The change listener logs the first page once. On a Front insertion it moves the pager one
     * item forward so the visible template stays where the user left it. Example: on item 2, a
     * Front add moves the pager to 3 and raises the indicator count by one. The count is then made
     * equal to the adapter's count.
     */
    private void initCollageAdapter(final IndicatorView indicator, final LoadingCircleView busyIndicator) {
        collageAdapter = new CollagePagerAdapter(getActivity());

        collageAdapter.setDataSetChangedListener(new CollagePagerAdapter.DataSetChangedListener() {
            @Override
            public void onChanged(CollagePagerAdapter.AddDirection direction) {
                if (firstPage) {
                    CollageTemplateSource.CollageTemplate collageTemplate = collageAdapter.getTemplate(collageViewPager.getCurrentItem());
                    if (collageTemplate != null) {
                        String templateKey = collageTemplate.guid;
                        logPageEvent(templateKey);
                        firstPage = false;
                        currentItemKey = templateKey;
                    }
                }

                if (getView() == null) {
                    return;
                }

                final int cnt = collageAdapter.getCount();
                int indicatorCount = indicator.getCount();
                if (direction == CollagePagerAdapter.AddDirection.Front) {
                    int currentItem = collageViewPager.getCurrentItem();
                    int newCurrent = currentItem + 1;
                    indicatorCount++;
                    indicator.setCount(indicatorCount);
                    indicator.setIndex(newCurrent);
                    collageViewPager.setCurrentItem(newCurrent, false);
                }

                if (cnt != indicatorCount) {
                    indicator.setCount(cnt);
                }
                // The indicator shows only with more than one page; the spinner hides as soon as
                // there is at least one page.
                indicator.setVisibility(cnt > 1 ? View.VISIBLE : View.INVISIBLE);

                busyIndicator.setVisibility(cnt > 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private void showWaitingCursor()
    {
        if (getView() != null) {
            getView().findViewById(R.id.dialogWaitingCursor).setVisibility(View.VISIBLE);
        }
    }

    private void hideWaitingCursor()
    {
        if (getView() != null) {
            getView().findViewById(R.id.dialogWaitingCursor).setVisibility(View.GONE);
        }
    }

    /**
     * Makes the onStart work happen once per fragment instance, even when the dialog is stopped
     * and started again.
     */
    private boolean started;

    @Override
    public void onStart() {
        super.onStart();

        if (started) {
            return;
        }
        started = true;

        // stays not cancelable until the adapter reports its data
        registerObserver();

        if (Mode.isContest(mode) && !YMKNetworkAPI.isNetworkAvailable()) {
            // In contest modes without network, falls back to the default templates. A second
            // refresh is forced only when collageItems was empty, because registerObserver has
            // already pushed any non-empty list.
            fillFallbackTemplates(Collections.emptyList(), collageItems.isEmpty());
        }
    }

    /**
     * Returns at least 1, so the indicator never starts with zero dots.
     */
    private int getIndicatorCount() {
        return collageItems.isEmpty() ? 1 : collageItems.size();
    }

    /**
     * On every resume, logs SHOW and the current page, then records the page as the last logged
     * key; the key is empty when there is no adapter or no page.
     */
    @Override
    public void onResume() {
        Log.d("SaveMyLookCollageShareDialog", "onResume");
        super.onResume();

        String PageKey = "";
        if (collageAdapter != null) {
            Log.d("SaveMyLookCollageShareDialog", "collageViewAdapter.getCount() : " + collageAdapter.getCount());
            int currentItem = collageViewPager.getCurrentItem();
            if (collageAdapter.getCount() > 0) {
                PageKey = collageAdapter.getTemplate(currentItem).guid;
            }
        }

        logShowEvent(PageKey);
        logPageEvent(PageKey);
        currentItemKey = PageKey;
    }

    /**
     * Contest modes, brand campaign included, log a result-page popup SHOW with the event id;
     * NORMAL logs a before/after SHOW with the page key.
     */
    private void logShowEvent(String PageKey) {

        if (Mode.isContest(mode)) {
            new YMKResultPagePopupEvent.Builder(YMKResultPagePopupEvent.Operation.SHOW)
                    .setEventId(eventId)
                    .send();
        } else {
            new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.SHOW, PageKey).send();
        }
    }

    /**
     * Skips empty keys and contest modes, so popup-style dialogs send no per-page events.
     */
    private void logPageEvent(String PageKey) {
        if (!PageKey.isEmpty() && !Mode.isContest(mode)) {
            new YMKBeforeAfterEvent(PageKey).send();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("SaveMyLookCollageShareDialog", "onDestroyView");
        // Runs before super so that the pager, adapter and export cache are released while the
        // view still exists.
        release();

        super.onDestroyView();
    }

    /**
     * Needs the pager and adapter, so it is valid only between onActivityCreated and release.
     * Example: a second share on page 1 finds the id from the first export and calls the listener
     * at once, on the calling thread. An uncached page is exported and answered on the UI thread.
     * An invalid bitmap dismisses the dialog without calling the listener.
     */
    public void saveCurrentImage(final PhotoSavedListener listener) {
        int currentItem = collageViewPager.getCurrentItem();

        if (savedImageIds != null && savedImageIds.get(currentItem) != null) {
            Long savedId = savedImageIds.get(currentItem);
            Globals.getInstance().setLastSavedImageId(savedId);

            // A null listener means a plain save, so only the success toast is shown.
            if (listener == null) {
                showToastAsync(AppContext.get().getString(R.string.common_saved_successfully));
            } else {
                listener.onPhotoSaved(getSavedImageUri(savedId));
            }
            return;
        }

        Bitmap result = collageAdapter.getBitmap(currentItem);
        if (BitmapUtils.isValid(result)) {
            exportBitmap(result, listener);
        } else {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the QR code page cache every time the dialog is dismissed.
        PhotoQRCodeActivity.clearCache();
    }

    /**
     * Resolves saved image id to photo id, then photo id to photo record, and builds a file Uri
     * from the record's path; a missing record shows a not-found toast and returns null.
     */
    @Nullable
    public static Uri getSavedImageUri(long saveImageID) {
        long photoId = AppDatabases.getInfoDao().getPhotoId(saveImageID);
        PhotoRecord photoRecord = AppDatabases.getSettingsDao().getPhotoRecord(photoId);
        Uri uri;
        if (photoRecord == null) {
            showToastAsync(AppContext.get().getString(R.string.Message_Dialog_File_Not_Found));
            return null;
        }
        uri = Uri.parse("file://" + photoRecord.getFilePath());
        return uri;
    }

    /**
     * Posts to the UI thread so that callers on background callbacks can show toasts.
     */
    private static void showToastAsync(final String message) {
        Globals.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    private static void showToast(String message) {
        ToastUtils.show(message);
    }

    /**
     * Keeps the dialog non-cancelable until the adapter's first data change. Any earlier observer
     * is replaced so only one stays registered, and refreshCollage then starts adding pages. The
     * adapter must already exist.
     */
    @UiThread
    private void registerObserver() {
        setCancelable(false);

        if (dataSetObserver != null) {
            collageAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        collageAdapter.registerDataSetObserver(dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                setCancelable(true);
            }
        });

        refreshCollage();
    }

    /**
     * Appends all of collageItems to the adapter's back; fillFallbackTemplates can call this
     * again.
     */
    private void refreshCollage() {
        collageAdapter.addTemplates(CollagePagerAdapter.AddDirection.Back, collageItems);
    }

    /**
     * Captures the page number when the export starts, so the result is cached under that page
     * even if the user swipes before it finishes. The bitmap is exported unrotated with the
     * current image's export parameters.
     */
    private void exportBitmap(final Bitmap bitmap, final PhotoSavedListener listener) {
        final ImageEditRequest request = new ImageEditRequest();
        final int page = collageViewPager.getCurrentItem();
        request.createBufferFromBitmap(bitmap);
        Exporter.ExportParams exportParams = ViewEngine.getInstance()
            .getExportParams(StatusManager.getInstance().getImageId());

        FutureUtils.addCallback(Globals.getInstance().getExporter().export(UIImageOrientation.ImageRotate0, request, false, exportParams),
            new FutureCallback<Exporter.ExportResult>() {
                @Override
                public void onSuccess(Exporter.ExportResult result) {
                    // The native request buffer is released first on both the success and the
                    // failure path.
                    releaseRequest();
                    // Both are null only after release, meaning the view was torn down during the
                    // export; the result is then logged and neither cached nor delivered.
                    if (savedImageIds == null ||
                            collageViewPager == null) {
                        Log.e("SaveMyLookCollageShareDialog", "",
                            new Throwable("call release() before image exported!!!"));
                        return;
                    }

                    Globals.getInstance().setLastSavedImageId(result.getImageId());
                    // The id is stored under the page that was current when the export started.
                    savedImageIds.put(page, result.getImageId());

                    Globals.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // The Uri is resolved on the UI thread and may be null when the
                                // photo record is missing.
                                listener.onPhotoSaved(getSavedImageUri(result.getImageId()));
                            }
                        }
                    });

                }

                @Override
                public void onFailure(Throwable t) {
                    releaseRequest();
                    showMessage("error code: " + t.getMessage());
                    // Hides the waiting cursor and re-enables all three bottom buttons, so a share
                    // that disabled its button can be tried again.
                    Globals.runOnUiThread(() -> {
                        hideWaitingCursor();
                        for (View button : new View[]{leftButton, middleButton, rightButton}) {
                            if (button != null) {
                                button.setEnabled(true);
                            }
                        }
                    });
                }

                private void releaseRequest() {
                    request.release();
                }

            });
    }

    /**
     * Every step checks for null first, so calling it twice is harmless. The adapter is detached
     * from the pager before it is released, and the observer is unregistered before that.
     */
    public void release() {
        if (collageViewPager != null) {
            collageViewPager.setAdapter(null);
            collageViewPager = null;
        }

        if (collageAdapter != null) {
            if (dataSetObserver != null) {
                collageAdapter.unregisterDataSetObserver(dataSetObserver);
                dataSetObserver = null;
            }
            collageAdapter.release();
            collageAdapter = null;
        } else {
            dataSetObserver = null;
        }

        if (savedImageIds != null) {
            savedImageIds.clear();
            savedImageIds = null;
        }
        // Removes the extra SKU ids that loadCollageItems registered under the same session id.
        StatusManager.getInstance().setExtraSkuIds(null, SESSION_ID);
    }

    // Opened by a camera's shot rather than from the editor.
    private boolean cameraMode;

    public void setCameraMode() {
        cameraMode = true;
    }

    /**
     * The stored type is handed to postToContest when a contest entry is submitted.
     */
    public void setLookType(PanelDataCenter.LookType lookType) {
        this.lookType = lookType;
    }

    /**
     * Contest modes only: the back and done buttons give way to a close button, which is hidden in
     * quick launch and logs CANCEL before dismissing.
     */
    private void setupCloseButton() {
        if (!Mode.isContest(mode)) {
            return;
        }
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }
        if (getView() == null) {
            return;
        }

        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        getView().findViewById(R.id.collageBackBtn).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.collageDoneBtn).setVisibility(View.GONE);

        View closeButton = getView().findViewById(R.id.collageCloseButton);
        closeButton.setVisibility(QuickLaunchPreferenceHelper.QuickLaunchSettings.isQuickLaunchEnabled() ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(activity.getClickDebouncer().wrap(this::onCancelClicked));
    }

    private void onCancelClicked(View view) {
        new YMKResultPagePopupEvent.Builder(YMKResultPagePopupEvent.Operation.CANCEL)
                .setEventId(eventId)
                .setTemplateKey(currentItemKey)
                .send();

        dismiss();
    }

    /**
     * Brand campaign only. The title shows the stored campaign title, or is hidden when that title
     * is empty. The custom share text is applied after setRightButton because that call first sets
     * the resource string.
     */
    private void setupBrandCampaign() {
        if (mode != Mode.BRAND_CAMPAIGN) {
            return;
        }
        if (getView() == null) {
            return;
        }

        if (!TextUtils.isEmpty(SharePreference.getInstance().getCampaignTitle())) {
            ((TextView) (getView().findViewById(R.id.collageTitle))).setText(SharePreference.getInstance().getCampaignTitle());
            getView().findViewById(R.id.collageTitle).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.collageTitle).setVisibility(View.GONE);
        }
        setRightButton(R.string.common_Share, this::onShareClicked);
        if (!TextUtils.isEmpty(SharePreference.getInstance().getShareButtonText())) {
            ((TextView) getView().findViewById(R.id.collageRightButtonText))
                    .setText(SharePreference.getInstance().getShareButtonText());
        }
    }

    /**
     * Logs the campaign share and the popup SHARE, then saves the current page and shares the
     * result to the stored target.
     */
    private void onShareClicked(View view) {
        CampaignEventLogger.logShare(String.valueOf(eventId));

        new YMKResultPagePopupEvent.Builder(YMKResultPagePopupEvent.Operation.SHARE)
                .setEventId(eventId)
                .setTemplateKey(currentItemKey)
                .send();

        showWaitingCursor();
        saveCurrentImage(this::shareImage);
    }

    /**
     * The share target comes from the stored share-to key and page id, and the content from the
     * stored share text; the Uri is passed on even when it is null.
     */
    private void shareImage(Uri uri) {
        hideWaitingCursor();

        EventUnit.ShareTo.Type type = EventUnit.ShareTo.Type.fromKeyAndPageId(
                SharePreference.getInstance().getShareToKey(),
                EventUnit.ShareTo.PageIdType.fromKey(SharePreference.getInstance().getPageId())
        );

        final ShareUtils.ShareData shareData = new ShareUtils.ShareData.Builder()
                .setContent(SharePreference.getInstance().getShareContent())
                .setImageUri(uri)
                .setTarget(type.getTarget())
                .build();
        ShareUtils.share(getActivity(), shareData);
    }

    /**
     * BC_CONTEST only, and only when the host intent carries an event. With EMPTY it returns
     * before the right button is set, so no share button is configured.
     */
    private void setupContest() {
        if (mode != Mode.BC_CONTEST) {
            return;
        }
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }
        if (getView() == null) {
            return;
        }

        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        EventUnit.Event event = EventUnit.getEventInfo(activity.getIntent());
        if (event == EventUnit.Event.EMPTY) {
            return;
        }

        if (!TextUtils.isEmpty(event.getEventSlogan())) {
            ((TextView) (getView().findViewById(R.id.collageTitle))).setText(event.getEventSlogan());
            getView().findViewById(R.id.collageTitle).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.collageTitle).setVisibility(View.GONE);
        }

        final EditText editText = (EditText) getView().findViewById(R.id.collageTitleEditText);
        editText.setOnFocusChangeListener(SaveMyLookCollageShareDialog::clearTitleOnFocus);
        // Pre-fills the default post title; focusing the field clears it, and a share with an
        // empty field puts it back.
        editText.setText(event.getDefaultPostTitle());

        getView().findViewById(R.id.collagePencil).setOnClickListener(activity.getClickDebouncer().wrap(v -> showKeyboard(editText, v)));

        setRightButton(R.string.common_Share, (View view) ->
                onContestShareClicked(editText, event, activity, view));
        if (!TextUtils.isEmpty(event.getShareButton())) {
            ((TextView) getView().findViewById(R.id.collageRightButtonText))
                    .setText(event.getShareButton());
        }
    }

    /**
     * Clears the text whenever the field gains focus; losing focus leaves it unchanged.
     */
    private static void clearTitleOnFocus(View view, boolean hasFocus) {
        EditText editText = ((EditText) view);
        if (hasFocus) {
            editText.getText().clear();
        }
    }

    /**
     * Takes the input method service from the application-level Globals and asks for an implicit
     * soft keyboard for the edit text.
     */
    private static void showKeyboard(EditText editText, View v) {
        InputMethodManager imm = Preconditions.checkNotNull((InputMethodManager)
            Globals.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Logs SHARE, restores the default title when the field is empty, and then saves the page and
     * submits it with that title.
     */
    private void onContestShareClicked(final EditText editText, final EventUnit.Event event,
                                       final BaseFragmentActivity activity, final View view) {

        new YMKResultPagePopupEvent.Builder(YMKResultPagePopupEvent.Operation.SHARE)
                .setEventId(eventId)
                .setTemplateKey(currentItemKey)
                .send();

        showWaitingCursor();

        if (TextUtils.isEmpty(editText.getText().toString())) {
            editText.setText(event.getDefaultPostTitle());
        }

        saveCurrentImage(uri -> submitContest(activity, editText, uri));
    }

    /**
     * A null Uri, such as a missing photo record, stops after hiding the cursor. Otherwise the
     * activity's intent is replaced by a copy of its old extras plus the image Uri and the title,
     * and the activity is then handed to postToContest.
     */
    private void submitContest(final BaseFragmentActivity activity, final EditText editText, Uri uri) {
        hideWaitingCursor();
        if (uri == null) {
            return;
        }

        activity.setIntent(
                new Intent()
                        .putExtras(activity.getIntent())
                        .putExtra("ImageURI", uri.toString())
                        .putExtra("ContestTitle", editText.getText().toString()));
        EventChecker.postToContest(activity,
                EditorFacade.getCurrentEditData().getLookGuid(), lookType);
    }

    /**
     * BRAND_CAMPAIGN is checked before BC_CONTEST, so when both flags are true the dialog is a
     * brand campaign; when neither is set it is NORMAL.
     */
    private static Mode getModeFromArgs(Bundle args) {
        for (Mode mode : new Mode[]{Mode.BRAND_CAMPAIGN, Mode.BC_CONTEST}) {
            if (args.getBoolean(mode.getKey(), false)) {
                return mode;
            }
        }
        return Mode.NORMAL;
    }

    /**
     * The three button setters behave the same way: they do nothing when the activity is not
     * alive, and otherwise set the text from a resource, attach a debounced listener and make the
     * button visible.
     */
    private void setLeftButton(int resId, View.OnClickListener listener) {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }

        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        ((TextView) (leftButton.findViewById(R.id.collageLeftButtonText))).setText(resId);
        leftButton.setOnClickListener(activity.getClickDebouncer().wrap(listener));
        leftButton.setVisibility(View.VISIBLE);
    }

    private void setMiddleButton(int resId, View.OnClickListener listener) {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }

        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        ((TextView) (middleButton.findViewById(R.id.collageMiddleButtonText))).setText(resId);
        middleButton.setOnClickListener(activity.getClickDebouncer().wrap(listener));
        middleButton.setVisibility(View.VISIBLE);
    }

    private void setRightButton(int resId, View.OnClickListener listener) {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }

        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        ((TextView) (rightButton.findViewById(R.id.collageRightButtonText))).setText(resId);
        rightButton.setOnClickListener(activity.getClickDebouncer().wrap(listener));
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * The hang-up filter is created here and checked on each click, so saves made after the
     * fragment has hung up do nothing.
     */
    private void setupSaveButton(TextView appCompatButton) {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }

        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        final ActivityUtils.HangUpFilter hangUpFilter = AccessChecker.hangUpFilter(SaveMyLookCollageShareDialog.this);
        appCompatButton.setOnClickListener(activity.getClickDebouncer().wrap(v -> onSaveClicked(hangUpFilter, v)));
        appCompatButton.setText(R.string.action_SAVE);
        appCompatButton.setVisibility(View.VISIBLE);
    }

    /**
     * Logs SAVE with the current page guid, then saves; the success toast is shown even when the
     * resulting Uri is null.
     */
    private void onSaveClicked(ActivityUtils.HangUpFilter hangUpFilter, View view1)
    {
        if (!hangUpFilter.pass())
        {
            return;
        }

        String eventPageKey = "";
        if (collageAdapter.getCount() > 0) {
            eventPageKey = collageAdapter.getTemplate(collageViewPager.getCurrentItem()).guid;
        }
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.SAVE, eventPageKey).send();

        saveCurrentImage(uri -> onSaveDone(uri));
    }

    private static void onSaveDone(Uri uri) {
        showToastAsync(AppContext.get().getString(R.string.common_saved_successfully));
    }

    /**
     * Used in quick launch when share, get-photo and print are not all available. The done button
     * takes over navigation, and the middle and right buttons take the available actions. Example:
     * share and print without get-photo give a middle Share button and a right Print button.
     */
    private void setupDoneButtons() {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }
        if (getView() == null) {
            return;
        }

        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        View doneButton = getView().findViewById(R.id.collageDoneBtn);
        doneButton.setOnClickListener(activity.getClickDebouncer().wrap(doneListener));
        doneButton.setVisibility(View.VISIBLE);

        if (canShare) {
            if (canGetPhoto) {
                setMiddleButton(R.string.common_Share, shareListener);
                setRightButton(R.string.get_photo, getPhotoListener);
            } else {
                if (canPrint) {
                    setMiddleButton(R.string.common_Share, shareListener);
                    setRightButton(R.string.common_Print, printListener);
                } else {
                    setRightButton(R.string.common_Share, shareListener);
                }
            }
        } else {
            if (canGetPhoto) {
                if (canPrint) {
                    setMiddleButton(R.string.get_photo, getPhotoListener);
                    setRightButton(R.string.common_Print, printListener);
                } else {
                    setRightButton(R.string.get_photo, getPhotoListener);
                }
            } else {
                setRightButton(R.string.common_Print, printListener);
            }
        }
    }

    /**
     * Shows the home button, wired to homeListener; it is used only in the full quick-launch
     * layout.
     */
    private void setupHomeButton() {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }
        if (getView() == null) {
            return;
        }

        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        View homeButton = getView().findViewById(R.id.collageHomeButton);
        homeButton.setOnClickListener(activity.getClickDebouncer().wrap(homeListener));
        homeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Outside quick launch the buttons set earlier stay as they are. In quick launch, the full
     * home, share, get-photo and print layout is used only when all three actions are available.
     */
    private void setupBottomButtons()
    {
        if (!QuickLaunchPreferenceHelper.QuickLaunchSettings.isQuickLaunchEnabled()) {
            return;
        }

        if (showAlternateButtons)
        {
            setupDoneButtons();
        }
        else
        {
            // "home + x=Share + get photo=QRCode + print"

            setupHomeButton();
            setLeftButton(R.string.common_Share, shareListener);
            setMiddleButton(R.string.get_photo, getPhotoListener);
            setRightButton(R.string.common_Print, printListener);
        }
    }

    /**
     * Logs PRINT, then prints the current page bitmap in monochrome through the platform print
     * helper; an invalid bitmap shows an error toast instead.
     */
    private void onPrintClicked(View view)
    {
        String eventPageKey = "";
        if (collageAdapter.getCount() > 0)
        {
            eventPageKey = collageAdapter.getTemplate(collageViewPager.getCurrentItem()).guid;
        }
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.PRINT, eventPageKey).send();

        PrintHelper helper = new PrintHelper(getActivity());
        helper.setColorMode(PrintHelper.COLOR_MODE_MONOCHROME);

        Bitmap bitmap = collageAdapter.getBitmap(collageViewPager.getCurrentItem());
        if (BitmapUtils.isValid(bitmap))
        {
            helper.printBitmap("Makeup Camera Pro " + " Collage", bitmap);
        }
        else
        {
            showToastAsync(AppContext.get().getString(R.string.more_error));
        }
    }

    /**
     * Logs GET_QR_CODE, then saves the page and opens the QR code page with the saved Uri.
     */
    private void onQrCodeClicked(View view) {
        String eventPageKey = "";
        if (collageAdapter.getCount() > 0) {
            eventPageKey = collageAdapter.getTemplate(collageViewPager.getCurrentItem()).guid;
        }
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.GET_QR_CODE, eventPageKey).send();

        saveCurrentImage(this::openQrCodePage);
    }

    private void openQrCodePage(Uri uri) {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }

        // A landscape camera host opens the landscape QR page; every other host opens the portrait
        // one.
        final Class<?> clazz = getActivity() instanceof LandscapeCameraActivity
                ? LandscapePhotoQRCodeActivity.class
                : PhotoQRCodeActivity.class;
        // The Uri, which may be null, goes under KEY_IMAGE_URI, and the before/after card is
        // recorded as the QR event source on the intent.
        Intent starter = new Intent(getActivity(), clazz)
                .putExtra("KEY_IMAGE_URI", uri);
        YMKPhoto_QrcodeEvent.Source.B_A_CARD.putInto(starter);
        getActivity().startActivity(starter);
    }

    /**
     * Each key is also the boolean argument name that getModeFromArgs checks.
     */
    public enum Mode {
        NORMAL("Normal"),
        BRAND_CAMPAIGN("Brand_Campaign"),
        BC_CONTEST("BC_Contest");

        private final String key;

        Mode(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * True for both non-normal modes, so brand campaign shares the contest animation, close
         * button and popup-style logging.
         */
        public static boolean isContest(Mode mode) {
            return mode == Mode.BRAND_CAMPAIGN || mode == Mode.BC_CONTEST;
        }
    }

    /**
     * Receives the saved image Uri, which is null when the photo record is missing. It is called
     * on the UI thread after an export, or directly on the caller's thread when the page was
     * already exported.
     */
    interface PhotoSavedListener {
        void onPhotoSaved(Uri uri);
    }
}
