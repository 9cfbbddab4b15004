/*
 * Writes a look into the "looks" folder of the app's files directory under a fresh random guid,
 * with the photo as guid.png and a JSON record as guid.json. save queues write on one background
 * thread that all calls share, so saves run one at a time in call order. The returned future gives
 * the guid once both files are written.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.unit;

import android.graphics.Bitmap;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Saves a camera look: its photo and what it was made of, under a new look guid in the app's
 * "looks" folder.
 */
public final class LookSaver {
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    private LookSaver() {
    }

    /**
     * Saves the look in the background; the future gives the new look guid, or fails with the
     * write error. The photo is kept as PNG, its details as JSON beside it.
     */
    public static ListenableFuture<String> save(DataEditCenter dataEditCenter, Bitmap photo, String name, boolean fromLiveCamera) {
        // Any exception thrown by write fails the returned future instead of being thrown here.
        ListenableFutureTask<String> task = ListenableFutureTask.create(() -> write(dataEditCenter, photo, name, fromLiveCamera));
        SAVE_EXECUTOR.execute(task);
        return task;
    }

    private static String write(DataEditCenter dataEditCenter, Bitmap photo, String name, boolean fromLiveCamera) throws Exception {
        final File folder = new File(AppContext.get().getFilesDir(), "looks");
        // isDirectory is checked first because mkdirs also returns false when the folder already
        // exists.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        final String guid = UUID.randomUUID().toString();
        // With a null photo no PNG is written, but the JSON record still is.
        if (photo != null) {
            try (OutputStream out = new FileOutputStream(new File(folder, guid + ".png"))) {
                // PNG is lossless, so the quality value of 100 has no effect.
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // With no edit center or no colour data, the sku, pattern and palette guids are all
        // written as empty strings.
        final DataEditCenter.ColorEditData colorData = dataEditCenter != null ? dataEditCenter.getColorData() : null;
        final JSONObject details = new JSONObject()
                .put("guid", guid)
                .put("name", name != null ? name : "")
                .put("liveCamera", fromLiveCamera)
                .put("skuGuid", colorData != null ? colorData.getSkuGuid() : "")
                .put("patternGuid", colorData != null ? colorData.getPatternGuid() : "")
                .put("paletteGuid", colorData != null ? colorData.getPaletteGuid() : "")
                .put("savedAt", System.currentTimeMillis());
        try (OutputStream out = new FileOutputStream(new File(folder, guid + ".json"))) {
            out.write(details.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The guid names both files, so a caller can find guid.png and guid.json in the folder.
        return guid;
    }
}
