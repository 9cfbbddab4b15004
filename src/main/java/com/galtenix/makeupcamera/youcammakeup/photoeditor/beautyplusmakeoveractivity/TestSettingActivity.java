/*
 * Builds a screen of test settings as rows of PreferenceView, grouped into info, clean, hot, IAP
 * and setting-file sections, and lets the user change them. Buttons and info rows act at once:
 * they export data, clear caches, trigger crashes or open other screens. Rows in the setting-file
 * section only change what they display and enable the Apply button. Apply then optionally clears
 * SKU data and caches, clears banner caches, and writes every such row into TestConfigHelper on an
 * io thread. After that it rebuilds the section and offers to relaunch by killing the process. The
 * camera, face-orientation, DB-integrity and download-category dialogs are different: they write
 * TestConfigHelper directly, and Apply's save() persists those values along with the rest.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyberlink.beautycircle.BcLib;
import com.cyberlink.beautycircle.Intents;
import com.cyberlink.beautycircle.controller.activity.PreviewFeedbackActivity;
import com.cyberlink.beautycircle.model.network.NetworkFeedback;
import com.cyberlink.beautycircle.model.FileMetadata;
import com.cyberlink.beautycircle.utility.BcNetworkHistory;
import com.cyberlink.youcammakeup.jniproxy.CommonJNI;
import com.facebook.device.yearclass.YearClass;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.common.util.concurrent.Futures;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat.WorkManagerTestHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BaseConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview.DownloadItemUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview.MoreMakeupDownloader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuTestUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CleanHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PermissionHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PhotoUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PreferenceStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.SkuErrorCache;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.build.BuildInfo;
import com.perfectcorp.billing.IabConfig;
import com.pf.common.CommonContext;
import com.pf.common.android.SharedPreferencesUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.CrashMaker;
import com.pf.common.future.FutureObserver;
import com.pf.common.future.ResultCallback;
import com.pf.common.helper.ActivityHelper;
import com.pf.common.io.IO;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.NetTaskRecord;
import com.pf.common.utility.ToastUtils;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.pfcamera.PfCameraFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import widget.PreferenceView;
import w.dialogs.AlertDialog;

/**
 * Screen that holds all test switches. The enabled state of applyButton serves as the "unsaved
 * changes" flag, which markChanged, the input dialogs, the Apply flow and handleBack all share.
 */
public class TestSettingActivity extends BaseFragmentActivity
{
    /**
     * Runs once from onCreate and only appends rows with addView, so a second call would duplicate
     * every static section. It ends by calling setupSettingList, which is the only part rebuilt
     * later.
     */
    private void setupInfoLists()
    {
        Log.debug("TEST_SETTING", "updateUiStatus");

        // Reloads first so that every value shown below comes from the current config file and not
        // from stale in-memory state.
        TestConfigHelper _ConfigHelper = TestConfigHelper.getInstance();
        _ConfigHelper.reload();

        // The clearDataBtn button and the "clear data" row in the clean list share one listener,
        // so both run the same cache and user-data wipe.
        findViewById(R.id.clearDataBtn).setOnClickListener(clearDataClickListener);

        findViewById(R.id.exportDatabaseBtn).setOnClickListener(exportDbClickListener);
        findViewById(R.id.deviceInfoBtn).setOnClickListener(deviceInfoClickListener);
        findViewById(R.id.networkHistoryBtn).setOnClickListener(networkHistoryClickListener);

        // Add unit to info-list section
        {
            final LinearLayout _LinearLayoutInfoListSection = (LinearLayout) findViewById(R.id.info_list);

            // Build version
            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_build_version)
                    .value(BuildInfo.getVersionName() + " (" + BuildInfo.getBuildNumber() + ")")
                    .build()
            );

