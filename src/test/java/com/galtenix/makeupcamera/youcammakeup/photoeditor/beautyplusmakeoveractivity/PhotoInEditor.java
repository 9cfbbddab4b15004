package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.MakeupStateHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.MakeupLooksBottomToolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Opens a photo in the editor the way the user does: the Photo Makeup tile, the album, the photo. */
public final class PhotoInEditor {

    private static EditViewActivity lastEditor;
    private PhotoInEditor() {
    }

    public static EditViewActivity open() throws Exception {
        return open(41);
    }

    // A photo id no other test opened, when the editor's buffers of earlier tests must not count.
    public static EditViewActivity open(long imageId) throws Exception {
        return pick(openAlbum(imageId), 0);
    }

    // Launcher, Photo Makeup, the album that holds these photos.
    public static LibraryPickerActivity openAlbum(long... imageIds) throws Exception {
        // As in a new process, no makeup shows yet (an earlier test's look would).
        MakeupStateHolder.update(null);
        TestMediaStore.install();
        for (long imageId : imageIds) {
            TestMediaStore.addImage(imageId, 400, "Camera", 1000);
        }
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_photo).performClick();
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, nextStarted()).setup().get();
        RecyclerView albums = picker.findViewById(R.id.libraryAlbumView);
        TestMediaStore.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        layOut(albums);
        ((ViewGroup) albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_library_cardView)).getChildAt(0).performClick();
        RecyclerView photos = picker.findViewById(R.id.libraryPhotoView);
        TestMediaStore.waitFor(() -> photos.getAdapter().getItemCount() == imageIds.length);
        return picker;
    }

    // The photo at this position of the album shown opens in the editor.
    public static EditViewActivity pick(LibraryPickerActivity picker, int position) throws Exception {
        RecyclerView photos = picker.findViewById(R.id.libraryPhotoView);
        layOut(photos);
        photos.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The editor an earlier test left open hears no more of the photo's changes, as its
        // onDestroy makes it when the user leaves it.
        if (lastEditor != null) {
            StatusManager.getInstance().removeImageStateObserver(lastEditor.getCompareController());
        }
        lastEditor = Robolectric.buildActivity(EditViewActivity.class, nextStarted()).setup().get();
        return lastEditor;
    }

    /**
     * Applies the look at the position of the editor's looks row with a tap, once the photo's
     * step holds it; returns the look's guid.
     */
    public static String applyLook(EditViewActivity editor, int position) throws Exception {
        openFeature(editor, "Looks", null, MakeupLooksBottomToolbar.class);
        RecyclerView row = editor.findViewById(R.id.looksList);
        TestMediaStore.waitFor(() -> row.getAdapter().getItemCount() == 4);
        layOut(row);
        DataEditCenter before = StatusManager.getInstance().getDataEditCenter();
        View look = row.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        look.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        look.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        TestMediaStore.waitFor(() -> StatusManager.getInstance().getDataEditCenter() != before
                && !StatusManager.getInstance().getDataEditCenter().getLookGuid().isEmpty()
                && !StatusManager.getInstance().getImageState(editor.getImageId()).getEditData().getLookGuid().isEmpty());
        return StatusManager.getInstance().getDataEditCenter().getLookGuid();
    }

    /**
     * Opens a feature as the user does: a tap on its group in the makeup menu, which opens the
     * group's first feature, then, for another feature, a tap on it once that one shows (with no
     * group, on the open group's feature).
     */
    public static <T extends Fragment> T openFeature(EditViewActivity editor, String group, String feature, Class<T> panel) throws Exception {
        Fragment before = shownPanel(editor);
        // No group: the feature's group is open already.
        if (group != null) {
            tap(menuItem(editor, group));
            TestMediaStore.waitFor(() -> shownPanel(editor) != before && StatusManager.getInstance().isFeatureSwitchEnabled());
            PhotoEditor.settle();
        }
        if (!panel.isInstance(shownPanel(editor))) {
            tap(menuItem(editor, feature));
            TestMediaStore.waitFor(() -> panel.isInstance(shownPanel(editor)));
        }
        PhotoEditor.settle();
        return panel.cast(shownPanel(editor));
    }

    private static Fragment shownPanel(EditViewActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.editViewPanelBottom);
    }

    // The item of the makeup menu the user sees with this title.
    public static View menuItem(EditViewActivity editor, String title) {
        RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        layOut(menu.getRootView());
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView shown = menu.getChildAt(i).findViewById(R.id.makeupMenuItemTitle);
            if (shown != null && title.contentEquals(shown.getText())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("The menu shows no " + title);
    }

    // A finger's tap: down and up at the view's centre, through the views of its window.
    public static void tap(View view) {
        View root = view.getRootView();
        layOut(root);
        if (!view.isShown()) {
            throw new AssertionError(view + " is not shown");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The colour drawn at the view's centre in a picture of its window, taken as StartApp takes one.
    public static int drawnPixel(View view) {
        View root = view.getRootView();
        layOut(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
