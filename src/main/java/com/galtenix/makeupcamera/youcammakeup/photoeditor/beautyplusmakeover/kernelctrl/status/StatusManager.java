/*
 * Holds the editor's shared state and tells registered observers when parts of it change. That
 * state covers the current photo id and path, the selected item and face, the makeup and beauty
 * modes, the edit state of each photo and the fine-tune session. A Guava loading cache keeps one
 * StatusManager per key, and getInstance returns the one for the current key. Setters that fire
 * events store the value first, then post a Runnable to the main looper, which copies the observer
 * list under the instance lock and calls each observer on the main thread. Edit states are created
 * on first lookup and saved either directly or through a Guava future on an executor. The face
 * methods check the photo id, edit state and editor activity, then either reuse FaceDataUnit's
 * cached faces or apply a new face list to the state, the viewer and the Stylist.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.NativeFaceData;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.DeprecatedCallbacks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseResult;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.photo.PhotoIds;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.VenusHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.ImageLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.ImageViewer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.PanZoomViewer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.face.FaceDataUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PanelOptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.FineTuneToolBar;
import com.pf.common.check.ActivityHelper;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.engine.BeautyShapeEngineRequest;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import io.reactivex.functions.BiFunction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class StatusManager
{
    /**
     * Generated once when the class is loaded, so every instance in a process shares the same
     * value and it differs on each process start.
     */
    public static final UUID uniqueId = UUID.randomUUID();
    private volatile String currentView;
    private volatile boolean intentFromCamera;
    private volatile boolean skuFromCamera;
    /**
     * setCameraSkuGuids replaces this list with a new copy instead of changing it in place, so a
     * reader sees either the old list or the new one, never a half-filled one.
     */
    private volatile List<String> cameraSkuGuids = new ArrayList<>();

    /**
     * The phases passed to each WigWarpObserver through notifyWigWarp.
     */
    @Deprecated public enum WigWarpState {START, CONTINUE, END}

    /**
     * Maps each key to its StatusManager. The builder sets no size or expiry, so every instance it
     * creates stays cached. Keys are compared with equals, so two equal keys share one instance.
     * DEFAULT_KEY is declared below this field, but the loader reads it only when a lookup runs.
     */
    private static final LoadingCache<Object, StatusManager> INSTANCE_CACHE = CacheBuilder.newBuilder()
            .build(new CacheLoader<Object, StatusManager>() {
                @Override
                public StatusManager load(Object key) throws Exception {
                    // The identity check hands out the Holder singleton for the default key, so
                    // the default instance is the same object before and after any number of key
                    // switches.
                    if (key == DEFAULT_KEY) {
                        return StatusManager.Holder.INSTANCE;
                    }
                    // Any other key gets a new instance with empty state and observer lists of its
                    // own.
                    return new StatusManager();
                }
            });
    private static final Object DEFAULT_KEY = new Object();

    /**
     * Volatile, so a key set on one thread is seen by getInstance on any other.
     */
    private static volatile Object currentKey = DEFAULT_KEY;

    /**
     * The instance returned depends on currentKey at the moment of the call. A caller that keeps
     * the reference keeps talking to the old instance after setKey changes the key.
     */
    public static StatusManager getInstance() {
        return INSTANCE_CACHE.getUnchecked(currentKey);
    }

    /**
     * The key is stored before EditorFacade is refreshed, because the refresh has to find the new
     * instance through getInstance. A null key is rejected with the given message, and currentKey
     * stays as it was.
     */
    public static void setKey(Object key) {
        currentKey = ActivityHelper.checkNotNull(key, "key can't be null");
        EditorFacade.refreshStatusManager();
    }

    /**
     * Returns to the default instance. The instance made for the previous key stays in the cache,
     * so setting that key again brings its state back.
     */
    public static void _clearKey() {
        currentKey = DEFAULT_KEY;
        EditorFacade.refreshStatusManager();
    }

    /**
     * The JVM creates INSTANCE when Holder is first touched, which is the first load for
     * DEFAULT_KEY, and class initialization makes that creation thread-safe.
     */
    private static class Holder
    {
        private static final StatusManager INSTANCE = new StatusManager();
    }

    // ~Deprecated begin
    @Deprecated private List<FilmEntity> filmList;
    /**
     * Starts true, so isInitialized reports true until setInitialized(false) is called.
     */
    @Deprecated private boolean isInitialized = true;
    /**
     * Final and changed in place by setNames, so the field itself never points to another list.
     */
    @Deprecated private final List<String> names  = new ArrayList<String>();
    /**
     * -1 is the value before setNumericId is first called.
     */
    @Deprecated private long     numericId  = -1;
    @Deprecated private String   pathOverride;
    @Deprecated private DataEditCenter dataEditCenter;

    /**
     * Receives the key, the flag and the values that notifyDeprecated posts.
     */
    @Deprecated
    interface DeprecatedObserver {
        void onDeprecated(String s, boolean b, Float... values);
    }

    @Deprecated
    public void setFilmList(List<FilmEntity> filmList){
        this.filmList = filmList;
    }

    @Deprecated
    public List<FilmEntity> getFilmList() {
        return filmList;
    }

    @Deprecated
    public long getNumericId() {
        return numericId;
    }

    @Deprecated
    public void setNumericId(long numericId) {
        this.numericId = numericId;
    }

    @Deprecated
    public String getPathOverride() {
        return pathOverride;
    }

    @Deprecated
    public void setPathOverride(String pathOverride) {
        this.pathOverride = pathOverride;
    }

    /**
     * Each call returns a new DataEditCenter, so changes made to one never reach the next call's
     * result or the one held in dataEditCenter.
     */
    @Deprecated
    // The setting of a photo without makeup, which a look is laid over.
    public DataEditCenter getEmptySetting() {
        return new DataEditCenter();
    }

    /**
     * Null until setDataEditCenter is called.
     */
    public DataEditCenter getDataEditCenter() {
        return dataEditCenter;
    }

    @Deprecated
    // The wig style and colour the wig panel shows.
    private volatile String wigStyleId = "";
    private volatile String wigColorId = "";

    /**
     * Volatile writes, so the wig panel sees the latest ids from whatever thread set them.
     */
    public void setWigStyleId(String wigStyleId) {
        this.wigStyleId = wigStyleId;
    }

    public void setWigColorId(String wigColorId) {
        this.wigColorId = wigColorId;
    }

    public void setDataEditCenter(DataEditCenter dataEditCenter) {
        this.dataEditCenter = dataEditCenter;
    }

    /**
     * A null name is stored as a one-element list holding null, so getFirstName then returns null
     * rather than the empty string.
     */
    @Deprecated
    public void setName(String name) {
        setNames(Collections.singletonList(name));
    }

    @Deprecated
    public String getFirstName() {
        // Returns "" only when no name was set or setNames received null. For example, after
        // setName("A") it returns "A".
        return !names.isEmpty() ? names.get(0) : "";
    }

    @Deprecated
    private void setNames(List<String> names) {
        // Clears the list before adding, so each call replaces the names; a null list leaves it
        // empty.
        this.names.clear();
        if (names != null) {
            this.names.addAll(names);
        }
    }

    @Deprecated
    private String tag;

    @Deprecated
    public void setTag(String tag) {
        this.tag = tag;
    }
    // ~Deprecated end

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Plain ArrayLists guarded by this instance's lock. The add and remove methods hold it while
     * changing them, and each delivery copies its list under the same lock.
     */
    private final List<FilmListener> filmListeners = new ArrayList<>();
    private final List<ImageIdListener> imageIdListeners = new ArrayList<ImageIdListener>();
    private final List<StateObserver> stateObservers = new ArrayList<StateObserver>();
    private final List<LayerObserver> layerObservers = new ArrayList<LayerObserver>();
    private final List<SimpleObserver> simpleObservers = new ArrayList<SimpleObserver>();
    private final List<FaceDataObserver> faceDataObservers = new ArrayList<FaceDataObserver>();
    private final List<TagObserver> tagObservers = new ArrayList<TagObserver>();
    private final List<BufferObserver> bufferObservers = new ArrayList<BufferObserver>();
    private final List<ToggleObserver> toggleObservers = new ArrayList<ToggleObserver>();
    private final List<ResultObserver> resultObservers = new ArrayList<ResultObserver>();
    private final List<IdObserver> idObservers = new ArrayList<IdObserver>();
    private final List<ImageStateObserver> stateChangedObservers = new ArrayList<ImageStateObserver>();
    private final List<ZoomObserver> zoomObservers = new ArrayList<ZoomObserver>();
    private final List<NullPathObserver> nullPathObservers = new ArrayList<NullPathObserver>();
    private final List<ReadyObserver> readyObservers = new ArrayList<ReadyObserver>();
    private final List<MakeupModeObserver> makeupModeObservers = new ArrayList<MakeupModeObserver>();
    private final List<BooleanObserver> booleanObservers = new ArrayList<BooleanObserver>();
    private final List<DeprecatedObserver> deprecatedObservers = new ArrayList<DeprecatedObserver>();
    private final List<ResetObserver> resetObservers = new ArrayList<ResetObserver>();
    private final List<MotionObserver> motionObservers = new ArrayList<MotionObserver>();
    private final List<WigWarpObserver> wigWarpObservers = new ArrayList<WigWarpObserver>();
    private final List<RefreshObserver> refreshObservers = new ArrayList<RefreshObserver>();

    private String imagePath;
    /**
     * -1 means no photo is selected; setImageId logs a stack trace when it is set back to -1.
     */
    private long imageId = -1;
    private List<Long> imageIds;
    private long selectedId = -1;
    // The photo library's open album, and where its grid was scrolled to when a photo was picked.
    private long currentAlbumId = -1;
    private int firstVisiblePosition;
    // Off while the editor switches from one feature room to another.
    private volatile boolean featureSwitchEnabled = true;
    /**
     * Concurrent, because pages may set or remove their ids from different threads; each value is
     * the copy made in setExtraSkuIds.
     */
    private final Map<UUID, List<Long>> extraSkuIds = new ConcurrentHashMap<>();
    /**
     * setSelectedId puts this back to 0, so a newly selected item starts on its first face.
     */
    private int selectedFaceIndex = 0;
    private MakeupMode makeupMode = MakeupMode.UNDEFINED;
    private BeautyMode beautyMode = BeautyMode.UNDEFINED;
    private String paletteGuid = "";
    private String patternGuid = "";
    private ItemSubType itemSubType = ItemSubType.NONE;
    private FilmEntity currentFilm;
    private boolean isEnabled;
    /**
     * Not final, because clearImageStates swaps in a new map rather than clearing this one.
     */
    private Map<Long, ImageStateData> imageStates = new ConcurrentHashMap<Long, ImageStateData>();

    /**
     * Holds the fine-tune states, kept apart from imageStates; resetSession and clearFineTuneState
     * empty it.
     */
    private final SessionManagerLocal localSession = new SessionManagerLocal(SessionManagerLocal.LocalSessionType.FINE_TUNE);

    /**
     * The face requests from the last detection; getEngineRequests hands out copies, so callers
     * cannot change this list.
     */
    private final List<BeautyShapeEngineRequest> engineRequests = new ArrayList<>();
    private boolean isSilent;
    private boolean hasPendingChanges;
    private boolean isDirty;

    private StatusManager() {
    }

    public FilmEntity getCurrentFilm() {
        return currentFilm;
    }

    /**
     * The film is stored at once, but listeners hear of it later on the main thread. The event is
     * posted on every call, even when the same film is set again.
     */
    public void setCurrentFilm(FilmEntity filmEntity) {
        this.currentFilm = filmEntity;

        // The film is captured here, so each event delivers the film from its own call.
        final FilmEntity film = filmEntity;
        // The listener list is copied when the Runnable runs, not when it is posted. So a listener
        // added between this call and the Runnable still receives the event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<FilmListener> listeners;
                // Same lock as the add and remove methods. Working on a copy lets a listener
                // remove itself during the callback without a ConcurrentModificationException from
                // this loop.
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(filmListeners);
                }
                for (FilmListener listener : listeners) {
                    listener.onFilmChanged(film);
                }
            }
        });
    }

    public long getImageId() {
        return imageId;
    }

    /**
     * Returns early when the id is unchanged, so setting the same id twice sends one event at
     * most.
     */
    public void setImageId(final long imageId, final UUID groupId) {
        if (this.imageId == imageId) {
            return;
        }
        if (imageId == -1) {
            // -1 is still stored; the Throwable only puts the caller's stack into the debug log.
            Log.d("StatusManager", "#setImageID", new Throwable("#setImageID -1"));
        }
        this.imageId = imageId;
        // The path is read now, so listeners get the path that was current when the id changed. If
        // setImagePath("b") runs after setImageId(5, g) but before the Runnable, listeners still
        // see the old path with id 5.
        final String path = this.imagePath;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<ImageIdListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(imageIdListeners);
                }
                for (ImageIdListener listener : listeners) {
                    listener.onImageIdChanged(imageId, path, groupId);
                }
            }
        });
    }

    /**
     * @return An unmodifiable list for imageIds, or null if none was set
     */
    public List<Long> getImageIds() {
        // The wrapper is a view, not a copy, so later changes to the list passed to setImageIds
        // show through it.
        return imageIds == null ? null : Collections.unmodifiableList(imageIds);
    }

    public void setImageIds(List<Long> imageIds, UUID groupId) {
        // Only an identical reference is skipped; an equal but different list replaces the stored
        // one. The caller's list is kept by reference, not copied.
        if (this.imageIds == imageIds) {
            return;
        }
        this.imageIds = imageIds;
    }

    public void setImagePath(final String imagePath) {
        // Equal paths return early, so repeating a path sends TagObservers nothing.
        if (ActivityHelper.equal(this.imagePath, imagePath)) {
            return;
        }
        this.imagePath = imagePath;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<TagObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(tagObservers);
                }
                for (TagObserver observer : observers) {
                    // TagObservers receive the new image path as their tag.
                    observer.onTag(imagePath);
                }
            }
        });
    }

    public long getCurrentAlbumId() {
        return currentAlbumId;
    }

    public void setCurrentAlbumId(long albumId) {
        this.currentAlbumId = albumId;
    }

    // SKU ids a page adds to the session's own (the collage's reserved ones), by the page's
    // session id; null takes them off.
    public void setExtraSkuIds(List<Long> skuIds, UUID sessionId) {
        if (skuIds == null) {
            extraSkuIds.remove(sessionId);
        } else {
            // The list is copied, so later changes to the caller's list do not change what is
            // stored. ConcurrentHashMap rejects a null key in both put and remove, so sessionId
            // must not be null.
            extraSkuIds.put(sessionId, new ArrayList<>(skuIds));
        }
    }

    public boolean isFeatureSwitchEnabled() {
        return featureSwitchEnabled;
    }

    public void setFeatureSwitchEnabled(boolean enabled) {
        // Volatile, so a switch started on one thread is seen at once by threads that check
        // isFeatureSwitchEnabled.
        this.featureSwitchEnabled = enabled;
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public void setFirstVisiblePosition(int position) {
        this.firstVisiblePosition = position;
    }

    public long getSelectedId() {
        return selectedId;
    }

    /**
     * Unchanged ids return early. Otherwise the id and face index change right away, and
     * IdObservers are told on the main thread.
     */
    public void setSelectedId(final long id) {
        if (this.selectedId == id) {
            return;
        }
        selectedId = id;
        selectedFaceIndex = 0; // Reset the face index.

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<IdObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(idObservers);
                }
                for (IdObserver observer : observers) {
                    observer.onId(id);
                }
            }
        });
    }

    public int getSelectedFaceIndex() {
        return selectedFaceIndex;
    }

    public void setSelectedFaceIndex(int selectedFaceIndex) {
        // Stored as given; setSelectedId later resets it to 0.
        this.selectedFaceIndex = selectedFaceIndex;
    }

    public MakeupMode getMakeupMode() {
        return this.makeupMode;
    }

    /**
     * The mode is always stored. Only when dispatch is true are MakeupModeObservers told, so
     * setMakeupMode(m, false) changes the mode silently.
     */
    public void setMakeupMode(MakeupMode mode, boolean dispatch) {
        this.makeupMode = mode;

        if(dispatch) {
            notifyMakeupModeChange(this.makeupMode);
        }
    }

    public BeautyMode getBeautyMode() {
        return this.beautyMode;
    }

    // The palette and pattern the open panel applies.
    public void setPaletteGuid(String paletteGuid) {
        // Null is stored as "", so getPaletteGuid never returns null; setPatternGuid below does
        // the same.
        this.paletteGuid = paletteGuid != null ? paletteGuid : "";
    }

    public String getPaletteGuid() {
        return this.paletteGuid;
    }

    public void setPatternGuid(String patternGuid) {
        this.patternGuid = patternGuid != null ? patternGuid : "";
    }

    public String getPatternGuid() {
        return this.patternGuid;
    }

    public ItemSubType getItemSubType() {
        return itemSubType;
    }

    public void setItemSubType(ItemSubType itemSubType) {
        this.itemSubType = itemSubType;
    }

    public void setBeautyMode(BeautyMode beautyMode) {
        this.beautyMode = beautyMode;
    }

    /**
     * Posts the database result for an id to every ResultObserver on the main thread; nothing is
     * stored here.
     */
    public void notifyResult(final long id, final DatabaseResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<ResultObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(resultObservers);
                }
                for (ResultObserver observer : observers) {
                    observer.onResult(id, result);
                }
            }
        });
    }

    /**
     * Package-private, so only classes in this package can raise image state events.
     */
    void notifyImageStateChanged(final ImageStateChangedEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<ImageStateObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(stateChangedObservers);
                }
                for (ImageStateObserver observer : observers) {
                    observer.onImageStateChanged(event);
                }
            }
        });
    }

    // The makeup items of the look being saved; kept only while it is saved.
    private volatile List<?> makeupItems = Collections.emptyList();

    public void setMakeupItems(List<?> items) {
        // Copied, then wrapped, so later changes to the caller's list do not show and readers
        // cannot change the stored list. Null is stored as the empty list, so getMakeupItems never
        // returns null.
        makeupItems = items == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(items));
    }

    public List<?> getMakeupItems() {
        return makeupItems;
    }

    /**
     * Forwards the engine's face data, its state and task info unchanged to each FaceDataObserver
     * on the main thread.
     */
    public void notifyFaceData(final NativeFaceData data, final FaceDataUnit.DataState state, final BeautifierTaskInfo taskInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<FaceDataObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(faceDataObservers);
                }
                for (FaceDataObserver observer : observers) {
                    observer.onFaceData(data, state, taskInfo);
                }
            }
        });
    }

    /**
     * The engine moved the face's feature points or the eyebrow edit points while rendering; the
     * shared face data takes the new ones so the editing tools start from them.
     */
    public void updateFaceAlignment(final FaceAlignData alignData, final FaceDataUnit.Eyebrow3dEditPoints eyebrowPoints, final BeautifierTaskInfo taskInfo) {
        // Runs on the caller's thread and posts no event. A new FaceAlignData is built from the
        // given one before FaceDataUnit stores it.
        FaceDataUnit.setAlignData(new FaceAlignData(alignData));
        FaceDataUnit.setEyebrow3dEditPoints(eyebrowPoints);
    }

    /**
     * Tells each BufferObserver on the main thread which ImageLoader buffer the event is about.
     */
    public void notifyBuffer(final ImageLoader.BufferName bufferName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<BufferObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(bufferObservers);
                }
                for (BufferObserver observer : observers) {
                    observer.onBuffer(bufferName);
                }

            }
        });
    }

    /**
     * Asks each RefreshObserver to refresh. Every call posts its own Runnable, so two calls in a
     * row give two refreshes.
     */
    public void notifyRefresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<RefreshObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(refreshObservers);
                }
                for (RefreshObserver observer : observers) {
                    observer.onRefresh();
                }
            }
        });
    }

    /**
     * Passes the zoom mode and the index of the person to zoom on to each ZoomObserver.
     */
    public void notifyZoom(final PanZoomViewer.ZoomMode mode, final int personIndex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<ZoomObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(zoomObservers);
                }
                for (ZoomObserver observer : observers) {
                    observer.onZoom(mode, personIndex);
                }
            }
        });
    }

    public void notifyNullImagePath() {
        // NotAnError only records the caller's stack in the debug log; the event is still posted.
        Log.d("StatusManager", "dispatchNullImagePathObserver", new NotAnError());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<NullPathObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(nullPathObservers);
                }
                for (NullPathObserver observer : observers) {
                    observer.onNullImagePath();
                }
            }
        });
    }

    public void notifyReady() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<ReadyObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(readyObservers);
                }
                for (ReadyObserver observer : observers) {
                    observer.onReady();
                }
            }
        });
    }

    /**
     * Posts even when the value is unchanged, so ToggleObservers may hear the same value twice.
     */
    public void setEnabled(boolean value) {
        isEnabled = value;
        // The value is taken now, so each Runnable delivers the value of its own call even if
        // setEnabled runs again before it.
        final boolean enabled = this.isEnabled;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<ToggleObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(toggleObservers);
                }
                for (ToggleObserver observer : observers) {
                    observer.onToggle(enabled);
                }
            }
        });
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Does nothing when no EditViewActivity is open.
     */
    @Deprecated
    public static void showPanel(PanelOptions param) {
        EditViewActivity theEditViewActivity = Globals.getInstance().getEditViewActivity();
        if (theEditViewActivity != null) {
            theEditViewActivity.showPanel(param);
        }
    }

    @Deprecated
    public void setInitialized(boolean set) {
        isInitialized = set;
    }

    @Deprecated
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Returns early when no edit activity is open. Otherwise it reads the current photo's state on
     * the calling thread and then updates the toolbar on the activity's UI thread.
     */
    public void updateToolbar(){
        final EditViewActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity == null) {
            return;
        }

        // Goes through getInstance rather than this, so the id comes from the instance for the
        // current key.
        final long imgId = getInstance().getImageId();
        ImageStateData state;
        // While fine-tune is active the toolbar follows the fine-tune session's state rather than
        // the photo's global state.
        if (isFineTuneActive()) {
            state = getFineTuneState(imgId);
        } else {
            state = getImageState(imgId);
        }

        final boolean hasSourceImage = state.hasSourceImage();
        final boolean hasResultImage = state.hasResultImage();
        // Saving is offered as soon as there is either a source or a result image.
        final boolean saveEnabled = hasSourceImage || hasResultImage;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In wig mode a changed Stylist motion also enables saving. For example, with no
                // source or result image but a moved wig, the fourth argument is false || true =
                // true. The simple toolbar ignores the motion.
                if (getBeautyMode() == BeautyMode.WIG) {
                    Stylist.MotionState motion = Stylist.getInstance().getMotionState();
                    boolean showReset = false;
                    if (motion != null) {
                        showReset = motion.isChanged();
                    }

                    if (activity.isSimpleToolbar()) {
                        activity.updateSimpleToolbar(hasSourceImage, hasResultImage);
                    } else {
                        activity.updateToolbar(hasSourceImage, hasSourceImage, hasResultImage, saveEnabled || showReset);
                    }
                }
                else {

                    if (activity.isSimpleToolbar()) {
                        activity.updateSimpleToolbar(hasSourceImage, hasResultImage);
                    } else {
                        activity.updateToolbar(hasSourceImage, hasSourceImage, hasResultImage, saveEnabled);
                    }
                }
            }
        });
    }

    private static boolean isFineTuneActive() {
        EditViewActivity theEditViewActivity = Globals.getInstance().getEditViewActivity();
        return theEditViewActivity != null && theEditViewActivity.isFineTuneActive();
    }

    /**
     * Creates and stores a state tagged "_global" on the first lookup of an id, so callers get a
     * state even for an id never seen before.
     */
    @Deprecated
    public ImageStateData getImageState(long imageId) {
        if (!imageStates.containsKey(imageId)) {
            ImageStateData state = new ImageStateData(imageId, "_global");
            imageStates.put(imageId, state);
        }
        return imageStates.get(imageId);
    }

    public ImageStateData getCurrentImageState() {
        return getImageState(getImageId());
    }

    /** The sessions of the photo being edited, as the editor compares them. */
    public final class SessionManager {
        // The photo as loaded, which the edited one is compared with; null before it is loaded.
        public SessionState getCompareState() {
            return getCurrentImageState().getSourceSession();
        }
    }

    private final SessionManager sessionManager = new SessionManager();

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Unknown ids are ignored. A known state is released before it leaves the map.
     */
    public void removeImageState(long imageId) {
        ImageStateData state = imageStates.get(imageId);
        if (state == null) {
            return;
        }
        state.release();

        imageStates.remove(imageId);
    }

    /**
     * Each state is released, then a new map replaces the old one, so lookups afterwards start
     * empty.
     */
    public void clearImageStates(){
        if (imageStates.size() == 0) {
            return;
        }
        for (final ImageStateData state : imageStates.values()) {
            state.release();
        }
        imageStates = new ConcurrentHashMap<Long, ImageStateData>();
    }

    public boolean hasImageState(long imageId) {
        // containsKey runs first, so checking an unknown id does not create a state through
        // getImageState.
        return imageStates.containsKey(imageId) &&
                getImageState(imageId).getStateInfo() != null;
    }

    // The faces the live camera found on its last shot; a shot's result page starts from them.
    private volatile List<com.pf.ymk.engine.FaceData> liveFaces = Collections.emptyList();

    public boolean hasLiveResult() {
        // True once the last camera shot found at least one face.
        return !liveFaces.isEmpty();
    }

    public List<com.pf.ymk.engine.FaceData> getLiveFaces() {
        return liveFaces;
    }

    // The faces of the list that the engine can work on: those with a face rectangle and a size.
    public void detectFaces(VenusHelper.FaceCallback callback, List<com.pf.ymk.engine.FaceData> faces) {
        // For example, of two faces where one has width 0, only the other is kept. The callback
        // runs on the caller's thread before this method returns, and faces must not be null.
        List<com.pf.ymk.engine.FaceData> valid = new ArrayList<>();
        for (com.pf.ymk.engine.FaceData face : faces) {
            if (face.getFaceRect() != null && face.getWidth() > 0 && face.getHeight() > 0) {
                valid.add(face);
            }
        }
        callback.onFaces(valid);
    }

    /**
     * Creates the state if the id has none, and can still return null when that state has no info
     * yet.
     */
    public ImageStateInfo getImageStateInfo(long imageId){
        return getImageState(imageId).getStateInfo();
    }

    /**
     * Save image state without any callback.
     */
    public void saveImageState(ImageStateInfo stateInfo,
            ImageEditRequest request)
    {
        // The target state is chosen by the info's own imageId. The tab type NONE marks this as a
        // plain save rather than a fine-tune one.
        ImageStateData state = getImageState(stateInfo.imageId);
        state.save(stateInfo, request, FineTuneToolBar.FineTuneTabType.NONE);
    }

    /**
     * Passed to ImageStateData.save when saving asynchronously; it returns true when the two infos
     * count as the same step, as isStateUnchanged decides.
     */
    public static final BiFunction<ImageStateInfo, ImageStateInfo, Boolean> STATE_CHANGED_FILTER = new BiFunction<ImageStateInfo, ImageStateInfo, Boolean>() {
        @Override
        public Boolean apply(ImageStateInfo t1, ImageStateInfo t2) throws Exception {
            return StatusManager.isStateUnchanged(t1, t2);
        }
    };

    /**
     * With consultation enabled every pair counts as changed. Null on either side counts as
     * unchanged. A shared save mode that overrides the session counts as unchanged. Otherwise
     * step, feature, beauty mode and save mode must all match.
     */
    private static Boolean isStateUnchanged(ImageStateInfo stateInfo1,
            ImageStateInfo stateInfo2)
            throws Exception {
        if (ConsultationFlags.current.isEnabled()) {
            return false;
        }
        if (stateInfo1 == null || stateInfo2 == null) {
            return true;
        }

        if (stateInfo1.saveMode == stateInfo2.saveMode &&
                stateInfo1.saveMode.shouldOverrideSession) {
            return true;
        }

        boolean isContourIntensitySameIfPossible = true;
        // Intensity is compared only when both are face contour. Two contour infos alike except
        // for intensity 40 and 60 count as changed, while other modes ignore intensity.
        if (stateInfo1.beautyMode == BeautyMode.FACE_CONTOUR &&
                stateInfo2.beautyMode == BeautyMode.FACE_CONTOUR) {
            isContourIntensitySameIfPossible = stateInfo1.contourIntensity == stateInfo2.contourIntensity;
        }

        return stateInfo1.stepId == stateInfo2.stepId
                && stateInfo1.featureId == stateInfo2.featureId
                && stateInfo1.beautyMode == stateInfo2.beautyMode
                && isContourIntensitySameIfPossible
                && stateInfo1.saveMode == stateInfo2.saveMode
                ;
    }

    /**
     * Save image state asynchronously on the serial executor.
     */
    public ListenableFuture<ImageStateInfo> saveImageStateAsync(
            final ImageStateInfo stateInfo,
            final ImageEditRequest request) {
        // AsyncTask's serial executor runs saves one at a time, in the order they are submitted.
        return saveImageStateAsync(stateInfo, request, AsyncTask.SERIAL_EXECUTOR);
    }

    public ListenableFuture<ImageStateInfo> saveImageStateAsync(
            final ImageStateInfo stateInfo,
            final ImageEditRequest request, Executor executor) {
        // The state is looked up on the caller's thread at submit time, so the task saves into
        // that state even if clearImageStates swaps the map before it runs.
        final ImageStateData state = getImageState(stateInfo.imageId);
        ListenableFutureTask<ImageStateInfo> task = ListenableFutureTask.create(new Callable<ImageStateInfo>() {
            @Override
            public ImageStateInfo call() throws Exception {
                return saveState();
            }

            private ImageStateInfo saveState() throws Exception{
                // A false result from save becomes an IOException, and ListenableFutureTask
                // reports it as the future's failure.
                if (!state.save(stateInfo, request, FineTuneToolBar.FineTuneTabType.NONE, STATE_CHANGED_FILTER)) {
                    throw new IOException("save image state failed...");
                }
                return stateInfo;
            }
        });
        // The task is handed to the executor and returned at once. It completes with the given
        // stateInfo on success.
        executor.execute(task);
        return task;
    }

    /**
     * Deletes the local and global session files and the saved image buffers.
     */
    public static void clearSessionFiles() {
        // All three paths sit under the app cache path. The global path is the one
        // getGlobalSessionPath returns.
        final String localSessionPath = Globals.getCachePath() + "/session_local";
        final String globalSessionPath = Globals.getCachePath() + "/session_global";
        final String imageBufferSavedPath = Globals.getCachePath() + "/_imagebuffer_saved";
        FileUtils.delete(new File(localSessionPath));
        FileUtils.delete(new File(globalSessionPath));
        FileUtils.delete(new File(imageBufferSavedPath));
    }

    public static void clearFineTuneFiles() {
        // Deletes only the fine-tune session directory; the local and global sessions stay.
        final String fineTuneSession = Globals.getCachePath() + "/session_fine_tune";
        FileUtils.delete(new File(fineTuneSession));
    }

    public static String getGlobalSessionPath() {
        return Globals.getCachePath() + "/session_global";
    }

    public static String getLargePhotoPath() {
        return Globals.getCachePath() + "/largephoto";
    }

    // Where the images of saved edit steps are kept.
    public static String getStateImageDir() {
        return Globals.getCachePath() + "/state_image";
    }

    // Where the image of a step still being edited is kept.
    public static String getTempImageDir() {
        return Globals.getCachePath() + "/temp_image";
    }

    /**
     * Sets the given request as the only face, at index 0, on the viewer and on the current state
     * info. It returns without change when the request is null, the photo id is not valid, there
     * is no state info, or there is no edit activity.
     */
    public void applyDetectedFace(final BeautyShapeEngineRequest engineRequest){
        if (engineRequest == null)
            return;

        final Long imageId = getImageId();

        // The id must be a valid photo id or a valid temporary view-engine id.
        if (!PhotoIds.isValid(imageId) && !ViewEngine.TempIds.isValid(imageId)) {
            return;
        }

        // Goes through EditorFacade.statusManager rather than this to find the current image
        // state.
        final ImageStateInfo stateInfo = EditorFacade.statusManager.getCurrentImageState().getStateInfo();
        if (stateInfo == null)
            return;

        final BaseFragmentActivity theEditViewActivity = Globals.getInstance().getEditViewActivity();
        if(null == theEditViewActivity) {
            return;
        }

        final ImageViewer imageViewer =
                (ImageViewer) theEditViewActivity.findViewById(R.id.panZoomViewer);
        // Neither the viewer nor the state info changes unless the viewer is found in the
        // activity.
        if (imageViewer != null) {
            List<BeautyShapeEngineRequest> engineList = new ArrayList<>();
            engineList.add(engineRequest);

            imageViewer.faceSelection.setFaces(engineList);
            imageViewer.faceSelection.setSelectedFaceIndex(0);
            stateInfo.bindFaces(engineList, 0);
            stateInfo.setFaceList(engineList);
            // The stylist session takes its face rectangle from the one face just bound.
            stateInfo.getStylistSession().setFaceRect(engineList.get(0).getFaceData().getFaceRect());
        }
    }

    /**
     * Every early failure calls onError, never onComplete, and a null callback is allowed
     * throughout.
     */
    public void detectFaces(final VenusHelper.FaceDetectCallback callback) {
        final Long imageId = getImageId();

        if (!PhotoIds.isValid(imageId) && !ViewEngine.TempIds.isValid(imageId)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        // A busy state turns the call into an onError rather than a detection that waits for it.
        if (getCurrentImageState().isBusy()) {
            // Skip face detection while the current image state is busy.
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        final BaseFragmentActivity theEditViewActivity = Globals.getInstance().getEditViewActivity();
        if(null == theEditViewActivity) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        final int status = FaceDataUnit.getCachedFaceIndex();
        final ImageViewer imageViewer =
                (ImageViewer) theEditViewActivity.findViewById(R.id.panZoomViewer);

        // -2 means there is no cached face data, so faces are detected now.
        if (status != -2) {
            // The cached value is the face to select, and the cached faces are passed on
            // unchanged.
            if (imageViewer != null) {
                imageViewer.faceSelection.setFaces(FaceDataUnit.getCachedFaces());
                imageViewer.faceSelection.setSelectedFaceIndex(status);
            }
            if (callback != null) {
                callback.onComplete(FaceDataUnit.getCachedFaces());
            }
        } else {
            // Requests the image at scale 1d. A null request means there is nothing to run
            // detection on.
            final ImageEditRequest theRequest = ViewEngine.getInstance().getImageRequest(imageId, 1d, null);
            if (theRequest == null) {
                if (callback != null) {
                    callback.onError();
                }
                return;
            }

            final ImageStateInfo stateInfo = getCurrentImageState().getStateInfo();
            if (stateInfo == null) {
                // Released here because no detection will run to release it.
                theRequest.release();
                if (callback != null) {
                    callback.onError();
                }
                return;
            }

            // Execute Venus engine.
            VenusHelper.getInstance().detectFaces(theRequest, stateInfo.faceDetectMode, new VenusHelper.FaceDetectCallback() {
                @Override
                public void onComplete(List<BeautyShapeEngineRequest> requestList) {
                    Log.d("StatusManager", "detectFaces onComplete start");
                    // Kept so getEngineRequests can return the last detection's faces.
                    setEngineRequests(requestList);
                    // An empty result gives -1, which leaves the viewer with no selection and
                    // makes applyFaceResult skip the Stylist updates.
                    Integer usingFaceIndex = !requestList.isEmpty() ?
                            VenusHelper.getMainFaceIndex(requestList) : -1;

                    if (imageViewer != null) {
                        imageViewer.faceSelection.setFaces(requestList);
                        imageViewer.faceSelection.setSelectedFaceIndex(usingFaceIndex);
                    }
                    applyFaceResult(stateInfo, requestList, usingFaceIndex);

                    // Released only after the faces are applied, and before the caller is told.
                    theRequest.release();
                    Log.d("StatusManager", "detectFaces onComplete end");
                    if (callback != null) {
                        callback.onComplete(requestList);
                    }
                }

                @Override
                public void onError() {
                    // Released on failure too, so the request is released however detection ends.
                    theRequest.release();
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        }
    }

    /**
     * Works like detectFaces, but with a face list the caller already has. It skips the busy check
     * and checks the state info before looking for the activity.
     */
    public void applyFaces(final VenusHelper.FaceDetectCallback callback, final List<BeautyShapeEngineRequest> list) {
        final Long imageId = getImageId();

        if (!PhotoIds.isValid(imageId) && !ViewEngine.TempIds.isValid(imageId)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        final ImageStateInfo stateInfo = getCurrentImageState().getStateInfo();
        if (stateInfo == null) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        final BaseFragmentActivity theEditViewActivity = Globals.getInstance().getEditViewActivity();
        if(null == theEditViewActivity) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        final int status = FaceDataUnit.getCachedFaceIndex();
        final ImageViewer imageViewer =
                (ImageViewer) theEditViewActivity.findViewById(R.id.panZoomViewer);

        if (status != -2) {
            if (imageViewer != null) {
                imageViewer.faceSelection.setFaces(FaceDataUnit.getCachedFaces());
                imageViewer.faceSelection.setSelectedFaceIndex(status);
            }
            if (callback != null) {
                callback.onComplete(FaceDataUnit.getCachedFaces());
            }
        } else {
            // For example, an empty list gives -1; otherwise VenusHelper picks the main face's
            // index.
            Integer usingFaceIndex = !list.isEmpty() ?
                    VenusHelper.getMainFaceIndex(list) : -1;

            if (imageViewer != null) {
                imageViewer.faceSelection.setFaces(list);
                imageViewer.faceSelection.setSelectedFaceIndex(usingFaceIndex);
            }
            applyFaceResult(stateInfo, list, usingFaceIndex);
            if (callback != null) {
                callback.onComplete(list);
            }
        }
    }

    /**
     * Like applyFaces, but it touches no viewer, so it works without an edit activity.
     */
    public void applyFacesCached(final VenusHelper.FaceDetectCallback callback, final List<BeautyShapeEngineRequest> list) {
        final Long imageId = getImageId();

        if (!PhotoIds.isValid(imageId) && !ViewEngine.TempIds.isValid(imageId)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        final ImageStateInfo stateInfo = getCurrentImageState().getStateInfo();
        if (stateInfo == null) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        final int status = FaceDataUnit.getCachedFaceIndex();
        // With a cached index the given list is ignored and the cached faces are reported instead.
        if (status != -2) {
            if (callback != null) {
                callback.onComplete(FaceDataUnit.getCachedFaces());
            }
        } else {
            Integer usingFaceIndex = !list.isEmpty() ?
                    VenusHelper.getMainFaceIndex(list) : -1;

            applyFaceResult(stateInfo, list, usingFaceIndex);
            if (callback != null) {
                callback.onComplete(list);
            }
        }
    }

    /**
     * The list and index are always bound to the state, even for -1. The Stylist is updated only
     * when the index is 0 or more and its entry is not null. For index 1 of three faces, face 1's
     * shapes, rectangle and size go to the Stylist.
     */
    private static void applyFaceResult(ImageStateInfo stateInfo,
            List<BeautyShapeEngineRequest> list,
            int usingFaceIndex) {
        stateInfo.bindFaces(list, usingFaceIndex);

        stateInfo.setFaceList(list);
        if (usingFaceIndex >= 0 && list.get(usingFaceIndex) != null &&
                list.get(usingFaceIndex).getFaceData().getPrimaryShape() != null) {
            Stylist.getInstance().setPrimaryShape(list.get(usingFaceIndex).getFaceData().getPrimaryShape().getPoints());
        }
        if (usingFaceIndex >= 0 && list.get(usingFaceIndex) != null &&
                list.get(usingFaceIndex).getFaceData().getSecondaryShape() != null) {
            Stylist.getInstance().setSecondaryShape(list.get(usingFaceIndex).getFaceData().getSecondaryShape().getPoints());
        }
        if (usingFaceIndex >= 0 && list.get(usingFaceIndex) != null) {
            Stylist.getInstance().setFaceRect(list.get(usingFaceIndex).getFaceData().getFaceRect(), false);
            Stylist.getInstance().setFaceSize(list.get(usingFaceIndex).getFaceData().getWidth(), list.get(usingFaceIndex).getFaceData().getHeight());
            // Reads the rectangle back from the Stylist after setFaceRect, so the stylist session
            // holds what the Stylist stored.
            stateInfo.getStylistSession().setFaceRect(Stylist.getInstance().getFaceRect());
        }
    }

    /**
     * Reads from the fine-tune session, not from imageStates.
     */
    public ImageStateData getFineTuneState(long imageId) {
        return localSession.getState(imageId);
    }

    public void clearFineTuneState() {
        localSession.clear();
    }

    // The screen that shows now, e.g. "cameraView" for the live camera.
    public void setCurrentView(String viewName) {
        currentView = viewName;
    }

    public String getCurrentView() {
        return currentView;
    }

    // What the live camera was opened with: another app's camera intent, a SKU of it, and the
    // SKUs the intent named.
    public void setIntentFromCamera(boolean fromCamera) {
        intentFromCamera = fromCamera;
    }

    public boolean isIntentFromCamera() {
        return intentFromCamera;
    }

    public void setSkuFromCamera(boolean fromCamera) {
        skuFromCamera = fromCamera;
    }

    public boolean isSkuFromCamera() {
        return skuFromCamera;
    }

    public void setCameraSkuGuids(List<String> guids) {
        // Stores a copy; passing null throws from the ArrayList constructor and leaves the old
        // list in place.
        cameraSkuGuids = new ArrayList<>(guids);
    }

    public List<String> getCameraSkuGuids() {
        // A view of the list stored at call time. Because setCameraSkuGuids replaces that list, an
        // earlier view keeps the old guids.
        return Collections.unmodifiableList(cameraSkuGuids);
    }

    // The panel's session is over: its fine-tune steps and pending changes are dropped.
    public void resetSession() {
        // Fine-tune states are dropped before the pending flag is cleared.
        clearFineTuneState();
        setPendingChanges(false);
    }

    public boolean hasFineTuneState(long imageId) {
        return localSession.hasState(imageId);
    }

    public ImageStateInfo getFineTuneInfo(long imageId) {
        return localSession.getStateInfo(imageId);
    }

    public void saveFineTuneState(ImageStateInfo stateInfo, ImageEditRequest request, FineTuneToolBar.FineTuneTabType tabType) {
        localSession.saveState(stateInfo, request, tabType);
    }

    /**
     * Like the method above, but hands the callbacks on to the local session's save.
     */
    public void saveFineTuneState(ImageStateInfo stateInfo,
            ImageEditRequest request,
            FineTuneToolBar.FineTuneTabType tabType,
            DeprecatedCallbacks callbacks) {
        localSession.saveState(stateInfo, request, tabType, callbacks);
    }


    public static interface FilmListener {
        public void onFilmChanged(FilmEntity film);
    }

    public static interface ImageIdListener {
        /**
         * Receives the new id together with the path and group id captured when setImageId ran.
         */
        public void onImageIdChanged(long imageId, Object imagePath, UUID groupId);
    }

    public static interface StateObserver {}

    public static interface LayerObserver {}

    public static interface SimpleObserver {}

    /**
     * Package-private; receives the new image path from setImagePath as its tag.
     */
    interface TagObserver {
        public void onTag(Object tag);
    }

    public static interface FaceDataObserver {
        public void onFaceData(final NativeFaceData data, final FaceDataUnit.DataState state, final BeautifierTaskInfo toEngine);
    }

    public static interface BufferObserver {
        public void onBuffer(final ImageLoader.BufferName name);
    }

    interface ResultObserver {
        public void onResult(final long imageId, final DatabaseResult result);
    }

    public static interface ToggleObserver {
        public void onToggle(final boolean enabled);
    }

    public interface IdObserver {
        public void onId(final long id);
    }

    public static interface ImageStateObserver {
        public void onImageStateChanged(final ImageStateChangedEvent event);
    }

    public static interface ZoomObserver {
        public void onZoom(final PanZoomViewer.ZoomMode mode, final int personIndex);
    }

    public static interface NullPathObserver {
        public void onNullImagePath();
    }

    public static interface ReadyObserver {
        public void onReady();
    }

    public static interface MakeupModeObserver {
        void onMakeupModeChange(MakeupMode mode);
    }

    public static interface ResetObserver {

    }

    public interface BooleanObserver {
        void onChanged(boolean v);
    }

    /**
     * Every add and remove method below follows this pattern. The contains check makes a repeated
     * add do nothing, and holding this instance's lock keeps changes from colliding with the copy
     * taken during delivery.
     */
    public void addFilmListener(FilmListener listener) {
        synchronized (this) {
            if (!filmListeners.contains(listener)) {
                filmListeners.add(listener);
            }
        }
    }

    public void removeFilmListener(FilmListener listener) {
        synchronized (this) {
            // Removing an observer that was never added changes nothing.
            if (filmListeners.contains(listener)) {
                filmListeners.remove(listener);
            }
        }
    }

    public void addImageIdListener(ImageIdListener listener) {
        synchronized (this) {
            if (!imageIdListeners.contains(listener)) {
                imageIdListeners.add(listener);
            }
        }
    }

    public void removeImageIdListener(ImageIdListener listener) {
        synchronized (this) {
            if (imageIdListeners.contains(listener)) {
                imageIdListeners.remove(listener);
            }
        }
    }

    public void addStateObserver(StateObserver observer) {
        synchronized (this) {
            if (!stateObservers.contains(observer)) {
                stateObservers.add(observer);
            }
        }
    }

    public void removeStateObserver(StateObserver observer) {
        synchronized (this) {
            if (stateObservers.contains(observer)) {
                stateObservers.remove(observer);
            }
        }
    }

    public void addLayerObserver(LayerObserver observer) {
        synchronized (this) {
            if (!layerObservers.contains(observer)) {
                layerObservers.add(observer);
            }
        }
    }

    public void removeLayerObserver(LayerObserver observer) {
        synchronized (this) {
            if (layerObservers.contains(observer)) {
                layerObservers.remove(observer);
            }
        }
    }

    /**
     * Adds under the same lock and duplicate check as the other add methods.
     */
    public void addSimpleObserver(SimpleObserver observer) {
        synchronized (this) {
            if (!simpleObservers.contains(observer)) {
                simpleObservers.add(observer);
            }
        }
    }

    public void addFaceDataObserver(FaceDataObserver observer) {
        synchronized (this) {
            if (!faceDataObservers.contains(observer)) {
                faceDataObservers.add(observer);
            }
        }
    }

    public void removeFaceDataObserver(FaceDataObserver observer) {
        synchronized (this) {
            if (faceDataObservers.contains(observer)) {
                faceDataObservers.remove(observer);
            }
        }
    }

    public void addBufferObserver(BufferObserver observer) {
        synchronized (this) {
            if (!bufferObservers.contains(observer)) {
                bufferObservers.add(observer);
            }
        }
    }

    public void removeBufferObserver(BufferObserver observer) {
        synchronized (this) {
            if (bufferObservers.contains(observer)) {
                bufferObservers.remove(observer);
            }
        }
    }

    public void addToggleObserver(ToggleObserver observer) {
        synchronized (this) {
            if (!toggleObservers.contains(observer)) {
                toggleObservers.add(observer);
            }
        }
    }

    public void removeToggleObserver(ToggleObserver observer) {
        synchronized (this) {
            if (toggleObservers.contains(observer)) {
                toggleObservers.remove(observer);
            }
        }
    }

    public void addImageStateObserver(ImageStateObserver observer) {
        synchronized (this) {
            if (!stateChangedObservers.contains(observer)) {
                stateChangedObservers.add(observer);
            }
        }
    }

    public void removeImageStateObserver(ImageStateObserver observer) {
        synchronized (this) {
            if (stateChangedObservers.contains(observer)) {
                stateChangedObservers.remove(observer);
            }
        }
    }

    public void addIdObserver(IdObserver observer) {
        synchronized (this) {
            if (!idObservers.contains(observer)) {
                idObservers.add(observer);
            }
        }
    }

    public void removeIdObserver(IdObserver observer) {
        synchronized (this) {
            if (idObservers.contains(observer)) {
                idObservers.remove(observer);
            }
        }
    }

    public void addZoomObserver(ZoomObserver observer) {
        synchronized (this) {
            if (!zoomObservers.contains(observer)) {
                zoomObservers.add(observer);
            }
        }
    }

    public void removeZoomObserver(ZoomObserver observer) {
        synchronized (this) {
            if (zoomObservers.contains(observer)) {
                zoomObservers.remove(observer);
            }
        }
    }

    public void addNullPathObserver(NullPathObserver observer) {
        synchronized (this) {
            if (!nullPathObservers.contains(observer)) {
                nullPathObservers.add(observer);
            }
        }
    }

    public void removeNullPathObserver(NullPathObserver observer) {
        synchronized (this) {
            if (nullPathObservers.contains(observer)) {
                nullPathObservers.remove(observer);
            }
        }
    }

    public void addReadyObserver(ReadyObserver observer) {
        synchronized (this) {
            if (!readyObservers.contains(observer)) {
                readyObservers.add(observer);
            }
        }
    }

    public void removeReadyObserver(ReadyObserver observer) {
        synchronized (this) {
            if (readyObservers.contains(observer)) {
                readyObservers.remove(observer);
            }
        }
    }

    public void addResetObserver(ResetObserver observer) {
        synchronized (this) {
            if (!resetObservers.contains(observer)) {
                resetObservers.add(observer);
            }
        }
    }
    public void removeResetObserver(ResetObserver observer) {
        synchronized (this) {
            if (resetObservers.contains(observer)) {
                resetObservers.remove(observer);
            }
        }
    }

    public void addRefreshObserver(RefreshObserver observer) {
        synchronized (this) {
            if (!refreshObservers.contains(observer)) {
                refreshObservers.add(observer);
            }
        }
    }
    public void removeRefreshObserver(RefreshObserver observer) {
        synchronized (this) {
            if (refreshObservers.contains(observer)) {
                refreshObservers.remove(observer);
            }
        }
    }

    public void addMotionObserver(MotionObserver observer) {
        synchronized (this) {
            if (!motionObservers.contains(observer)) {
                motionObservers.add(observer);
            }
        }
    }
    public void removeMotionObserver(MotionObserver observer) {
        synchronized (this) {
            if (motionObservers.contains(observer)) {
                motionObservers.remove(observer);
            }
        }
    }

    public void addWigWarpObserver(WigWarpObserver observer) {
        synchronized (this) {
            if (!wigWarpObservers.contains(observer)) {
                wigWarpObservers.add(observer);
            }
        }
    }
    public void removeWigWarpObserver(WigWarpObserver observer) {
        synchronized (this) {
            if (wigWarpObservers.contains(observer)) {
                wigWarpObservers.remove(observer);
            }
        }
    }

    public static interface MotionObserver {
        public void onMotion(final Stylist.MotionName motionName, final boolean isStart);
    }

    public static interface WigWarpObserver {
        public void onWigWarp(final WigWarpState status);
    }

    public static interface RefreshObserver {
        public void onRefresh();
    }

    public void addMakeupModeObserver(MakeupModeObserver observer){
        synchronized (this) {
            if (!makeupModeObservers.contains(observer)) {
                makeupModeObservers.add(observer);
            }
        }
    }

    public void removeMakeupModeObserver(MakeupModeObserver observer){
        synchronized (this) {
            if (makeupModeObservers.contains(observer)) {
                makeupModeObservers.remove(observer);
            }
        }
    }

    /**
     * Called by setMakeupMode only when dispatch is true; the mode is captured so each event
     * carries the mode of its own call.
     */
    private void notifyMakeupModeChange(final MakeupMode mode){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<MakeupModeObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(makeupModeObservers);
                }
                for (MakeupModeObserver observer : observers) {
                    observer.onMakeupModeChange(mode);
                }
            }
        });
    }

    // Told true while the beautifier renders an edit and false when it is done.
    public void register(BooleanObserver observer) {
        synchronized (this) {
            if (!booleanObservers.contains(observer)) {
                booleanObservers.add(observer);
            }
        }
    }

    /**
     * List.remove returns false for an absent observer, so this behaves like the contains-checked
     * remove methods.
     */
    public void unregister(BooleanObserver observer) {
        synchronized (this) {
            booleanObservers.remove(observer);
        }
    }

    /**
     * Each call posts one event, so a true and a false posted in that order reach observers in
     * that order on the main thread.
     */
    public void notifyBooleanObservers(final boolean b){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<BooleanObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(booleanObservers);
                }
                for (BooleanObserver observer : observers) {
                    observer.onChanged(b);
                }
            }
        });
    }

    @Deprecated
    public void notifyDeprecated(final String key, final boolean originalValue, final Float ... value){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<DeprecatedObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(deprecatedObservers);
                }
                for (DeprecatedObserver observer : observers) {
                    observer.onDeprecated(key,originalValue,value);
                }
            }
        });
    }

    /**
     * hasPendingChanges, isSilent and isDirty are plain fields that nothing here notifies about;
     * readers must poll them.
     */
    public boolean hasPendingChanges() {
        return hasPendingChanges;
    }

    public void setPendingChanges(boolean pendingChanges) {
        hasPendingChanges = pendingChanges;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    /**
     * Clears before adding, so the list holds only the new requests. A null collection throws from
     * addAll after the old requests are already cleared.
     */
    public void setEngineRequests(final Collection<BeautyShapeEngineRequest> requestList) {
        this.engineRequests.clear();
        this.engineRequests.addAll(requestList);
    }

    public List<BeautyShapeEngineRequest> getEngineRequests() {
        // Returns a copy, so callers can change the result without touching the stored requests.
        List<BeautyShapeEngineRequest> requestList = new ArrayList<>();
        requestList.addAll(engineRequests);
        return requestList;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }

    public void notifyMotionChange(final Stylist.MotionName name, final boolean change) {
        // Logs the caller's stack under NotAnError before posting, as notifyNullImagePath does.
        Log.d("StatusManager", "dispatchMotionChangObserver", new NotAnError());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<MotionObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(motionObservers);
                }
                for (MotionObserver observer : observers) {
                    // The flag is delivered as onMotion's isStart argument.
                    observer.onMotion(name, change);
                }
            }
        });
    }

    /**
     * Posts the wig warp phase to each WigWarpObserver on the main thread.
     */
    public void notifyWigWarp(final WigWarpState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<WigWarpObserver> observers;
                synchronized (StatusManager.this) {
                    observers = new ArrayList<>(wigWarpObservers);
                }
                for (WigWarpObserver observer : observers) {
                    observer.onWigWarp(state);
                }
            }
        });
    }
}
