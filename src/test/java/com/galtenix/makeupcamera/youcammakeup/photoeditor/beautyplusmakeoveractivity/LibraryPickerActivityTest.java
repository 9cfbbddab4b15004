/*
 * Robolectric tests, with native graphics, cover the library picker reached from the launcher's
 * photo tile. They check its album list, its photo grid and the zoomed view, and that the chosen
 * photo is handed to the editor. Each test fills a freshly installed TestMediaStore with the
 * images it needs. Lists load asynchronously, so adapter counts and drawables are polled with
 * TestMediaStore.waitFor. RecyclerViews are laid out with PhotoInEditor.layOut before their view
 * holders are read. Started intents are read back from the application shadow, not run, and the
 * editor is built from that intent by hand.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.LibraryViewFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage.PhotoViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPickerActivityTest {

    @Before
    public void setUp() {
        // Reinstalling per test keeps the album and photo counts below down to the images each
        // test adds.
        TestMediaStore.install();
    }

    @Test
    public void photoMakeupTileListsTheMediaStoreAlbumsAndThePickedPhotoOpensInTheEditor() throws Exception {
        // Bucket 100 holds ids 11 and 12 and bucket 200 holds id 21, so two albums are expected.
        TestMediaStore.addImage(11, 100, "Camera", 3000);
        File picked = TestMediaStore.addImage(12, 100, "Camera", 2000);
        TestMediaStore.addImage(21, 200, "Screenshots", 1000);

        LibraryPickerActivity picker = openLibrary();
        RecyclerView albums = picker.findViewById(R.id.libraryAlbumView);
        TestMediaStore.waitFor(() -> albums.getAdapter().getItemCount() == 2);
        // Measuring at an exact 1080x1920 makes the list bind its view holders; unlaid,
        // findViewHolderForAdapterPosition returns null.
        PhotoInEditor.layOut(albums);
        // The album holding the newest photo comes first.
        ViewGroup camera = (ViewGroup) albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_library_cardView);
        assertTrue(textsOf(camera).contains("Camera"));
        // The album's cover and, once it opens, each photo show the photo.
        assertDrawsThePhoto(camera.findViewById(R.id.albumItemImage));

        // The card's first child takes the click that opens the album.
        camera.getChildAt(0).performClick();
        RecyclerView photos = picker.findViewById(R.id.libraryPhotoView);
        assertTrue(photos.isShown());
        TestMediaStore.waitFor(() -> photos.getAdapter().getItemCount() == 2);
        PhotoInEditor.layOut(photos);
        assertDrawsThePhoto(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photoItemImage));
        assertDrawsThePhoto(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photoItemImage));
        // Position 1 must be image 12; the started intent is checked for its id and file path.
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The shadow only records the intent, so the editor is built from it afterwards.
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(12L, editor.getLongExtra(EditViewActivity.EXTRA_IMAGE_ID, -1));
        EditViewActivity edit = Robolectric.buildActivity(EditViewActivity.class, editor).setup().get();
        assertEquals(12L, edit.getImageId());
        // Opening the editor must leave the image's buffer cached in ViewEngine under the same id.
        assertNotNull(ViewEngine.getInstance().getCachedBuffer(12L));
        assertEquals(picked.getAbsolutePath(), editor.getStringExtra(EditViewActivity.EXTRA_IMAGE_PATH));

        // Back steps from the photos to the albums, then leaves.
        picker.onBackPressed();
        assertTrue(albums.isShown());
        // With the album list shown, a second back finishes the picker.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void anAlbumWithoutPhotosShowsAnEmptyGridInPlaceOfTheLastAlbum() throws Exception {
        TestMediaStore.addImage(31, 300, "Camera", 1000);
        LibraryPickerActivity picker = openLibrary();
        LibraryViewFragment fragment = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        RecyclerView photos = picker.findViewById(R.id.libraryPhotoView);
        // Album 300 holds only image 31, so its grid first shows one photo.
        fragment.openAlbum(300, true);
        TestMediaStore.waitFor(() -> photos.getAdapter().getItemCount() == 1);

        // No image was added under bucket 400.
        fragment.openAlbum(400, true);
        // Blocks until the adapter's executor has run an empty task submitted after the switch,
        // before the count is polled.
        PhotoViewAdapter.executor.submit(() -> { }).get();
        TestMediaStore.waitFor(() -> photos.getAdapter().getItemCount() == 0);
        assertTrue(photos.isShown());
        // An empty grid starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPhotoShownLargeStaysShownWhenTheScreenTurnsAndATapOpensItInTheEditor() throws Exception {
        TestMediaStore.addImage(41, 500, "Camera", 2000);
        // The controller is kept so the same activity can be recreated later.
        ActivityController<LibraryPickerActivity> controller = Robolectric.buildActivity(LibraryPickerActivity.class, libraryIntent()).setup();
        LibraryPickerActivity picker = controller.get();
        RecyclerView albums = picker.findViewById(R.id.libraryAlbumView);
        TestMediaStore.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        PhotoInEditor.layOut(albums);
        ((ViewGroup) albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_library_cardView)).getChildAt(0).performClick();
        RecyclerView photos = picker.findViewById(R.id.libraryPhotoView);
        TestMediaStore.waitFor(() -> photos.getAdapter().getItemCount() == 1);
        PhotoInEditor.layOut(photos);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photoItemZoomBtn).performClick();
        assertDrawsThePhoto(picker.findViewById(R.id.libraryZoomView));

        // Turning the screen makes the page anew from its saved state.
        picker = controller.recreate().get();
        // After recreate the views belong to the new activity, so the zoom view is looked up
        // again.
        ImageView zoom = picker.findViewById(R.id.libraryZoomView);
        assertTrue(zoom.isShown());
        assertDrawsThePhoto(zoom);
        zoom.performClick();
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(41L, editor.getLongExtra(EditViewActivity.EXTRA_IMAGE_ID, -1));
    }

    /**
     * Goes through the launcher each time, so the picker gets whatever intent the photo tile
     * builds.
     */
    private static LibraryPickerActivity openLibrary() throws Exception {
        return Robolectric.buildActivity(LibraryPickerActivity.class, libraryIntent()).setup().get();
    }

    private static Intent libraryIntent() throws Exception {
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_photo).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LibraryPickerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Waits for an image drawable, then reads the window pixel at the view's centre, which must be
     * the colour expected of every stored photo.
     */
    private static void assertDrawsThePhoto(ImageView view) throws Exception {
        TestMediaStore.waitFor(() -> view.getDrawable() != null);
        assertEquals(Color.rgb(200, 120, 100), PhotoInEditor.drawnPixel(view));
    }

    /**
     * A TextView gives its own text, and a group gives its children's texts, each followed by a
     * newline, recursively. For example, a group holding TextViews "A" and "B" gives "A\nB\n". Any
     * other view gives "".
     */
    private static String textsOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return texts.toString();
    }
}
