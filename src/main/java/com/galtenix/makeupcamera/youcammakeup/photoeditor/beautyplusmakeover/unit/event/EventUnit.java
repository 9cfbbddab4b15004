/*
 * Resolves the event attached to an incoming intent, lets the save-my-look dialog read that
 * event's id, and caches the images the event collage uses. putEventParams copies the deep-link
 * EventId and EventType into intent extras, and handleEventIntent later reads them. For a free
 * gift it builds the Event locally; otherwise queryEvents fetches it, and a BC_CONTEST result goes
 * back onto the intent as EVENT_INFO. getEventInfo reads that extra, and getEventIdForMode passes
 * its id to the dialog. The refresh and store methods turn image buffers into bitmaps and park the
 * requests in the ViewEngine cache under keys -10 and -11, which hasCollage and clearCollages
 * check and empty.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core.ImageBufferBridge;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.EventsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.SharePreference;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ImageCache;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.brandcampaign.ShareUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.SaveMyLookCollageShareDialog;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUnit {

    /**
     * The id that queryEvents asks the server for; it is the only per-instance state, and each
     * instance is built for one query.
     */
    private final String eventId;

    public EventUnit(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Always copies EventId from the Uri query; EventType is copied only when isStatic is true.
     * data must be non-null, because getQueryParameter is called on it directly.
     */
    public static void putEventParams(Intent intent, Uri data, boolean isStatic) {
        ActivityHelper.putExtra(intent, "EventId", data.getQueryParameter("EventId"));

        if(isStatic) {
            ActivityHelper.putExtra(intent, "EventType", data.getQueryParameter("EventType"));
        }
    }

    /**
     * Uses the same "EVENT_INFO" key that getEventInfo reads, so the Event reaches later readers
     * of this intent.
     */
    private static void putEventInfo(Intent intent, Event eventInfo) {
        intent.putExtra("EVENT_INFO", eventInfo);
    }

    /**
     * Returns Event.EMPTY when the intent is null or carries no EVENT_INFO, so callers can call
     * getters on the result without a null check.
     */
    @NonNull
    public static Event getEventInfo(Intent intent) {
        if (intent != null && intent.getParcelableExtra("EVENT_INFO") != null)
            return (Event) intent.getParcelableExtra("EVENT_INFO");
        return Event.EMPTY;
    }

    /**
     * The Bundle marks the mode's key as true and adds the event id for that mode. The dialog is
     * always built, but it is shown only when AccessChecker passes and the activity is a
     * FragmentActivity.
     */
    public static void showSaveMyLookDialog(Activity activity, PanelDataCenter.LookType lookType, SaveMyLookCollageShareDialog.Mode mode, DialogInterface.OnDismissListener dismissListener) {
        SaveMyLookCollageShareDialog dialog = new SaveMyLookCollageShareDialog();

        Bundle args = new Bundle();
        args.putBoolean(mode.getKey(), true);
        args.putString("eventId", getEventIdForMode(activity, mode));

        dialog.setLookType(lookType);
        dialog.setArguments(args);
        dialog.setUp();
        dialog.setDismissListener(dismissListener);
        if (AccessChecker.of(activity).pass() && activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // A missing or destroyed FragmentManager cannot run a transaction, so the dialog is
            // dropped.
            if (fm == null || fm.isDestroyed())
                return;

            FragmentTransaction ft = fm.beginTransaction();
            // Removing an earlier dialog with the same tag in this transaction keeps a single copy
            // of the dialog on screen once show commits it.
            Fragment prev = fm.findFragmentByTag("SaveMyLookCollageShareDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // DialogFragment.show commits the transaction, and a commit after the state has been
            // saved throws IllegalStateException, so the dialog is skipped in that case.
            if (!fm.isStateSaved()) {
                ft.addToBackStack(null);
                dialog.show(ft, "SaveMyLookCollageShareDialog");
            }
        }
    }

    /**
     * BC_CONTEST takes the id from the EVENT_INFO that handleEventIntent stored on the activity's
     * intent, which is "" when none was stored because Event.EMPTY has an empty id. BRAND_CAMPAIGN
     * reads the id saved by queryEvents, and any other mode gets "".
     */
    private static String getEventIdForMode(Activity activity, SaveMyLookCollageShareDialog.Mode mode) {
        switch (mode) {
            case BC_CONTEST:
                return getEventInfo(activity.getIntent()) == null ? "" : getEventInfo(activity.getIntent()).getEventId();
            case BRAND_CAMPAIGN:
                return SharePreference.getInstance().getBrandCampaignEventId();
            default:
                return "";
        }
    }

    /**
     * If the intent or its extras are null, this returns without running the callback. In every
     * other path the callback runs once: right away for FREE_GIFT or an empty id, or in doFinally
     * on the main thread after the query succeeds or fails.
     */
    public static void handleEventIntent(Intent intent, @Nullable final  Runnable callback) {
        if (intent == null || intent.getExtras() == null)
            return;
        final Bundle extras = intent.getExtras();

        String eventId = extras.getString("EventId");
        String type = extras.getString("EventType");
        // fromKey returns NONE when EventType is null or unknown, so intents without a type go on
        // to the id check.
        Event.Type eventType = Event.Type.fromKey(type);
        switch (eventType) {
            case FREE_GIFT:
                // A free gift needs no server data: slogan and share button stay empty, the post
                // title comes from a string resource, and the collage is off. The id is whatever
                // EventId held, which may be null.
                Event freeGiftEvent = new Event(eventId, type, "", "", Globals.getInstance().getString(R.string.create_my_look), false);
                putEventInfo(intent, freeGiftEvent);
                if (callback != null)
                    callback.run();
                return;
            default:
                break;
        }
        // Apart from FREE_GIFT, an event without an id cannot be queried, so the callback runs and
        // nothing is stored.
        if (TextUtils.isEmpty(eventId)) {
            if (callback != null)
                callback.run();
            return;
        }
        // The request runs on the network scheduler and is mapped on an io thread. Results arrive
        // on the main thread, so writing the intent extra and running the callback happen there.
        new EventUnit(eventId).queryEvents().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                if (callback != null)
                    callback.run();
            }
        }).subscribe(new Consumer<Event>() {
            @Override
            public void accept(Event event) throws Exception {
                // Only contest events go onto the intent; a brand campaign event is saved to
                // preferences inside queryEvents, and an Event.EMPTY result (type NONE) is
                // ignored.
                if (event != null && event.getType() == Event.Type.BC_CONTEST) {
                    EventUnit.putEventInfo(intent, event);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // A failure is only logged, and doFinally still runs the callback.
                Log.e("EventUnit", "queryEvents onFailure", e);
            }
        });
    }

    /**
     * Asks for one id and picks it out of the response map. If the response lacks the id, the
     * result is Event.EMPTY, whose type is NONE, so no caller stores it.
     */
    private Single<Event> queryEvents() {
        return RequestBuilderHelper.requestEventsByIds(Collections.singleton(eventId))
                .toSingle().subscribeOn(NetworkSchedulers.get()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<EventsResponse, Event>() {
                    @Override
                    public Event apply(EventsResponse eventsResponse) throws Exception {
                        Log.debug("EventUnit", "queryEvents onSuccess");
                        Map<String, Event> events = eventsResponse.getEvents();
                        Event event = events.containsKey(eventId) ? events.get(eventId) : Event.EMPTY;

                        // Saving the brand campaign happens as a side effect on the io thread,
                        // before the Event reaches any subscriber.
                        if (event != null && event.getType() == Event.Type.BRAND_CAMPAIGN)
                        {
                            SharePreference.getInstance().setBrandCampaignEvent(event);
                        }
                        return event;
                    }
                });
    }

    public static void refresh() {
        refreshEvent(false);
    }

    /**
     * In live makeup mode, or when events are blocked, the live camera image is cached under -11.
     * Otherwise the current image's original buffer is cached under -10 and its current edit
     * request under -11. Both paths cache the original buffer first.
     */
    public static void refreshEvent(boolean isLiveMakeupMode) {
        if (isLiveMakeupMode || isEventBlocked(EditorFacade.getCurrentEditData())) {
            storeLiveMakeup();
        } else {
            // The bitmap is discarded; the call is made for its side effect of caching the
            // original buffer under -10.
            getCollageBitmap();
            long imageUid = StatusManager.getInstance().getImageId();
            extractLiveBitmap(StatusManager.getInstance().getImageState(imageUid).getCurrentRequest());
        }
    }

    /**
     * Unlike refreshEvent, the current edit request, not the original buffer, goes under -10. The
     * cached main bitmap, wrapped in a new request, goes under -11.
     */
    public static void storeCurrentCollage() {
        long imageUid = StatusManager.getInstance().getImageId();
        EventUnit.extractCollageBitmap(StatusManager.getInstance().getImageState(imageUid).getCurrentRequest());
        ImageEditRequest liveMakeup = new ImageEditRequest();
        liveMakeup.setImageBuffer(ImageCache.getCachedMainBitmap());
        extractLiveBitmap(liveMakeup);
    }

    /**
     * Events are blocked in consultation mode, for live makeup edits, or when the edit data
     * disables the collage. currentEditData must be non-null.
     */
    public static boolean isEventBlocked(DataEditCenter currentEditData) {
        return ConsultationModeUnit.isConsultationMode() || currentEditData.isLiveMakeup() || currentEditData.isCollageDisabled();
    }

    /**
     * The live image is wrapped in a new request and cached without being turned into a bitmap,
     * unlike extractLiveBitmap.
     */
    private static void storeLiveMakeup() {
        getCollageBitmap();
        ImageEditRequest liveMakeup = new ImageEditRequest();
        liveMakeup.setImageBuffer(LiveMakeupCtrl.getLiveImage());
        ViewEngine.getInstance().putCache(-11L, liveMakeup);
    }

    @Nullable
    public static Bitmap getCollageBitmap() {
        // Returns null when ViewEngine holds no original buffer for the current image id, and in
        // that case nothing is cached under -10.
        long imageUid = StatusManager.getInstance().getImageId();
        ImageEditRequest collageRequest = ViewEngine.getInstance().getOriginalBuffer(imageUid);
        if (collageRequest == null)
            return null;
        return extractCollageBitmap(collageRequest);
    }

    @Nullable
    private static Bitmap extractCollageBitmap(ImageEditRequest request) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageBufferBridge.toBitmap(request.getImageBuffer());
            if (bitmap == null) {
                Log.report("EventUnit", "setupAndReturnCollageBeforeBitmap", new OutOfMemoryError("bitmap == null"));
            }
            ViewEngine.getInstance().putCache(-10L, request);
        } finally {
            request.release();
        }
        return bitmap;
    }

    /**
     * Does the same as extractCollageBitmap but under -11, and returns null for a null request
     * without touching the cache.
     */
    public static Bitmap extractLiveBitmap(ImageEditRequest liveMakeup) {
        if (liveMakeup == null)
            return null;
        Bitmap bitmap = null;
        try {
            bitmap = ImageBufferBridge.toBitmap(liveMakeup.getImageBuffer());
            if (bitmap == null) {
                Log.report("EventUnit", "setupAndReturnCollageBeforeBitmap", new OutOfMemoryError("bitmap == null"));
            }
            ViewEngine.getInstance().putCache(-11L, liveMakeup);
        } finally {
            liveMakeup.release();
        }
        return bitmap;
    }

    // -10 holds the before image, -11 the live makeup image
    public static void clearCollages() {
        ViewEngine.getInstance().removeCache(-10L, false);
        ViewEngine.getInstance().removeCache(-11L, false);
    }

    /**
     * Checks only the -10 entry. The fetched request is released at once, but the local reference
     * stays non-null, so the return value still shows whether the entry existed.
     */
    public static boolean hasCollage() {
        ImageEditRequest beforeCollage = null;
        try {
            beforeCollage = ViewEngine.getInstance().getCache(-10L);
        } finally {
            if (beforeCollage != null)
                beforeCollage.release();
        }
        return beforeCollage != null;
    }

    // Whether the camera's result page was opened for the event, and from which camera.
    private static volatile boolean redirected;
    /**
     * Starts as "" and becomes "live_cam" or "photo_cam" through the mark methods. Both fields are
     * volatile, so a write on one thread is seen by reads on others.
     */
    private static volatile String cameraSource = "";

    public static void setRedirected(boolean redirected) {
        EventUnit.redirected = redirected;
    }

    public static void markLiveCamera() {
        cameraSource = "live_cam";
    }

    public static void markPhotoCamera() {
        cameraSource = "photo_cam";
    }

    // A look the running brand campaign shows on its collage; the live session keeps it.
    public static boolean isEventLook(DataEditCenter editData) {
        // True only when a brand campaign is active and the edit data has a look applied.
        return SharePreference.getInstance().isBrandCampaignActive() && editData.isLookApplied();
    }

    public static boolean isContestEvent(Intent intent) {
        // A null intent or an intent without EVENT_INFO gives Event.EMPTY, whose type is NONE. In
        // that case only an active brand campaign makes this true.
        return SharePreference.getInstance().isBrandCampaignActive() || getEventInfo(intent).getType() == Event.Type.BC_CONTEST;
    }

    /**
     * One share destination of an event, parsed from an entry of the event JSON's "shareTo" array
     * and carried inside Event through parcels.
     */
    public static class ShareTo implements Parcelable {
        /**
         * Returned by Event.getFirstShareTo when the event has no share destinations; its getType
         * resolves to Type.NONE.
         */
        private static final ShareTo EMPTY = new ShareTo("", "", "", "", "");

        private String type = "";
        private String pageId = "";
        private String storyId = "";
        private String contestId = "";
        private String hashTag = "";

        @SuppressWarnings({"unused", "WeakerAccess"})
        public static final Creator<ShareTo> CREATOR = new Creator<ShareTo>() {
            @Override
            public ShareTo createFromParcel(Parcel in) {
                return new ShareTo(in);
            }

            @Override
            public ShareTo[] newArray(int size) {
                return new ShareTo[size];
            }
        };

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other mixes up the fields.
         */
        ShareTo(Parcel in) {
            type = in.readString();
            pageId = in.readString();
            storyId = in.readString();
            contestId = in.readString();
            hashTag = in.readString();
        }

        ShareTo(String type, String pageId, String storyId, String contestId, String hashTag) {
            this.type = type;
            this.pageId = pageId;
            this.storyId = storyId;
            this.contestId = contestId;
            this.hashTag = hashTag;
        }

        ShareTo(JSONObject jsonObject) {
            // optString gives "" for missing keys, so a ShareTo built from JSON never has null
            // fields.
            this(jsonObject.optString("type"), jsonObject.optString("pageId"), jsonObject.optString("storyId"), jsonObject.optString("contestId"), jsonObject.optString("hashTag"));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(pageId);
            dest.writeString(storyId);
            dest.writeString(contestId);
            dest.writeString(hashTag);
        }

        String getContestId() {
            return contestId;
        }

        public enum PageIdType {
            ME("me"),
            NONE("none");

            private final String key;

            PageIdType(String key) {
                this.key = key;
            }

            /**
             * Matches "me" or "none" without regard to case. Otherwise an empty or null key gives
             * NONE and any other text gives ME: a pageId of "12345" maps to ME, and "" maps to
             * NONE.
             */
            public static PageIdType fromKey(String key) {
                for (PageIdType type : PageIdType.values()) {
                    if (type.key.equalsIgnoreCase(key)) {
                        return type;
                    }
                }
                return TextUtils.isEmpty(key) ? NONE : ME;
            }
        }

        public enum Type {
            FACEBOOK_ME("FBPost", ShareUtils.Target.FACEBOOK_ME, PageIdType.ME),
            TWITTER("Twitter", ShareUtils.Target.TWITTER, PageIdType.NONE),
            INSTAGRAM("Instagram", ShareUtils.Target.INSTAGRAM, PageIdType.NONE),
            WECHAT("WeChat", ShareUtils.Target.WECHAT, PageIdType.NONE),
            WECHAT_MOMENT("WeChatMoments", ShareUtils.Target.WECHAT_MOMENT, PageIdType.NONE),
            NONE("None", ShareUtils.Target.NONE, PageIdType.NONE);

            private final String key;
            private final ShareUtils.Target target;
            private final PageIdType pageIdType;

            Type(String key, ShareUtils.Target target, PageIdType pageIdType) {
                this.key = key;
                this.target = target;
                this.pageIdType = pageIdType;
            }

            /**
             * Both the key and the page id type must match, otherwise the result is NONE. For
             * example, "FBPost" with an empty pageId gives PageIdType NONE, and FACEBOOK_ME needs
             * ME, so the result is NONE. "Twitter" with pageId "me" also gives NONE.
             */
            public static Type fromKeyAndPageId(String key, PageIdType pageIdType) {
                for (Type type : Type.values()) {
                    if (type.key.equalsIgnoreCase(key) && pageIdType == type.pageIdType) {
                        return type;
                    }
                }
                return NONE;
            }

            public String getKey() {
                return key;
            }

            public ShareUtils.Target getTarget() {
                return target;
            }
        }

        /**
         * The type is derived on each call from the raw type and pageId strings, not stored.
         */
        public Type getType() {
            return Type.fromKeyAndPageId(type, PageIdType.fromKey(pageId));
        }

        public String getPageId() {
            return pageId;
        }

        public String getStoryId() {
            return storyId;
        }

        public String getHashTag() {
            return hashTag;
        }
    }

    /**
     * An event's texts, type key, collage flag and share destinations, carried between components
     * as the EVENT_INFO parcelable.
     */
    public static class Event implements Parcelable {
        private String eventId = "";
        private String type = "";
        private String eventSlogan = "";
        private String shareButton = "";
        private String defaultPostTitle = "";
        /**
         * Comes from the JSON "hasCollage" flag, which defaults to false, and is read through
         * hasCollage.
         */
        private final boolean collageEnabled;

        private List<ShareTo> shareTo;

        /**
         * The fallback returned by getEventInfo and queryEvents: every string is "", the type
         * resolves to NONE, and the share list is empty.
         */
        @SuppressWarnings("WeakerAccess")
        public static final Event EMPTY = new Event("", "", "", "", "", false);

        @SuppressWarnings({"unused", "WeakerAccess"})
        public static final Creator<Event> CREATOR = new Creator<Event>() {
            @Override
            public Event createFromParcel(Parcel in) {
                return new Event(in);
            }

            @Override
            public Event[] newArray(int size) {
                return new Event[size];
            }
        };

        /**
         * Must read in the same order writeToParcel writes. The collage flag is one byte, where
         * non-zero means true. A null array, which is written for an empty list, becomes an empty
         * list again.
         */
        protected Event(Parcel in) {
            eventId = in.readString();
            type = in.readString();
            eventSlogan = in.readString();
            shareButton = in.readString();
            defaultPostTitle = in.readString();
            collageEnabled = in.readByte() != 0;
            Parcelable[] parcelables = in.readParcelableArray(ShareTo.class.getClassLoader());
            // Arrays.copyOf retypes the Parcelable[] into a ShareTo[], so every element must be a
            // ShareTo. The list from Arrays.asList is fixed-size.
            shareTo = parcelables == null ? Collections.<ShareTo>emptyList() : Arrays.asList(Arrays.copyOf(parcelables, parcelables.length, ShareTo[].class));
        }

        /**
         * Starts with an empty, immutable share list; only the JSON constructor fills it.
         */
        public Event(String eventId, String type, String slogan, String share, String defaultPostTitle, boolean collageEnabled) {
            this.eventId = eventId;
            this.type = type;
            this.eventSlogan = slogan;
            this.shareButton = share;
            this.defaultPostTitle = defaultPostTitle;
            this.collageEnabled = collageEnabled;
            shareTo = Collections.emptyList();
        }

        /**
         * Missing string keys become "" and a missing "hasCollage" becomes false. "shareTo" is
         * required: getJSONArray throws JSONException if it is absent or not an array, and so does
         * any element that is not an object.
         */
        public Event(JSONObject json) throws JSONException {
            this(json.optString("eventId"), json.optString("type"), json.optString("eventSlogan"), json.optString("shareButton"), json.optString("defaultPostTitle"), json.optBoolean("hasCollage", false));

            JSONArray jarray = json.getJSONArray("shareTo");
            this.shareTo = new ArrayList<>();
            for (int i = 0; i < jarray.length(); i++) {
                shareTo.add(new ShareTo(jarray.getJSONObject(i)));
            }
        }

        boolean hasCollage() {
            return collageEnabled;
        }

        public enum Type {
            BC_CONTEST("BCContest"),
            BRAND_CAMPAIGN("BrandCampaign"),
            FREE_GIFT("FreeGift"),
            NONE("None");

            private final String key;

            Type(String key) {
                this.key = key;
            }

            /**
             * Matches without regard to case, so "bccontest" gives BC_CONTEST. A null or unknown
             * key gives NONE.
             */
            public static Type fromKey(String key) {
                for (Type type : Type.values()) {
                    if (type.key.equalsIgnoreCase(key)) {
                        return type;
                    }
                }
                return NONE;
            }
        }

        public String getShareButton() {
            return shareButton;
        }

        public Type getType() {
            return Type.fromKey(type);
        }

        public String getEventId() {
            return eventId;
        }

        public String getEventSlogan() {
            return eventSlogan;
        }

        public String getDefaultPostTitle() {
            return defaultPostTitle;
        }

        @NonNull
        public ShareTo getFirstShareTo() {
            // Only the first destination is exposed; an empty list gives ShareTo.EMPTY instead of
            // throwing.
            return shareTo.isEmpty() ? ShareTo.EMPTY : shareTo.get(0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(eventId);
            dest.writeString(type);
            dest.writeString(eventSlogan);
            dest.writeString(shareButton);
            dest.writeString(defaultPostTitle);
            dest.writeByte((byte) (collageEnabled ? 1 : 0));
            // toArray returns Object[], so the elements are copied into a ShareTo[] before
            // writing. An empty list is written as null, which the Parcel constructor maps back to
            // an empty list.
            Object[] sharesToRetrieve = shareTo.toArray();
            dest.writeParcelableArray(CollectionUtils.isEmpty(sharesToRetrieve) ? null : Arrays.copyOf(sharesToRetrieve, sharesToRetrieve.length, ShareTo[].class), flags);
        }
    }
}
