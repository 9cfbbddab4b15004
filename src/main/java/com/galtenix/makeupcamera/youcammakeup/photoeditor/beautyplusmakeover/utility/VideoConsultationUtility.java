package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBA;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBrand;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl;
import com.perfectcorp.model.network.store.QueryProductByLookResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.version.AppVersionInfo;
import com.perfectcorp.model.network.store.QueryProductBySkuResponse;
import com.pf.common.android.PackageUtils;
import com.pf.common.permission.PermissionHelper;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model.MeetingInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The state of a one-on-one video consultation: which call the app is in, and what the beauty
 * advisor has shared in it (look details, cart items and teaching info, each under the live code
 * of the feature it belongs to).
 */
public final class VideoConsultationUtility {

    private static final String CALL_ACTIVITY =
            "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.VideoConsultationActivity";

    /** Consultation log lines go to logcat and to the consultation debug log. */
    public static final class VideoConsultationLogger {
        private static final String PREFIX = "[VideoConsultation] ";

        private VideoConsultationLogger() {
        }

        public static void debug(String tag, String message) {
            Log.d(tag, message);
            DebugLogger.log(tag, PREFIX + message);
        }

        public static void d(String tag, String message) {
            debug(tag, message);
        }

        public static void info(String tag, String message) {
            Log.i(tag, message);
            DebugLogger.log(tag, PREFIX + message);
        }

        public static void i(String tag, String message) {
            info(tag, message);
        }

        public static void error(String tag, String message) {
            Log.e(tag, message);
            DebugLogger.logError(tag, PREFIX + message, null);
        }

        public static void e(String tag, String message) {
            error(tag, message);
        }
    }

    private static volatile MeetingInfo meeting;
    private static volatile VideoConsultationUtility instance;

    private final Map<String, String> lookDetails = new ConcurrentHashMap<>();
    private final Map<String, String> cartItems = new ConcurrentHashMap<>();
    private final Map<String, String> teachingInfos = new ConcurrentHashMap<>();

    /** The kinds of products the meeting offers, known once its products have been queried. */
    public final ProductTypeHelper productTypeHelper = new ProductTypeHelper();
    /** Emits true once the product kinds are known. */
    public final BehaviorSubject<Boolean> productTypeSource = BehaviorSubject.create();

    private final Map<String, QueryProductByLookResponse> lookProducts = new ConcurrentHashMap<>();
    private final Map<String, QueryProductBySkuResponse> products = new ConcurrentHashMap<>();
    private final List<LiveCategoryCtrl.LiveCategory> liveCategories = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean showSingleMakeupPanel = true;

    /** What a meeting's product list holds. */
    public enum ProductType {
        MAKEUP, ONLY_ONE_MAKEUP
    }

    /** The product kinds of the meeting; pending until its products have been queried. */
    public final class ProductTypeHelper {
        private final EnumSet<ProductType> types = EnumSet.noneOf(ProductType.class);
        private boolean pending = true;

        public synchronized boolean isPending() {
            return pending;
        }

        public synchronized EnumSet<ProductType> getTypes() {
            return EnumSet.copyOf(types);
        }

        public synchronized boolean has(ProductType type) {
            return types.contains(type);
        }

        /** One makeup category means ONLY_ONE_MAKEUP; any makeup at all means MAKEUP. */
        synchronized void setFromCategories(List<LiveCategoryCtrl.LiveCategory> categories) {
            types.clear();
            if (!categories.isEmpty()) {
                types.add(ProductType.MAKEUP);
            }
            if (categories.size() == 1) {
                types.add(ProductType.ONLY_ONE_MAKEUP);
            }
            pending = false;
            productTypeSource.onNext(true);
        }
    }

    private VideoConsultationUtility() {
    }

    /** Meetings list their own products; the brand's whole list is the fallback outside one. */
    public boolean isMeetingQueryEnabled() {
        final MeetingInfo m = meeting;
        return m != null && m.getMeetingId() != null && !m.getMeetingId().isEmpty();
    }

    /**
     * The products of the meeting. The video calling server holds them; without it the meeting
     * offers none, and the product kinds become known (empty) all the same.
     */
    public Single<DoNetworkBrand.ProductObjects> queryMeetingProducts(MeetingInfo meetingInfo) {
        return Single.fromCallable(() -> onProductsQueried(new DoNetworkBrand.ProductObjects(Collections.<String>emptyList())));
    }

    /** The products of the brand, as queryMeetingProducts. */
    public Single<DoNetworkBrand.ProductObjects> queryBrandProducts(String brandId, boolean isBA) {
        return Single.fromCallable(() -> onProductsQueried(new DoNetworkBrand.ProductObjects(Collections.<String>emptyList())));
    }

