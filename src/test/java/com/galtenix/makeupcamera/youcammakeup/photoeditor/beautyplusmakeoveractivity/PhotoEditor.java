package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The photo editor as the tests drive it: the app started (its SKUs stored), a white photo
 * opened, feature panels shown the way the bottom menu shows them.
 */
public final class PhotoEditor {
    public final EditViewActivity activity;

    // The editor a test opened from the launcher (PhotoInEditor).
    public PhotoEditor(EditViewActivity activity) {
        this.activity = activity;
    }

    public static PhotoEditor open() throws Exception {
        StartApp.launch(StartApp.startIntent());
        settle();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditViewActivity.class)
                .putExtra(EditViewActivity.EXTRA_IMAGE_PATH, photo.getPath());
        return new PhotoEditor(Robolectric.buildActivity(EditViewActivity.class, intent).setup().get());
    }

    // Lets the background work (SKU downloads, renders, history saves) finish and post back.
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    public <T extends EditingSessionPanel> T show(T panel) throws InterruptedException {
        StatusManager.getInstance().setBeautyMode(panel.getBeautyMode());
        activity.replacePanel(panel).commitNow();
        settle();
        return panel;
    }

    // Taps the row of a list the panel shows.
    public void tapRow(int listId, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    // The edit data of the photo's current step.
    public DataEditCenter edit() {
        return StatusManager.getInstance().getImageState(activity.getImageId()).getEditData();
    }

    public int shownPixel() {
        return ((BitmapDrawable) activity.getPanZoomViewer().getDrawable()).getBitmap().getPixel(5, 5);
    }
}
