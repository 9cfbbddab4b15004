/*
 * Drives the photo editor under Robolectric to check its bottom makeup menu. It checks that the
 * group titles appear in order, that a tap on a group puts that group's panel into the
 * editViewPanelBottom container, and that Looks then replaces the panel. The second test opens
 * three editors in turn from one album, each after the one before has finished. Panel checks go
 * through bottom(), which runs the main looper first so that pending fragment transactions have
 * landed.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LibraryPickerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoInEditor;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.blush.BlushPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.lipstick.LipstickPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MakeupMenuBottomToolbarTest {

    @Test
    public void theMenuListsTheFeatureGroupsAndOpensTheChosenPanel() throws Exception {
        EditViewActivity editor = PhotoInEditor.open(45);
        // Lets posted work on the main looper run before the menu view is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so title()
        // needs this layout pass first.
        PhotoInEditor.layOut(menu);
        // The expected order is the adapter order, so position 1 is Mouth, which the tap below
        // uses.
        String[] titles = {"Looks", "Mouth", "Face", "Eye", "Hair", "Accessories"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], title(menu, i));
        }

        // A tap on a group opens its first feature: the mouth's lipstick.
        assertNull(bottom(editor));
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The panel swap can land after posted work, so this waits for the condition instead of
        // checking it once.
        TestMediaStore.waitFor(() -> bottom(editor) instanceof LipstickPanel);
        // The group stays open: its other features take the next tap.
        PhotoInEditor.layOut(menu);
        // The Mouth tap changes the list, so the rows are laid out again before title() reads
        // position 3.
        assertEquals("Teeth Whitener", title(menu, 3));

        // Looks takes the panel's place.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestMediaStore.waitFor(() -> bottom(editor) instanceof MakeupLooksBottomToolbar);
        // isShown is true only when the container and every one of its ancestors are visible.
        assertTrue(editor.findViewById(R.id.editViewPanelBottom).isShown());

        // The face group's Blush item is titled so and opens the blush.
        PhotoInEditor.openFeature(editor, "Face", "Blush", BlushPanel.class);
    }

    // Back from a photo and on to another, the menu opens the group and the looks the last
    // editor had open.
    @Test
    public void anotherPhotoOpensWhatTheEditorBeforeLeftOpen() throws Exception {
        LibraryPickerActivity album = PhotoInEditor.openAlbum(46, 47);
        EditViewActivity first = PhotoInEditor.pick(album, 0);
        PhotoInEditor.openFeature(first, "Mouth", null, LipstickPanel.class);
        PhotoInEditor.tap(first.findViewById(R.id.editViewBackBtn));
        // Back leaves the editor rather than being consumed by the open panel.
        assertTrue(first.isFinishing());

        EditViewActivity second = PhotoInEditor.pick(album, 1);
        PhotoInEditor.openFeature(second, "Mouth", null, LipstickPanel.class);
        PhotoInEditor.openFeature(second, "Looks", null, MakeupLooksBottomToolbar.class);
        PhotoInEditor.tap(second.findViewById(R.id.editViewBackBtn));
        assertTrue(second.isFinishing());

        // Position 0 is the same photo the first editor was given.
        EditViewActivity third = PhotoInEditor.pick(album, 0);
        PhotoInEditor.openFeature(third, "Looks", null, MakeupLooksBottomToolbar.class);
    }

    private static String title(RecyclerView menu, int position) {
        // Throws NullPointerException when the row at position has no view holder, for example
        // when it has not been laid out.
        return ((TextView) menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.makeupMenuItemTitle)).getText().toString();
    }

    private static Fragment bottom(EditViewActivity editor) {
        // Idling first commits fragment transactions that a click has posted; without it,
        // findFragmentById could still return the old panel or null.
        ShadowLooper.idleMainLooper();
        return editor.getSupportFragmentManager().findFragmentById(R.id.editViewPanelBottom);
    }
}
