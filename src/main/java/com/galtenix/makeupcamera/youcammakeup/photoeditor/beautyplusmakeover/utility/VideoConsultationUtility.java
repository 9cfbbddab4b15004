package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.cyberlink.beautycircle.utility.doserver.DoNetworkBA;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBrand;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl;
import com.perfectcorp.model.network.store.QueryProductByLookResponse;
import com.perfectcorp.model.network.store.QueryProductBySkuResponse;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model.MeetingInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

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
}
