/*
 * Exports an edited photo to an image file and stages a set of cloud-album files next to it: a
 * copy of the unedited image, an optional look file and JSON metadata, all sharing the staged
 * file's base name. exportById and exportEdited first make sure the staging and metadata folders
 * exist. They then run an encode on a four-thread executor, writing into SAVE_PHOTO_DIR through
 * one shared codec. Chained futures resolve a filter guid and an in-app product, write the album
 * data and move the staged file to its final path through Exporter. The nested metadata builder
 * walks the edit center's applied beauty modes and lets the matching serializers fill one shared
 * metadata object. The currentGuid field is set by callers, read by the bitmap path's look export,
 * and reset after each save.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.camera.exif.ExifInterface;
import com.cyberlink.beautycircle.model.CloudAlbumDetailMetadata;
import com.cyberlink.beautycircle.service.CloudAlbumService;
import com.cyberlink.youcammakeup.jniproxy.UIImageBuffer;
import com.cyberlink.youcammakeup.jniproxy.UIImageCodec;
import com.cyberlink.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.cyberlink.youcammakeup.jniproxy.UIImageEncodeParam;
import com.cyberlink.youcammakeup.jniproxy.UIImageFormat;
import com.cyberlink.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.CharSink;
import com.google.common.io.Files;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.Photo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoDatabase2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoRecord;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CloudAlbumFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.TempFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.PhotoQuality;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.LocationProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPActivityHelper;
import com.pf.common.concurrent.ThreadFactories;
import com.pf.common.futures.FutureObserver;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.helpers.ActivityHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Singleton reached through getInstance. Each instance method funnels into one of three private
 * export paths (task buffer, database record, supplied bitmap). Each path finishes with the same
 * staging, album-save and move sequence.
 */
public class CloudAlbumExporter {
    /**
     * One codec instance is used by every export task, so encodes on the four executor threads all
     * go through it. Its output streams are opened by the provider installed in the constructor.
     */
    final UIImageCodec imageCodec;
    /**
     * Staging folder; ensureDirectories creates it when missing at the start of every
     * exportById and exportEdited call.
     */
    static final String SAVE_PHOTO_DIR = TempFolderHelper.getPath() + "/save_photo";
    /**
     * Holds companion files named after the staged image's base name: a .jpg copy of the unedited
     * image, an optional .mklk look file and a .json descriptor. deleteFilesNamed removes them by
     * that base name.
     */
    public final static String METADATA_DIR = CloudAlbumFolderHelper.getPath() + "/metadata";
    /**
     * Every AsyncTask in this class is started with executeOnExecutor on this pool rather than the
     * AsyncTask default executor, so up to four exports or bitmap saves can run at once.
     */
    private final ExecutorService exportExecutor = Executors.newFixedThreadPool(4,
            ThreadFactories.named("CloudAlbumExporter"));

    /**
     * Guid handed to the look export; cleared after each save.
     */
    private String currentGuid = "";

    /**
     * Read by saveAlbumDataFromBitmap as the guid passed to TemplateUtils.exportLook;
     * exportWithBuffer and exportFromDatabase don't read it.
     */
    public String getCurrentGuid() {
        return currentGuid;
    }

    /**
     * Resets to an empty string. Called after the album save in the buffer and database paths, and
     * right after the look export in the bitmap path, so a guid set through setCurrentGuid is used
     * by one save only.
     */
    final void clearCurrentGuid() {
        currentGuid = "";
    }

    /**
     * Callers set this before an exportEdited call whose look file should carry the guid. The
     * value is later read and cleared on an executor thread.
     */
    public void setCurrentGuid(String currentGuid) {
        this.currentGuid = currentGuid;
    }

    /**
     * Used by exportFromDatabase to fetch the PhotoRecord whose path supplies the source EXIF.
     * Other lookups in this class call AppDatabases.getInfoDao() directly.
     */
    private final PhotoDatabase2 photoDatabase = AppDatabases.getInfoDao();

    /**
     * The holder class is initialized by the JVM on first access, which makes creation lazy and
     * happen once even when several threads call this together.
     */
    public static CloudAlbumExporter getInstance() {
        return CloudAlbumExporter.InstanceHolder.INSTANCE;
    }

    /**
     * Private so the only instance comes from InstanceHolder. The codec is configured here once,
     * before any export can use it.
     */
    private CloudAlbumExporter() {
        imageCodec = new UIImageCodec();
        imageCodec.setOutputStreamProvider(new UIImageCodec.OutputStreamProvider() {
            @Override
            public OutputStream open(String path) throws FileNotFoundException {
                // Every encode in this class, whether to the staging folder or to METADATA_DIR,
                // opens its file through Exporter.openOutputStream.
                return Exporter.openOutputStream(path);
            }
        });
    }

    /**
     * Returns false if either folder is missing after the attempt. Staged files of exports
     * still in progress are left in place.
     */
    private static boolean ensureDirectories() {
        // Both paths are built from static strings, so the same folders are checked on every call.
        File saveFolder = new File(SAVE_PHOTO_DIR);
        File metadataFolder = new File(METADATA_DIR);
        // A plain file at the staging path would make mkdirs fail, so anything that isn't a
        // directory there is deleted before the folder is created.
        if (!saveFolder.isDirectory()) {
            FileUtils.delete(saveFolder);
        }
        // The check short-circuits: when the staging folder can't be created, the metadata folder
        // is not attempted and false is returned.
        return (saveFolder.exists() || saveFolder.mkdirs()) && (metadataFolder.exists() || metadataFolder.mkdirs());
    }

