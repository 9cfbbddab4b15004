/*
 * Robolectric tests of the editor's looks row. openLooks opens Looks and waits for the row to list
 * the original look and three content looks; touch then sends raw down and up events to a row, or
 * holds a press for the long-press menu. The tests check the applied look through
 * MakeupStateHolder and also read the data center, the shown pixel, dialogs, favourites, undo and
 * redo, and Save's collage. Billing, favourites and the content host system property are state
 * shared across tests, so tearDown resets billing and the service-down test restores the host.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaScanner;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.MakeupStateHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.editview.savemylook.collage.CollagePagerAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.LookFavorites;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoEditor;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoInEditor;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.MakeupDetailDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.SaveMyLookCollageShareDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.LooksImageAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.lipstick.LipstickPanel;
import com.perfectcorp.billing.BillingHelper;
import com.pf.ymk.model.BeautyMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics let the tests read real pixels from the photo and the collage bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupLooksBottomToolbarTest {

    @After
    public void tearDown() {
        // The premium test sets a purchase; resetting it keeps the next test's looks locked.
        BillingHelper.resetForTest();
    }

    @Test
    public void theEditorListsTheContentLooksAppliesTheTappedOneShowsItsDetailAndKeepsAFavourite() throws Exception {
        EditViewActivity editor = PhotoInEditor.open();
        RecyclerView row = openLooks(editor);
        // Row 2 is the third row, because row 0 is the original look.
        assertEquals("Evening Glam", nameAt(row, 2));

        touch(row, 2, 0);
        TestMediaStore.waitFor(() -> appliedLook().equals("look-2"));
        // The photo's edit is the look's makeup at the default strength (80 of the look's own).
        DataEditCenter.ColorEditData lipstick = StatusManager.getInstance().getDataEditCenter().getColorData(BeautyMode.LIP_STICK);
        assertEquals(0xFFC8283C, lipstick.getColors().get(0).getColor());
        // 56 is 80 percent of 70, the look's own lipstick strength.
        assertEquals(56, lipstick.getIntensity());

        MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getSupportFragmentManager().findFragmentById(R.id.editViewPanelBottom);
        // The long press waits until row 2's look reports downloaded.
        TestMediaStore.waitFor(() -> looks.getLooksAdapter().getLookData(2).isDownloaded());
        // A 300 ms press with no up event opens the look's menu.
        touch(row, 2, 300);
        AlertDialog menu = shown(AlertDialog.class);
        // Item 1 of the menu opens the detail dialog; the view argument is not needed, so null is
        // passed.
        menu.getListView().performItemClick(null, 1, 1);
        // Idling the main looper runs the work the click posted, so the detail dialog shows.
        ShadowLooper.idleMainLooper();
        MakeupDetailDialog detail = shown(MakeupDetailDialog.class);
        assertTrue(detail.isShowing());
        assertEquals("Evening Glam", ((TextView) detail.findViewById(R.id.details_title)).getText().toString());
        // The detail lists three entries for this look.
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.look_details)).getAdapter().getItemCount());
        detail.dismiss();

        touch(row, 2, 300);
        // Item 0 of the same menu makes the look a favourite.
        shown(AlertDialog.class).getListView().performItemClick(null, 0, 0);
        TestMediaStore.waitFor(() -> looks.getLooksAdapter().isFavorite(2));
        // The favourite is kept in the store as well as shown in the adapter.
        assertTrue(LookFavorites.getGuids().contains("look-2"));
    }

    @Test
    public void aPremiumLookStaysLockedUntilTheUserPays() throws Exception {
        EditViewActivity editor = PhotoInEditor.open();
        RecyclerView row = openLooks(editor);
        assertEquals(View.VISIBLE, row.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.lookLock).getVisibility());

        touch(row, 3, 0);
        // A second of idle time gives a locked look the time it would need to apply; it must still
        // not be applied.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(appliedLook().equals("look-3"));

        BillingHelper.setPurchasedForTest(IAPInfo.PREMIUM_SKU, false);
        // With the premium purchase set, the same tap now applies the look.
        touch(row, 3, 0);
        TestMediaStore.waitFor(() -> appliedLook().equals("look-3"));
    }

    @Test
    public void aTappedLookShowsOnThePhotoAndTheOriginalLookTakesItOff() throws Exception {
        EditViewActivity editor = PhotoInEditor.open(52);
        PhotoEditor photo = new PhotoEditor(editor);
        int plain = photo.shownPixel();
        RecyclerView row = openLooks(editor);
        touch(row, 2, 0);
        TestMediaStore.waitFor(() -> appliedLook().equals("look-2"));
        assertNotEquals(plain, photo.shownPixel());

        // Row 0 is the original look and brings back the photo's own pixel.
        touch(row, 0, 0);
        TestMediaStore.waitFor(() -> appliedLook().equals(LooksImageAdapter.ORIGINAL_LOOK));
        assertEquals(plain, photo.shownPixel());
    }

    // A look is a step of the photo: Save's result page shows it as the after picture.
    @Test
    @Config(shadows = TestMediaScanner.class)
    public void aLookTappedAfterALipstickIsTheAfterPictureOfSavesResultPage() throws Exception {
        EditViewActivity editor = PhotoInEditor.open(136);
        PhotoEditor photo = new PhotoEditor(editor);
        lipstickThenLook(photo);
        int look = photo.shownPixel();

        PhotoInEditor.tap(editor.findViewById(R.id.editViewSaveBtn));
        // The result page is looked up by tag and may be null or without a view for a while, so
        // both are waited for.
        TestMediaStore.waitFor(() -> resultPage(editor) != null && resultPage(editor).getView() != null);
        CollagePagerAdapter collages = (CollagePagerAdapter) ((ViewPager) resultPage(editor).getView().findViewById(R.id.collageViewPager)).getAdapter();
        TestMediaStore.waitFor(() -> collages.getCount() > 0);
        // The first collage puts the after picture on the right.
        Bitmap collage = collages.getBitmap(0);
        // Three quarters across and halfway down is the centre of the right half.
        assertEquals(look, collage.getPixel(collage.getWidth() * 3 / 4, collage.getHeight() / 2));
    }

    @Test
    public void undoTakesOffTheLookTappedAfterALipstickAndRedoBringsItBack() throws Exception {
        EditViewActivity editor = PhotoInEditor.open(137);
        PhotoEditor photo = new PhotoEditor(editor);
        int lips = lipstickThenLook(photo);
        int look = photo.shownPixel();
        // The look must change the pixel away from the lipstick-only one.
        assertNotEquals(lips, look);

        PhotoInEditor.tap(editor.findViewById(R.id.editViewUndoBtn));
        PhotoEditor.settle();
        assertEquals(lips, photo.shownPixel());
        // Undo clears the recorded look guid to empty.
        assertEquals("", photo.edit().getLookGuid());

        // The editor takes a tap half a second after the last one.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        PhotoInEditor.tap(editor.findViewById(R.id.editViewRedoBtn));
        PhotoEditor.settle();
        assertEquals(look, photo.shownPixel());
        // Redo restores both the pixel and the look guid.
        assertEquals("look-2", photo.edit().getLookGuid());
    }

    // A look the user saved stays under Mine once it is no longer a favourite.
    @Test
    public void anOwnLookTakenOffTheFavouritesStaysUnderMine() throws Exception {
        EditViewActivity editor = PhotoInEditor.open(138);
        // The favourite button saves the current edit as the user's own look.
        PhotoInEditor.tap(editor.findViewById(R.id.editViewFavoriteBtn));
        TestMediaStore.waitFor(editor::isCustomLookSaved);
        PhotoInEditor.openFeature(editor, "Looks", null, MakeupLooksBottomToolbar.class);
        RecyclerView row = editor.findViewById(R.id.looksList);
        PhotoInEditor.tap(editor.findViewById(R.id.looksMine));
        // Under Mine the row settles at two rows.
        TestMediaStore.waitFor(() -> row.getAdapter().getItemCount() == 2);
        PhotoInEditor.layOut(row);

        // The long press on row 1 opens its menu, and item 0 takes it off the favourites.
        touch(row, 1, 300);
        shown(AlertDialog.class).getListView().performItemClick(null, 0, 0);
        TestMediaStore.waitFor(() -> LookFavorites.getGuids().isEmpty());
        PhotoEditor.settle();
        // Once no look is a favourite, Mine still lists two rows.
        assertEquals(2, row.getAdapter().getItemCount());
    }

    // With the service down the row still offers the original look.
    @Test
    public void theLooksRowOffersTheOriginalLookWithTheServiceDown() throws Exception {
        // The live host is kept so that the finally block can point the app back at it.
        String host = StartApp.startContentService().getHost();
        // An unreachable host makes every content request fail.
        System.setProperty(YMKNetworkAPI.HOST_PROPERTY, Await.deadHost());
        try {
            EditViewActivity editor = PhotoInEditor.open(53);
            PhotoInEditor.openFeature(editor, "Looks", null, MakeupLooksBottomToolbar.class);
            RecyclerView row = editor.findViewById(R.id.looksList);
            // Only the original look is listed, since no content looks load.
            TestMediaStore.waitFor(() -> row.getAdapter().getItemCount() == 1);
            PhotoInEditor.layOut(row);
            assertEquals(editor.getString(R.string.looks_original), nameAt(row, 0));
        } finally {
            System.setProperty(YMKNetworkAPI.HOST_PROPERTY, host);
        }
    }

    // The looks of the editor, once the row lists the original look and the three of the content.
    private static RecyclerView openLooks(EditViewActivity editor) throws Exception {
        PhotoInEditor.openFeature(editor, "Looks", null, MakeupLooksBottomToolbar.class);
        RecyclerView row = editor.findViewById(R.id.looksList);
        // Four rows means the original look plus the three content looks.
        TestMediaStore.waitFor(() -> row.getAdapter().getItemCount() == 4);
        // Laying out gives the rows view holders, which touch and nameAt need.
        PhotoInEditor.layOut(row);
        return row;
    }

    // A lipstick colour tapped, then the second look of the row; gives the lipstick-only pixel.
    private static int lipstickThenLook(PhotoEditor photo) throws Exception {
        PhotoInEditor.openFeature(photo.activity, "Mouth", "Lipstick", LipstickPanel.class);
        photo.tapRow(R.id.colorGridView, 1);
        // The pixel is read after the lipstick and before the look.
        int lips = photo.shownPixel();
        touch(openLooks(photo.activity), 2, 0);
        TestMediaStore.waitFor(() -> appliedLook().equals("look-2"));
        // Settling after the look applies lets the caller read its rendered pixel.
        PhotoEditor.settle();
        return lips;
    }

    private static SaveMyLookCollageShareDialog resultPage(EditViewActivity editor) {
        // findFragmentByTag gives null until the page is added, so callers check for null.
        return (SaveMyLookCollageShareDialog) editor.getSupportFragmentManager().findFragmentByTag("SaveMyLookCollageShareDialog");
    }

    private static String nameAt(RecyclerView row, int position) {
        return ((TextView) row.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lookName)).getText().toString();
    }

    // A tap, or with holdMillis a press held that long.
    private static void touch(RecyclerView row, int position, long holdMillis) {
        // The row must be laid out, or there is no view holder to touch.
        View item = row.findViewHolderForAdapterPosition(position).itemView;
        long down = SystemClock.uptimeMillis();
        // The point (5, 5) is in the row's own coordinates, because the event goes straight to the
        // row's view.
        item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        if (holdMillis > 0) {
            // The press stays down while the main looper runs that long, so delayed handlers run;
            // no up follows, so it never ends as a tap.
            ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        } else {
            item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 5, 5, 0));
        }
    }

    // The newest dialog of the kind that shows.
    private static <T extends Dialog> T shown(Class<T> kind) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The search runs from the end so that the newest dialog wins, and it skips dialogs
        // already dismissed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (kind.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return kind.cast(dialogs.get(i));
            }
        }
        // Failing loudly here names the kind of dialog that never showed.
        throw new AssertionError("no " + kind.getSimpleName() + " shows");
    }

    private static String appliedLook() {
        // With no makeup state yet this gives "", so the callers' equals checks do not hit null.
        return MakeupStateHolder.getMakeupState() != null ? MakeupStateHolder.getMakeupState().getLookGuid() : "";
    }
}