            // The server URL row is highlighted and opens a confirm dialog. Confirming it switches
            // between test and production servers and kills the process.
            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_server_url)
                    .clickListener(serverUrlClickListener).highlight(true)
                    .value(YMKNetworkAPI.getServerUrl())
                    .build()
            );


            // BeautyCircle Server
            {
                // The BeautyCircle server row is kept in bcServerPref so that refreshBcServerValue
                // can update its text after the server dialog closes and on every onResume.
                final PreferenceView.Builder _TsBcServer =
                new TestSettingItemBuilder(this).title(R.string.test_setting_bc_server)
                    .clickListener(bcServerClickListener)
                    .value(BcLib.getServerName());

                bcServerPref = _TsBcServer.build();
                _LinearLayoutInfoListSection.addView(bcServerPref);
            }

            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_bc_expert)
                    .clickListener(bcExpertClickListener)
                    .build()
            );

            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_preference_reader)
                    .clickListener(preferenceReaderClickListener)
                    .build()
            );

            // Built with no value. refreshDynamicValues fills in the advertising ID on resume, and
            // saveSettings later writes whatever this row shows back into the config.
            advertisingIdPref = new TestSettingItemBuilder(this).title(R.string.test_setting_advertising_id).build();
            _LinearLayoutInfoListSection.addView(advertisingIdPref);

            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_title_skincare_intro)
                    .value(PreferenceHelper.getSkinCareIntro().getDescription())
                    .build()
            );

            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_title_photo_output_size)
                    .clickListener(photoOutputSizeClickListener)
                    .build()
            );

            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_advertisement_info)
                    .clickListener(advertisementClickListener)
                    .build()
            );

            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_content_version_info)
                    .clickListener(contentVersionClickListener)
                    .build()
            );

            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_show_all_camera_info)
                    .clickListener(allCameraInfoClickListener)
                    .build()
            );

            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_native_pointer_size)
                    .value(Integer.toString(CommonJNI.RuntimeHelper_GetNativePointerSizeInBits()))
                    .build()
            );

            // The shade group listener is already guarded by AccessChecker, and here it is also
            // passed through the activity's click debouncer before being attached.
            _LinearLayoutInfoListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_shade_group_finder)
                    .clickListener(getClickDebouncer().wrap(shadeGroupClickListener))
                    .build()
            );
        }

        // Add unit to clean-list section
        {
            final LinearLayout _LinearLayoutCleanListSection = (LinearLayout) findViewById(R.id.clean_list);

            // Clear All data button
            _LinearLayoutCleanListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_clear_data)
                    .clickListener(clearDataClickListener)
                    .build()
            );

            // The clear-internal-data listener is passed through AccessChecker.guard with this
            // activity before it is attached to the row.
            _LinearLayoutCleanListSection.addView(
                new TestSettingItemBuilder(this)
                    .title(R.string.test_setting_clear_internal_data)
                    .clickListener(AccessChecker.guard(AccessChecker.of(this), clearInternalDataClickListener))
                    .build()
            );

            _LinearLayoutCleanListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_clear_launcher_banner_cache)
                    .clickListener(clearLauncherBannerClickListener)
                    .build()
            );

            _LinearLayoutCleanListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_export_db)
                    .clickListener(exportDbClickListener)
                    .build()
            );

            _LinearLayoutCleanListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_dump_preferences)
                    .clickListener(dumpPreferencesClickListener)
                    .build()
            );

            _LinearLayoutCleanListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_export_feedback)
                    .clickListener(exportFeedbackClickListener)
                    .build()
            );

            _LinearLayoutCleanListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_dump_launcher_banner)
                    .clickListener(dumpBannerClickListener)
                    .build()
            );
        }

        // Add unit to hot-list section
        {
            final LinearLayout _LinearLayoutHotList = (LinearLayout) findViewById(R.id.hot_list);

            _LinearLayoutHotList.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_make_java_crash)
                    .clickListener(javaCrashClickListener)
                    .build()
            );

            _LinearLayoutHotList.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_make_c_crash)
                    .clickListener(cCrashClickListener)
                    .build()
            );

            _LinearLayoutHotList.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_sku_testing)
                    .clickListener(skuTestingClickListener)
                    .build()
            );

            //  Zoom Level
            {
                // One instance is created and probed here, and the same instance becomes the row's
                // listener. The zoom list it caches is therefore reused on click and not read from
                // the camera again.
                final CameraZoomClickListener _CameraZoomClickListener = new CameraZoomClickListener();

                // The zoom row appears only when loadZoomLevels found at least one zoom ratio.
                // Building this section therefore opens and releases a camera.
                if (_CameraZoomClickListener.loadZoomLevels())
                {
                    _LinearLayoutHotList.addView(
                        new TestSettingItemBuilder(this).title(R.string.test_setting_camera_zoom_level)
                            .clickListener(_CameraZoomClickListener)
                            .build()
                    );
                }
            }

            _LinearLayoutHotList.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_pfworkmanager_test)
                    .clickListener(workManagerTestClickListener)
                    .build()
            );

            // The row text is the stored category turned into a CategoryType and back to a string.
            // onDownloadMoreMakeupClick parses this text with CategoryType.valueOf, so it must
            // stay a valid constant name or valueOf throws IllegalArgumentException.
            downloadMoreMakeup = new TestSettingItemBuilder(this).title(R.string.test_setting_download_more_makeup)
                                                                 .clickListener(downloadMoreMakeupClickListener)
                                                                 .value(
                                                                     CategoryType
                                                                         .valueOf(_ConfigHelper.getDownloadMoreMakeupCategory())
                                                                         .toString()
                                                                 )
                                                                 .build();

            _LinearLayoutHotList.addView(downloadMoreMakeup);
        }

        // Adding units for IAP testing
        {
            // The IAP rows only show the payment result dialogs and store nothing. They use the
            // plain PreferenceView.Builder.
            final LinearLayout _LinearLayoutIapListSection = (LinearLayout) findViewById(R.id.iap_list);

            _LinearLayoutIapListSection.addView(
                new PreferenceView.Builder(this).title(R.string.test_setting_payment_unsuccessful_dialog)
                    .clickListener(paymentUnsuccessfulClickListener)
                    .build()
            );

            _LinearLayoutIapListSection.addView(
                new PreferenceView.Builder(this).title(R.string.test_setting_payment_successful_dialog)
                    .clickListener(paymentSuccessfulClickListener)
                    .build()
            );
        }

        // The setting-file section is built last, once all static sections exist.
        setupSettingList();
    }

    /**
     * Rebuilds the setting-file section from TestConfigHelper. It is called at startup, after
     * Apply and after the setting files are deleted. Each pref field is reassigned to a new view,
     * so saveSettings and the dialogs always work on the rows currently on screen.
     */
    private void setupSettingList()
    {
        TestConfigHelper _ConfigHelper = TestConfigHelper.getInstance();
        // Reloads so that a rebuild after save or reset shows what was just written to disk, not
        // values cached in memory.
        _ConfigHelper.reload();

        final LinearLayout _LinearLayoutSettingFileListSection =
            (LinearLayout) findViewById(R.id.setting_file_list);

        // Clearing the container first makes a rebuild replace the rows instead of appending a
        // second copy. It also drops any alert markers left on the old rows.
        _LinearLayoutSettingFileListSection.removeAllViews();

        // Camera library
        {
            // The stored value is used directly as an index into cameraLibraryOptions, so it must
            // be 0 or 1, or get throws. toPfCameraLibrary writes CameraLibrary ordinals, and those
            // map 0 to "Camera1" and 1 to "Camera2".
            final int _iCameraLibrary = _ConfigHelper.getCameraLibrary();

            cameraLibraryPref =
                new TestSettingItemBuilder(this).title(R.string.test_setting_camera_library)
                    .clickListener(new CameraLibraryClickListener())
                    .value(cameraLibraryOptions.get(_iCameraLibrary))
                    .build();

            _LinearLayoutSettingFileListSection.addView(cameraLibraryPref);
        }

        // FD rotation
        {
            final int _iFacingOrientation = _ConfigHelper.getFaceDetectionOrientation();
            final int _iOption;

            // A negative stored orientation means automatic and maps to index 4 ("Auto"). Other
            // values are divided by 90, so 270 maps to index 3 ("270") and 0 maps to index 0.
            if (_iFacingOrientation < 0)
            {
                _iOption = 4;
            }
            else
            {
                _iOption = _iFacingOrientation / 90;
            }

            faceOrientationPref =
                new TestSettingItemBuilder(this).title(R.string.test_setting_face_detection_orientation)
                                                .clickListener(new FaceOrientationClickListener())
                                                .value(String.valueOf(rotationOptions.get(_iOption)))
                                                .build();

            _LinearLayoutSettingFileListSection.addView(this.faceOrientationPref);
        }

        {
            // getCameraConfigIndex maps the config to one of nine labels. For example, rear at 180
            // degrees gives 4 + 2 = 6 ("Rear, 180°"), and a null config gives 8 ("Use
            // CameraInfo").
            final TestConfigHelper.CameraConfig _CameraConfig  = _ConfigHelper.getCameraConfig();
            final int                           _iCameraOption = getCameraConfigIndex(_CameraConfig);

            cameraConfigPref =
                new TestSettingItemBuilder(this).title(R.string.test_setting_camera_config)
                    .clickListener(new CameraConfigClickListener())
                    .value(String.valueOf(cameraConfigOptions.get(_iCameraOption)))
                    .build();

            _LinearLayoutSettingFileListSection.addView(cameraConfigPref);
        }

        {
            // The mirror value is stored as the option index 0 to 3, so it is used directly to
            // pick the label from mirrorOptions.
            final int _iCameraMirrorOption = _ConfigHelper.getCameraMirror();

            cameraMirrorPref =
                new TestSettingItemBuilder(this).title(R.string.test_setting_camera_mirror)
                    .clickListener(new CameraMirrorClickListener())
                    .value(mirrorOptions.get(_iCameraMirrorOption))
                    .build();

            _LinearLayoutSettingFileListSection.addView(cameraMirrorPref);
        }

        // The three force-source rows show the option string stored in the config. Their dialogs
        // look that string up in their own option lists to preselect a choice.
        forceAdSourcePref = new TestSettingItemBuilder(this).title(R.string.test_setting_force_ad_source)
                                                            .clickListener(forceAdSourceClickListener)
                                                            .value(_ConfigHelper.getForceAdSource())
                                                            .build();

        _LinearLayoutSettingFileListSection.addView(forceAdSourcePref);

        forceAdmobSourcePref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_force_admob_mediation_source)
                                            .clickListener(forceAdmobSourceClickListener)
                                            .value(_ConfigHelper.getForceAdmobMediationSource())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(forceAdmobSourcePref);

        forceBannerSourcePref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_force_banner_mediation_source)
                                            .clickListener(forceBannerSourceClickListener)
                                            .value(_ConfigHelper.getForceBannerMediationSource())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(forceBannerSourcePref);

        // Camera Preview Size
        {
            _LinearLayoutSettingFileListSection.addView(
                new TestSettingItemBuilder(this).title(R.string.test_setting_camera_preview_size)
                    .clickListener(cameraPreviewSizeClickListener)
                    .build()
            );
        }

        // Holds free text typed in the country dialog, at most 5 characters. It reaches the config
        // only when Apply runs saveSettings.
        countryPref = new TestSettingItemBuilder(this).title(R.string.test_setting_country).clickListener(countryClickListener)
                                                      .value(_ConfigHelper.getCountry())
                                                      .build();

        _LinearLayoutSettingFileListSection.addView(countryPref);

        forceIpCountryPref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_force_ip_country)
                                            .clickListener(forceIpCountryClickListener)
                                            .value(_ConfigHelper.getForceIpCountry())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(forceIpCountryPref);

        bannerAdUnitIdPref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_banner_ad_unit_item_id)
                                            .clickListener(bannerAdUnitClickListener)
                                            .value(_ConfigHelper.getBannerAdUnitItemId())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(bannerAdUnitIdPref);

        checkingIntervalPref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_set_device_status_checking_interval)
                                            .clickListener(checkingIntervalClickListener)
                                            .value(_ConfigHelper.getDeviceStatusCheckingInterval())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(checkingIntervalPref);

        idleTimePref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_set_device_status_changing_dialog_idle_time)
                                            .clickListener(idleTimeClickListener)
                                            .value(_ConfigHelper.getDeviceStatusChangingDialogIdleTime())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(idleTimePref);

        // The checkbox state is read from YMKNetworkAPI rather than from TestConfigHelper.
        // saveSettings copies it into the config with setTestServer.
        isTestServerPref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_is_test_server)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(YMKNetworkAPI.isTestServer())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(isTestServerPref);

        // Every checkbox row in this section uses preferenceCheckedListener. Toggling one only
        // marks it changed, and its checked state is read later in saveSettings.
        skuBypassDateCheckPref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_sku_bypass_date_check)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isSkuBypassDateCheck())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(skuBypassDateCheckPref);

        testUpgradeFailedPref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_test_upgrade_failed)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isTestUpgradeFailed())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(testUpgradeFailedPref);

        {
            // The row shows the enum's displayName. onDbIntegrityClick and saveSettings turn that
            // text back into a DBIntegrity with fromDisplayName, so the names must stay unique.
            final TestConfigHelper.DBIntegrity _DBIntegrityValue = _ConfigHelper.getDBIntegrity();

            dbIntegrityPref =
                new TestSettingItemBuilder(this).title(R.string.test_setting_test_db_integrity)
                    .clickListener(dbIntegrityClickListener)
                    .value(_DBIntegrityValue.displayName)
                    .build();

            _LinearLayoutSettingFileListSection.addView(dbIntegrityPref);
        }

        debugLiveFpsPref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_debug_live_fps)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isDebugLiveFps())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(debugLiveFpsPref);

        consultationFastPassPref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_consultation_fast_pass)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isConsultationFastPass())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(consultationFastPassPref);

        forceSendConsultationCountlyPref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_force_send_consultation_countly_event)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isForceSendConsultationCountlyEvent())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(forceSendConsultationCountlyPref);

        enableMemoryToastPref =
            new TestSettingItemBuilder(this).title(R.string.test_setting_enable_memory_toast)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isMemoryToastEnabled())
                                            .build();

        _LinearLayoutSettingFileListSection.addView(enableMemoryToastPref);

        enableRetrieveSkinRecord =
            new TestSettingItemBuilder(this).title(R.string.test_setting_enable_retrieve_skin_record).checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isRetrieveSkinRecordEnabled())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(enableRetrieveSkinRecord);

        enableSkinCareScoreInputDialog =
            new TestSettingItemBuilder(this).title(R.string.test_setting_enable_skin_care_score_input_dialog).checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isSkinCareScoreInputDialogEnabled())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(enableSkinCareScoreInputDialog);

        forceEnableOpeningTutorial =
            new TestSettingItemBuilder(this).title(R.string.test_setting_force_enable_opening_tutorial)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isForceEnableOpeningTutorial())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(forceEnableOpeningTutorial);

        showSkuDownloadToast = new TestSettingItemBuilder(this).title(R.string.test_setting_show_sku_download_toast)
                                                               .checkedChangeListener(preferenceCheckedListener)
                                                               .checked(_ConfigHelper.isShowSkuDownloadToast())
                                                               .build();
        _LinearLayoutSettingFileListSection.addView(showSkuDownloadToast);

        showSkuDebugInfoToast = new TestSettingItemBuilder(this).title(R.string.test_setting_show_sku_debug_info_toast)
                                                                .checkedChangeListener(preferenceCheckedListener)
                                                                .checked(_ConfigHelper.isShowSkuDebugInfoToast())
                                                                .build();
        _LinearLayoutSettingFileListSection.addView(showSkuDebugInfoToast);

        enableGcButton = new TestSettingItemBuilder(this).title(R.string.test_setting_enable_gc_button)
                                                         .checkedChangeListener(preferenceCheckedListener)
                                                         .checked(_ConfigHelper.isGcButtonEnabled())
                                                         .build();
        _LinearLayoutSettingFileListSection.addView(enableGcButton);

        videoConsultationFreeButton =
            new TestSettingItemBuilder(this).title(R.string.test_setting_is_video_consultation_free_button).checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isVideoConsultationFree())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(videoConsultationFreeButton);

        enableVideoConsultFrameDumper =
            new TestSettingItemBuilder(this).title(R.string.test_setting_enable_video_consult_frame_dumper).checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isVideoConsultFrameDumperEnabled())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(enableVideoConsultFrameDumper);

        enableVideoConsultFrameDumperDecode =
            new TestSettingItemBuilder(this).title(R.string.test_setting_enable_video_consult_frame_dumper_decode)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isVideoConsultFrameDumperDecodeEnabled())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(enableVideoConsultFrameDumperDecode);

        enableAdaptiveCameraFpsByQvi =
            new TestSettingItemBuilder(this).title(R.string.test_setting_enable_adaptive_camera_fps_by_qvi)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isAdaptiveCameraFpsByQviEnabled())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(enableAdaptiveCameraFpsByQvi);

        webContentDebug = new TestSettingItemBuilder(this).title(R.string.test_setting_web_content_debug)
                                                          .checkedChangeListener(preferenceCheckedListener)
                                                          .checked(_ConfigHelper.isWebContentDebug())
                                                          .build();
        _LinearLayoutSettingFileListSection.addView(webContentDebug);

        enableMakeupCamSaveOriginalPhoto =
            new TestSettingItemBuilder(this).title(R.string.test_setting_enable_makeup_cam_save_original_photo)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isMakeupCamSaveOriginalPhoto())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(enableMakeupCamSaveOriginalPhoto);

        acneSaveOriginalPhoto =
            new TestSettingItemBuilder(this).title(R.string.test_setting_acne_save_original_photo)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isAcneSaveOriginalPhoto())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(acneSaveOriginalPhoto);

        videoConsultProvideHd =
            new TestSettingItemBuilder(this).title(R.string.test_setting_video_consult_provide_hd)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isVideoConsultProvideHd())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(videoConsultProvideHd);

        videoConsultRequestHd =
            new TestSettingItemBuilder(this).title(R.string.test_setting_video_consult_request_hd)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isVideoConsultRequestHd())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(videoConsultRequestHd);

        videoConsultForceCbr =
            new TestSettingItemBuilder(this).title(R.string.test_setting_video_consult_force_cbr)
                                            .checkedChangeListener(preferenceCheckedListener)
                                            .checked(_ConfigHelper.isVideoConsultForceCbr())
                                            .build();
        _LinearLayoutSettingFileListSection.addView(videoConsultForceCbr);

        filterLayout = new TestSettingItemBuilder(this).title(R.string.test_setting_filter_layout)
                                                       .checkedChangeListener(preferenceCheckedListener)
                                                       .checked(_ConfigHelper.isFilterLayout())
                                                       .build();
        _LinearLayoutSettingFileListSection.addView(filterLayout);

        forceGpuBenchmark = new TestSettingItemBuilder(this).title(R.string.test_setting_force_gpu_benchmark)
                                                            .checkedChangeListener(preferenceCheckedListener)
                                                            .checked(_ConfigHelper.isForceGpuBenchmark())
                                                            .build();
        _LinearLayoutSettingFileListSection.addView(forceGpuBenchmark);

        // This checkbox starts from NetworkTaskManager's current request logging state, not from
        // the config. saveSettings stores it through setPrintNetworkRequest.
        printNetworkRequest = new TestSettingItemBuilder(this).title(R.string.test_setting_print_network_request)
                                                            .checkedChangeListener(preferenceCheckedListener)
                                                            .checked(NetworkTaskManager.isRequestLoggingEnabled())
                                                            .build();
        _LinearLayoutSettingFileListSection.addView(printNetworkRequest);

        enableLiveEyeContactIntensity = new TestSettingItemBuilder(this).title(R.string.test_setting_enable_live_eye_contact_intensity)
                                                            .checkedChangeListener(preferenceCheckedListener)
                                                            .checked(_ConfigHelper.isLiveEyeContactIntensityEnabled())
                                                            .build();
        _LinearLayoutSettingFileListSection.addView(enableLiveEyeContactIntensity);
    }

    /**
     * Shared timestamp pattern for the export folder name, using dashes and an underscore in place
     * of spaces and colons. SimpleDateFormat is not thread-safe, and this instance is used only
     * from the export click handler.
     */
    private static final SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    /**
     * Builds the data a feedback report would send, in export mode, and copies its attachment
     * files into a new timestamped folder under CONFIG_FOLDER. Any Throwable along the way ends in
     * the same "Export error!" toast. Files already copied before the failure stay in the folder.
     */
    private final View.OnClickListener exportFeedbackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                final NetworkFeedback.FeedbackConfig feedbackConfig = Globals.getFeedbackConfig();

                final NetworkFeedback.FeedbackData feedback =
                    PreviewFeedbackActivity.createFeedback(
                        new PreviewFeedbackActivity.Args.Builder().exportMode(true).build(),
                        feedbackConfig);

                // There is nothing to export without a feedback object or at least one attachment.
                // The user gets the error toast and no folder is created.
                if (feedback == null || CollectionUtils.isEmpty(feedback.attachments))
                {
                    ToastUtils.showText("Export error!");
                    return;
                }

                String dateString = TestSettingActivity.dateFormat.format(new Date());
                File folder = new File(TestConfigHelper.CONFIG_FOLDER, dateString);

                // mkdirs also creates a missing CONFIG_FOLDER. Its result is ignored, so if
                // creation fails the copies below throw and the catch reports the error.
                if (!folder.exists())
                {
                    //noinspection ResultOfMethodCallIgnored
                    folder.mkdirs();
                }

                for (FileMetadata file : feedback.attachments)
                {
                    // Null entries and entries without a local path are skipped. The exists check
                    // below also skips paths whose file is gone, without reporting them.
                    if (file == null || TextUtils.isEmpty(file.localPath))
                        continue;

                    File sourceFile = new File(file.localPath);
                    if (sourceFile.exists())
                    {
                        // Each copy keeps the source file name. Two attachments with the same name
                        // in different directories would end up as one file, and the later copy
                        // wins.
                        File targetFile = new File(folder, sourceFile.getName());
                        FileUtils.copy(sourceFile, targetFile);
                    }
                }

                ToastUtils.showText("Export successful, " + folder);
            }
            catch (Throwable e)
            {
                ToastUtils.showText("Export error!");
            }
        }
    };

    /**
     * Asks AppContext to export the database and shows a confirmation toast straight after the
     * call returns.
     */
    private final View.OnClickListener exportDbClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            AppContext.exportDatabase();
            ToastUtils.show((CharSequence) "Database exported!");
        }
    };

    /**
     * Throws a Java crash on purpose through CrashMaker, for testing crash reporting on the JVM
     * side.
     */
    private final View.OnClickListener javaCrashClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            CrashMaker.JAVA.crash();
        }
    };

    /**
     * Triggers a native crash through CrashMaker.C, for testing crash handling in native code.
     */
    private final View.OnClickListener cCrashClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            CrashMaker.C.crash();
        }
    };

    /**
     * Shows a busy session while CleanHelper.clearAllAsync runs on the io scheduler. On
     * completion, back on the main thread, it closes the session and tells the user to restart the
     * app. The error consumer is empty.
     */
    private final View.OnClickListener clearInternalDataClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The session is opened before subscribing so the busy state covers the whole clear.
            // It is closed inside the completion action.
            final BusySession session = openBusySession();

            addDisposable(
                CleanHelper.clearAllAsync()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        new io.reactivex.functions.Action()
                        {
                            @Override
                            public void run() throws Exception
                            {
                                session.close();
                                new AlertDialog.Builder(TestSettingActivity.this)
                                    .messageId(R.string.test_setting_restart_app)
                                    .positiveButton(R.string.dialog_Ok, null)
                                    .show();
                            }
                        },
                        io.reactivex.internal.functions.Functions.emptyConsumer()
                    )
            );
        }
    };

    private final View.OnClickListener deleteCompleteClickListener = v -> onDeleteCompleteClick(v);

    private static void onDeleteCompleteClick(View v)
    {
        IabConfig.clear();
        ToastUtils.show((CharSequence) "Delete complete!");
    }

    private final View.OnClickListener consumeProClickListener = v -> onConsumeProClick(v);

    private static void onConsumeProClick(View v)
    {
        new IAPActivityHelper().consumeProPurchase();
        ToastUtils.show((CharSequence) "Consume pro purchase complete!");
    }

    private final View.OnClickListener paymentUnsuccessfulClickListener = v -> onPaymentUnsuccessfulClick(v);

    private void onPaymentUnsuccessfulClick(View v)
    {
        BaseFragmentActivity.PaymentDialogs.showPaymentFailed(TestSettingActivity.this, null, true);
    }

    private final View.OnClickListener paymentSuccessfulClickListener = v -> onPaymentSuccessfulClick(v);

    private void onPaymentSuccessfulClick(View v)
    {
        BaseFragmentActivity.PaymentDialogs.showPaymentSucceeded(TestSettingActivity.this, true);
    }

    /**
     * Shared by every checkbox row in the setting-file section. PreferenceView.from finds the row
     * that owns the toggled button, and markChanged enables Apply and flags that row.
     */
    private final CompoundButton.OnCheckedChangeListener preferenceCheckedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            markChanged(PreferenceView.from(buttonView));
        }
    };

    private final CompoundButton.OnCheckedChangeListener switchCheckedListener = (buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked);

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked)
    {
        markChanged(PreferenceView.from(buttonView));

        if (! isChecked)
        {
            IAPInfo.getInstance().setSkuInfo(null, null);

            SkuErrorCache.set(null);
        }
    }

    /**
     * Face detection choices. Index i stands for i * 90 degrees, except index 4 ("Auto"), which is
     * stored as -1.
     */
    private final List<String> rotationOptions = ImmutableList.of("0", "90", "180", "270", "Auto");

    /**
     * Camera config labels in a fixed layout: indexes 0 to 3 are front and 4 to 7 are rear, each
     * at (index % 4) * 90 degrees. The last entry means no override. getCameraConfigIndex and
     * onConfigSelected both rely on this order.
     */
    private final List<String> cameraConfigOptions = ImmutableList.of("Front, 0\u00b0",
                                                                "Front, 90\u00b0",
                                                                "Front, 180\u00b0",
                                                                "Front, 270\u00b0",
                                                                "Rear, 0\u00b0",
                                                                "Rear, 90\u00b0",
                                                                "Rear, 180\u00b0",
                                                                "Rear, 270\u00b0",
                                                                "Use CameraInfo");
    /**
     * Camera mirror labels. The position in this list is the value stored with setCameraMirror, so
     * reordering it would change the meaning of saved configs.
     */
    private final List<String> mirrorOptions = ImmutableList.of("Use Brand Setting", "No flip", "Flip portrait", "Flip landscape");

    /**
     * The close button routes through the normal back handling, so handleBack's unsaved-changes
     * toast also applies here.
     */
    private final View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    };

    /**
     * Apply flow. loadApplyFuture first clears SKU data and caches, but only if a country field
     * was edited, and then clears launcher banners. When that finishes, onApplyDone saves the
     * rows.
     */
    private final View.OnClickListener applyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            loadApplyFuture().observe(
                new ResultCallback<Object>()
                {
                    @Override
                    public void onDone()
                    {
                        onApplyDone();
                    }
                }
            );
        }

        // Chooses between CountryPickerActivity.clearSkuAndCachesAsync and an already completed
        // future. It then chains the banner clearing with CallingThread.ANY, so that step runs on
        // whichever thread completes the first future.
        private FutureObserver<?> loadApplyFuture()
        {
            return
                FutureObserver.of(
                    (countrySetByUser || ipCountrySetByUser) ?
                        CountryPickerActivity.clearSkuAndCachesAsync() :
                        Futures.immediateFuture(null)
                ).transform((Function<Object, Object>) o -> clearBannerOnApply(o), CallingThread.ANY);
        }

        // Clears the stored banner preferences and the banner cache. It returns null because the
        // chained future carries no value, only completion.
        private static Object clearBannerOnApply(Object v)
        {
            clearLauncherBanners();
            BannerUtils.clearBannerCache();
            return null;
        }

        // Starts the background save and disables Apply at once, so the button stays off while
        // saving and until a row is edited again.
        private void onApplyDone()
        {
            applySettings();
            applyButton.setEnabled(false);
        }
    };

    private final View.OnClickListener deleteFileClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showDeleteFileDialog();
        }
    };

    /**
     * Records an unsaved edit by enabling Apply. If the view is a PreferenceView, it also sets
     * that row's alert marker. Any other view only enables Apply.
     */
    private void markChanged(View view)
    {
        applyButton.setEnabled(true);

        if (view instanceof PreferenceView)
        {
            ((PreferenceView)view).setAlert(true);
        }
    }

    /**
     * Clears the three launcher banner caches and resets the banner state in PreferenceHelper. It
     * is used by Apply and by the banner ad unit dialog.
     */
    static void clearLauncherBanners()
    {
        clearBannerPreferences();
    }

    private final View.OnClickListener dumpBannerClickListener = v -> dumpLauncherBanner(v);

    /**
     * Shows the banner state in a dialog. It lists the last seen ID and the racing mode flag. Then
     * it decodes the current cache (the quick-launch cache when quick launch is enabled) and the
     * next cache as ListItemResponse JSON and prints the first item of each. "Copy Raw" copies
     * both raw JSON strings.
     */
    private void dumpLauncherBanner(View v)
    {
        final com.google.gson.Gson _Gson =
            new com.google.gson.GsonBuilder().disableHtmlEscaping().create();

        StringBuilder bannerInfo = new StringBuilder();
        bannerInfo.append("LauncherBannerLastSeenId=" + PreferenceHelper.getLauncherBannerLastSeenId() + "\n");
        bannerInfo.append("isRacingMode=" + PreferenceHelper.isRacingMode() + "\n");
        bannerInfo.append("\n");

        String result;
        // When quick launch is enabled, the "current" slot is QUICK_LAUNCH_BANNER_CACHE, otherwise
        // CURRENT_BANNER_CACHE. Only one of the two is shown here.
        final String currentCache =
            (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled() ?
                PreferenceStore.QUICK_LAUNCH_BANNER_CACHE :
                PreferenceStore.CURRENT_BANNER_CACHE).get();

        if (!TextUtils.isEmpty(currentCache))
        {
            // The first item of the decoded list is cast to BannerEntity, so only the first banner
            // entity of each cache is printed.
            final BannerEntity bannerEntity = (BannerEntity) _Gson.fromJson(currentCache, ListItemResponse.class).getItems().get(0);
            bannerInfo.append("Current Cache\n");
            appendBannerEntity(bannerEntity, bannerInfo);
            bannerInfo.append("\n");
        }

        String nextCache = PreferenceStore.NEXT_BANNER_CACHE.get();
        if (!TextUtils.isEmpty(nextCache))
        {
            final BannerEntity bannerEntity = (BannerEntity) _Gson.fromJson(nextCache, ListItemResponse.class).getItems().get(0);
            bannerInfo.append("Next Cache\n");
            appendBannerEntity(bannerEntity, bannerInfo);
            bannerInfo.append("\n");
        }

        // The raw text is built from both strings even when they are empty. The copied text
        // therefore always has both section headers.
        result = "Current Cache\n" + currentCache + "\nNext Cache\n" + nextCache + "\n";

        // Copied into a final local so the lambda below can capture it.
        final String content = result;
        new AlertDialog.Builder(this)
            .message((CharSequence) bannerInfo.toString())
            .neutralTextButton("Copy Raw", (dialog, which) -> copyToClipboard(content, dialog, which))
            .layout(R.layout.pf_alert_dialog_android_style_no_title_scrollable)
            .show();
    }

    /**
     * Puts the raw banner JSON on the clipboard as plain text with no label, then shows the same
     * text in a toast as confirmation. checkNotNull guards against a missing clipboard service.
     */
    private void copyToClipboard(String content, DialogInterface dialog, int which)
    {
        final ClipboardManager clipboardManager =
            ActivityHelper.checkNotNull(
                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE)
            );

        ClipData clip = ClipData.newPlainText(null, content);
        clipboardManager.setPrimaryClip(clip);

        ToastUtils.show((CharSequence) content);
    }

    /**
     * Appends one banner entity as an indented listing. "--" starts a section, "----" marks ad
     * unit fields and banner indexes, and "------" marks each banner's fields. For two banners it
     * writes "----[0]" and "----[1]" blocks. It returns the same builder so calls can be chained.
     */
    private static final StringBuilder appendBannerEntity(final BannerEntity entity,
                                                          final StringBuilder builder)
    {
        builder.append("--AdUnit" + "\n");
        final BannerEntity.AdUnit adUnit = entity.getAdUnit();
        builder.append("----adUnitID=" + adUnit.getAdUnitId() + "\n");
        builder.append("----rotationPeriod=" + adUnit.getRotationPeriod() + "\n");
        builder.append("----adUnitVersion=" + adUnit.getAdUnitVersion() + "\n");
        builder.append("----maxDisplayCount=" + adUnit.getMaxDisplayCount() + "\n");
        builder.append("--Banners" + "\n");
        final List<BannerEntity.BannerItem> bannerItems = entity.getBanners();
        for (int i = 0; i < bannerItems.size(); i++)
        {
            final BannerEntity.BannerItem item = bannerItems.get(i);
            builder.append("----[" + i + "]\n");
            builder.append("------adUnitItemID=" + item.getId() + "\n");
            builder.append("------endDate=" + item.getExpiredTime() + "\n");
            builder.append("------rotationMS=" + item.getRotationPeriod() + "\n");
            builder.append("------adImageURL=" + item.getUrl() + "\n");
            builder.append("------lastModified=" + item.getVersion() + "\n");
            builder.append("------type=" + item.getType() + "\n");
            builder.append("------actionURL=" + item.getLink() + "\n");
            builder.append("------maxAppVersion=" + item.getMaxAppVersion() + "\n");
            builder.append("------minAppVersion=" + item.getMinAppVersion() + "\n");
        }
        return builder;
    }

    /**
     * Copies every SharedPreferences file into a shared_prefs folder under
     * BaseConfigHelper.CONFIG_FOLDER. The folder is deleted and recreated first, so it holds only
     * the latest dump.
     */
    private final View.OnClickListener dumpPreferencesClickListener = new View.OnClickListener()
    {
        // The target directory is resolved once, when the listener is created. appendSeparator
        // makes sure a separator sits between the config folder and "shared_prefs".
        private final File prefsDir = new File(IO.appendSeparator(BaseConfigHelper.CONFIG_FOLDER) + "shared_prefs");

        @Override
        public void onClick(View v)
        {
            final File[] prefs = SharedPreferencesUtils.listPreferenceFiles();

            // With no file listing, the method returns before touching the old dump, so an earlier
            // dump survives.
            if (prefs == null)
                return;

            FileUtils.deleteRecursively(prefsDir);
            //noinspection ResultOfMethodCallIgnored
            prefsDir.mkdirs();

            for (File file : prefs)
            {
                File copied = new File(prefsDir, file.getName());
                // Each file is copied on its own. A failing copy is logged and the loop goes on
                // with the remaining files.
                try
                {
                    Files.copy(file, copied);
                }
                catch (Throwable e)
                {
                    Log.e(TAG, "onDumpPreferencesButtonClick", e);
                }
            }
        }
    };

    private final View.OnClickListener clearLauncherBannerClickListener = v -> onClearLauncherBannerClick(v);

    /**
     * Clears the launcher banner preferences and reports it with a toast. Unlike Apply, it does
     * not clear BannerUtils' banner cache.
     */
    private static void onClearLauncherBannerClick(View v)
    {
        clearBannerPreferences();

        ToastUtils.show((CharSequence) "Clear YMK_LAUNCHER_BANNER cache!");
    }

    /**
     * Clears the current, next and alternate banner caches, then resets the launcher banner state
     * in PreferenceHelper.
     */
    private static void clearBannerPreferences()
    {
        PreferenceStore.CURRENT_BANNER_CACHE.clear();
        PreferenceStore.NEXT_BANNER_CACHE.clear();
        PreferenceStore.ALTERNATE_BANNER_CACHE.clear();
        PreferenceHelper.resetLauncherBanner();
    }

    private final View.OnClickListener skuTestingClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            new SkuTestUnit.SkuTestDialog(TestSettingActivity.this).show();
        }
    };

    private final View.OnClickListener workManagerTestClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            WorkManagerTestHelper.show2(TestSettingActivity.this);
        }
    };

    /**
     * Merges the app's network task records (the values of NetTask's record map) with the
     * BeautyCircle records, app records first, and opens the network history screen with the
     * combined list.
     */
    private final View.OnClickListener networkHistoryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final ArrayList<NetTaskRecord> historyList = new ArrayList<>();

            historyList.addAll(NetTask.getRecords().values());

            final ArrayList<NetTaskRecord> bcTaskList = BcNetworkHistory.getRecords();

            // The BeautyCircle list is appended only when it has entries, so a null or empty
            // result adds nothing.
            if (! CollectionUtils.isEmpty(bcTaskList))
            {
                historyList.addAll(bcTaskList);
            }

            Intents.startNetworkHistory(TestSettingActivity.this, historyList);
        }
    };

    /**
     * Clears the photo cache first, then asks CleanHelper to clear the application's user data.
     */
    private final View.OnClickListener clearDataClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            PhotoUtils.clearCache();
            CleanHelper.clearApplicationUserData2();
        }
    };

    private final View.OnClickListener serverUrlClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The current server type is read once when the dialog opens. Confirming switches to
            // the opposite type, and the title and message texts follow the same flag.
            final boolean testServer =
                YMKNetworkAPI.isTestServer();

            new AlertDialog.Builder(TestSettingActivity.this).titleId(
                (testServer) ?
                    R.string.test_setting_switch_to_production_title :
                    R.string.test_setting_switch_to_testing_title
            ).messageId(
                (testServer) ?
                    R.string.test_setting_switch_to_production :
                    R.string.test_setting_switch_to_testing
            ).positiveButton(
                R.string.dialog_Ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The banner cache is cleared before switching, so banners from the old
                        // server are not shown after the relaunch.
                        BannerUtils.clearBannerCache();

                        switchServer(! testServer);
                    }
                }
            ).negativeButton(R.string.dialog_Cancel, null)
             .show();
        }
    };

    /**
     * Persists the chosen server type and clears stored preferences and caches. It then prepares
     * Globals for relaunch, finishes the activity and kills its own process, so nothing after
     * killProcess is expected to run normally.
     */
    private void switchServer(boolean useTestServer)
    {
        TestConfigHelper _ConfigHelper = TestConfigHelper.getInstance();
        _ConfigHelper.setTestServer(useTestServer);
        _ConfigHelper.save();
        CleanHelper.clearPreferencesAndCaches();

        new ToastUtils.Builder().defaultStyle().text(CommonContext.get().getResources().getText(R.string.common_done)).show();

        Globals.getInstance();
        Globals.prepareForRelaunch();

        finish();
        android.os.Process.killProcess(android.os.Process.myPid());

        // Give the process time to be killed
        try
        {
            // The wait is 30 * 1000 ms, or 30 seconds. An interrupt just ends the wait early and
            // the method returns.
            Thread.sleep(30 * 1000);
        }
        catch (InterruptedException e)
        {
        }
    }

    private final View.OnClickListener bcServerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // bcRefreshRunnable is handed to the dialog so the BeautyCircle server row can show
            // the new server name after a choice.
            BcLib.showServerSelectDialog(TestSettingActivity.this, bcRefreshRunnable);
        }
    };

    private final View.OnClickListener bcExpertClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intents.startExpertSetting(TestSettingActivity.this);
        }
    };

    private final View.OnClickListener preferenceReaderClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Opens the preference reader limited to these three preference file names, in this
            // order.
            final ArrayList<String> preferenceNames =
                new ArrayList<>();

            preferenceNames.add("YOUCAMMAKEUP_ANDROID_SETTING");
            preferenceNames.add("YOUCAMMAKEUP_ANDROID_QUICK_LAUNCH_SETTING");
            preferenceNames.add("BeautyCircle");

            Intents.startPreferenceReader(TestSettingActivity.this, preferenceNames);
        }
    };

    private final View.OnClickListener deviceInfoClickListener = v -> onDeviceInfoClick(v);

    /**
     * YearClass.get runs on the io scheduler. Its result then opens the device info screen on the
     * main thread with the quick-launch device info. An error is only logged, and no screen opens.
     */
    private void onDeviceInfoClick(View v)
    {
        addDisposable(
            io.reactivex.Single.fromCallable((Callable<Integer>) () -> getDeviceYearClass())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    (io.reactivex.functions.Consumer<Integer>) yearClass -> onDeviceYearClassLoaded(yearClass),
                    (io.reactivex.functions.Consumer<Throwable>) e -> onDeviceYearClassError(e)
                )
        );
    }

    private Integer getDeviceYearClass() throws Exception
    {
        // Uses the application context, so the work on the io thread holds no reference to this
        // activity.
        return YearClass.get(getApplicationContext());
    }

    private void onDeviceYearClassLoaded(Integer yearClass) throws Exception
    {
        Log.debug(TAG, "get device year class: " + yearClass);
        // Unboxes the year class. This is safe because fromCallable completes with an error rather
        // than a null value.
        Intents.startDeviceInfo(this, QuickLaunchPreferenceHelper.DeviceInfo.get(), yearClass.intValue());
    }

    private static void onDeviceYearClassError(Throwable e) throws Exception
    {
        Log.e(TAG, "get device year class error: ", e);
    }

    private final View.OnClickListener countryClickListener = v -> onCountryClick(v);

    /**
     * Edits the country row in a text dialog prefilled with the row's current text, limited to 5
     * characters. OK sets the text, enables Apply, marks the row and sets countrySetByUser, so the
     * next Apply also clears SKU data and caches. Nothing is written until Apply.
     */
    private void onCountryClick(final View view)
    {
        new AlertDialog.Builder(this).editable()
                                     .inputStyle()
                                     .message((CharSequence) "Hard Code Country Code")
                                     .inputText(countryPref.getValue().toString())
                                     .inputMaxLength(5)
                                     .cancelable(true)
                                     .negativeButton(R.string.dialog_Cancel, null)
                                     .positiveInputButton(
                                         R.string.dialog_Ok
                                         , new AlertDialog.OnTextInputListener()
                                         {
                                             @Override
                                             public void onTextInput(DialogInterface _DialogInterface, int _iWhich, String text)
                                             {
                                                 applyButton.setEnabled(true);

                                                 countryPref.setValue(text);
                                                 countrySetByUser = true;
                                                 ((PreferenceView)view).setAlert(true);
                                             }
                                         }
                                     ).show();
    }

    private final View.OnClickListener forceIpCountryClickListener = v -> onForceIpCountryClick(v);

    /**
     * Same flow as the country dialog, but for the forced IP country. OK sets ipCountrySetByUser,
     * which also makes Apply clear SKU data and caches first.
     */
    private void onForceIpCountryClick(final View view)
    {
        new AlertDialog.Builder(this).editable()
                                     .inputStyle()
                                     .messageId(R.string.test_setting_force_ip_country)
                                     .inputText(forceIpCountryPref.getValue().toString())
                                     .inputMaxLength(5)
                                     .cancelable(true)
                                     .negativeButton(R.string.dialog_Cancel, null)
                                     .positiveInputButton(
                                         R.string.dialog_Ok
                                         , new AlertDialog.OnTextInputListener()
                                         {
                                             @Override
                                             public void onTextInput(DialogInterface _DialogInterface, int _iWhich, String text)
                                             {
                                                 applyButton.setEnabled(true);

                                                 forceIpCountryPref.setValue(text);
                                                 ipCountrySetByUser = true;
                                                 ((PreferenceView)view).setAlert(true);
                                             }
                                         }
                                     ).show();
    }

    /**
     * Edits the test banner ad unit item ID. The dialog is prefilled from the saved config, not
     * from the row. On OK it clears launcher banner preferences at once, before Apply, then
     * updates the row. The config changes only when Apply runs.
     */
    private final View.OnClickListener bannerAdUnitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            new AlertDialog.Builder(TestSettingActivity.this).editable()
                                                              .inputStyle()
                                                              .message((CharSequence) "Input Test Banner AD Unit Item ID:")
                                                              .inputText(TestConfigHelper.getInstance().getBannerAdUnitItemId())
                                                              .cancelable(true)
                                                              .negativeButton(R.string.dialog_Cancel, null)
                                                              .positiveInputButton(
                                                              R.string.dialog_Ok
                                                              , new AlertDialog.OnTextInputListener()
                                                              {
                                                                  @Override
                                                                  public void onTextInput(android.content.DialogInterface _DialogInterface, int _iWhich, String text)
                                                                  {
                                                                      applyButton.setEnabled(true);

                                                                      clearLauncherBanners();

                                                                      bannerAdUnitIdPref.setValue(text);
                                                                      // The instanceof check means a click from any view
                                                                      // other than a PreferenceView still enables Apply
                                                                      // without setting an alert.
                                                                      if (view instanceof PreferenceView)
                                                                      {
                                                                          ((PreferenceView)view).setAlert(true);
                                                                      }
                                                                  }
                                                              }
                                                          ).show();
        }
    };

    /**
     * Edits the device status checking interval as free text, prefilled from the saved config. The
     * text goes to the row unchecked and is stored as a string by saveSettings.
     */
    private final View.OnClickListener checkingIntervalClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            new AlertDialog.Builder(TestSettingActivity.this).editable()
                                                              .inputStyle()
                                                              .messageId(R.string.test_setting_set_device_status_checking_interval)
                                                              .inputText(TestConfigHelper.getInstance().getDeviceStatusCheckingInterval())
                                                              .cancelable(true)
                                                              .negativeButton(R.string.dialog_Cancel, null)
                                                              .positiveInputButton(
                                                              R.string.dialog_Ok
                                                              , new AlertDialog.OnTextInputListener()
                                                              {
                                                                  @Override
                                                                  public void onTextInput(android.content.DialogInterface _DialogInterface, int _iWhich, String text)
                                                                  {
                                                                      applyButton.setEnabled(true);

                                                                      checkingIntervalPref.setValue(text);
                                                                      ((PreferenceView)view).setAlert(true);
                                                                  }
                                                              }
                                                          ).show();
        }
    };

    /**
     * Edits the idle time of the device status changing dialog as free text, prefilled from the
     * saved config. Like the interval, it is stored as a string only on Apply.
     */
    private final View.OnClickListener idleTimeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            new AlertDialog.Builder(TestSettingActivity.this).editable()
                                                              .inputStyle()
                                                              .messageId(R.string.test_setting_set_device_status_changing_dialog_idle_time)
                                                              .inputText(TestConfigHelper.getInstance().getDeviceStatusChangingDialogIdleTime())
                                                              .cancelable(true)
                                                              .negativeButton(R.string.dialog_Cancel, null)
                                                              .positiveInputButton(
                                                              R.string.dialog_Ok
                                                              , new AlertDialog.OnTextInputListener()
                                                              {
                                                                  @Override
                                                                  public void onTextInput(android.content.DialogInterface _DialogInterface, int _iWhich, String text)
                                                                  {
                                                                      applyButton.setEnabled(true);

                                                                      idleTimePref.setValue(text);
                                                                      ((PreferenceView)view).setAlert(true);
                                                                  }
                                                              }
                                                          ).show();
        }
    };

    /**
     * Offers four fixed ad source strings. The current row text picks the preselected entry, and
     * indexOf gives -1 for an unknown stored value, so nothing is preselected. A choice updates
     * only the row and marks it changed. The config changes on Apply.
     */
    private final View.OnClickListener forceAdSourceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            final List<String> options = new ArrayList<>();
            options.add("Auto");
            options.add("Native Ad");
            options.add("Banner Ad");
            options.add("None");
            final CharSequence current = forceAdSourcePref.getValue().toString();
            final int currentIndex = options.indexOf(current);
            new AlertDialog.Builder(TestSettingActivity.this)
                                                              .singleChoiceItems(options, currentIndex, new DialogInterface.OnClickListener()
                                                              {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which)
                                                                  {
                                                                      updateForceAdSource(options.get(which));
                                                                      markChanged(view);
                                                                      dialog.dismiss();
                                                                  }
                                                              })
                                                              .titleId(R.string.test_setting_force_ad_source)
                                                              .show();
        }
    };

    /**
     * Same single-choice flow for the mediation source, with four options. The option strings are
     * what saveSettings stores, so the config values match these labels exactly.
     */
    private final View.OnClickListener forceAdmobSourceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            final List<String> options = new ArrayList<>();
            options.add("Auto");
            options.add("Google");
            options.add("InMobi");
            options.add("Adx");
            final CharSequence current = forceAdmobSourcePref.getValue().toString();
            final int currentIndex = options.indexOf(current);
            new AlertDialog.Builder(TestSettingActivity.this).singleChoiceItems(options, currentIndex, new DialogInterface.OnClickListener()
                                                              {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which)
                                                                  {
                                                                      updateForceAdmobSource(options.get(which));
                                                                      markChanged(view);
                                                                      dialog.dismiss();
                                                                  }
                                                              })
                                                              .titleId(R.string.test_setting_force_admob_mediation_source)
                                                              .show();
        }
    };

    /**
     * Same single-choice flow for the banner mediation source, with three options, handled by
     * onBannerSourceSelected.
     */
    private final View.OnClickListener forceBannerSourceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            final List<String> options = new ArrayList<>();
            options.add("Auto");
            options.add("Google");
            options.add("Adx");
            final CharSequence current = forceBannerSourcePref.getValue().toString();
            final int currentIndex = options.indexOf(current);
            new AlertDialog.Builder(TestSettingActivity.this).singleChoiceItems(options, currentIndex,
                (dialog, which) -> onBannerSourceSelected(options, view, dialog, which))
                                                              .titleId(R.string.test_setting_force_banner_mediation_source)
                                                              .show();
        }

        // Updates the row with the chosen label, marks it changed and closes the dialog. The
        // config is written later by saveSettings.
        private void onBannerSourceSelected(List<String> options, View view, DialogInterface dialog, int which)
        {
            updateForceBannerSource(options.get(which));
            markChanged(view);
            dialog.dismiss();
        }
    };

    private final View.OnClickListener cameraPreviewSizeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final Intent intent =
                new Intent(TestSettingActivity.this, CameraRatioSizeTestActivity.class);

            startActivity(intent);
        }
    };

    /**
     * Reads the supported zoom ratios of camera 0 once and shows them in a dialog for viewing
     * only. The result is cached in zoomLevels for the lifetime of the listener.
     */
    private class CameraZoomClickListener implements View.OnClickListener
    {
        private List<String> zoomLevels;

        boolean loadZoomLevels()
        {
            // After the first call, the cached list answers directly. Even an empty list from a
            // failed probe is reused, so the camera is not opened again.
            if (zoomLevels != null)
                return !zoomLevels.isEmpty();

            // initialize
            zoomLevels = new ArrayList<>();

            // The camera ID comes from CameraUtils.findCameraId(0). Camera.open on that ID can
            // throw when the camera is busy or not permitted, and the catch below handles that.
            final int cameraId =
                CameraUtils.findCameraId(0);

            Camera      camera          = null;
            Camera.Parameters parameters      = null;

            try
            {
                camera     = Camera.open(cameraId);
                parameters = camera.getParameters();

                if (parameters.isZoomSupported())
                {
                    // Android reports zoom ratios as hundredths, so 100 means 1x and 250 means
                    // 2.5x. They are formatted with Locale.US so the digits stay ASCII.
                    for (int zoomRatio : parameters.getZoomRatios())
                    {
                        zoomLevels.add(String.format(Locale.US, "%d", zoomRatio));
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("Camera", "getCameraZoomLevel", e);
            }
            finally
            {
                // The camera is released in finally, so it is freed whether or not reading the
                // parameters failed. A failing release is logged and not rethrown.
                if (camera != null)
                {
                    try
                    {
                        camera.release();
                    }
                    catch (Exception e)
                    {
                        Log.e("TestSettingActivity", "isZoomSupported", e);
                    }
                }
            }

            return (! zoomLevels.isEmpty());
        }

        @Override
        public void onClick(View v)
        {
            // Normally already true, because the row is only added when loading succeeded. The
            // check keeps onClick from showing an empty dialog.
            if (! loadZoomLevels())
                return;

            new AlertDialog.Builder(TestSettingActivity.this)
                 .singleChoiceItems(
                     zoomLevels,
                     -1,
                     new android.content.DialogInterface.OnClickListener()
                     {
                         @Override
                         public void onClick(android.content.DialogInterface _DialogInterface, int _iWhich)
                         {
                            _DialogInterface.dismiss();
                         }
                     }
                 )
                .titleId(R.string.test_setting_camera_zoom_level)
                .show();
        }
    }

    private final View.OnClickListener photoOutputSizeClickListener = v -> onPhotoOutputSizeClick(v);

    /**
     * Opens the photo output size info screen.
     */
    private void onPhotoOutputSizeClick(View v)
    {
        final Intent intent = new Intent(TestSettingActivity.this, PhotoOutputSizeInfoActivity.class);
        startActivity(intent);
    }

    private final View.OnClickListener advertisementClickListener = v -> onAdvertisementClick(v);

    /**
     * Opens the advertisement info screen.
     */
    private void onAdvertisementClick(View v)
    {
        final Intent intent = new Intent(TestSettingActivity.this, AdvertisementActivity.class);
        startActivity(intent);
    }

    private final View.OnClickListener contentVersionClickListener = v -> onContentVersionClick(v);

    /**
     * Opens the content version info screen.
     */
    private void onContentVersionClick(View v)
    {
        final Intent intent = new Intent(TestSettingActivity.this, ContentVersionInfoActivity.class);
        startActivity(intent);
    }

    private final View.OnClickListener allCameraInfoClickListener = v -> onAllCameraInfoClick(v);

    /**
     * Opens the all-camera-info screen, but only after the camera permissions from CameraCtrl are
     * granted. If the activity is no longer alive, it returns early. Denial shows a no-permission
     * toast, and errors go to RxSchedulers.ERROR_HANDLER.
     */
    private void onAllCameraInfoClick(View v)
    {
        if (!ActivityUtils.isAlive(TestSettingActivity.this))
        {
            return;
        }

        Log.debug(TAG, "createCameraPermissions");

        final PermissionRequest permissionRequest = createPermissionRequest(TestSettingActivity.this);

        Log.debug(TAG, "RuntimePermissions#requestPermissions");

        // The subscription is added to the activity's disposables, so a pending permission result
        // is tied to this activity.
        addDisposable(permissionRequest
                          .request()
                          .subscribe(
                              new PermissionRequest.Callback(permissionRequest)
                              {
                                  @Override
                                  public void onDenied()
                                  {
                                      Toast.makeText(
                                          TestSettingActivity.this, R.string.no_permission, Toast.LENGTH_SHORT)
                                          .show();
                                  }

                                  @Override
                                  public void onGranted()
                                  {
                                      Intent intent = new Intent(TestSettingActivity.this, ShowAllCameraInfoActivity.class);
                                      TestSettingActivity.this.startActivity(intent);
                                  }
                              },
                              RxSchedulers.ERROR_HANDLER
                          )
                          );
    }

    /**
     * Builds a permission request for the camera permissions CameraCtrl requires, with
     * permission_camera_fail as its failure message. checkNotNull rejects a null activity before
     * the builder uses it.
     */
    private PermissionRequest createPermissionRequest(Activity activity)
    {
        ActivityHelper.checkNotNull(activity);
        return PermissionHelper
            .builder(activity, R.string.permission_camera_fail)
            .permissions(CameraCtrl.getRequiredPermissions())
            .build();
    }

    private final View.OnClickListener downloadMoreMakeupClickListener = v -> onDownloadMoreMakeupClick(v);

    /**
     * Lists every CategoryType name with the row's current category checked. Picking an entry
     * stores it in the config at once and updates the row. The Download button then starts the
     * download for whatever the row shows.
     */
    private void onDownloadMoreMakeupClick(View v)
    {
        final CategoryType checkedCategory = CategoryType.valueOf(downloadMoreMakeup.getValue().toString());
        // The position of the current category among CategoryType.values(). It matches the names
        // list below because both follow the enum declaration order.
        final int currentOption = Lists.newArrayList(CategoryType.values()).indexOf(checkedCategory);

        final List<String> names = new ArrayList<>();
        for (CategoryType type : CategoryType.values())
        {
            names.add(type.toString());
        }

        new AlertDialog.Builder(TestSettingActivity.this).choiceItems(names, currentOption,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    TestConfigHelper.getInstance().setDownloadMoreMakeupCategory(names.get(which));
                    downloadMoreMakeup.setValue(names.get(which));
                }
            }).positiveButton(R.string.common_download, (dialog, which) -> onDownloadMoreMakeupConfirm(dialog, which))
              .titleId(R.string.test_setting_download_more_makeup)
              .show();
    }

    /**
     * Reads the category from the row again, so the last pick in the dialog counts. EFFECTS and
     * LOOKS are refused with a toast. Any other category starts a MoreMakeupDownloader whose
     * callbacks only log. The dialog is dismissed in every case.
     */
    private void onDownloadMoreMakeupConfirm(DialogInterface dialog, int which)
    {
        final CategoryType checkedCategory = CategoryType.valueOf(downloadMoreMakeup.getValue().toString());

        switch (checkedCategory) {

            // The default branch comes first but still covers only categories without their own
            // case label. Putting it first does not change which branch runs.
            default:
                new MoreMakeupDownloader(TestSettingActivity.this, checkedCategory, new DownloadItemUtility.Callback()
                {
                    @Override
                    public void onProgress(MakeupItemMetadata item, double progress) {
                    }

                    @Override
                    public void onError(MakeupItemMetadata item, Throwable throwable)
                    {
                        Log.debug(TAG, "downloadMoreMakeup error " + item.getGuid(), throwable);
                    }

                    @Override
                    public void onComplete(MakeupItemMetadata item)
                    {
                        Log.debug(TAG, "downloadMoreMakeup completes " + item.getGuid());
                    }
                }).start();
                break;
            case EFFECTS:
            case LOOKS:
                ToastUtils.show((CharSequence) "Please select another item to download!");
                break;
        }
        dialog.dismiss();
    }

    /**
     * Display names of all DBIntegrity values in enum order, built once when the activity is
     * constructed. The dialog index and fromDisplayName both depend on this list.
     */
    private final List<String> dbIntegrityOptions =
        FluentIterable
            .from(TestConfigHelper.DBIntegrity.values())
            .transform(dbIntegrity -> getDbIntegrityName(dbIntegrity))
            .toList();

    private final View.OnClickListener dbIntegrityClickListener = v -> onDbIntegrityClick(v);

    /**
     * Shows the DB integrity choices with the row's current name preselected. If indexOf gives -1,
     * nothing is checked.
     */
    private void onDbIntegrityClick(View view)
    {
        final int iCurrentDbIntegrityValueIndex = dbIntegrityOptions.indexOf(dbIntegrityPref.getValue().toString());

        new AlertDialog.Builder(TestSettingActivity.this).singleChoiceItems(dbIntegrityOptions, iCurrentDbIntegrityValueIndex,
            (dialog, which) -> onDbIntegritySelected(view, dialog, which))
                .titleId(R.string.test_setting_test_db_integrity)
                .create()
                .show();
    }

    /**
     * Marks the row changed, shows the chosen name and writes the matching DBIntegrity to the
     * config at once. saveSettings writes the same value again from the row on Apply.
     */
    private void onDbIntegritySelected(View view, DialogInterface dialog, int which)
    {
        markChanged(view);

        final String selectedValue = dbIntegrityOptions.get(which);

        dbIntegrityPref.setValue(selectedValue);

        final TestConfigHelper.DBIntegrity dbIntegrity = TestConfigHelper.DBIntegrity.fromDisplayName(selectedValue);

        TestConfigHelper.getInstance().setDBIntegrity(dbIntegrity);

        dialog.dismiss();
    }

    private static String getDbIntegrityName(final TestConfigHelper.DBIntegrity dbIntegrity)
    {
        return dbIntegrity.displayName;
    }

    /**
     * Created during construction, so the accessible wrapper holds this activity.
     * AccessChecker.guard receives it together with the actual click handler.
     */
    private final View.OnClickListener shadeGroupClickListener = AccessChecker.guard(
        ActivityUtils.asAccessible(this)
        , (View.OnClickListener) v -> onShadeGroupClick(v));

    private void onShadeGroupClick(View v)
    {
        final Intent intent = new Intent(TestSettingActivity.this, ShadeGroupFinderActivity.class);

        startActivity(intent);
    }

    /**
     * Rows of the setting-file section. setupSettingList replaces them on every rebuild, and
     * saveSettings reads their values or checked states.
     */
    private PreferenceView checkingIntervalPref;
    private PreferenceView idleTimePref;
    private PreferenceView bcServerPref;
    private PreferenceView advertisingIdPref;
    private PreferenceView faceOrientationPref;
    private PreferenceView countryPref;
    private PreferenceView forceIpCountryPref;
    private PreferenceView forceAdSourcePref;
    private PreferenceView forceAdmobSourcePref;
    private PreferenceView forceBannerSourcePref;

    /**
     * Set when the country or forced IP country is edited in its dialog. loadApplyFuture checks
     * them to decide whether Apply must clear SKU data and caches first.
     */
    private boolean countrySetByUser;
    private boolean ipCountrySetByUser;

    private PreferenceView skuBypassDateCheckPref;
    private PreferenceView testUpgradeFailedPref;
    private PreferenceView dbIntegrityPref;
    private PreferenceView debugLiveFpsPref;
    private PreferenceView consultationFastPassPref;
    private PreferenceView forceSendConsultationCountlyPref;
    private PreferenceView isTestServerPref;
    private PreferenceView bannerAdUnitIdPref;
    private PreferenceView enableMemoryToastPref;
    private PreferenceView enableRetrieveSkinRecord;
    private PreferenceView enableSkinCareScoreInputDialog;
    private PreferenceView forceEnableOpeningTutorial;
    private PreferenceView showSkuDownloadToast;
    private PreferenceView showSkuDebugInfoToast;
    private PreferenceView enableGcButton;
    private PreferenceView videoConsultationFreeButton;
    private PreferenceView enableVideoConsultFrameDumper;
    private PreferenceView enableVideoConsultFrameDumperDecode;
    private PreferenceView enableAdaptiveCameraFpsByQvi;
    private PreferenceView webContentDebug;
    private PreferenceView enableMakeupCamSaveOriginalPhoto;
    private PreferenceView acneSaveOriginalPhoto;
    private PreferenceView videoConsultProvideHd;
    private PreferenceView videoConsultRequestHd;
    private PreferenceView videoConsultForceCbr;
    private PreferenceView downloadMoreMakeup;
    private PreferenceView filterLayout;
    private PreferenceView forceGpuBenchmark;
    private PreferenceView printNetworkRequest;
    private PreferenceView enableLiveEyeContactIntensity;

    private PreferenceView cameraLibraryPref;
    private PreferenceView cameraConfigPref;
    private PreferenceView cameraMirrorPref;

    /**
     * The Apply button. Its enabled state is how the screen tracks unsaved edits: markChanged and
     * the input dialogs turn it on, and Apply and setting-file deletion turn it off.
     */
    View applyButton;
    private View deleteFileButton;

    /**
     * The order matters. The content view must be set before findViewById, and setupInfoLists must
     * build the rows before onResume's refresh touches advertisingIdPref and deleteFileButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.debug("TEST_SETTING", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_setting);

        setupInfoLists();
        // The Apply and delete buttons are looked up only here. Listeners that call markChanged
        // depend on applyButton having been assigned by this step.
        setupBottomButtons();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The page name is cleared while this screen is shown and set to "testSettingPage" in
        // onPause.
        Globals.getInstance().setLastPageName((String) null);

        Log.debug("TEST_SETTING", "onResume");

        // Reloads the config and refreshes the values that can change while the screen is in the
        // background, such as the advertising ID and whether a setting file exists.
        refreshDynamicValues();

        // BeautyCircle
        refreshBcServerValue();
    }

    /**
     * Runs saveSettings on the io scheduler, then rebuilds the list and asks for a relaunch on the
     * main thread. No error consumer is given here.
     */
    private void applySettings()
    {
        addDisposable(
            createApplyCompletable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> reloadAfterApply())
        );
    }

    private io.reactivex.Completable createApplyCompletable()
    {
        return
            io.reactivex.Completable.fromRunnable((Runnable) () -> saveSettings()
            ).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Copies every row of the setting-file section, except the dialog-managed camera and
     * face-orientation rows, into TestConfigHelper, writes the file once and clears stored
     * preferences and caches. It runs on the io scheduler through createApplyCompletable.
     */
    private void saveSettings()
    {
        TestConfigHelper _ConfigHelper = TestConfigHelper.getInstance();

        // The test server flag is saved from its checkbox. Switching here has the same effect as
        // the server URL dialog, but only after save and a relaunch.
        _ConfigHelper.setTestServer(isTestServerPref.isChecked());

        _ConfigHelper.setCountry(countryPref.getValue().toString());
        _ConfigHelper.setForceIpCountry(forceIpCountryPref.getValue().toString());
        _ConfigHelper.setSkuBypassDateCheck(skuBypassDateCheckPref.isChecked());
        _ConfigHelper.setForceAdSource(forceAdSourcePref.getValue().toString());
        _ConfigHelper.setForceAdmobMediationSource(forceAdmobSourcePref.getValue().toString());
        _ConfigHelper.setForceBannerMediationSource(forceBannerSourcePref.getValue().toString());
        _ConfigHelper.setTestUpgradeFailed(testUpgradeFailedPref.isChecked());

        // The row text is converted back to the enum with fromDisplayName, so it must still be one
        // of the names from dbIntegrityOptions.
        final TestConfigHelper.DBIntegrity dbIntegrity =
            TestConfigHelper.DBIntegrity.fromDisplayName(dbIntegrityPref.getValue().toString());

        _ConfigHelper.setDBIntegrity(dbIntegrity);

        _ConfigHelper.setAdvertisingId(advertisingIdPref.getValue().toString());
        _ConfigHelper.setDebugLiveFps(debugLiveFpsPref.isChecked());
        _ConfigHelper.setConsultationFastPass(consultationFastPassPref.isChecked());
        _ConfigHelper.setForceSendConsultationCountlyEvent(forceSendConsultationCountlyPref.isChecked());
        _ConfigHelper.setMemoryToastEnabled(enableMemoryToastPref.isChecked());
        _ConfigHelper.setRetrieveSkinRecordEnabled(enableRetrieveSkinRecord.isChecked());
        _ConfigHelper.setSkinCareScoreInputDialogEnabled(enableSkinCareScoreInputDialog.isChecked());
        _ConfigHelper.setBannerAdUnitItemId(bannerAdUnitIdPref.getValue().toString());
        _ConfigHelper.setForceEnableOpeningTutorial(forceEnableOpeningTutorial.isChecked());
        _ConfigHelper.setShowSkuDownloadToast(showSkuDownloadToast.isChecked());
        _ConfigHelper.setShowSkuDebugInfoToast(showSkuDebugInfoToast.isChecked());
        _ConfigHelper.setGcButtonEnabled(enableGcButton.isChecked());
        _ConfigHelper.setVideoConsultationFree(videoConsultationFreeButton.isChecked());
        _ConfigHelper.setVideoConsultFrameDumperEnabled(enableVideoConsultFrameDumper.isChecked());
        _ConfigHelper.setVideoConsultFrameDumperDecodeEnabled(enableVideoConsultFrameDumperDecode.isChecked());
        _ConfigHelper.setAdaptiveCameraFpsByQviEnabled(enableAdaptiveCameraFpsByQvi.isChecked());
        _ConfigHelper.setWebContentDebug(webContentDebug.isChecked());
        _ConfigHelper.setMakeupCamSaveOriginalPhoto(enableMakeupCamSaveOriginalPhoto.isChecked());
        _ConfigHelper.setAcneSaveOriginalPhoto(acneSaveOriginalPhoto.isChecked());
        _ConfigHelper.setVideoConsultProvideHd(videoConsultProvideHd.isChecked());
        _ConfigHelper.setVideoConsultRequestHd(videoConsultRequestHd.isChecked());
        _ConfigHelper.setVideoConsultForceCbr(videoConsultForceCbr.isChecked());
        _ConfigHelper.setDeviceStatusCheckingInterval(checkingIntervalPref.getValue().toString());
        _ConfigHelper.setDeviceStatusChangingDialogIdleTime(idleTimePref.getValue().toString());
        _ConfigHelper.setFilterLayout(filterLayout.isChecked());
        _ConfigHelper.setForceGpuBenchmark(forceGpuBenchmark.isChecked());
        _ConfigHelper.setPrintNetworkRequest(printNetworkRequest.isChecked());
        _ConfigHelper.setLiveEyeContactIntensityEnabled(enableLiveEyeContactIntensity.isChecked());

        // save runs after all the setters, so the file is written once with the whole set of new
        // values.
        _ConfigHelper.save();
        // Stored preferences and caches are cleared after saving, so cached state from the
        // previous config is not reused.
        CleanHelper.clearPreferencesAndCaches();
    }

    /**
     * If Apply is still enabled there are unsaved edits. They are dropped with a warning toast and
     * the activity finishes either way.
     */
    @Override
    public void handleBack()
    {
        if (applyButton.isEnabled())
        {
            ToastUtils.show((CharSequence) "Did not write file, change discard !!!");
        }
        finish();

        super.handleBack();
    }

    @Override
    protected void onPause()
    {
        Globals.getInstance().setLastPageName("testSettingPage");
        super.onPause();
    }

    /**
     * Apply starts disabled, so it stays off until the first edit.
     */
    private void setupBottomButtons()
    {
        findViewById(R.id.closeTestSettingBtn).setOnClickListener(closeClickListener);

        applyButton = findViewById(R.id.testSettingApplyBtn);
        applyButton.setOnClickListener(applyClickListener);
        applyButton.setEnabled(false);

        deleteFileButton = findViewById(R.id.deleteFileBtn);
        deleteFileButton.setOnClickListener(deleteFileClickListener);
    }

    /**
     * Reloads the config, shows the current advertising ID and enables the delete button only when
     * a setting file exists.
     */
    private void refreshDynamicValues()
    {
        TestConfigHelper _ConfigHelper = TestConfigHelper.getInstance();

        _ConfigHelper.reload();

        advertisingIdPref.setValue(QuickLaunchPreferenceHelper.getAdvertisingId());

        boolean _bDeleteSettingButtonEnable = _ConfigHelper.hasSettingFile();
        deleteFileButton.setEnabled(_bDeleteSettingButtonEnable);
    }

    /**
     * Front configs map to 0 to 3 and rear configs to 4 to 7, adding orientation / 90. For
     * example, front at 270 gives 0 + 3 = 3. A null config picks the last entry, "Use CameraInfo".
     */
    private int getCameraConfigIndex(TestConfigHelper.CameraConfig cameraConfig)
    {
        if (cameraConfig != null)
        {
            return (cameraConfig.isFront ? 0 : 4) + cameraConfig.orientation / 90;
        }
        return cameraConfigOptions.size() - 1;
    }

    /**
     * Rebuilds the setting-file rows from the saved config, which also removes the alert markers.
     * It then refreshes the dynamic values, shows a done toast and asks to relaunch so the
     * settings take effect.
     */
    private void reloadAfterApply() throws Exception
    {
        //Reload List
        setupSettingList();
        refreshDynamicValues();

        new ToastUtils.Builder().defaultStyle().text(CommonContext.get().getResources().getText(R.string.common_done)).show();

        showRelaunchDialog();
    }

    /**
     * Disables Apply, because any pending edits are overwritten, and resets the config to defaults
     * on the io scheduler behind a busy session. doFinally closes the session on success or error.
     * On success the list is rebuilt on the main thread.
     */
    private void deleteSettingFiles()
    {
        applyButton.setEnabled(false);

        final BusySession session = openBusySession();
        addDisposable(io.reactivex.Completable
            .fromRunnable(
                (Runnable) () -> clearAllConfigs()
            ).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()
            ).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
            ).doFinally(
                session::close
            ).subscribe(
                () -> reloadAfterDelete(),
                RxSchedulers.ERROR_HANDLER
            ));
    }

    /**
     * Resets TestConfigHelper to its defaults and clears stored preferences and caches. It runs
     * off the main thread from deleteSettingFiles.
     */
    private static void clearAllConfigs()
    {
        // Write to default value
        TestConfigHelper _ConfigHelper = TestConfigHelper.getInstance();
        _ConfigHelper.resetToDefault();

        CleanHelper.clearPreferencesAndCaches();
    }

    /**
     * Same follow-up as after Apply: rebuild the rows, refresh the dynamic values, show a done
     * toast and offer a relaunch.
     */
    private void reloadAfterDelete() throws Exception
    {
        //Reload List
        setupSettingList();
        refreshDynamicValues();

        new ToastUtils.Builder().defaultStyle().text(CommonContext.get().getResources().getText(R.string.common_done)).show();

        showRelaunchDialog();
    }

