/*
 * Exports an edited photo through the cloud-album exporter and checks the saved file, its EXIF tag
 * and the JSON description written beside it. The test opens a photo, applies a look, exports by
 * the current image id, and waits on the returned future before reading its result.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess;

import android.media.ExifInterface;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoInEditor;
import com.google.common.util.concurrent.ListenableFuture;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode runs real bitmap and canvas code under Robolectric, which the pixel work of
 * the edit and export goes through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudAlbumExporterTest {

    @Test
    public void anEditedPhotoIsWrittenWithItsExifToTheMediaStoreWithItsAlbumDescription() throws Exception {
        EditViewActivity editor = PhotoInEditor.open(78);
        String look = PhotoInEditor.applyLook(editor, 2);

        // The image id is read from StatusManager, so this call has to follow the open above,
        // which made that photo the current one.
        ListenableFuture<Exporter.ExportResult> export = CloudAlbumExporter.getInstance()
                .exportById(StatusManager.getInstance().getImageId(), look, "");
        // The future is done once the wait returns, so the get below does not block.
        TestMediaStore.waitFor(export::isDone);
        Exporter.ExportResult result = export.get();

        assertEquals("content", result.getUri().getScheme());
        // The saved file lies inside the exporter's output folder, and its content URI comes from
        // the media store.
        assertTrue(result.getFilePath().startsWith(Exporter.getOutputFolder()));
        assertEquals("Makeup Camera", new ExifInterface(result.getFilePath()).getAttribute(ExifInterface.TAG_SOFTWARE));
        // The description shares the photo's base name: a photo X.jpg has its description at
        // METADATA_DIR/X.json.
        String name = result.getFile().getName().replace(".jpg", "");
        JSONObject desc = new JSONObject(FileUtils.readFileToString(new File(CloudAlbumExporter.METADATA_DIR, name + ".json"), StandardCharsets.UTF_8));
        // metadata is held as a JSON string inside the description, so it is parsed a second time.
        JSONObject metadata = new JSONObject(desc.getString("metadata"));
        assertEquals(look, metadata.getString("lookGuid"));
        // The first lipstick colour of the applied look is recorded as a six-digit hex string.
        assertEquals("C8283C", metadata.getJSONObject("lipstick").getJSONArray("colors").getJSONObject(0).getString("rgb"));
        assertTrue(new File(desc.getString("lookPath")).isFile());
    }
}
