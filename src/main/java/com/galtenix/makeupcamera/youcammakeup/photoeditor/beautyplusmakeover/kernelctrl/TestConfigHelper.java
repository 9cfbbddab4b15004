package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The tester's settings, made on the test setting page and kept in their own preferences file.
 * Everything is off until a tester applies settings there (save()); edits made on the page are
 * held in memory until then, and reload() drops them.
 */
public final class TestConfigHelper {
    /** Where the test setting page writes what it exports. */
    public static final String CONFIG_FOLDER = BaseConfigHelper.CONFIG_FOLDER;

    private static final String PREFS = "test_config";
    private static final String ENABLED = "enabled";
    private static final TestConfigHelper INSTANCE = new TestConfigHelper();

    // Edits not yet saved, by preference key.
    private final Map<String, Object> edits = new HashMap<>();

    private TestConfigHelper() {
    }

    public static TestConfigHelper getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A database integrity outcome the tester forces. */
    public enum DBIntegrity {
        AUTO("Auto"),
        FORCE_PASS("Force pass"),
        FORCE_FAIL("Force fail");

        public final String displayName;

        DBIntegrity(String displayName) {
            this.displayName = displayName;
        }

        public static DBIntegrity fromDisplayName(String name) {
            for (DBIntegrity value : values()) {
                if (value.displayName.equals(name)) {
                    return value;
                }
            }
            return AUTO;
        }
    }

    /** The camera facing and orientation the tester forces in place of the camera's own info. */
    public static final class CameraConfig {
        public final boolean isFront;
        public final int orientation;

        CameraConfig(boolean isFront, int orientation) {
            this.isFront = isFront;
            this.orientation = orientation;
        }
    }

    private synchronized Object get(String key, Object defaultValue) {
        if (edits.containsKey(key)) {
            return edits.get(key);
        }
        if (!isEnabled()) {
            return defaultValue;
        }
        Object value = prefs().getAll().get(key);
        return value != null && value.getClass() == defaultValue.getClass() ? value : defaultValue;
    }

    private boolean getBoolean(String key) {
        return (Boolean) get(key, false);
    }

    private String getString(String key, String defaultValue) {
        return (String) get(key, defaultValue);
    }

    private int getInt(String key, int defaultValue) {
        return (Integer) get(key, defaultValue);
    }

    private synchronized void set(String key, Object value) {
        edits.put(key, value);
    }

    /** Drops the edits not saved yet, so the settings read as they are on file. */
    public synchronized void reload() {
        edits.clear();
    }