    /**
     * Picks the buffer source by id. A temporary id exports the in-memory result of its beautifier
     * task through exportWithBuffer. Any other id goes through exportFromRemote, which also reads
     * the photo record and its EXIF. The returned future fails at once with a MakeDirs error when
     * the folders can't be prepared.
     */
    public ListenableFuture<Exporter.ExportResult> exportById(final long photoId, final String guid, final String filterGuid) {
        final SettableFuture<Exporter.ExportResult> exportFuture = SettableFuture.create();
        if (!ensureDirectories()) {
            exportFuture.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.MakeDirs)));
            return exportFuture;
        }
        // The task lookup is asynchronous; the outer future is wired to the inner export once the
        // task info arrives.
        if (ViewEngine.TempIds.isTemporary(photoId)) {
            FutureUtils.addCallback(Exporter.getTaskInfo(photoId, null), new ResultCallback() {
                public void handleInfo(BeautifierTaskInfo info) {
                    // A missing task info is reported with the same OutOfMemory error as a failed
                    // lookup, so callers can't tell the two apart by error code.
                    if (info == null) {
                        exportFuture.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
                        return;
                    }
                    boolean saveExif = false;
                    // GPS EXIF is written only for the id -7 and only when saving location is
                    // enabled; every other temporary id is encoded without EXIF.
                    if (photoId == -7L && QuickLaunchPreferenceHelper.isSaveLocationEnabled()) {
                        saveExif = true;
                    }
                    // Temporary buffers are encoded without rotation. setFuture makes exportFuture
                    // complete with whatever the inner export yields, success or failure.
                    exportFuture.setFuture(exportWithBuffer(photoId, UIImageOrientation.ImageRotate0, guid, info.getResultBuffer(), saveExif, filterGuid));
                }

                @Override
                public void onSuccess(Object result) {
                    handleInfo((BeautifierTaskInfo) result);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    exportFuture.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
                }
            });
        } else {
            // Non-temporary ids need the database record for EXIF and orientation, so they take
            // the remote path.
            ListenableFuture<Exporter.ExportResult> exportResultListenableFuture = exportFromRemote(photoId, guid, filterGuid);
            exportFuture.setFuture(exportResultListenableFuture);
        }
        // Returned before the task lookup completes; callers must wait on the future rather than
        // assume the file exists.
        return exportFuture;
    }

    /**
     * The preview bitmap becomes the exported image, and the source bitmap is saved into
     * METADATA_DIR as the album's unedited copy. editData drives both the in-app product query and
     * the look export. The future is returned at once and completed by the background task or by
     * the chain it starts.
     */
    @SuppressLint("StaticFieldLeak")
    public ListenableFuture<Exporter.ExportResult> exportEdited(Bitmap source, Bitmap preview, final String guid, final DataEditCenter editData) {
        final SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        if (!ensureDirectories()) {
            future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.MakeDirs)));
            return future;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                // The QuickLaunch setting picks between the internal folder and the normal output
                // folder. The same setting also picks the file path a few lines below.
                final boolean saveToInternal = QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled();
                final String tempDirPath = saveToInternal ? Exporter.getInternalFolder() : Exporter.getOutputFolder();
                final File tempDir = new File(tempDirPath);

                // When the check isn't skipped and ensureFolder returns false, the task stops
                // here. ensureFolder is handed the future so that failure can be reported through
                // it.
                if (!Exporter.isFolderCheckSkipped() && !Exporter.ensureFolder(future, tempDir)) {
                    return null;
                }

                // Wraps the preview bitmap so the codec can read its image buffer. The request
                // must be released on each failure path, which the encode-error branch and
                // failExport do.
                final ImageEditRequest previewRequest = new ImageEditRequest();
                previewRequest.setBitmap(preview);

                try {
                    final UIImageBuffer codecParam = previewRequest.getImageBuffer();
                    final UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
                    // Quality 100 with no rotation, since the preview bitmap is already upright.
                    UIImageEncodeParam options = new UIImageEncodeParam(100, orientation);

                    final String filename = QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()
                            ? Exporter.newInternalFilePath() : Exporter.newOutputFilePath();
                    final File destFile = new File(filename);
                    // The staged file reuses the destination's file name. For a destination named
                    // photo_1.jpg, the staged file is SAVE_PHOTO_DIR/photo_1.jpg, and the
                    // companion files become photo_1.jpg, photo_1.mklk and photo_1.json in
                    // METADATA_DIR.
                    final File tempFile = new File(SAVE_PHOTO_DIR, destFile.getName());

                    Exporter.GpsInfo az = null;
                    ExifInterface exif = null;
                    // Uses the last known location only. When there is none, exif and the GPS info
                    // stay null, so the image has no GPS tags and finishExport receives null.
                    if (QuickLaunchPreferenceHelper.isSaveLocationEnabled()) {
                        Location currentLocation = LocationProvider.getInstance().getLastLocation();
                        if (currentLocation != null) {
                            az = new Exporter.GpsInfo();
                            az.valid = true;
                            az.latitude = currentLocation.getLatitude();
                            az.longitude = currentLocation.getLongitude();

                            exif = new ExifInterface();
                            exif.setTags(Exporter.BASE_EXIF);
                            exif.addGpsTags(currentLocation.getLatitude(), currentLocation.getLongitude());
                        }
                    }
                    // A final copy so the later lambda can capture the GPS info that was assigned
                    // conditionally above.
                    final Exporter.GpsInfo az2 = az;

                    // Writes the staged JPEG. Passing a null exif writes no EXIF block.
                    final UIImageCodecErrorCode errorCode = imageCodec.encode(tempFile.getPath(), codecParam, options, exif);
                    if (errorCode != UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
                        // An encode failure releases the preview here directly. The staged file
                        // isn't deleted on this branch, because failExport is not used.
                        previewRequest.release();
                        future.setException(Exporter.toException(new Exporter.Error(errorCode)));
                        return null;
                    }
                    // The stages run in order: look guid to filter guid, then filter guid plus the
                    // in-app product to an ExportRequest, then album save and move to a Boolean,
                    // then finish or fail. A failure in any stage fails the whole chain and so the
                    // returned future.
                    future.setFuture(FutureObserver.from(PanelDataCenter.queryFilterGuid(guid))
                            .transformAsync((String guidKey) -> {
                                final ListenableFuture<ExportRequest> exportRequestFuture =
                                        FutureObserver.from(IAPActivityHelper.queryProduct(editData))
                                                .transform((IAPActivityHelper.IapProduct iapProduct) -> new ExportRequest(guidKey, iapProduct));
                                return exportRequestFuture;
                            })
                            .transform((ExportRequest exportRequest) -> {
                                try {
                                    ActivityHelper.checkNotNull(exportRequest);
                                    // saveAlbumDataFromBitmap logs and swallows its own errors, so
                                    // a failed album save still lets the move and finish go ahead.
                                    // Its output dimensions come from the encoded preview buffer.
                                    saveAlbumDataFromBitmap(source, tempFile, codecParam.getWidth(), codecParam.getHeight(), guid, editData, exportRequest);
                                    // The Boolean from moveFile decides the next stage. Exceptions
                                    // thrown here are rethrown unchecked so the transform fails
                                    // instead of returning a value.
                                    return Exporter.moveFile(tempFile.getPath(), destFile.getPath(), "image/*");
                                } catch (Throwable t) {
                                    throw ExceptionUtils.asUnchecked(t);
                                }
                            })
                            .transformAsync((Boolean success) -> {
                                // A null or false move result is reported as a disk-full error.
                                // failExport deletes both files and releases the preview request.
                                if (success != null && success) {
                                    // Passes -1 rather than a photo id, because an edited bitmap
                                    // has no database record.
                                    return Exporter.finishExport(-1, destFile, errorCode, previewRequest, orientation, az2);
                                } else {
                                    return failExport(tempFile, destFile, previewRequest,
                                            UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL);
                                }
                            }));
                } catch (Throwable t) {
                    // Any throwable before the chain is attached, including from encode setup, is
                    // logged and reported as OutOfMemory.
                    Log.e("CloudAlbumExporter", "", t);
                    future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
                }
                return null;
            }
        }.executeOnExecutor(this.exportExecutor);

        return future;
    }

    /**
     * Carries the filter guid resolved from the look and the in-app product for the edit.
     * buildMetadataJson reads both, and dereferences iapInfo without a null check.
     */
    static final class ExportRequest {
        final String filterGuid;
        final IAPActivityHelper.IapProduct iapInfo;

        ExportRequest(String filterGuid, IAPActivityHelper.IapProduct iapInfo) {
            this.filterGuid = filterGuid;
            this.iapInfo = iapInfo;
        }
    }

    /**
     * Loads the beautifier task for a stored photo and hands its result buffer to
     * exportFromDatabase. A null info or a failed lookup completes the future with an OutOfMemory
     * error.
     */
    private ListenableFuture<Exporter.ExportResult> exportFromRemote(final long photoId,
                                                                     final String guid,
                                                                     final String filterGuid) {
        final SettableFuture<Exporter.ExportResult> exportFuture = SettableFuture.create();
        FutureUtils.addCallback(Exporter.getTaskInfo(photoId, null), new FutureCallback() {
            @Override
            public void onSuccess(Object result) {
                handleInfo((BeautifierTaskInfo) result);
            }

            public void handleInfo(final BeautifierTaskInfo info) {
                if (info == null) {
                    exportFuture.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
                    return;
                }
                ImageEditRequest buffer = info.getResultBuffer();
                // A null result buffer is accepted here and turned into an InvalidBuffer error by
                // exportFromDatabase.
                exportFuture.setFuture(exportFromDatabase(photoId, guid, buffer, filterGuid));
            }

            @Override
            public void onFailure(Throwable t) {
                exportFuture.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
            }
        });
        return exportFuture;
    }

    /**
     * Encodes a ready buffer with the caller's orientation into the staging folder, then runs the
     * same chain as exportEdited. The in-app product is queried from EditorFacade's current edit
     * data, and saveAlbumData copies the original by photoId. The future is returned immediately.
     */
    @SuppressLint("StaticFieldLeak")
    private ListenableFuture<Exporter.ExportResult> exportWithBuffer(final long photoId,
                                                                     final UIImageOrientation orientation,
                                                                     final String lookKey,
                                                                     final ImageEditRequest buffer,
                                                                     final boolean saveGpsExif,
                                                                     final String filterGuid) {

        final SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                final boolean saveToInternal = QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled();
                final String tempDirPath = saveToInternal ? Exporter.getInternalFolder() : Exporter.getOutputFolder();
                final File tempDir = new File(tempDirPath);

                // The folder check runs on the executor thread, before the buffer is examined.
                if (!Exporter.isFolderCheckSkipped() && !Exporter.ensureFolder(future, tempDir)) {
                    return null;
                }

                // A null buffer is rejected only after the folder check, so a folder failure takes
                // precedence.
                if (buffer == null) {
                    future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.InvalidBuffer)));
                    return null;
                }

                try {
                    final UIImageBuffer codecParam = buffer.getImageBuffer();

                    UIImageEncodeParam options = new UIImageEncodeParam(100, orientation);

                    final String filename = QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()
                            ? Exporter.newInternalFilePath() : Exporter.newOutputFilePath();
                    final File destFile = new File(filename);
                    final File tempFile = new File(SAVE_PHOTO_DIR, destFile.getName());

                    Exporter.GpsInfo az = null;
                    ExifInterface exif = null;
                    // GPS is included only when the caller asks for it and a last location exists.
                    if (saveGpsExif) {
                        Location currentLocation = LocationProvider.getInstance().getLastLocation();
                        if (currentLocation != null) {
                            az = new Exporter.GpsInfo();
                            az.valid = true;
                            az.latitude = currentLocation.getLatitude();
                            az.longitude = currentLocation.getLongitude();

                            exif = new ExifInterface();
                            exif.setTags(Exporter.BASE_EXIF);
                            exif.addGpsTags(currentLocation.getLatitude(), currentLocation.getLongitude());
                        }
                    }
                    final Exporter.GpsInfo az2 = az;
                    // The codec error code is kept; it is passed to finishExport on success.
                    final UIImageCodecErrorCode errorCode = imageCodec.encode(tempFile.getPath(), codecParam, options, exif);

                    if (errorCode == UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
                        future.setFuture(FutureObserver.from(PanelDataCenter.queryFilterGuid(lookKey))
                                .transformAsync((String guidKey) -> {
                                    final ListenableFuture<ExportRequest> exportRequestFuture =
                                            FutureObserver.from(IAPActivityHelper.queryProduct(EditorFacade.getCurrentEditData()))
                                                    .transform((IAPActivityHelper.IapProduct iapProduct) -> new ExportRequest(guidKey, iapProduct));
                                    return exportRequestFuture;
                                })
                                .transform((ExportRequest exportRequest) -> {
                                    try {
                                        ActivityHelper.checkNotNull(exportRequest);
                                        // Blocks on the original-image copy for up to ten seconds
                                        // inside saveAlbumData. saveAlbumData uses the filterGuid
                                        // argument, not currentGuid.
                                        saveAlbumData(photoId, tempFile, codecParam.getWidth(), codecParam.getHeight(), lookKey, exportRequest, filterGuid);
                                        // Resets any guid left by setCurrentGuid, so it can't leak
                                        // into a later exportEdited.
                                        clearCurrentGuid();
                                        return Exporter.moveFile(tempFile.getPath(), destFile.getPath(), "image/*");
                                    } catch (Throwable t) {
                                        throw ExceptionUtils.asUnchecked(t);
                                    }
                                })
                                .transformAsync((Boolean success) -> {
                                    if (success != null && success) {
                                        return Exporter.finishExport(-1, destFile, errorCode, buffer, orientation, az2);
                                    } else {
                                        return failExport(tempFile, destFile, buffer, errorCode);
                                    }
                                }));
                    } else {
                        // An encode error removes any partial staged and destination files and
                        // releases the buffer through failExport.
                        future.setFuture(failExport(tempFile, destFile, buffer, errorCode));
                    }
                } catch (Throwable t) {
                    Log.e("CloudAlbumExporter", "", t);
                    // Unexpected throwables are logged and mapped to OutOfMemory, as in the other
                    // paths.
                    future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
                }
                return null;
            }
        }.executeOnExecutor(this.exportExecutor);

        return future;
    }

    /**
     * Validates the source buffer and the photo record on the caller's thread, then encodes on the
     * executor. Orientation comes from image state, the photo, or no rotation, in that order. The
     * buffer may be scaled up, the source file's EXIF is copied, and only JPEG output is produced.
     */
    @SuppressLint("StaticFieldLeak")
    private ListenableFuture<Exporter.ExportResult> exportFromDatabase(final long photoId,
                                                                       final String lookKey,
                                                                       final ImageEditRequest source,
                                                                       final String filterGuid) {
        // The record lookup runs on the calling thread before any background work starts.
        final PhotoRecord photoRecord = photoDatabase.getRecord(photoId);
        final SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        // The source is checked first, so a null buffer reports InvalidBuffer even when the record
        // is also missing.
        if (source == null) {
            future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.InvalidBuffer)));
            return future;
        }

        if (photoRecord == null) {
            future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.FileNotFound)));
            return future;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final boolean saveToInternal = QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled();
                final String tempDirPath = saveToInternal ? Exporter.getInternalFolder() : Exporter.getOutputFolder();
                final File tempDir = new File(tempDirPath);

                // Unlike the other two paths, this check runs even when
                // Exporter.isFolderCheckSkipped would allow skipping it.
                if (!Exporter.ensureFolder(future, tempDir)) {
                    return null;
                }

                final Photo photo = AppDatabases.getInfoDao().getPhoto(photoId);
                final ImageStateInfo stateInfo = StatusManager.getInstance().getImageStateInfo(photoId);
                final UIImageOrientation orientation;
                // Live image state wins over the stored photo's orientation. With neither
                // available, the image is encoded unrotated.
                if (stateInfo != null) {
                    orientation = stateInfo.orientation;
                } else if (photo != null) {
                    orientation = photo.getOrientation();
                } else {
                    orientation = UIImageOrientation.ImageRotate0;
                }

                final ImageEditRequest buffer;
                if (photo != null) {
                    int origLongerSide = Math.max(photo.getHeight(), photo.getWidth());
                    int bufferLongerSide = Math.max((int) source.getWidth(), (int) source.getHeight());
                    PhotoQuality photoQuality = PreferenceHelper.getPhotoQuality();

                    // Scale up to the original size only when the buffer is less than 30% smaller and SMART_HD is selected.
                    if (bufferLongerSide < origLongerSide && bufferLongerSide * 1.3 > origLongerSide && PhotoQuality.SMART_HD == photoQuality) {
                        // For example, an original longer side of 4000 and a buffer of 3200 pass
                        // the test, since 3200 * 1.3 = 4160 > 4000, giving ratio 1.25. A buffer of
                        // 3000 fails, since 3900 isn't above 4000, so it is encoded unscaled.
                        float ratio = origLongerSide / (float)bufferLongerSide;
                        // scaleBuffer returns a separate request, which is released right after
                        // encoding. The caller's source is never released on that line.
                        buffer = ViewEngine.getInstance().scaleBuffer(source, ratio);
                    } else {
                        buffer = source;
                    }
                } else {
                    buffer = source;
                }

                final UIImageBuffer codecParam = buffer.getImageBuffer();
                UIImageEncodeParam options = new UIImageEncodeParam(100, orientation);

                // EXIF is read from the stored source file after applying BASE_EXIF. If reading or
                // filtering throws, exif2 stays null, so the image is written without EXIF and
                // toGpsInfo receives null.
                final String srcPath = photoRecord.getPath();
                ExifInterface exif = new ExifInterface();
                exif.setTags(Exporter.BASE_EXIF);
                ExifInterface exif2 = null;
                try {
                    exif.readExif(srcPath);
                    exif2 = Exporter.filterExif(exif);
                } catch (Throwable t) {
                    Log.e("CloudAlbumExporter", "", t);
                }

                final ExifInterface exifData = exif2;
                try {
                    String tempPath;
                    // QuickLaunch exports go to the internal path; all others get an edited-file
                    // path.
                    if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
                        tempPath = Exporter.newInternalFilePath();
                    } else {
                        tempPath = Exporter.newEditedFilePath();
                    }
                    // Only JPEG encode params continue. Any other format fails the export with
                    // UnsupportExportFormat and writes nothing.
                    if (options.getFormat() == UIImageFormat.FORMAT_JPEG) {
                        final File destFile = new File(tempPath);
                        final File tempFile = new File(SAVE_PHOTO_DIR, destFile.getName());
                        final UIImageCodecErrorCode errorCode = imageCodec.encode(tempFile.getPath(), codecParam, options, exifData);
                        // Size is captured before the scaled copy is released, so the metadata
                        // records the encoded output size. For example, 3200 by 2400 scaled by
                        // 1.25 is recorded as 4000 by 3000.
                        final long outWidth = codecParam.getWidth();
                        final long outHeight = codecParam.getHeight();
                        // Only the scaled copy is released here. The caller's source stays alive
                        // for finishExport or failExport further down.
                        if (buffer != source) {
                            buffer.release();
                        }
                        if (errorCode == UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
                            future.setFuture(FutureObserver.from(PanelDataCenter.queryFilterGuid(lookKey))
                                    .transformAsync((String guidKey) -> {
                                        final ListenableFuture<ExportRequest> exportRequestFuture =
                                                FutureObserver.from(IAPActivityHelper.queryProduct(EditorFacade.getCurrentEditData()))
                                                        .transform((IAPActivityHelper.IapProduct iapProduct) -> new ExportRequest(guidKey, iapProduct));
                                        return exportRequestFuture;
                                    })
                                    .transform((ExportRequest exportRequest) -> {
                                        try {
                                            ActivityHelper.checkNotNull(exportRequest);
                                            // Uses the captured output size and the real photoId,
                                            // so the original copy comes from the database file.
                                            saveAlbumData(photoId, tempFile, outWidth, outHeight, lookKey, exportRequest, filterGuid);
                                            clearCurrentGuid();
                                            return Exporter.moveFile(tempFile.getPath(), destFile.getPath(), "image/*");
                                        } catch (Throwable t) {
                                            throw ExceptionUtils.asUnchecked(t);
                                        }
                                    })
                                    .transformAsync((Boolean success) -> {
                                        // Fails the chain if the move stage produced null, rather
                                        // than treating null as false.
                                        ActivityHelper.checkNotNull(success);
                                        if (success) {
                                            // Unlike the other paths, the real photoId is passed,
                                            // with GPS taken from the EXIF copied from the source
                                            // file.
                                            return Exporter.finishExport(photoId, destFile, errorCode, source, orientation,
                                                    Exporter.toGpsInfo(exifData));
                                        } else {
                                            // A failed move is reported as disk full. The source
                                            // buffer is released by failExport.
                                            return failExport(tempFile, destFile, source,
                                                    UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL);
                                        }
                                    }));

                        } else {
                            // Encode failures pass the codec's own error code through.
                            future.setFuture(failExport(tempFile, destFile, source, errorCode));
                        }
                    } else {
                        // Nothing was encoded in this branch, so there are no files to delete or
                        // buffers to release.
                        future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.UnsupportExportFormat)));
                    }
                } catch (Throwable t) {
                    Log.e("CloudAlbumExporter", "", t);
                    // Unexpected throwables during EXIF or path handling are logged and reported
                    // as OutOfMemory.
                    future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
                }

                return null;
            }
        }.executeOnExecutor(exportExecutor);

        return future;
    }

    /**
     * Cleans up after a failed export: it deletes the destination and staged files, releases the
     * buffer and returns a future that has already failed with the codec error code. Delete
     * results are ignored, so it is fine to call when either file is missing.
     */
    private ListenableFuture<Exporter.ExportResult> failExport(File tempFile, File destFile, ImageEditRequest buffer, UIImageCodecErrorCode errorCode) {
        SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        destFile.delete();
        tempFile.delete();
        buffer.release();
        future.setException(Exporter.toException(new Exporter.Error(errorCode)));
        return future;
    }

    /**
     * For stored photos it copies the database file to fullPath synchronously and returns a
     * completed future. For temporary ids it exports the session manager's compare-state buffer
     * through Exporter and completes the future when that export ends. It throws
     * IllegalStateException when the compare state lacks an image state or a buffer.
     */
    private static ListenableFuture<File> saveOriginalToSandbox(final long photoId, final String fullPath) throws IOException {
        final SettableFuture<File> resultFuture = SettableFuture.create();

        if (!ViewEngine.TempIds.isTemporary(photoId)) {
            // A copy failure throws IOException out of this method. saveAlbumData catches it and
            // logs it.
            File srcFile = new File(AppDatabases.getInfoDao().getFilePath(photoId));
            File destFile = new File(fullPath);
            FileUtils.copy(srcFile, destFile);
            return Futures.immediateFuture(destFile);
        }
        SessionState session = EditorFacade.statusManager.getSessionManager().getCompareState();
        ImageStateInfo stateInfo = (session == null ? null : session.getImageStateInfo());
        ImageEditRequest buffer = (session == null ? null : session.getBuffer());

        // All three pieces must be present before exporting. A session without a buffer is treated
        // the same as a missing session.
        if (stateInfo == null || buffer == null || buffer.getImageBuffer() == null) {
            throw new IllegalStateException("Buffer of CompareState is null");
        }
        // Export the session buffer to the sandbox path
        Exporter.ExportParams exportParams = ViewEngine.getInstance().getExportParams(stateInfo.imageId);
        // Export params come from the image id in the compare state, not from photoId.
        FutureUtils.addCallback(Globals.getInstance().getExporter().export(stateInfo.orientation, buffer, fullPath, exportParams), new FutureCallback<Exporter.ExportResult>() {
            @Override
            public void onSuccess(Exporter.ExportResult result) {
                // The compare buffer is released on both success and failure, so this method takes
                // over that buffer once the export starts.
                buffer.release();
                resultFuture.set(result.getFile());
            }

            @Override
            public void onFailure(Throwable thrown) {
                buffer.release();
                // Wraps the cause's text in an IOException, which reaches saveAlbumData through
                // get().
                resultFuture.setException(new IOException("saveOriginalImageToSandbox get error, error: " + thrown));
            }
        });
        return resultFuture;
    }

    /**
     * Encodes the bitmap straight to path on the export executor at quality 100 with no rotation,
     * with GPS EXIF when location saving is on. The preview request is released on both outcomes.
     * Encode errors surface as IOException in the returned future.
     */
    private ListenableFuture<File> saveBitmapToFile(final Bitmap bitmap, final String path) throws IOException {
        final SettableFuture<File> resultFuture = SettableFuture.create();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                final ImageEditRequest previewRequest = new ImageEditRequest();
                previewRequest.setBitmap(bitmap);

                final UIImageBuffer codecParam = previewRequest.getImageBuffer();
                final UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
                UIImageEncodeParam options = new UIImageEncodeParam(100, orientation);

                final File destFile = new File(path);

                ExifInterface exif = null;
                if (QuickLaunchPreferenceHelper.isSaveLocationEnabled()) {
                    Location currentLocation = LocationProvider.getInstance().getLastLocation();
                    if (currentLocation != null) {
                        Exporter.GpsInfo az = new Exporter.GpsInfo();
                        az.valid = true;
                        az.latitude = currentLocation.getLatitude();
                        az.longitude = currentLocation.getLongitude();

                        // EXIF is attached only when a last location exists; otherwise the file is
                        // written without EXIF.
                        exif = new ExifInterface();
                        exif.setTags(Exporter.BASE_EXIF);
                        exif.addGpsTags(currentLocation.getLatitude(), currentLocation.getLongitude());
                    }
                }

                // Writes directly to the final path, with no staging file.
                final UIImageCodecErrorCode errorCode = imageCodec.encode(destFile.getPath(), codecParam, options, exif);
                if (errorCode != UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
                    previewRequest.release();
                    resultFuture.setException(new IOException("saveOriginalImageToSandbox get error, error: " + errorCode));
                } else {
                    previewRequest.release();
                    resultFuture.set(destFile);
                }
                return null;
            }
        }.executeOnExecutor(exportExecutor);
        return resultFuture;
    }

    /**
     * Removes every METADATA_DIR file whose base name equals name, ignoring case. For example,
     * photo_1 removes photo_1.jpg, photo_1.mklk and photo_1.json. It returns quietly when
     * listFiles gives null, such as when the folder is missing.
     */
    public static void deleteFilesNamed(final String name) {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // Only the file name s is used; the directory argument is ignored.
                return name.equalsIgnoreCase(FileUtils.getBaseName(new File(s)));
            }
        };

        File[] removers = new File(METADATA_DIR).listFiles(filter);
        if (removers == null) {
            return;
        }

        for (File io : removers) {
            FileUtils.delete(io);
        }
    }

    /**
     * Writes the album companion files for one export. First the original image is copied next to
     * the staged file's base name, waiting up to ten seconds. Next a look file is written when
     * lookKey is set, and finally the descriptor JSON is written. Any throwable, including a
     * timeout, is logged and swallowed, so callers continue even if nothing was written.
     */
    static void saveAlbumData(long photoId, File dest, long width, long height, String lookKey, ExportRequest exportRequest, String filterGuid) throws Throwable {
        try {
            CloudAlbumService.ExtraUploadDesc desc = new CloudAlbumService.ExtraUploadDesc();
            // The staged file's name without its extension becomes the shared base name. For
            // example, photo_1 yields photo_1.jpg, photo_1.mklk and photo_1.json in METADATA_DIR.
            String origPath = FileUtils.getNameWithoutExtension(dest.getPath());
            desc.origPath = METADATA_DIR + "/" + origPath + ".jpg";

            // Save original image to sandbox as upload extra image
            ListenableFuture<File> saveOriginalFuture = saveOriginalToSandbox(photoId, desc.origPath);
            // wait for save complete
            saveOriginalFuture.get(10L, TimeUnit.SECONDS);

            DataEditCenter editData = EditorFacade.getCurrentEditData();
            if (!TextUtils.isEmpty(lookKey)) {
                // TemplateUtils.exportLook writes the look elsewhere with no support mode. The
                // file is then moved under the shared base name, and its new path is recorded in
                // the descriptor.
                File ori = new File(TemplateUtils.exportLook(editData, null, filterGuid));
                File newFile = new File(METADATA_DIR, origPath + ".mklk");
                ori.renameTo(newFile);
                desc.lookPath = newFile.getPath();
            }

            // The metadata string is built from the current edit data fetched above, not from a
            // value passed in.
            desc.metadata = buildMetadataJson(editData, lookKey, exportRequest, width, height);

            // Writes desc.toString() as UTF-8, replacing any existing file with the same base
            // name.
            CharSink sink = Files.asCharSink(new File(METADATA_DIR, origPath + ".json"), Charsets.UTF_8);
            sink.write(desc.toString());
        } catch (Throwable t) {
            Log.e("CloudAlbumExporter", "saveCloudAlbumData", t);
        }
    }

    /**
     * Fills a fresh metadata object with the look, the filter guid and the output size, adds
     * collection fields for collection products, then lets the feature serializers add per-mode
     * details. It returns the object's string form.
     */
    private static String buildMetadataJson(DataEditCenter dataEditCenter, String lookKey, ExportRequest exportRequest, long width, long height) {
        CloudAlbumDetailMetadata v1_metadata = new CloudAlbumDetailMetadata();
        // makeupVer is a fixed literal written into every descriptor.
        v1_metadata.makeupVer = "38.0";
        v1_metadata.lookGuid = lookKey;
        v1_metadata.filterGuid = exportRequest.filterGuid;
        // These checks require the metadata constructor to create photoInfo.after. Otherwise they
        // throw, and the caller's catch swallows the error.
        ActivityHelper.checkNotNull(v1_metadata.photoInfo);
        ActivityHelper.checkNotNull(v1_metadata.photoInfo.after);
        // The long sizes are narrowed to int, for example 4000 by 3000 stays 4000 by 3000.
        v1_metadata.photoInfo.after.width = (int) width;
        v1_metadata.photoInfo.after.height = (int) height;

        // Only collection products get CoVer and actionType. CoGuid is added only when the
        // collection guid is non-empty.
        if (exportRequest.iapInfo.isCollection) {
            v1_metadata.CoVer = "4.0";
            v1_metadata.actionType = "MkCollection";
            if (!TextUtils.isEmpty(exportRequest.iapInfo.collectionGuid)) {
                v1_metadata.CoGuid = exportRequest.iapInfo.collectionGuid;
            }
        }

        // Mutates v1_metadata in place, so it must run before toString.
        CloudAlbumMetadataBuilder.applyFeatures(dataEditCenter, v1_metadata);

        return v1_metadata.toString();
    }

    /**
     * Same sequence as saveAlbumData, except the unedited image comes from encoding the given
     * bitmap rather than copying a stored file. The look export also uses a support mode and
     * currentGuid. Errors are logged and swallowed.
     */
    final void saveAlbumDataFromBitmap(Bitmap bitmap, File dest, long width, long height, String lookKey,
                                       DataEditCenter dataCenter, ExportRequest exportRequest) throws Throwable {
        try {
            CloudAlbumService.ExtraUploadDesc desc = new CloudAlbumService.ExtraUploadDesc();
            String origPath = FileUtils.getNameWithoutExtension(dest.getPath());
            desc.origPath = METADATA_DIR + "/" + origPath + ".jpg";

            // Save the bitmap to sandbox
            ListenableFuture<File> saveBitmapFuture = saveBitmapToFile(bitmap, desc.origPath);
            // wait for save complete
            saveBitmapFuture.get(10L, TimeUnit.SECONDS);

            if (!TextUtils.isEmpty(lookKey)) {
                // An empty filter guid exports with SupportMode.ALL; any filter guid, such as one
                // set from the live panel, uses LIVE.
                PanelDataCenter.SupportMode mode = TextUtils.isEmpty(exportRequest.filterGuid) ?
                        PanelDataCenter.SupportMode.ALL : PanelDataCenter.SupportMode.LIVE;
                File ori = new File(TemplateUtils.exportLook(dataCenter, mode, getCurrentGuid()));
                // Cleared as soon as the look is exported, so a guid set through setCurrentGuid
                // affects one look file.
                clearCurrentGuid();
                File newFile = new File(METADATA_DIR, origPath + ".mklk");
                ori.renameTo(newFile);
                desc.lookPath = newFile.getPath();
            }

            // Uses the dataCenter passed in rather than EditorFacade's current edit data.
            desc.metadata = buildMetadataJson(dataCenter, lookKey, exportRequest, width, height);

            CharSink sink = Files.asCharSink(new File(METADATA_DIR, origPath + ".json"), Charsets.UTF_8);
            sink.write(desc.toString());
        } catch (Throwable t) {
            Log.e("CloudAlbumExporter", "saveCloudAlbumData", t);
        }
    }

    /**
     * Helper to convert the edit center's feature states to CloudAlbum metadata
     */
    private static class CloudAlbumMetadataBuilder {

        /**
         * Every serializer shares v1_metadata and creates its own node only when applied, so nodes
         * appear only for modes the edit center reports as applied. For example, applied modes
         * BLUSH and LIP_STICK fill only blush and lipstick.
         */
        static void applyFeatures(DataEditCenter editCenter, final CloudAlbumDetailMetadata v1_metadata) {
            ImmutableList<FeatureSerializer> features = ImmutableList.<FeatureSerializer>of(
                    new BlushSerializer(editCenter, v1_metadata),
                    new SkinTonerSerializer(editCenter, v1_metadata),
                    new EyeShadowSerializer(editCenter, v1_metadata),
                    new EyeContactSerializer(editCenter, v1_metadata),
                    new EyeBrowSerializer(editCenter, v1_metadata),
                    new EyeLineSerializer(editCenter, v1_metadata),
                    new EyeLashSerializer(editCenter, v1_metadata),
                    new EyeLashSerializer(editCenter, v1_metadata),
                    new LipstickSerializer(editCenter, v1_metadata),
                    new WigSerializer(editCenter, v1_metadata),
                    new HairDyeSerializer(editCenter, v1_metadata),
                    new EyeWearSerializer(editCenter, v1_metadata),
                    new HairBandSerializer(editCenter, v1_metadata),
                    new NecklaceSerializer(editCenter, v1_metadata),
                    new EarringsSerializer(editCenter, v1_metadata),
                    new HatSerializer(editCenter, v1_metadata),
                    new FaceContourSerializer(editCenter, v1_metadata),
                    new FaceHighlightSerializer(editCenter, v1_metadata),
                    new FaceArtSerializer(editCenter, v1_metadata),
                    new DoubleEyelidSerializer(editCenter, v1_metadata));
            // Each mode is handled on its own. A throwable, including the one featuresFor throws
            // for a mode with no serializer, skips the rest of that mode but not the later modes.
            for (BeautyMode mode : editCenter.getAppliedModes()) {
                try {
                    for (FeatureSerializer feature : featuresFor(features, mode)) {
                        feature.applyFeature();
                    }
                } catch (Throwable t) {
                    // Keep going...
                }
            }
        }

        /**
         * Keeps the serializers whose getMode equals mode, in list order. It throws
         * UnsupportedOperationException when none match, which applyFeatures catches.
         */
        static List<FeatureSerializer> featuresFor(Iterable<FeatureSerializer> features, BeautyMode mode) {
            List<FeatureSerializer> list = new ArrayList<>();
            for (FeatureSerializer feature : features) {
                if (feature.getMode() == mode) {
                    list.add(feature);
                }
            }
            if (CollectionUtils.isEmpty(list)) {
                throw new UnsupportedOperationException("Can't find a FeatureSerializer");
            }
            return list;
        }

        /**
         * Template for one feature node. Subclasses supply the edit state, a lazily created
         * metadata node, the mode they answer to and the item guid. The default applyFeature
         * writes the SKU ids, pattern guids and colors, and overrides either extend it or replace
         * it.
         */
        static abstract class FeatureSerializer {
            final DataEditCenter editState;
            final CloudAlbumDetailMetadata metadata;

            FeatureSerializer(DataEditCenter editState, CloudAlbumDetailMetadata metadata) {
                this.editState = editState;
                this.metadata = metadata;
            }

            /**
             * Reads the state and node once, then fills fields in order. A null SKU or state
             * throws, and applyFeatures catches that per mode.
             */
            void applyFeature() {
                DataEditCenter.ColorEditData featureState = getFeatureState();
                CloudAlbumDetailMetadata.Feature feature = getFeature();

                // SKUs for which SkuManager2.isPerfectSku returns true leave skuId and skuItemId
                // unset.
                if (!isSkuLocked()) {
                    feature.skuId = featureState.getSku().getGuid();
                    feature.skuItemId = getItemGuid();
                }

                // A single pattern guid becomes a one-element list; an empty guid leaves
                // patternGuids null.
                feature.patternGuids = TextUtils.isEmpty(featureState.getPatternGuid()) ?
                        null : Lists.newArrayList(featureState.getPatternGuid());

                // Colors are written only to ColorFeature nodes. Plain Feature nodes, such as
                // eyewear or hat, never get colors even when the state has some.
                if (!CollectionUtils.isEmpty(getColors()) && feature instanceof CloudAlbumDetailMetadata.ColorFeature) {
                    CloudAlbumDetailMetadata.ColorFeature colorFeature = (CloudAlbumDetailMetadata.ColorFeature) feature;
                    colorFeature.colors = new ArrayList<>();
                    // getColors is called again for the loop, so overrides that build a new list,
                    // such as blush or face contour, build it twice.
                    for (YMKPrimitiveData.ColorValues v : getColors()) {
                        CloudAlbumDetailMetadata.Color color = new CloudAlbumDetailMetadata.Color();
                        color.rgb = TemplateUtils.toColorString(v.getColor());
                        // The feature's intensity wins unless it is -1; see pickIntensity.
                        color.intensity = pickIntensity(
                                (int) featureState.getIntensity(),
                                v.getIntensity());
                        // Shimmer is stored as 1 or 0 from the color's flag.
                        color.shimmer = v.isShimmerEnabled() ? 1 : 0;
                        colorFeature.colors.add(color);
                    }
                }
            }

            /**
             * Decides whether SKU ids are written to the node.
             */
            boolean isSkuLocked() {
                return SkuManager2.isPerfectSku(getFeatureState().getSku());
            }

            /**
             * Default colors straight from the state. The blush, face contour and face highlight
             * serializers replace this.
             */
            Collection<YMKPrimitiveData.ColorValues> getColors() {
                return getFeatureState().getColors();
            }

            /**
             * -1 means the feature has no overall intensity, so the per-color value is used. For
             * example, (-1, 60) gives 60 and (40, 60) gives 40.
             */
            int pickIntensity(int i1, int i2) {
                return i1 == -1 ? i2 : i1;
            }

            /**
             * Each subclass returns a specific state from editState. FaceArt and HairDye rely on
             * the returned object also being a PatternEditData or an EditData2.
             */
            abstract DataEditCenter.ColorEditData getFeatureState();

            /**
             * Must return the same node on every call, since overrides such as the eye contact and
             * lipstick serializers call it again after super.applyFeature.
             */
            abstract CloudAlbumDetailMetadata.Feature getFeature();

            abstract BeautyMode getMode();

            /**
             * Palette-based features return the palette guid, accessory features the pattern guid,
             * and face art and double eyelid an empty string.
             */
            abstract String getItemGuid();
        }

        /**
         * 腮紅
         */
        static class BlushSerializer extends FeatureSerializer {
            BlushSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getBlushState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                // Created on first call and stored on the shared metadata, so later calls return
                // the same node.
                if (metadata.blush == null) {
                    metadata.blush = new CloudAlbumDetailMetadata.ColorFeature();
                }

                return metadata.blush;
            }

            @Override
            Collection<YMKPrimitiveData.ColorValues> getColors() {
                // Reports the palette's colors rather than the state's colors. Each palette color
                // takes the first state color's intensity. For example, one state color at 70 and
                // a three-color palette give three colors, all at 70. An empty state gives an
                // empty list, so no colors are written.
                DataEditCenter.ColorEditData feature = getFeatureState();
                if (CollectionUtils.isEmpty(feature.getColors())) {
                    return Collections.emptyList();
                }
                SkuUnit2.BlushSkuItem blush = new SkuUnit2.BlushSkuItem(feature.getSku(), feature.getPaletteGuid());
                List<YMKPrimitiveData.ColorValues> values = blush.getColorValues();
                for (YMKPrimitiveData.ColorValues v : values) {
                    v.setIntensity(feature.getColors().get(0).getIntensity());
                }
                return values;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.BLUSH;
            }

            @Override
            String getItemGuid() {
                // The palette guid serves as the SKU item id.
                return getFeatureState().getPaletteGuid();
            }
        }

        /**
         * 底妝
         */
        static class SkinTonerSerializer extends FeatureSerializer {
            SkinTonerSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getSkinTonerState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                // Same lazy creation as the other nodes, stored in skin_toner.
                if (metadata.skin_toner == null) {
                    metadata.skin_toner = new CloudAlbumDetailMetadata.ColorFeature();
                }

                return metadata.skin_toner;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.SKIN_TONER;
            }

            @Override
            String getItemGuid() {
                // The palette guid serves as the SKU item id.
                return getFeatureState().getPaletteGuid();
            }
        }

        /**
         * 眼影
         */
        static class EyeShadowSerializer extends FeatureSerializer {
            EyeShadowSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                // Eye shadow uses the default applyFeature, so all state colors are written with
                // pickIntensity.
                return editState.getEyeShadowState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_shadow == null) {
                    metadata.eye_shadow = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.eye_shadow;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.EYE_SHADOW;
            }

            @Override
            String getItemGuid() {
                // The palette guid serves as the SKU item id.
                return getFeatureState().getPaletteGuid();
            }
        }

        /**
         * 眼珠色
         */
        static class EyeContactSerializer extends FeatureSerializer {
            EyeContactSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            void applyFeature() {
                // Base fields first; radius is then added to the same EyeContact node.
                super.applyFeature();

                // The radius is truncated to int, for example 12.8 becomes 12.
                getEyeContact().radius = (int) editState.getEyeContactState().getRadius();
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getEyeContactState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_contact == null) {
                    // Created as an EyeContact so getEyeContact's cast succeeds.
                    metadata.eye_contact = new CloudAlbumDetailMetadata.EyeContact();
                }
                return metadata.eye_contact;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.EYE_CONTACT;
            }

            @Override
            String getItemGuid() {
                // Eye contact uses its pattern guid, not a palette guid, as the item id.
                return getFeatureState().getPatternGuid();
            }

            private CloudAlbumDetailMetadata.EyeContact getEyeContact() {
                return (CloudAlbumDetailMetadata.EyeContact) getFeature();
            }
        }

        /**
         * 眉毛
         */
        static class EyeBrowSerializer extends FeatureSerializer {
            EyeBrowSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            void applyFeature() {
                super.applyFeature();

                // hiddenIntensity is written whenever this mode is applied; the shape fields only
                // when the state reports a shape.
                getEyebrow().hiddenIntensity = editState.getEyebrowState().getHiddenIntensity();
                if (editState.getEyebrowState().hasShape()) {
                    // Each getter is called on the same eyebrow state, and each value lands on the
                    // single node returned by getEyebrow.
                    getEyebrow().browdefinition = editState.getEyebrowState().getDefinition();
                    getEyebrow().browcurvature = editState.getEyebrowState().getCurvature();
                    getEyebrow().browthickness = editState.getEyebrowState().getThickness();
                    getEyebrow().browpositionx = editState.getEyebrowState().getPositionX();
                    getEyebrow().browpositiony = editState.getEyebrowState().getPositionY();
                }
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getEyebrowState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_brow == null) {
                    // Created as an Eyebrow so getEyebrow's cast succeeds.
                    metadata.eye_brow = new CloudAlbumDetailMetadata.Eyebrow();
                }
                return metadata.eye_brow;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.EYE_BROW;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPaletteGuid();
            }

            private CloudAlbumDetailMetadata.Eyebrow getEyebrow() {
                return (CloudAlbumDetailMetadata.Eyebrow) getFeature();
            }

        }

        /**
         * 眼線
         */
        static class EyeLineSerializer extends FeatureSerializer {
            EyeLineSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                // Eye liner uses the default applyFeature with all state colors.
                return editState.getEyeLinerState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_line == null) {
                    metadata.eye_line = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.eye_line;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.EYE_LINES;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPaletteGuid();
            }
        }

        /**
         * 眼睫毛
         */
        static class EyeLashSerializer extends FeatureSerializer {
            EyeLashSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                // Eyelashes use the default applyFeature with all state colors.
                return editState.getEyelashState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_lash == null) {
                    metadata.eye_lash = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.eye_lash;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.EYE_LASHES;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPaletteGuid();
            }
        }

        /**
         * 口紅
         */
        static class LipstickSerializer extends FeatureSerializer {
            LipstickSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            void applyFeature() {
                super.applyFeature();

                DataEditCenter.ColorEditData data = getFeatureState();
                CloudAlbumDetailMetadata.Lipstick lipstick = getLipstick();
                // The state's style guid is preferred. When it is empty, the style is looked up
                // from the palette; when no style is found, styleGuid is written as null.
                String styleGuid = data.getStyleGuid();
                if (TextUtils.isEmpty(styleGuid)) {
                    YMKPrimitiveData.LipstickStyle lipstickStyle = PanelDataCenter.getLipstickStyle(data.getPaletteGuid());
                    styleGuid = lipstickStyle != null ? lipstickStyle.getGuid() : null;
                }
                lipstick.styleGuid = styleGuid;
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getLipstickState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.lipstick == null) {
                    // Created as a Lipstick so getLipstick's cast succeeds.
                    metadata.lipstick = new CloudAlbumDetailMetadata.Lipstick();
                }
                return metadata.lipstick;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.LIP_STICK;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPaletteGuid();
            }

            private CloudAlbumDetailMetadata.Lipstick getLipstick() {
                return (CloudAlbumDetailMetadata.Lipstick) getFeature();
            }
        }

        /**
         * 假髮
         */
        static class WigSerializer extends FeatureSerializer {
            WigSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            void applyFeature() {
                // Base fields and colors come from the default applyFeature, which uses the
                // inverted pickIntensity below.
                super.applyFeature();
                DataEditCenter.ColorEditData data = getFeatureState();
                getFeature();
                PanelDataCenter.getPatternTemplate(data.getPatternGuid());
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getWigState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.wig == null) {
                    metadata.wig = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.wig;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.WIG;
            }

            @Override
            String getItemGuid() {
                // Wigs use the pattern guid as the item id.
                final DataEditCenter.ColorEditData wig = getFeatureState();
                return wig.getPatternGuid();
            }


            @Override
            int pickIntensity(int override, int r2) {
                return 100 - (override == -1 ? r2 : override);
            }

        }


        /**
         * 染髮
         */
        static class HairDyeSerializer extends FeatureSerializer {
            HairDyeSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            /**
             * Replaces the base method. An SKU set writes one item per item guid instead of a
             * single SKU id, colors may be reversed, and shimmer is always 0.
             */
            @Override
            void applyFeature() {
                // The cast requires the hair-dye state to be an EditData2; otherwise it throws and
                // the mode is skipped.
                DataEditCenter.EditData2 featureState = (DataEditCenter.EditData2) getFeatureState();
                CloudAlbumDetailMetadata.HairDye feature = getHairDye();

                if (!isSkuLocked()) {
                    // A non-empty SKU-set guid switches to the per-item list; otherwise the single
                    // SKU and palette ids are written as in the base method.
                    if (!TextUtils.isEmpty(featureState.getSkuSetGuid())) {
                        feature.skuSetId = featureState.getSkuSetGuid();
                        feature.items = new ArrayList<>();
                        for (String imageItemGuid: featureState.getItemGuids()) {
                            // Each item guid is resolved to a palette whose SKU and palette guids
                            // fill one item. A guid with no palette throws, and applyFeatures
                            // catches it.
                            YMKPrimitiveData.PrimitiveColorPalette imageItem = PanelDataCenter.getColorPalette(imageItemGuid);
                            CloudAlbumDetailMetadata.Item item = new CloudAlbumDetailMetadata.Item();
                            item.skuId = imageItem.getSkuGuid();
                            item.skuItemId = imageItem.getGuid();
                            feature.items.add(item);
                        }
                    } else {
                        feature.skuId = featureState.getSku().getGuid();
                        feature.skuItemId = getItemGuid();
                    }
                }

                feature.patternGuids = TextUtils.isEmpty(featureState.getPatternGuid()) ?
                        null :Lists.newArrayList(featureState.getPatternGuid());

                if (!CollectionUtils.isEmpty(getColors())) {
                    feature.colors = new ArrayList<>();
                    // The default getColors returns the state's collection, which this cast
                    // requires to be a List.
                    List<YMKPrimitiveData.ColorValues> colors = (List<YMKPrimitiveData.ColorValues>) getColors();
                    boolean isReversed = featureState.isReversed();

                    for (int i = 0; i < colors.size(); i++) {
                        // When reversed, colors are read back to front. For example, three colors
                        // at indexes 0, 1 and 2 are written in the order 2, 1, 0.
                        YMKPrimitiveData.ColorValues v = colors.get(isReversed ? (colors.size() - 1 - i) : i);
                        CloudAlbumDetailMetadata.Color color = new CloudAlbumDetailMetadata.Color();
                        color.rgb = TemplateUtils.toColorString(v.getColor());
                        color.intensity = pickIntensity(
                                (int) featureState.getIntensity(),
                                v.getIntensity());
                        // Hair dye ignores the colors' shimmer flags.
                        color.shimmer = 0;
                        feature.colors.add(color);
                    }
                }
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getHairDyeState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.hair_dye == null) {
                    // Created as a HairDye so getHairDye's cast succeeds.
                    metadata.hair_dye = new CloudAlbumDetailMetadata.HairDye();
                }
                return metadata.hair_dye;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.HAIR_DYE;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPaletteGuid();
            }

            private CloudAlbumDetailMetadata.HairDye getHairDye() {
                return (CloudAlbumDetailMetadata.HairDye) getFeature();
            }

        }

        /**
         * 眼鏡
         */
        static class EyeWearSerializer extends FeatureSerializer {
            EyeWearSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getEyeWearState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_wear == null) {
                    // A plain Feature node, so only SKU ids and pattern guids are written, never
                    // colors.
                    metadata.eye_wear = new CloudAlbumDetailMetadata.Feature();
                }
                return metadata.eye_wear;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.EYE_WEAR;
            }

            @Override
            String getItemGuid() {
                // Accessories use the pattern guid as the item id.
                return getFeatureState().getPatternGuid();
            }
        }

        /**
         * 頭帶
         */
        static class HairBandSerializer extends FeatureSerializer {
            HairBandSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getHairBandState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.hair_band == null) {
                    // A plain Feature node, so no colors are written.
                    metadata.hair_band = new CloudAlbumDetailMetadata.Feature();
                }
                return metadata.hair_band;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.HAIR_BAND;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPatternGuid();
            }
        }

        /**
         * 項鍊
         */
        static class NecklaceSerializer extends FeatureSerializer {
            NecklaceSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getNecklaceState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.necklace == null) {
                    // A plain Feature node, so no colors are written.
                    metadata.necklace = new CloudAlbumDetailMetadata.Feature();
                }
                return metadata.necklace;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.NECKLACE;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPatternGuid();
            }
        }

        /**
         * 耳環
         */
        static class EarringsSerializer extends FeatureSerializer {
            EarringsSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getEarringsState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.earrings == null) {
                    // A plain Feature node, so no colors are written.
                    metadata.earrings = new CloudAlbumDetailMetadata.Feature();
                }
                return metadata.earrings;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.EARRINGS;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPatternGuid();
            }
        }

        /**
         * 帽子
         */
        static class HatSerializer extends FeatureSerializer {
            HatSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getHatState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.hat == null) {
                    // A plain Feature node, so no colors are written.
                    metadata.hat = new CloudAlbumDetailMetadata.Feature();
                }
                return metadata.hat;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.HAT;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPatternGuid();
            }
        }

        /**
         * 修容
         */
        static class FaceContourSerializer extends FeatureSerializer {
            FaceContourSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getFaceContourState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.face_contour == null) {
                    metadata.face_contour = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.face_contour;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.FACE_CONTOUR;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPaletteGuid();
            }

            @Override
            Collection<YMKPrimitiveData.ColorValues> getColors() {
                final Collection<YMKPrimitiveData.ColorValues> colorValues = new ArrayList<>();
                // Reports only the selected color. For example, a selected index of 2 among four
                // colors gives one color, and an index of -1 gives an empty list, so no colors are
                // written.
                final int selectedPosition = editState.getFaceContourState().getSelectedIndex();
                if (!CollectionUtils.isEmpty(editState.getFaceContourState().getColors()) && selectedPosition >= 0) {
                    colorValues.add(editState.getFaceContourState().getColors().get(selectedPosition));
                }
                return colorValues;
            }

            /**
             * Same steps as the base method, except that each color's own intensity is written
             * without pickIntensity and shimmer is fixed at 0.
             */
            @Override
            void applyFeature() {
                DataEditCenter.ColorEditData featureState = getFeatureState();
                CloudAlbumDetailMetadata.Feature feature = getFeature();

                if (!isSkuLocked()) {
                    feature.skuId = featureState.getSku().getGuid();
                    feature.skuItemId = getItemGuid();
                }

                feature.patternGuids = TextUtils.isEmpty(featureState.getPatternGuid()) ?
                        null : Lists.newArrayList(featureState.getPatternGuid());

                if (!CollectionUtils.isEmpty(getColors()) && feature instanceof CloudAlbumDetailMetadata.ColorFeature) {
                    CloudAlbumDetailMetadata.ColorFeature colorFeature = (CloudAlbumDetailMetadata.ColorFeature) feature;
                    colorFeature.colors = new ArrayList<>();
                    for (YMKPrimitiveData.ColorValues v : getColors()) {
                        CloudAlbumDetailMetadata.Color color = new CloudAlbumDetailMetadata.Color();
                        color.rgb = TemplateUtils.toColorString(v.getColor());
                        color.intensity = v.getIntensity();
                        color.shimmer = 0;
                        colorFeature.colors.add(color);
                    }
                }
            }
        }

        /**
         * 打亮
         */
        static class FaceHighlightSerializer extends FeatureSerializer {
            FaceHighlightSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getFaceHighlightState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.face_highlight == null) {
                    metadata.face_highlight = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.face_highlight;
            }

            @Override
            BeautyMode getMode() {
                // featuresFor matches this serializer to FACE_CONTOUR, the same mode as
                // FaceContourSerializer. Both run when that mode is applied, and neither runs for
                // any other mode.
                return BeautyMode.FACE_CONTOUR;
            }

            @Override
            String getItemGuid() {
                return getFeatureState().getPaletteGuid();
            }

            @Override
            Collection<YMKPrimitiveData.ColorValues> getColors() {
                final Collection<YMKPrimitiveData.ColorValues> colorValues = new ArrayList<>();
                // Reads the selected highlight color only; a negative index or empty colors give
                // an empty list.
                final int selectedPosition = editState.getFaceHighlightState().getSelectedIndex();
                if (!CollectionUtils.isEmpty(editState.getFaceHighlightState().getColors()) && selectedPosition >= 0) {
                    colorValues.add(editState.getFaceHighlightState().getColors().get(selectedPosition));
                }
                return colorValues;
            }

            /**
             * Same as the face contour version: each color keeps its own intensity and shimmer is
             * fixed at 0.
             */
            @Override
            void applyFeature() {
                DataEditCenter.ColorEditData featureState = getFeatureState();
                CloudAlbumDetailMetadata.Feature feature = getFeature();

                if (!isSkuLocked()) {
                    feature.skuId = featureState.getSku().getGuid();
                    feature.skuItemId = getItemGuid();
                }

                feature.patternGuids = TextUtils.isEmpty(featureState.getPatternGuid()) ?
                        null : Lists.newArrayList(featureState.getPatternGuid());

                if (!CollectionUtils.isEmpty(getColors()) && feature instanceof CloudAlbumDetailMetadata.ColorFeature) {
                    CloudAlbumDetailMetadata.ColorFeature colorFeature = (CloudAlbumDetailMetadata.ColorFeature) feature;
                    colorFeature.colors = new ArrayList<>();
                    for (YMKPrimitiveData.ColorValues v : getColors()) {
                        CloudAlbumDetailMetadata.Color color = new CloudAlbumDetailMetadata.Color();
                        color.rgb = TemplateUtils.toColorString(v.getColor());
                        color.intensity = v.getIntensity();
                        color.shimmer = 0;
                        colorFeature.colors.add(color);
                    }
                }
            }
        }

        /**
         * 臉部彩繪
         */
        static class FaceArtSerializer extends FeatureSerializer {
            FaceArtSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            void applyFeature() {
                // The base method writes a single pattern guid first; the line below replaces it
                // with the full list.
                super.applyFeature();
                // The face-art state must be a PatternEditData, and the same state is returned by
                // getFeatureState.
                DataEditCenter.PatternEditData featureState = editState.getFaceArtState();
                CloudAlbumDetailMetadata.Feature feature = getFeature();
                // The list is cast to ArrayList, so getPatternGuids must return that type. An
                // empty list stores null.
                feature.patternGuids = !CollectionUtils.isEmpty(featureState.getPatternGuids())
                        ? (ArrayList<String>) featureState.getPatternGuids() : null;
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                return editState.getFaceArtState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.face_art == null) {
                    metadata.face_art = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.face_art;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.FACE_ART;
            }

            @Override
            String getItemGuid() {
                // Face art has no item id, so an empty string is written whenever the SKU isn't
                // locked.
                return "";
            }
        }

        /**
         * 雙眼皮
         */
        static class DoubleEyelidSerializer extends FeatureSerializer {
            DoubleEyelidSerializer(DataEditCenter editCenter, CloudAlbumDetailMetadata familyMetadata) {
                super(editCenter, familyMetadata);
            }

            @Override
            DataEditCenter.ColorEditData getFeatureState() {
                // Double eyelid uses the default applyFeature with all state colors.
                return editState.getDoubleEyelidState();
            }

            @Override
            CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_lid == null) {
                    metadata.eye_lid = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.eye_lid;
            }

            @Override
            BeautyMode getMode() {
                return BeautyMode.DOUBLE_EYELID;
            }

            @Override
            String getItemGuid() {
                // No item id; an empty string is written whenever the SKU isn't locked.
                return "";
            }
        }

    }

    /**
     * Holds the single instance. It is created the first time getInstance touches this class.
     */
    private static class InstanceHolder {
        private static final CloudAlbumExporter INSTANCE = new CloudAlbumExporter();
    }
}
