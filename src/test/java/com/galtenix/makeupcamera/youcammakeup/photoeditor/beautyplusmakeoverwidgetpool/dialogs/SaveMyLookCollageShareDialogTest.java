package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaScanner;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.editview.savemylook.collage.CollagePagerAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoInEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMediaScanner.class)
public class SaveMyLookCollageShareDialogTest {

    @Test
    public void savingTheEditedPhotoShowsItsCollagesAndSharesTheShownOne() throws Exception {
        EditViewActivity editor = PhotoInEditor.open(43);
        assertEquals("look-2", PhotoInEditor.applyLook(editor, 2));

        View save = editor.findViewById(R.id.editViewSaveBtn);
        assertTrue(save.isEnabled());
        save.performClick();

        // The photo is saved as a new one in the media store, then the result page shows.
        TestMediaStore.waitFor(() -> dialog(editor) != null && dialog(editor).getView() != null);
        long savedId = Globals.getInstance().getLastSavedImageId();
        assertTrue(savedId >= 1000);
        File saved = new File(Uri.parse(SaveMyLookCollageShareDialog.getSavedImageUri(savedId).toString()).getPath());
        assertTrue(saved.isFile());

        // The built-in templates give a page each: the before photo beside the after one.
        View page = dialog(editor).getView();
        ViewPager pager = page.findViewById(R.id.collageViewPager);
        CollagePagerAdapter collages = (CollagePagerAdapter) pager.getAdapter();
        TestMediaStore.waitFor(() -> collages.getCount() == 4);
        assertEquals("classic_1", collages.getTemplate(0).guid);
        Bitmap collage = collages.getBitmap(0);
        assertNotNull(collage);
        assertTrue(collage.getWidth() > 2 * 64);

        // Share saves the shown collage and offers the share targets; "More" hands it to the chooser.
        TextView share = page.findViewById(R.id.collageRightButtonText);
        assertEquals(editor.getString(R.string.common_Share), share.getText().toString());
        share.performClick();
        TestMediaStore.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("ShareDialog") != null
                && editor.getSupportFragmentManager().findFragmentByTag("ShareDialog").getView() != null);
        ShareOptionsDialog options = (ShareOptionsDialog) editor.getSupportFragmentManager().findFragmentByTag("ShareDialog");
        ViewGroup targets = options.getView().findViewById(R.id.shareOptionsTargets);
        View more = null;
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (editor.getString(R.string.share_target_others).contentEquals(((TextView) targets.getChildAt(i)).getText())) {
                more = targets.getChildAt(i);
            }
        }
        assertNotNull(more);
        more.performClick();

        Intent chooser = PhotoInEditor.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared photo is the collage saved by the share, not the edited photo saved first.
        assertTrue(Globals.getInstance().getLastSavedImageId() > savedId);
    }

    private static SaveMyLookCollageShareDialog dialog(EditViewActivity editor) {
        return (SaveMyLookCollageShareDialog) editor.getSupportFragmentManager().findFragmentByTag("SaveMyLookCollageShareDialog");
    }
}
