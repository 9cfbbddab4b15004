package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

import android.app.Activity;
import android.net.Uri;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.RedirectHandler;
import com.perfectcorp.billing.BillingHelper;
import com.perfectcorp.model.Model;
import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Single;

/**
 * The in-app web store: where its page is, what a store item carries, and the actions the page
 * asks for (ymk:// links and script calls), handed on to the store screens listening.
 */
public final class IAPWebStoreHelper {
    private static final List<WebEventListener> listeners = new CopyOnWriteArrayList<>();

    private IAPWebStoreHelper() {
    }

    /** Told of each action the store page asks for: its name, its value and what came with it. */
    public interface WebEventListener {
        void onActionReceived(String value, String action, Model data);
    }

    // The in-app store page; source tells where the user came from.
    public static String getStoreUrl(String source) {
        return "ymk://iap_page?SourceType=" + source;
    }

    /** What a store item unlocks: a titled collection of sub-items. */
    @JsonModel
    public static final class Payload {
        public final String title;
        public final List<String> subItems;

        public Payload() {
            title = "";
            subItems = Collections.emptyList();
        }
    }

    /** A store item as the page names it. */
    @JsonModel
    public static class ItemMetaData {
        public String guid;
    }

    /** The store page, in the app's language. */
    public static String getStoreUrl() {
        return getStoreUrl(false);
    }

    /** The store page, in the app's language; the free-trial page when asked. */
    public static String getStoreUrl(boolean freeTrial) {
        return YMKNetworkAPI.getServerUrl() + "/files/store.html?lang=" + Uri.encode(Value.getLanguage())
                + (freeTrial ? "&trial=1" : "");
    }

    public static void register(WebEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(WebEventListener listener) {
        listeners.remove(listener);
    }

    private static void notifyListeners(String value, String action, Model data) {
        for (WebEventListener listener : listeners) {
            listener.onActionReceived(value, action, data);
        }
    }

    /**
     * A ymk:// link of the store page: "purchase?sku=..." starts a purchase, "policy?url=..."
     * opens a policy page; an app link opens its screen; any other host is an action for the store
     * screens, its value in the "value" parameter.
     */
    public static void handleDeepLink(Activity activity, String host, Uri uri, IAPActivityHelper iapHelper, RedirectHandler redirectHandler) {
        switch (host) {
            case "purchase":
                // The store answers here; a purchase it does not confirm is an error to the page.
                String sku = uri.getQueryParameter("sku");
                if (sku == null || !BillingHelper.isPurchased(sku)) {
                    notifyListeners("purchase not completed: " + sku, "iap_error", null);
                }
                break;
            case "policy":
                redirectHandler.openPolicyLink(activity, String.valueOf(uri.getQueryParameter("url")));
                break;
            default:
                // An app link opens its screen, as in the other web screens; any other host is an
                // action for the store screens.
                try {
                    ActionUrlHelper.startActivityByActionUrl(uri.toString(), activity, null);
                } catch (RuntimeException e) {
                    notifyListeners(uri.getQueryParameter("value"), host, null);
                }
                break;
        }
    }

    /** The item's price from the store; this app's store prices nothing, so it fails. */
    public static Single<String> getItemPrice(ItemMetaData item) {
        return Single.error(new IllegalStateException("no price for " + item.guid));
    }

    /** Downloads the look the page names, then tells the page under its event id. */
    public static void downloadItem(String guid, String eid, String type) {
        LookNetworkTasks.CollectionLoadTaskBuilder.fromGuids(Collections.singletonList(guid)).build().load(true)
                .subscribe(result -> notifyListeners(guid, eid, null), e -> notifyListeners(String.valueOf(e), "iap_error", null));
    }

    /** Tries the item on, in the camera ("Live") or on a photo. */
    public static void useItem(Activity activity, IAPStruct.UseItemResponse item) {
        tryItem(activity, item.item, item.mode);
    }

    public static void freeTry(Activity activity, IAPStruct.FreeTryResponse item) {
        tryItem(activity, item.item, item.mode);
    }

    private static void tryItem(Activity activity, String guid, String mode) {
        Uri uri = Uri.parse(ActionUrlHelper.ACTION_URL_PREFIX + "action_trymakeupcamlooks").buildUpon()
                .appendQueryParameter("guid", guid).build();
        activity.runOnUiThread(() -> ActionUrlHelper.openTryMakeupCollection(activity, uri, mode, null));
    }
}
