/*
 * Checks the result page the editor shows after saving a photo: where the saved photo lands, the
 * collage pages built from it, sharing through the chooser, and a counter's collages in the
 * business build. Each test opens a photo with PhotoInEditor, presses save and polls with
 * TestMediaStore.waitFor until the fragment tagged SaveMyLookCollageShareDialog has a view. It
 * then reads the collage pager's adapter for templates and bitmaps. Business-build tests call
 * BusinessBuild.leave in finally, since the flavor property and brand state outlive the test.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaScanner;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.editview.savemylook.collage.CollagePagerAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoInEditor;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.BusinessBuild;
import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // The last saved id must be at least 1000; the saved file's path comes from the URI the
        // dialog builds for that id.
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
        // The loop keeps the last target whose text matches the others label; each child is cast
        // to TextView, so every target must be one.
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (editor.getString(R.string.share_target_others).contentEquals(((TextView) targets.getChildAt(i)).getText())) {
                more = targets.getChildAt(i);
            }
        }
        assertNotNull(more);
        more.performClick();

        Intent chooser = PhotoInEditor.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose stream is a content URI rather than a file
        // path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared photo is the collage saved by the share, not the edited photo saved first.
        assertTrue(Globals.getInstance().getLastSavedImageId() > savedId);
    }

    @Test
    public void theSavedPhotoLiesInTheDevicesPicturesFolder() throws Exception {
        EditViewActivity editor = PhotoInEditor.open(44);
        editor.findViewById(R.id.editViewSaveBtn).performClick();

        TestMediaStore.waitFor(() -> dialog(editor) != null && dialog(editor).getView() != null);
        File saved = new File(Uri.parse(SaveMyLookCollageShareDialog.getSavedImageUri(Globals.getInstance().getLastSavedImageId()).toString()).getPath());
        assertTrue(saved.isFile());
        // Compares path strings, so the saved file must lie under the external storage Pictures
        // folder exactly as written.
        assertTrue(saved.getPath().startsWith(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).getPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCountersResultPageStaysOnItsFirstCollageWhenTheBrandsCollagesLoadAndGetPhotoExportsIt() throws Exception {
        StartApp.startContentService();
        BusinessBuild.enterBrand("B1");
        EditViewActivity editor = PhotoInEditor.open(87);
        // A slow io thread: the brand's collages, which the result page reads on it, come once the page shows.
        CountDownLatch shown = new CountDownLatch(1);
        AtomicInteger held = new AtomicInteger();
        // Wraps each scheduled Rx task. Tasks on RxCachedThreadScheduler threads, the io
        // scheduler's, count themselves in held and block until shown is counted down or 30
        // seconds pass, so the brand's collages cannot arrive before the page shows.
        RxJavaPlugins.setScheduleHandler(run -> () -> {
            boolean io = Thread.currentThread().getName().startsWith("RxCachedThreadScheduler");
            if (io) {
                held.incrementAndGet();
                Uninterruptibles.awaitUninterruptibly(shown, 30, TimeUnit.SECONDS);
            }
            run.run();
            if (io) {
                held.decrementAndGet();
            }
        });
        try {
            editor.findViewById(R.id.editViewSaveBtn).performClick();
            TestMediaStore.waitFor(() -> dialog(editor) != null && dialog(editor).getView() != null);
            ViewPager pager = dialog(editor).getView().findViewById(R.id.collageViewPager);
            CollagePagerAdapter collages = (CollagePagerAdapter) pager.getAdapter();
            TestMediaStore.waitFor(() -> collages.getCount() > 0);
            // held above zero proves that io work was still blocked when the first collages
            // appeared, so the brand's collages do load after the page shows.
            assertTrue(held.get() > 0);
            shown.countDown();
            // After the release, waits for every held io task to finish, then idles the main
            // looper so the adapter's update reaches the pager before the current page is checked.
            TestMediaStore.waitFor(() -> held.get() == 0);
            ShadowLooper.idleMainLooper();
            assertEquals("classic_1", collages.getTemplate(pager.getCurrentItem()).guid);

            // Get photo exports the collage shown.
            TextView getPhoto = dialog(editor).getView().findViewById(R.id.collageRightButtonText);
            assertEquals(editor.getString(R.string.get_photo), getPhoto.getText().toString());
            getPhoto.performClick();
            // peek leaves the intent in place for nextStarted to consume.
            TestMediaStore.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Uri photo = PhotoInEditor.nextStarted().getParcelableExtra("KEY_IMAGE_URI");
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photo.getPath(), size);
            // Only the bounds are decoded; the exported file must have the size of collage 0, the
            // page that stayed shown.
            assertEquals(collages.getBitmap(0).getWidth() + "x" + collages.getBitmap(0).getHeight(), size.outWidth + "x" + size.outHeight);
        } finally {
            // Counted down again in case the try failed early, so no io thread stays blocked; the
            // handler is removed before leave.
            shown.countDown();
            RxJavaPlugins.setScheduleHandler(null);
            BusinessBuild.leave();
        }
    }

    @Test
    public void afterAChangeOfBrandTheResultPageHoldsTheNewBrandsCollagesAndNoneOfTheOldBrands() throws Exception {
        // With no arguments, serveBrandSet serves the content set unchanged; each template call
        // then adds a copy owned by one brand, template-b1 for B1 and template-b3 for B3.
        BusinessBuild.serveBrandSet();
        BusinessBuild.serveBrandTemplate("template-1", "template-b1", "B1");
        BusinessBuild.serveBrandTemplate("template-2", "template-b3", "B3");
        try {
            BusinessBuild.enterBrand("B1");
            // Opening B3's link switches the counter from B1 to B3.
            BusinessBuild.start(BusinessBuild.link("B3"));
            BusinessBuild.restarted();
            EditViewActivity editor = PhotoInEditor.open(88);
            editor.findViewById(R.id.editViewSaveBtn).performClick();
            TestMediaStore.waitFor(() -> dialog(editor) != null && dialog(editor).getView() != null);
            CollagePagerAdapter collages = (CollagePagerAdapter) ((ViewPager) dialog(editor).getView().findViewById(R.id.collageViewPager)).getAdapter();
            TestMediaStore.waitFor(() -> collages.getCount() > 4);
            List<String> guids = new ArrayList<>();
            for (int i = 0; i < collages.getCount(); i++) {
                guids.add(collages.getTemplate(i).guid);
            }
            // Expected: the four built-in templates, then template-1, template-2 and B3's copy,
            // with B1's template-b1 gone after the switch.
            assertEquals(Arrays.asList("classic_1", "classic_2", "classic_3", "classic_4", "template-1", "template-2", "template-b3"), guids);
        } finally {
            BusinessBuild.leave();
        }
    }

    /**
     * Returns null until the editor adds the fragment under this tag, which the waits above rely
     * on.
     */
    private static SaveMyLookCollageShareDialog dialog(EditViewActivity editor) {
        return (SaveMyLookCollageShareDialog) editor.getSupportFragmentManager().findFragmentByTag("SaveMyLookCollageShareDialog");
    }
}