    private DoNetworkBrand.ProductObjects onProductsQueried(DoNetworkBrand.ProductObjects products) {
        productTypeHelper.setFromCategories(getLiveCategories());
        return products;
    }

    /** The makeup categories the meeting's products fall in. */
    public List<LiveCategoryCtrl.LiveCategory> getLiveCategories() {
        synchronized (liveCategories) {
            return new ArrayList<>(liveCategories);
        }
    }

    public void setLiveCategories(List<LiveCategoryCtrl.LiveCategory> categories) {
        synchronized (liveCategories) {
            liveCategories.clear();
            liveCategories.addAll(categories);
        }
    }

    /** Whether a meeting with a single makeup still shows its panel. */
    public boolean shouldShowSingleMakeupPanel() {
        return showSingleMakeupPanel;
    }

    public void setShowSingleMakeupPanel(boolean show) {
        showSingleMakeupPanel = show;
    }

    /** The shop's products of SKU items, by SKU item guid, as the advisor's shop answered. */
    public Map<String, QueryProductBySkuResponse> getProductMap() {
        return java.util.Collections.unmodifiableMap(products);
    }

    public QueryProductBySkuResponse getProduct(String skuItemGuid) {
        return skuItemGuid == null ? null : products.get(skuItemGuid);
    }

    public QueryProductBySkuResponse getCachedProduct(String skuItemGuid) {
        return getProduct(skuItemGuid);
    }

    public void putProduct(String skuItemGuid, QueryProductBySkuResponse product) {
        if (skuItemGuid != null && product != null) {
            products.put(skuItemGuid, product);
        }
    }

    /** Products can be bought during the call once the shop has answered for some of them. */
    public boolean isShoppingEnabled() {
        return isActive() && !products.isEmpty();
    }

    /** The products of a look the advisor shared, or null. */
    public QueryProductByLookResponse getLookProducts(String lookId) {
        return lookId == null ? null : lookProducts.get(lookId);
    }

    public void putLookProducts(String lookId, QueryProductByLookResponse response) {
        if (lookId != null && response != null) {
            lookProducts.put(lookId, response);
        }
    }

