/*
 * Builds the content service's URLs by joining the server address, "/service/V2/" and a service
 * name. The address comes from a system property, then a shared preference, then DEFAULT_HOST, and
 * it is re-read on every call. The request-parameter helpers build in layers: basic client params,
 * then common params adding device and language, then contentVersion. Many differently named
 * methods delegate to these few. Init data flows from queryInitDomain, which serves the raw reply
 * kept in YMKInitDomainHandler or calls initDomain. initDomain runs the request on one background
 * thread, checks its status and stores the reply. getErrorType turns failures into short keys for
 * screens.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.gson.annotations.SerializedName;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.InitDomainResponse;
import com.pf.common.AppContext;
import com.pf.common.utility.TextParser;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Addresses of the content service, the parameters every request carries, and the errors its
 * replies map to. The host comes from a setting, so a run can point the app at any server.
 */
public final class YMKNetworkAPI {

    /** System property naming the content service, e.g. "http://127.0.0.1:8765". */
    public static final String HOST_PROPERTY = "ymk.content.host";
    /** Shared preference (in the "ymk_network" file) that does the same as HOST_PROPERTY. */
    public static final String HOST_PREFERENCE = "content_host";
    /**
     * A loopback address, so when it is used isLocalHost reports true and isNetworkAvailable needs
     * no active network.
     */
    public static final String DEFAULT_HOST = "http://127.0.0.1:8765";
    private static final String SERVICE_PATH = "/service/V2/";

    /**
     * A single thread, so init fetches run one at a time in the order they were queued.
     */
    private static final Executor initExecutor = Executors.newSingleThreadExecutor();

    /**
     * Gson maps a reply's status string to a constant by these names. The alternate spellings let
     * "ok" and "Ok" read as OK too, but other casings match none of them.
     */
    public enum ResponseStatus {
        @SerializedName(value = "OK", alternate = {"ok", "Ok"})
        OK,
        @SerializedName(value = "ERROR", alternate = {"error", "Error"})
        ERROR,
        @SerializedName(value = "NOTFOUND", alternate = {"notfound", "NotFound"})
        NOTFOUND,
        @SerializedName(value = "OUTOFDATE", alternate = {"outofdate", "OutOfDate"})
        OUTOFDATE,
        @SerializedName(value = "NOTSUPPORT", alternate = {"notsupport", "NotSupport"})
        NOTSUPPORT,
        // The brand activation replies add these.
        @SerializedName(value = "EXPIRED", alternate = {"expired", "Expired"})
        EXPIRED,
        @SerializedName(value = "EXCEEDLIMITATION", alternate = {"exceedlimitation", "ExceedLimitation"})
        EXCEEDLIMITATION,
        @SerializedName(value = "NOTALLOWED", alternate = {"notallowed", "NotAllowed"})
        NOTALLOWED
    }

    /**
     * initDomain throws this when a reply's status is not OK. getErrorType files it under "Error"
     * unless the device is offline.
     */
    public static class StatusErrorException extends RuntimeException {
        public StatusErrorException() {
        }

        public StatusErrorException(String message) {
            super(message);
        }
    }

    /**
     * getErrorType maps this and TemplateVersionTooLowException to "OutOfDate",
     * TemplateNotFoundException to "NotFound" and TemplateNotSupportException to "NotSupport".
     */
    public static class TemplateOutOfDateException extends RuntimeException {
    }

    public static class TemplateNotSupportException extends RuntimeException {
    }

    public static class TemplateNotFoundException extends RuntimeException {
    }

    public static class TemplateVersionTooLowException extends RuntimeException {
    }

    /**
     * getErrorType maps this to "NoConnection", as it does any failure while the network is
     * unavailable.
     */
    public static class NoConnectionException extends RuntimeException {
    }

    /**
     * getErrorType has no case for this, so it reads as "Error" when online.
     */
    public static class DownloadFailedException extends RuntimeException {
    }

    /** A file to fetch: which task asks, what kind of file it is, and its address. */
    public static class DownloadRequest {
        public final long taskId;
        public final String name;
        public final URI uri;

        public DownloadRequest(long taskId, String name, URI uri) {
            this.taskId = taskId;
            this.name = name;
            this.uri = uri;
        }

