package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoInEditor;
import com.google.common.util.concurrent.ListenableFuture;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LookTemplateExporterTest {

    @Test
    public void aLookAppliedFromTheListIsExportedWithItsPictureDetailsAndTemplate() throws Exception {
        EditViewActivity editor = PhotoInEditor.open();
        editor.showLooksPanel();
        ShadowLooper.idleMainLooper();
        RecyclerView row = editor.findViewById(R.id.looksList);
        TestMediaStore.waitFor(() -> row.getAdapter().getItemCount() == 4);
        PhotoInEditor.layOut(row);
        View look = row.findViewHolderForAdapterPosition(2).itemView;
        long now = SystemClock.uptimeMillis();
        look.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        look.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        TestMediaStore.waitFor(() -> StatusManager.getInstance().getDataEditCenter() != null
                && "look-2".equals(StatusManager.getInstance().getDataEditCenter().getLookGuid()));
        // The applied makeup becomes the photo's step, as the panels save it.
        ListenableFuture<ImageStateInfo> step = editor.saveImageState(false, ImageStateInfo.builder());
        TestMediaStore.waitFor(step::isDone);

        ListenableFuture<LookTemplateExporter.ExportResult> export = LookTemplateExporter.loadLookTemplate("look-2",
                PanelDataCenter.LookType.NONE, editor, EditorFacade.getCurrentEditData());
        TestMediaStore.waitFor(export::isDone);
        LookTemplateExporter.ExportResult result = export.get();

        File picture = new File(result.imagePath.substring("file://".length()));
        assertTrue(BitmapFactory.decodeFile(picture.getPath()).getWidth() > 0);
        assertTrue(new File(result.lookPath).isFile());
        JSONObject template = new JSONObject(result.template);
        assertEquals("look-2", template.getString("guid"));
        assertTrue(template.getJSONObject("setting").length() > 0);
        assertFalse(result.isValid());

        // A look the user made also gets the sample its template is made from.
        ListenableFuture<LookTemplateExporter.ExportResult> own = LookTemplateExporter.loadLookTemplate("look-2",
                PanelDataCenter.LookType.USERMADE, editor, EditorFacade.getCurrentEditData());
        TestMediaStore.waitFor(own::isDone);
        JSONObject ownTemplate = new JSONObject(own.get().template);
        assertEquals("EDIT", ownTemplate.getString("mode"));
        assertTrue(new File(ownTemplate.getString("sample")).isFile());
    }
}