    /** Writes the edits to the settings file; from then on the test settings are in force. */
    public synchronized void save() {
        SharedPreferences.Editor editor = prefs().edit().putBoolean(ENABLED, true);
        for (Map.Entry<String, Object> edit : edits.entrySet()) {
            Object value = edit.getValue();
            if (value == null) {
                editor.remove(edit.getKey());
            } else if (value instanceof Boolean) {
                editor.putBoolean(edit.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(edit.getKey(), (Integer) value);
            } else {
                editor.putString(edit.getKey(), value.toString());
            }
        }
        editor.commit();
        edits.clear();
    }

    public boolean hasSettingFile() {
        return prefs().contains(ENABLED);
    }

    /** Deletes the settings file: every test setting is back to its default and off. */
    public synchronized void resetToDefault() {
        edits.clear();
        prefs().edit().clear().commit();
    }

    // The test settings as a whole are switched on.
    public boolean isEnabled() {
        return prefs().getBoolean(ENABLED, false);
    }

    // The eye colour panel shows its colour and size bars on the camera.
    public boolean isLiveEnabled() {
        return getBoolean("live_seekbar");
    }

    // Debug SKUs are shown in place of the released ones.
    public boolean isOverride() {
        return isEnabled() && prefs().getBoolean("override", false);
    }

    // A toast tells of each SKU download.
    public boolean isProgressEnabled() {
        return isShowSkuDownloadToast();
    }

    public boolean isShowSkuDownloadToast() {
        return getBoolean("progress");
    }

    public void setShowSkuDownloadToast(boolean enabled) {
        set("progress", enabled);
    }

    // Memory and device figures are logged (and toasted) for the tester.
    public boolean isDebugInfoEnabled() {
        return isMemoryToastEnabled();
    }

    public boolean isMemoryToastEnabled() {
        return getBoolean("debug_info");
    }

    public void setMemoryToastEnabled(boolean enabled) {
        set("debug_info", enabled);
    }

    public boolean isSkuDebugInfoEnabled() {
        return isShowSkuDebugInfoToast();
    }

    public boolean isShowSkuDebugInfoToast() {
        return getBoolean("sku_debug_info");
    }

    public void setShowSkuDebugInfoToast(boolean enabled) {
        set("sku_debug_info", enabled);
    }

    // The country the content service should assume, or "" to let it tell from the address.
    public String getForcedIpCountry() {
        return getForceIpCountry();
    }

    public String getForceIpCountry() {
        return getString("forced_ip_country", "");
    }

    public void setForceIpCountry(String country) {
        set("forced_ip_country", country);
    }

    // How often a consultation device checks in; 60 minutes unless a tester shortened it.
    public int getDeviceCheckIntervalMinutes() {
        try {
            return Integer.parseInt(getDeviceStatusCheckingInterval().trim());
        } catch (NumberFormatException e) {
            return 60;
        }
    }

    public String getDeviceStatusCheckingInterval() {
        return getString("device_check_interval_minutes", "60");
    }

    public void setDeviceStatusCheckingInterval(String minutes) {
        set("device_check_interval_minutes", minutes);
    }

    public String getDeviceStatusChangingDialogIdleTime() {
        return getString("device_status_dialog_idle_time", "");
    }

    public void setDeviceStatusChangingDialogIdleTime(String time) {
        set("device_status_dialog_idle_time", time);
    }

    // The camera library, as a PfCameraFactory.CameraLibrary ordinal.
    public int getCameraLibrary() {
        return getInt("camera_library", 0);
    }

    public void setCameraLibrary(int library) {
        set("camera_library", library);
    }

    // Degrees the face detector rotates frames by; -1 lets it tell from the device.
    public int getFaceDetectionOrientation() {
        return getInt("face_detection_orientation", -1);
    }

    public void setFaceDetectionOrientation(int degrees) {
        set("face_detection_orientation", degrees);
    }

    /** The forced camera facing and orientation, or null to use the camera's own info. */
    public CameraConfig getCameraConfig() {
        int orientation = getInt("camera_orientation", -1);
        return orientation < 0 ? null : new CameraConfig(getBoolean("camera_front"), orientation);
    }

    public void setCameraConfig(boolean isFront, int orientation) {
        set("camera_front", isFront);
        set("camera_orientation", orientation);
    }

    public void clearCameraConfig() {
        set("camera_orientation", -1);
    }

    // 0 uses the brand's setting; else no flip, flip portrait or flip landscape.
    public int getCameraMirror() {
        return getInt("camera_mirror", 0);
    }

    public void setCameraMirror(int mirror) {
        set("camera_mirror", mirror);
    }

    public String getForceAdSource() {
        return getString("force_ad_source", "Auto");
    }

    public void setForceAdSource(String source) {
        set("force_ad_source", source);
    }

    public String getForceAdmobMediationSource() {
        return getString("force_admob_mediation_source", "Auto");
    }

    public void setForceAdmobMediationSource(String source) {
        set("force_admob_mediation_source", source);
    }

    public String getForceBannerMediationSource() {
        return getString("force_banner_mediation_source", "Auto");
    }

    public void setForceBannerMediationSource(String source) {
        set("force_banner_mediation_source", source);
    }

    // The country the app takes as the user's, or "" for the real one.
    public String getCountry() {
        return getString("country", "");
    }

    public void setCountry(String country) {
        set("country", country);
    }

    public String getBannerAdUnitItemId() {
        return getString("banner_ad_unit_item_id", "");
    }

    public void setBannerAdUnitItemId(String id) {
        set("banner_ad_unit_item_id", id);
    }

    public String getAdvertisingId() {
        return getString("advertising_id", "");
    }

    public void setAdvertisingId(String id) {
        set("advertising_id", id);
    }

    public DBIntegrity getDBIntegrity() {
        return DBIntegrity.valueOf(getString("db_integrity", DBIntegrity.AUTO.name()));
    }

    public void setDBIntegrity(DBIntegrity integrity) {
        set("db_integrity", integrity.name());
    }

    // The category the "download more makeup" item fetches, a CategoryType name.
    public String getDownloadMoreMakeupCategory() {
        return getString("download_more_makeup_category", "EYE_LINES");
    }

    public void setDownloadMoreMakeupCategory(String category) {
        set("download_more_makeup_category", category);
    }

    public void setTestServer(boolean testServer) {
        set("test_server", testServer);
    }

    // Network requests are logged; taken over by the network task manager at start.
    public boolean isPrintNetworkRequest() {
        return getBoolean("print_network_request");
    }

    public void setPrintNetworkRequest(boolean print) {
        set("print_network_request", print);
    }

    public boolean isSkuBypassDateCheck() {
        return getBoolean("sku_bypass_date_check");
    }

    public void setSkuBypassDateCheck(boolean value) {
        set("sku_bypass_date_check", value);
    }

    public boolean isTestUpgradeFailed() {
        return getBoolean("test_upgrade_failed");
    }

    public void setTestUpgradeFailed(boolean value) {
        set("test_upgrade_failed", value);
    }

    public boolean isDebugLiveFps() {
        return getBoolean("debug_live_fps");
    }

    public void setDebugLiveFps(boolean value) {
        set("debug_live_fps", value);
    }

    public boolean isConsultationFastPass() {
        return getBoolean("consultation_fast_pass");
    }

    public void setConsultationFastPass(boolean value) {
        set("consultation_fast_pass", value);
    }

    public boolean isForceSendConsultationCountlyEvent() {
        return getBoolean("force_send_consultation_countly_event");
    }

    public void setForceSendConsultationCountlyEvent(boolean value) {
        set("force_send_consultation_countly_event", value);
    }

    public boolean isRetrieveSkinRecordEnabled() {
        return getBoolean("retrieve_skin_record");
    }

    public void setRetrieveSkinRecordEnabled(boolean value) {
        set("retrieve_skin_record", value);
    }

    public boolean isSkinCareScoreInputDialogEnabled() {
        return getBoolean("skin_care_score_input_dialog");
    }

    public void setSkinCareScoreInputDialogEnabled(boolean value) {
        set("skin_care_score_input_dialog", value);
    }

    public boolean isForceEnableOpeningTutorial() {
        return getBoolean("force_enable_opening_tutorial");
    }

    public void setForceEnableOpeningTutorial(boolean value) {
        set("force_enable_opening_tutorial", value);
    }

    public boolean isGcButtonEnabled() {
        return getBoolean("gc_button");
    }

    public void setGcButtonEnabled(boolean value) {
        set("gc_button", value);
    }

    public boolean isVideoConsultationFree() {
        return getBoolean("video_consultation_free");
    }

    public void setVideoConsultationFree(boolean value) {
        set("video_consultation_free", value);
    }

    public boolean isVideoConsultFrameDumperEnabled() {
        return getBoolean("video_consult_frame_dumper");
    }

    public void setVideoConsultFrameDumperEnabled(boolean value) {
        set("video_consult_frame_dumper", value);
    }

    public boolean isVideoConsultFrameDumperDecodeEnabled() {
        return getBoolean("video_consult_frame_dumper_decode");
    }

    public void setVideoConsultFrameDumperDecodeEnabled(boolean value) {
        set("video_consult_frame_dumper_decode", value);
    }

    public boolean isAdaptiveCameraFpsByQviEnabled() {
        return getBoolean("adaptive_camera_fps_by_qvi");
    }

    public void setAdaptiveCameraFpsByQviEnabled(boolean value) {
        set("adaptive_camera_fps_by_qvi", value);
    }

    public boolean isWebContentDebug() {
        return getBoolean("web_content_debug");
    }

    public void setWebContentDebug(boolean value) {
        set("web_content_debug", value);
    }

    public boolean isMakeupCamSaveOriginalPhoto() {
        return getBoolean("makeup_cam_save_original_photo");
    }

    public void setMakeupCamSaveOriginalPhoto(boolean value) {
        set("makeup_cam_save_original_photo", value);
    }

    public boolean isAcneSaveOriginalPhoto() {
        return getBoolean("acne_save_original_photo");
    }

    public void setAcneSaveOriginalPhoto(boolean value) {
        set("acne_save_original_photo", value);
    }

    public boolean isVideoConsultProvideHd() {
        return getBoolean("video_consult_provide_hd");
    }

    public void setVideoConsultProvideHd(boolean value) {
        set("video_consult_provide_hd", value);
    }

    public boolean isVideoConsultRequestHd() {
        return getBoolean("video_consult_request_hd");
    }

    public void setVideoConsultRequestHd(boolean value) {
        set("video_consult_request_hd", value);
    }

    public boolean isVideoConsultForceCbr() {
        return getBoolean("video_consult_force_cbr");
    }

    public void setVideoConsultForceCbr(boolean value) {
        set("video_consult_force_cbr", value);
    }

    public boolean isFilterLayout() {
        return getBoolean("filter_layout");
    }

    public void setFilterLayout(boolean value) {
        set("filter_layout", value);
    }

    public boolean isForceGpuBenchmark() {
        return getBoolean("force_gpu_benchmark");
    }

    public void setForceGpuBenchmark(boolean value) {
        set("force_gpu_benchmark", value);
    }

    public boolean isLiveEyeContactIntensityEnabled() {
        return getBoolean("live_eye_contact_intensity");
    }

    public void setLiveEyeContactIntensityEnabled(boolean value) {
        set("live_eye_contact_intensity", value);
    }

    // The live preview's pixel format (an ImageFormat) the tester forces; -1 for the camera's own.
    public int getLivePixelFormat() {
        return getInt("live_pixel_format", -1);
    }

    // The front camera's preview size the tester forces; 0 for the benchmark's choice.
    public int getLivePreviewWidth() {
        return getInt("live_preview_width", 0);
    }

    public int getLivePreviewHeight() {
        return getInt("live_preview_height", 0);
    }

    // A picture the live makeup renderer takes in place of the camera's frames; null for none.
    public LiveMakeupTestConfig getLiveMakeupTestConfig() {
        String path = getString("live_test_frame_path", "");
        return path.isEmpty() ? null : new LiveMakeupTestConfig(path);
    }

    /** The live makeup renderer's test input. */
    public static final class LiveMakeupTestConfig {
        private final String framePath;

        LiveMakeupTestConfig(String framePath) {
            this.framePath = framePath;
        }

        public String getFramePath() {
            return framePath;
        }
    }
}