        /** Where the file is kept: one folder per kind, one file per task. */
        public File getFile() {
            String path = uri.getPath();
            // The extension is taken only when the last dot comes after the last slash.
            // "/img/logo.png" gives ".png", while "/v1.2/logo" gives "" because its dot (index 3)
            // lies before the last slash (index 5). A URI with no path also gives "".
            String ext = path != null && path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.')) : "";
            // Example: name "logo" and taskId 42 give <cacheRoot>/logo/42.png, so the same task
            // and kind always resolve to the same file.
            return new File(new File(getCacheRoot(), name), taskId + ext);
        }
    }

    /** An image to fetch, e.g. a brand logo. */
    public static class ImageRequest extends DownloadRequest {
        /**
         * Adds nothing to DownloadRequest; only the type differs.
         */
        public ImageRequest(long taskId, String name, URI uri) {
            super(taskId, name, uri);
        }
    }

    private YMKNetworkAPI() {
    }

    /** The system property wins over the preference; with neither set the local server is used. */
    public static String getServerUrl() {
        String host = System.getProperty(HOST_PROPERTY);
        // An empty property counts as unset, so the preference is tried next.
        if (host == null || host.isEmpty()) {
            Context context = AppContext.get();
            if (context != null) {
                // Without an app context the preference is skipped and the default applies.
                host = context.getSharedPreferences("ymk_network", Context.MODE_PRIVATE).getString(HOST_PREFERENCE, null);
            }
        }
        if (host == null || host.isEmpty()) {
            host = DEFAULT_HOST;
        }
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /**
     * The write is asynchronous (apply). Because getServerUrl reads the preference on every call,
     * later URLs use the new host unless the system property is set. Without an app context
     * nothing is saved.
     */
    public static void setServerUrl(String host) {
        Context context = AppContext.get();
        if (context != null) {
            context.getSharedPreferences("ymk_network", Context.MODE_PRIVATE).edit().putString(HOST_PREFERENCE, host).apply();
        }
    }

    /**
     * Nothing is cached here, so a host change applies to every URL built afterwards.
     */
    static String serviceUrl(String name) {
        return getServerUrl() + SERVICE_PATH + name;
    }

    public static String getAdConfigUrl() {
        return serviceUrl("adConfig");
    }

    public static String getAdUnitUrl() {
        return serviceUrl("adUnit");
    }

    public static String getAdUnitsUrl() {
        return serviceUrl("adUnits");
    }

    public static String getBCPostMappingToLookUrl() {
        return serviceUrl("bCPostMappingToLook");
    }

    public static String getBannerUrl() {
        return serviceUrl("banner");
    }

    public static String getBarcodeUrl() {
        return serviceUrl("barcode");
    }

    public static String getBrandActivationUrl() {
        return serviceUrl("brandActivation");
    }

    public static String getBrandPayloadUrl() {
        return serviceUrl("brandPayload");
    }

    public static String getBrandSettingsUrl() {
        return serviceUrl("brandSettings");
    }

    public static String getBrandStoreUrl() {
        return serviceUrl("brandStore");
    }

    public static String getByIdUrl() {
        return serviceUrl("byId");
    }

    public static String getCategoryUrl() {
        return serviceUrl("category");
    }

    public static String getColorCodeUrl() {
        return serviceUrl("colorCode");
    }

    public static String getConfigUrl() {
        return serviceUrl("config");
    }

    public static String getContactUsUrl() {
        return serviceUrl("contactUs");
    }

    public static String getContentByTypeUrl() {
        return serviceUrl("contentByType");
    }

    public static String getContentUrl() {
        return serviceUrl("content");
    }

    public static String getContestUrl() {
        return serviceUrl("contest");
    }

    public static String getCustomerUrl() {
        return serviceUrl("customer");
    }

    public static String getEmailPayloadUrl() {
        return serviceUrl("emailPayload");
    }

    public static String getEnvPayloadUrl() {
        return serviceUrl("envPayload");
    }

    public static String getEventsUrl() {
        return serviceUrl("events");
    }

    public static String getExclusiveMakeupUrl() {
        return serviceUrl("exclusiveMakeup");
    }

    public static String getFilmStringsUrl() {
        return serviceUrl("filmStrings");
    }

    public static String getHomeConfigUrl() {
        return serviceUrl("homeConfig");
    }

    public static String getIdsUrl() {
        return serviceUrl("ids");
    }

    public static String getInitUrl() {
        return serviceUrl("init");
    }

    public static String getLanguageConfigUrl() {
        return serviceUrl("languageConfig");
    }

    public static String getLauncherFeedUrl() {
        return serviceUrl("launcherFeed");
    }

    public static String getLinkIdsUrl() {
        return serviceUrl("linkIds");
    }

    public static String getListNoticeUrl() {
        return serviceUrl("listNotice");
    }

    public static String getListTemplateUrl() {
        return serviceUrl("listTemplate");
    }

    public static String getMakeupCollectionUrl() {
        return serviceUrl("makeupCollection");
    }

    public static String getMakeupIdsUrl() {
        return serviceUrl("makeupIds");
    }

    public static String getMakeupItemByGuidsUrl() {
        return serviceUrl("makeupItemByGuids");
    }

    /** alternate: the makeup-collection flavour of the same lookup. */
    public static String getMakeupItemByGuidsUrl(boolean alternate) {
        // true gives the makeupCollection address and false gives makeupItemByGuids.
        return alternate ? getMakeupCollectionUrl() : getMakeupItemByGuidsUrl();
    }

    public static String getMakeupItemListUrl() {
        return serviceUrl("makeupItemList");
    }

    public static String getMakeupItemTreeUrl() {
        return serviceUrl("makeupItemTree");
    }

    public static String getMakeupItemsUrl() {
        return serviceUrl("makeupItems");
    }

    public static String getModifiedSinceUrl() {
        return serviceUrl("modifiedSince");
    }

    public static String getNamesUrl() {
        return serviceUrl("names");
    }

    public static String getPayloadEnvUrl() {
        return serviceUrl("payloadEnv");
    }

    public static String getPhoneFlagUrl() {
        return serviceUrl("phoneFlag");
    }

    public static String getProductInfoUrl() {
        return serviceUrl("productInfo");
    }

    public static String getProductsUrl() {
        return serviceUrl("products");
    }

    public static String getReceiveEmailUrl() {
        return serviceUrl("receiveEmail");
    }

    public static String getRegionalConfigUrl() {
        return serviceUrl("regionalConfig");
    }

    public static String getReplacedEcLinkUrl() {
        return serviceUrl("replacedEcLink");
    }

    public static String getSendEmailUrl() {
        return serviceUrl("sendEmail");
    }

    public static String getSkuByGuidsV2Url() {
        return serviceUrl("skuByGuidsV2");
    }

    public static String getSkuSetListUrl() {
        return serviceUrl("skuSetList");
    }

    public static String getSkuSetUrl() {
        return serviceUrl("skuSet");
    }

    public static String getUploadSkuSetUrl() {
        return serviceUrl("uploadSkuSet");
    }

    public static String getSkuTreeUrl() {
        return serviceUrl("skuTree");
    }

    public static String getSkusMainBodyUrl() {
        return serviceUrl("skusMainBody");
    }

    public static String getSkusUrl() {
        return serviceUrl("skus");
    }

    // The SKU services with a sub path appended; "" names the service itself.
    public static String getSkusMainBodyUrl(String path) {
        // A null path is treated like "". The path is appended as is, so a caller adds its own
        // slash: "/abc" gives ".../skusMainBody/abc", while "abc" gives ".../skusMainBodyabc".
        return getSkusMainBodyUrl() + (path != null ? path : "");
    }

    public static String getSkusUrl(String path) {
        return getSkusUrl() + (path != null ? path : "");
    }

    public static String getSplashConfigUrl() {
        return serviceUrl("splashConfig");
    }

    public static String getStatusUrl() {
        return serviceUrl("status");
    }

    public static String getListBrandUrl() {
        return serviceUrl("listBrand");
    }

    public static String getRefreshUrlUrl() {
        return serviceUrl("refreshUrl");
    }

    public static String getSkuBrandOrderUrl() {
        return serviceUrl("skuBrandOrder");
    }

    public static String getPromotionPagesUrl() {
        return serviceUrl("promotionPages");
    }

    public static String getTaskListUrl() {
        return serviceUrl("taskList");
    }

    public static String getTaskStatusesUrl() {
        return serviceUrl("taskStatuses");
    }

    public static String getTaskDetailsUrl() {
        return serviceUrl("taskDetails");
    }

    public static String getUnlockStateUrl() {
        return serviceUrl("unlockState");
    }

    public static String getGuidsUrl() {
        return serviceUrl("guids");
    }

    public static String getDomainUrl() {
        return serviceUrl("domain");
    }

    // The skin diary's records of the signed-in user: skin scores and acne grades.
    public static String getSkinRecordsUrl() {
        return serviceUrl("skinRecords");
    }

    public static String getAcneRecordsUrl() {
        return serviceUrl("acneRecords");
    }

    public static String getDeleteAcneRecordUrl() {
        return serviceUrl("deleteAcneRecord");
    }

    // The skin care brands and products the diary recommends from.
    public static String getSkincareStatusUrl() {
        return serviceUrl("skincareStatus");
    }

    public static String getSkincareDataListUrl() {
        return serviceUrl("skincareDataList");
    }

    public static String getSkincareBrandsUrl() {
        return serviceUrl("skincareBrands");
    }

    public static String getSkincareProductsUrl() {
        return serviceUrl("skincareProducts");
    }

    // Where the acne detection model is fetched from.
    public static String getAcneModelUrl() {
        return getServerUrl() + "/files/acne/acne_model.bin";
    }

    public static String getEventItemsUrl() {
        return serviceUrl("eventItems");
    }

    public static String getGuidsByBrandUrl() {
        return serviceUrl("guidsByBrand");
    }

    public static String getSubscriptionIdsUrl() {
        return serviceUrl("subscriptionIds");
    }

    public static String getSwitchBrandUrl() {
        return serviceUrl("switchBrand");
    }

    public static String getTemplateByGuidsUrl() {
        return serviceUrl("templateByGuids");
    }

    public static String getTemplateVersionUrl() {
        return serviceUrl("templateVersion");
    }

    public static String getTidsUrl() {
        return serviceUrl("tids");
    }

    public static String getUserProfileUrl() {
        return serviceUrl("userProfile");
    }

    public static String getUploadFileUrl() {
        return serviceUrl("uploadFile");
    }

    public static String getUploadZipUrl() {
        return serviceUrl("uploadZip");
    }

    /**
     * Whether the service is the makers' test server. Only a run that says so (the
     * "ymk.content.testserver" system property) gets true, since callers relax some checks for it.
     */
    public static boolean isTestServer() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; an unset
        // property or any other value gives false.
        return Boolean.getBoolean("ymk.content.testserver");
    }