    /** Tells that the network is gone; the button retries. */
    public static void showNoConnectionDialog(Activity activity, DialogInterface.OnClickListener onRetry) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.network_not_available)
                .setPositiveButton(R.string.more_retry, onRetry)
                .setCancelable(false)
                .show();
    }

    /** Shows the message; its button goes on with what the message is about. */
    public static void showAlertDialog(Activity activity, String message, DialogInterface.OnClickListener onOk) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setCancelable(false)
                .show();
    }

    /** Shows the error; the button retries. */
    public static void showErrorDialog(Activity activity, String message, DialogInterface.OnClickListener onRetry) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.more_retry, onRetry)
                .setCancelable(false)
                .show();
    }

    public static synchronized VideoConsultationUtility getInstance() {
        if (instance == null) {
            instance = new VideoConsultationUtility();
        }
        return instance;
    }

    /** Clears what an earlier consultation left behind before a new one starts. */
    public static void init() {
        getInstance().release();
    }

    /** Video calling needs the camera and the network stack, which every supported device has. */
    public static boolean isAvailable() {
        return true;
    }

    /** Whether the app is in a video consultation: a call has been started and not released. */
    public static boolean isEnabled() {
        return meeting != null;
    }

    public static boolean isVideoConsultationMode() {
        return isEnabled();
    }

    public static boolean isVideoConsultation() {
        return isEnabled();
    }

    public static boolean isConsultationMode() {
        return isEnabled();
    }

    /** Whether the started call is still running. */
    public static boolean isActive() {
        final MeetingInfo m = meeting;
        return m != null && m.active;
    }

    public static boolean isInConsultation() {
        return isActive();
    }

    public static boolean isInVideoConsultation() {
        return isActive();
    }

    /**
     * Asks the video calling server whether the user is a beauty advisor; the answer carries the
     * advisor record, or none.
     */
    public static Future<DoNetworkBA.Result<DoNetworkBA.IsBAResult>> checkConsultation(long userId, boolean refresh) {
        VideoConsultationLogger.debug("VideoConsultationUtility", "check consultation for " + userId + (refresh ? " (refresh)" : ""));
        return DoNetworkBA.isBA(userId);
    }

    public static void log(String tag, String message) {
        VideoConsultationLogger.d(tag, message);
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long durationMs) {
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, durationMs));
        final long h = seconds / 3600;
        final long m = seconds % 3600 / 60;
        final long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static void startCall(Activity activity, MeetingInfo meetingInfo, boolean showTeachModeIndicator) {
        startMeeting(activity, meetingInfo, showTeachModeIndicator);
    }

    /**
     * Opens the call screen for the meeting; from then on the app is in video consultation until
     * release().
     */
    public static void startMeeting(Activity activity, MeetingInfo meetingInfo, boolean showTeachModeIndicator) {
        meeting = meetingInfo;
        VideoConsultationLogger.info("VideoConsultationUtility", "start meeting " + meetingInfo.getMeetingId());
        activity.startActivity(new Intent()
                .setClassName(activity, CALL_ACTIVITY)
                .putExtra("MEETING_INFO", meetingInfo)
                .putExtra("BUNDLE_KEY_SHOW_TEACH_MODE_INDICATOR", showTeachModeIndicator));
    }

    /** Drops what the advisor shared (looks, cart items, teaching info); the call itself goes on. */
    public static void clearVideoConsultationProducts() {
        final VideoConsultationUtility utility = getInstance();
        utility.lookDetails.clear();
        utility.cartItems.clear();
        utility.teachingInfos.clear();
    }

    /** Ends the consultation: the meeting and everything shared in it are dropped. */
    public void release() {
        meeting = null;
        lookProducts.clear();
        products.clear();
        liveCategories.clear();
        lookDetails.clear();
        cartItems.clear();
        teachingInfos.clear();
    }

    public String findLookDetails(String liveCode) {
        return liveCode == null ? null : lookDetails.get(liveCode);
    }

    public String findCartItem(String liveCode) {
        return liveCode == null ? null : cartItems.get(liveCode);
    }

    public String findTeachingInfo(String liveCode) {
        return liveCode == null ? null : teachingInfos.get(liveCode);
    }

    private static final List<String> DAYS = Arrays.asList("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat");
    private static final Pattern SERVICE_HOURS = Pattern.compile("(\\w{3})(?:-(\\w{3}))?, (\\d{1,2}):(\\d{2})-(\\d{1,2}):(\\d{2})");

    /**
     * Whether the time falls in the hours a brand takes calls, given as "Mon-Fri, 10:00-18:00"
     * (or a single day, "Sat, 10:00-14:00") in the device's zone. Hours it can't read never
     * match.
     */
    public static boolean isInServiceHours(String serviceHours, long time) {
        final Matcher m = serviceHours == null ? null : SERVICE_HOURS.matcher(serviceHours.trim());
        if (m == null || !m.matches()) {
            return false;
        }
        final int firstDay = DAYS.indexOf(m.group(1));
        final int lastDay = m.group(2) != null ? DAYS.indexOf(m.group(2)) : firstDay;
        if (firstDay < 0 || lastDay < 0) {
            return false;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        final int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // A range may wrap the week's end, e.g. "Sat-Mon".
        final boolean inDays = firstDay <= lastDay ? day >= firstDay && day <= lastDay : day >= firstDay || day <= lastDay;
        final int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        final int open = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
        final int close = Integer.parseInt(m.group(5)) * 60 + Integer.parseInt(m.group(6));
        return inDays && minute >= open && minute < close;
    }

    /** A brand card's schedule is written as its service hours. */
    public static boolean isInServiceTime(String schedule, long time) {
        return isInServiceHours(schedule, time);
    }

    /** The running app is older than the version the video calling server asks for. */
    public static boolean isUpdateRequired(CharSequence minimumVersion) {
        return VersionUtils.isNewerVersion(AppVersionInfo.getVersionName(), minimumVersion);
    }

    public static boolean isAppVersionTooLow(String minimumVersion) {
        return isUpdateRequired(minimumVersion);
    }

    /** The signed-in user's known age is below the minimum the server asks for. */
    public static boolean isUnderLegalAge() {
        final DoNetworkManager.InitResponse init = DoNetworkManager.getInstance().response;
        final int minAge = init != null && init.misc != null ? init.misc.minAge : 0;
        final int age = AccountManager.getAge(new Date());
        return age > 0 && age < minAge;
    }

    /** Whether the server lets callers who are not signed in call as guests. */
    public static boolean isGuestCallEnabled() {
        final DoNetworkManager.InitResponse init = DoNetworkManager.getInstance().response;
        return init != null && init.enableGuestCall;
    }

    /** A call needs the camera and the microphone. */
    public static PermissionHelper.Builder callPermissionBuilder(Activity activity) {
        return (PermissionHelper.Builder) new PermissionHelper.Builder(activity, R.string.permission_camera_fail)
                .requiredPermissions(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
    }

    public static PermissionHelper.Builder permissionRequest(Activity activity) {
        return callPermissionBuilder(activity);
    }

    /** Opens the page where the user's call credit is topped up, when the server names one. */
    public static void openBalancePage(Activity activity) {
        final DoNetworkManager.InitResponse init = DoNetworkManager.getInstance().response;
        if (init != null && init.misc != null && !TextUtils.isEmpty(init.misc.balanceUrl)) {
            ActivityHelper.openUrl(activity, init.misc.balanceUrl, false);
        }
    }

    public static void showMessageDialog(Activity activity, String message, DialogInterface.OnClickListener onOk) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setCancelable(false)
                .show();
    }

    /** Something went wrong; the button goes on as the caller says. */
    public static void showErrorDialog(Activity activity, DialogInterface.OnClickListener onOk) {
        showMessageDialog(activity, Globals.getInstance().getString(R.string.more_error), onOk);
    }

    public static void showServerErrorDialog(Activity activity) {
        showMessageDialog(activity, Globals.getInstance().getString(R.string.network_server_not_available), null);
    }

    public static void showNoNetworkDialog(Activity activity) {
        showNoNetworkDialog(activity, null);
    }

    public static void showNoNetworkDialog(Activity activity, DialogInterface.OnClickListener onOk) {
        showMessageDialog(activity, Globals.getInstance().getString(R.string.network_not_available), onOk);
    }

    public static void showNetworkError(Activity activity) {
        showNoNetworkDialog(activity);
    }

    public static void showLoadError(Activity activity) {
        showMessageDialog(activity, Globals.getInstance().getString(R.string.vc_load_error), null);
    }

    /** The app must be updated to call; the update button opens the store. */
    public static void showUpdateDialog(Activity activity, DialogInterface.OnClickListener onCancel) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.Message_Dialog_update_app_to_try)
                .setPositiveButton(R.string.dialog_update_btn, (dialog, which) -> PackageUtils.openMarket(activity, activity.getPackageName(), "", ""))
                .setNegativeButton(R.string.dialog_Cancel, onCancel)
                .show();
    }

    /** The user has no credit left for a paid call. */
    public static void showInsufficientCreditDialog(Activity activity, DialogInterface.OnClickListener onCancel, DialogInterface.OnClickListener onTopUp) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.vc_insufficient_credit)
                .setPositiveButton(android.R.string.ok, onTopUp)
                .setNegativeButton(R.string.dialog_Cancel, onCancel)
                .show();
    }

    /** The credit lasts only a few minutes at the brand's price; calling is confirmed. */
    public static void showLowCreditDialog(Activity activity, DialogInterface.OnClickListener onCancel, DialogInterface.OnClickListener onCall, long credit, int creditPerMinute) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final long minutes = creditPerMinute > 0 ? credit / creditPerMinute : 0;
        new android.app.AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.your_call_minutes_available_without_balance, String.valueOf(minutes)))
                .setPositiveButton(android.R.string.ok, onCall)
                .setNegativeButton(R.string.dialog_Cancel, onCancel)
                .show();
    }

    public static void showCreditConfirmDialog(Activity activity, DialogInterface.OnClickListener onCancel, DialogInterface.OnClickListener onCall, long credit, int creditPerMinute) {
        showLowCreditDialog(activity, onCancel, onCall, credit, creditPerMinute);
    }

    /** A caller who is not signed in may call as a guest, or says they are under age. */
    public static void showGuestCallDialog(Activity activity, Runnable onGuestCall, Runnable onUnderage) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.legal_age_prompt)
                .setPositiveButton(R.string.guest_caller, (dialog, which) -> onGuestCall.run())
                .setNegativeButton(R.string.underage_browse_hot_trend_btn, (dialog, which) -> onUnderage.run())
                .show();
    }

    /**
     * A brand's own colours on the call wall: its theme colour as the buttons' background, and
     * its service hours written under its name.
     */
    public static final class POCBrand {
        private static final int DEFAULT_COLOR = Color.rgb(0xE9, 0x1E, 0x63);
        private final int backgroundColor;

        private POCBrand(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        /** The brand of a theme colour such as "#E91E63"; the default colours when it has none. */
        public static POCBrand fromColor(String color) {
            try {
                return new POCBrand(TextUtils.isEmpty(color) ? DEFAULT_COLOR : Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                return new POCBrand(DEFAULT_COLOR);
            }
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public CharSequence formatOneBrandHours(String dayAndTime) {
            return Globals.getInstance().getString(R.string.vc_service_hours, dayAndTime);
        }

        public CharSequence formatTwoBrandHours(String dayAndTime, String brandName) {
            return Globals.getInstance().getString(R.string.vc_brand_service_hours, brandName, dayAndTime);
        }
    }
}
