/*
 * Exports the template of a look applied in the editor, once as a plain look and once as a
 * user-made one, and checks the files and JSON each export yields. Both calls take the editor and
 * its current edit data, and the test waits on each future before reading the result.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import android.graphics.BitmapFactory;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoInEditor;
import com.google.common.util.concurrent.ListenableFuture;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LookTemplateExporterTest {

    @Test
    public void aLookAppliedFromTheListIsExportedWithItsPictureDetailsAndTemplate() throws Exception {
        // The editor keeps the buffers of the photos earlier tests of this process opened: a photo of its own.
        EditViewActivity editor = PhotoInEditor.open(77);
        // applyLook picks the third list entry (index 2), which is look-2.
        assertEquals("look-2", PhotoInEditor.applyLook(editor, 2));

        // The editor and the current edit data have to be the ones that look-2 was just applied
        // to, since the export reads them.
        ListenableFuture<LookTemplateExporter.ExportResult> export = LookTemplateExporter.loadLookTemplate("look-2",
                PanelDataCenter.LookType.NONE, editor, EditorFacade.getCurrentEditData());
        // The export finishes in the background; get below does not block once it is done.
        TestMediaStore.waitFor(export::isDone);
        LookTemplateExporter.ExportResult result = export.get();

        File picture = new File(result.imagePath.substring("file://".length()));
        // A decodable bitmap with a positive width shows that the picture is a real image file.
        assertTrue(BitmapFactory.decodeFile(picture.getPath()).getWidth() > 0);
        assertTrue(new File(result.lookPath).isFile());
        JSONObject template = new JSONObject(result.template);
        assertEquals("look-2", template.getString("guid"));
        // The setting object is filled in, not empty.
        assertTrue(template.getJSONObject("setting").length() > 0);
        // The result of this export reports itself as not valid.
        assertFalse(result.isValid());

        // A look the user made also gets the sample its template is made from.
        ListenableFuture<LookTemplateExporter.ExportResult> own = LookTemplateExporter.loadLookTemplate("look-2",
                PanelDataCenter.LookType.USERMADE, editor, EditorFacade.getCurrentEditData());
        TestMediaStore.waitFor(own::isDone);
        JSONObject ownTemplate = new JSONObject(own.get().template);
        // The user-made export writes its template in EDIT mode.
        assertEquals("EDIT", ownTemplate.getString("mode"));
        // sample names a file path, and the file exists.
        assertTrue(new File(ownTemplate.getString("sample")).isFile());
    }
}
