package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.MakeupStateHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Opens a photo in the editor the way the user does: the Photo Makeup tile, the album, the photo. */
public final class PhotoInEditor {
    private PhotoInEditor() {
    }

    public static EditViewActivity open() throws Exception {
        return open(41);
    }

    // The editor keeps each photo's history for the process (the tests' too): a photo id of a
    // test's own starts it afresh.
    public static EditViewActivity open(long photoId) throws Exception {
        // As in a new process, no makeup shows yet (an earlier test's look would).
        MakeupStateHolder.update(null);
        TestMediaStore.install();
        TestMediaStore.addImage(photoId, 400, "Camera", 1000);
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_photo).performClick();
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, nextStarted()).setup().get();
        RecyclerView albums = picker.findViewById(R.id.libraryAlbumView);
        TestMediaStore.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        layOut(albums);
        ((ViewGroup) albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_library_cardView)).getChildAt(0).performClick();
        RecyclerView photos = picker.findViewById(R.id.libraryPhotoView);
        TestMediaStore.waitFor(() -> photos.getAdapter().getItemCount() == 1);
        layOut(photos);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(EditViewActivity.class, nextStarted()).setup().get();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