//***************************************************************************************************************************
// Dialog handler
//***************************************************************************************************************************

    private void showDeleteFileDialog()
    {
        // Asks for confirmation before deleteSettingFiles resets the config. Cancel leaves
        // everything as it is.
        new AlertDialog.Builder(TestSettingActivity.this).alertStyle()
                                                          .messageId(R.string.test_setting_delete_file_warning)
                                                          .positiveButton(
                                                              R.string.dialog_Ok, new DialogInterface.OnClickListener()
                                                              {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which)
                                                                  {
                                                                      deleteSettingFiles();
                                                                  }
                                                              }
                                                          ).negativeButton(R.string.dialog_Cancel, null)
                                                          .show();
    }

    /**
     * Offers to restart the app. OK prepares Globals for relaunch, finishes the activity and kills
     * the process. Cancel keeps the current process running.
     */
    public void showRelaunchDialog()
    {
        new AlertDialog.Builder(TestSettingActivity.this).alertStyle()
                                                         .messageId(R.string.test_setting_relaunch_request)
                                                         .positiveButton(
                                                             R.string.dialog_Ok, new DialogInterface.OnClickListener()
                                                             {
                                                                 @Override
                                                                 public void onClick(DialogInterface dialog, int which)
                                                                 {
                                                                     // Same relaunch order as switchServer: prepare
                                                                     // Globals, finish, then kill the process.
                                                                     Globals.getInstance();
                                                                     Globals.prepareForRelaunch();

                                                                     finish();
                                                                     android.os.Process.killProcess(android.os.Process.myPid());

                                                                     // Give the process time to be killed
                                                                     try
                                                                     {
                                                                         Thread.sleep(30 * 1000);
                                                                     }
                                                                     catch (InterruptedException e)
                                                                     {
                                                                     }

                                                                     throw new AssertionError("Must not be here because the above should kill this process!");
                                                                 }
                                                             }
                                                         ).negativeButton(R.string.dialog_Cancel, null)
                                                         .show();
    }

    /**
     * Single-choice dialog for the face detection orientation. The choice is written to the config
     * at once, not on Apply, and the row shows the matching label.
     */
    private class FaceOrientationClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(final View view)
        {
            final int _iCurrentValue = rotationOptions.indexOf(faceOrientationPref.getValue());

            new AlertDialog.Builder(TestSettingActivity.this)
                                                              .singleChoiceItems(rotationOptions,
                                                                  _iCurrentValue,
                                                                  new DialogInterface.OnClickListener()
                                                                  {
                                                                      @Override
                                                                      public void onClick(DialogInterface _DialogInterface, int _iWhich)
                                                                      {
                                                                          markChanged(view);

                                                                          // Index 4 ("Auto") is stored as -1, and any other
                                                                          // index i as i * 90. For example, index 2 stores
                                                                          // 180. This is the reverse of the mapping in
                                                                          // setupSettingList.
                                                                          final int _iFacingOrientation = (_iWhich != 4) ? (_iWhich * 90) : -1;

                                                                          TestConfigHelper.getInstance().setFaceDetectionOrientation(_iFacingOrientation);

                                                                          faceOrientationPref.setValue(rotationOptions.get(_iWhich));

                                                                          _DialogInterface.dismiss();
                                                                      }
                                                                  }
                                                              )
                                                              .titleId(R.string.test_setting_face_detection_orientation)
                                                              .show();
        }
    }

    /**
     * Single-choice dialog for the camera facing and orientation override, with a Delete button
     * that removes the override. Both paths write the config at once.
     */
    private class CameraConfigClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(final View view)
        {
            final int _iCurrentOptionIndex = cameraConfigOptions.indexOf(cameraConfigPref.getValue().toString());

            new AlertDialog.Builder(TestSettingActivity.this)
                                                              .singleChoiceItems(cameraConfigOptions, _iCurrentOptionIndex,
                                                                  (dialog, which) -> onConfigSelected(view, dialog, which))
                                                              .layout(R.layout.set_camera_config_dialog)
                                                              .titleId(R.string.test_setting_camera_config)
                                                              .neutralButton(R.string.dialog_Delete, (dialog, which) -> onConfigReset(dialog, which))
                                                              .negativeButton(R.string.dialog_Cancel, null)
                                                              .create()
                                                              .show();
        }

        /**
         * Shows the chosen label and marks the row changed. The last option clears the override,
         * and any other option stores facing and orientation derived from its index.
         */
        private void onConfigSelected(final View view, final DialogInterface _DialogInterface, final int _iWhich)
        {
            markChanged(view);

            cameraConfigPref.setValue(cameraConfigOptions.get(_iWhich));

            if (_iWhich < cameraConfigOptions.size() - 1)
            {
                // Index 6 gives 6 / 4 = 1, so rear, and 6 % 4 = 2, so 180 degrees. Index 1 gives
                // front at 90 degrees.
                final boolean _bIsFront      = _iWhich / 4 == 0;
                final int     _iOrientation = _iWhich % 4;

                TestConfigHelper.getInstance().setCameraConfig(_bIsFront,
                    _iOrientation * 90
                );
            }
            else
            {
                TestConfigHelper.getInstance().clearCameraConfig();
            }

            _DialogInterface.dismiss();
        }

        /**
         * Clears the stored override and shows the last label, "Use CameraInfo". Unlike a
         * selection, it does not call markChanged.
         */
        private void onConfigReset(DialogInterface _DialogInterface, int _iWhich)
        {
            TestConfigHelper.getInstance().clearCameraConfig();

            cameraConfigPref.setValue(String.valueOf(cameraConfigOptions.get(cameraConfigOptions.size() - 1)));
        }
    }

    /**
     * Single-choice dialog for camera mirroring. The chosen index goes to setCameraMirror at once,
     * and the row shows the matching mirrorOptions label.
     */
    private class CameraMirrorClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(final View view)
        {
            final int _iCurrentOptionIndex = mirrorOptions.indexOf(cameraMirrorPref.getValue());

            new AlertDialog.Builder(TestSettingActivity.this)
                                                              .singleChoiceItems(mirrorOptions,
                                                                  _iCurrentOptionIndex,
                                                                  new DialogInterface.OnClickListener()
                                                                  {
                                                                      @Override
                                                                      public void onClick(DialogInterface _DialogInterface, int _iWhich)
                                                                      {
                                                                          markChanged(view);

                                                                          TestConfigHelper.getInstance().setCameraMirror(_iWhich);

                                                                          cameraMirrorPref.setValue(mirrorOptions.get(_iWhich));

                                                                          _DialogInterface.dismiss();
                                                                      }
                                                                  }
                                                              )
                                                              .titleId(R.string.test_setting_camera_mirror)
                                                              .show();
        }
    }

    /**
     * Single-choice dialog for the camera library. The choice is converted to a CameraLibrary
     * ordinal and written to the config at once.
     */
    private class CameraLibraryClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(final View view)
        {
            final int _iCurrentOptionIndex = cameraLibraryOptions.indexOf(cameraLibraryPref.getValue().toString());

            new AlertDialog.Builder(TestSettingActivity.this)
                                                              .singleChoiceItems(cameraLibraryOptions, _iCurrentOptionIndex,
                                                                  (dialog, which) -> onLibrarySelected(view, dialog, which))
                                                              .layout(R.layout.set_camera_config_dialog)
                                                              .titleId(R.string.test_setting_camera_library)
                                                              .negativeButton(R.string.dialog_Cancel, null)
                                                              .create()
                                                              .show();
        }

        private void onLibrarySelected(View view, DialogInterface dialog, int which)
        {
            markChanged(view);

            String selectedValue = cameraLibraryOptions.get(which);

            cameraLibraryPref.setValue(selectedValue);

            int camera_library = toPfCameraLibrary(which);

            TestConfigHelper.getInstance().setCameraLibrary(camera_library);

            dialog.dismiss();
        }

        /**
         * Index 0 maps to the CAMERA_1 ordinal and index 1 to CAMERA_2. Any other index also falls
         * through to CAMERA_1 through the shared default and case 0.
         */
        private int toPfCameraLibrary(int i)
        {
            switch (i)
            {
                default:
                case 0:
                    return PfCameraFactory.CameraLibrary.CAMERA_1.ordinal();
                case 1:
                    return PfCameraFactory.CameraLibrary.CAMERA_2.ordinal();
            }
        }
    }

    /**
     * Order must match toPfCameraLibrary and the CameraLibrary ordinals, because setupSettingList
     * picks the label using the stored ordinal as an index.
     */
    private final List<String> cameraLibraryOptions = ImmutableList.of("Camera1",
                                                             "Camera2"
    );

    /**
     * bcServerPref may be null when called before setupInfoLists has built the row. In that case
     * nothing happens.
     */
    private void refreshBcServerValue()
    {
        if (bcServerPref != null)
        {
            bcServerPref.setValue(BcLib.getServerName());
        }
    }

    /**
     * Changes only the row text. The config gets the value when saveSettings runs.
     */
    private void updateForceAdSource(String adSource)
    {
        if (forceAdSourcePref != null)
        {
            forceAdSourcePref.setValue(adSource);
        }
    }
    /**
     * Same as updateForceAdSource, for the mediation source row.
     */
    private void updateForceAdmobSource(String adSource) {
        if(forceAdmobSourcePref!=null){
            forceAdmobSourcePref.setValue(adSource);
        }
    }

    /**
     * Same as updateForceAdSource, for the banner mediation source row.
     */
    private void updateForceBannerSource(String bannerSource) {
        if(forceBannerSourcePref!=null){
            forceBannerSourcePref.setValue(bannerSource);
        }
    }

    /**
     * Passed to BcLib's server dialog so that choosing a server refreshes the BeautyCircle row.
     */
    public Runnable bcRefreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            refreshBcServerValue();
        }
    };

    /**
     * Adds nothing to PreferenceView.Builder beyond its constructor. Every row except the IAP ones
     * is built through this type.
     */
    public static class TestSettingItemBuilder extends PreferenceView.Builder
    {
        public TestSettingItemBuilder(Context context)
        {
            super(context);
        }
    }

    /**
     * Log tag taken from the simple class name.
     */
    private static final String TAG = TestSettingActivity.class.getSimpleName();
}