    /**
     * The same check as isTestServer under another name.
     */
    public static boolean isTestBed() {
        return isTestServer();
    }

    public static boolean isNetworkAvailable() {
        Context context = AppContext.get();
        if (context == null) {
            return false;
        }
        // getSystemService may return null; that is treated as having no active network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // The content service may sit on this device, so a loopback host needs no network.
        return (info != null && info.isConnected()) || isLocalHost();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    private static boolean isLocalHost() {
        String host = URI.create(getServerUrl()).getHost();
        return "127.0.0.1".equals(host) || "localhost".equals(host);
    }

    /** Machine id sent with template lookups; the app version code stands for it. */
    public static long getMid() {
        // 0 when the package info is unavailable; see Value.getVersionCode.
        return Value.getVersionCode();
    }

    public static String getCacheRoot() {
        Context context = AppContext.get();
        // Without an app context, files go to a "ymk" folder under the JVM temp directory.
        // DownloadRequest.getFile builds its paths under this root.
        File dir = context == null ? new File(System.getProperty("java.io.tmpdir"), "ymk") : context.getCacheDir();
        return dir.getAbsolutePath();
    }

    public static SimpleDateFormat getNoticeDateFormat() {
        // A new instance per call means threads never share one, which matters because
        // SimpleDateFormat keeps mutable state. Times are read and written in UTC whatever the
        // device's zone is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Platform, product and app version: what every request says about the client. */
    public static void addBasicParams(TextParser params) {
        // "version" comes from Value.getAppVersion, so it reads "1.0" when the package version is
        // unknown; the other three values are fixed.
        params.add("platform", "Android");
        params.add("product", "YouCam Makeup");
        params.add("version", Value.getAppVersion());
        params.add("versiontype", "for Android");
    }

    /**
     * This and appendBaseParams only delegate to addBasicParams.
     */
    public static void addBasicParameters(TextParser params) {
        addBasicParams(params);
    }

    public static void appendBaseParams(TextParser params) {
        addBasicParams(params);
    }

    /** Basic params plus the device and language. */
    public static void addCommonParams(TextParser params) {
        // "lang" comes from Value.getLanguage, so a locale with no country sends just the language
        // code.
        addBasicParams(params);
        params.add("lang", Value.getLanguage());
        params.add("model", Build.MODEL);
        params.add("vendor", Build.MANUFACTURER);
        params.add("osversion", Build.VERSION.RELEASE);
    }

    /**
     * Adds contentVersion after the common params; for example, MAKEUP_COLLECTION adds
     * contentVersion=4.0.
     */
    public static void addCommonParams(TextParser params, Value.VersionType type) {
        addCommonParams(params);
        params.add("contentVersion", type.getContentVersion());
    }

    /**
     * This and the next three methods (appendCommonParams, addDefaultParams, appendDefaultParams)
     * only delegate to addCommonParams and add the same parameters.
     */
    public static void addCommonParameters(TextParser params) {
        addCommonParams(params);
    }

    public static void appendCommonParams(TextParser params) {
        addCommonParams(params);
    }

    public static void addDefaultParams(TextParser params) {
        addCommonParams(params);
    }

    public static void appendDefaultParams(TextParser params) {
        addCommonParams(params);
    }

    /**
     * Unlike addCommonParams(params, type), this leaves out lang, model, vendor and osversion.
     */
    public static void addVersionParams(TextParser params, Value.VersionType type) {
        addBasicParams(params);
        params.add("contentVersion", type.getContentVersion());
    }

    public static void addVersionParameters(TextParser params, Value.VersionType type) {
        addVersionParams(params, type);
    }

    public static void appendVersionParams(TextParser params, Value.VersionType type) {
        addVersionParams(params, type);
    }

    /**
     * Sends the device's time-zone ID, such as "Europe/Paris", along with the basic params.
     */
    public static void appendNoticeParams(TextParser params) {
        addBasicParams(params);
        params.add("timezone", TimeZone.getDefault().getID());
    }

    /** A short key for the kind of failure, for screens that show different messages. */
    public static String getErrorType(Throwable throwable) {
        // The network check makes any failure, even a TemplateNotFoundException, read as
        // "NoConnection" while offline, unless the host is loopback. A null throwable matches no
        // case and gives "Error" when online.
        if (throwable instanceof NoConnectionException || !isNetworkAvailable()) {
            return "NoConnection";
        }
        if (throwable instanceof TemplateOutOfDateException || throwable instanceof TemplateVersionTooLowException) {
            return "OutOfDate";
        }
        if (throwable instanceof TemplateNotFoundException) {
            return "NotFound";
        }
        if (throwable instanceof TemplateNotSupportException) {
            return "NotSupport";
        }
        return "Error";
    }

    public static String getErrorMessage(Throwable throwable) {
        String message = throwable == null ? null : throwable.getMessage();
        // Example: StatusErrorException("init: ERROR") while online gives "Error: init: ERROR". A
        // throwable with no message gives just the key.
        return getErrorType(throwable) + (message == null ? "" : ": " + message);
    }

    /**
     * Asks the service for its init data (other domains, business info) through InitRequests and
     * keeps the reply in YMKInitDomainHandler. The future gives the raw reply; a reply whose
     * status is not OK fails it and the last good reply stays.
     */
    public static ListenableFuture<String> initDomain() {
        ListenableFutureTask<String> task = ListenableFutureTask.create(() -> {
            // The request blocks the init thread; any exception it throws fails the returned
            // future.
            InitDomainResponse response = RequestBuilderHelper.requestInit(getServerUrl()).call();
            // A null status also fails here, since it is not OK.
            if (response.getStatus() != ResponseStatus.OK) {
                throw new StatusErrorException("init: " + response.getStatus());
            }
            YMKInitDomainHandler.setResponse(response);
            // The raw text is the parsed reply re-serialised, the same text
            // YMKInitDomainHandler.setResponse(InitDomainResponse) stores, so queryInitDomain
            // later returns equal text.
            return response.getJson().toString();
        });
        // The task is only queued; it is returned before it runs, and callers wait on it as a
        // future.
        initExecutor.execute(task);
        return task;
    }

    /** Fetches the init data again (after an app update); later queries are served the new reply. */
    public static void initialize() {
        // The future is discarded, so a failed fetch is not reported here; the previous reply
        // stays in YMKInitDomainHandler.
        initDomain();
    }

    /** The init data, fetched once and then served from what YMKInitDomainHandler keeps. */
    public static ListenableFuture<String> queryInitDomain() {
        // The raw reply is non-null only after a successful init. Until then, every call queues
        // another fetch, so early callers each start one.
        String body = YMKInitDomainHandler.getRawResponse();
        // An immediate future is already complete and touches no network.
        return body != null ? Futures.immediateFuture(body) : initDomain();
    }
}
