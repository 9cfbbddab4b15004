/*
 * Opens the skin-care diary from the launcher and checks that it charts, deletes, explains and
 * follows up the analyses the diary service returns. Each test serves a fresh copy of the content
 * with one analysis for user 7, signs that user in, and empties the app's network caches. The
 * @After method then undoes the sign-in, the server and the host property. openDiary waits for the
 * diary's opening requests and lets late answers settle, so that chart reads are not raced by a
 * redraw. tap, pickBrand, name and points drive and read the chart and lists for the tests.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.ProductMenuAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareDaily;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheProviders;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.PointValue;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.view.LineChartView;
import com.perfectcorp.model.network.account.UserInfo;
import com.pf.contentservice.ContentServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkinCareDiaryTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final String host = System.getProperty(YMKNetworkAPI.HOST_PROPERTY);
    private ContentServer server;
    private ActivityController<SkinCareDailyActivity> diaryController;

    // The diary service holds one analysis of user 7, made an hour ago. The app's network caches
    // outlive a test, and brands kept from an earlier one name that test's stopped server for their
    // images, which drops them; each test starts with the caches empty, as a fresh install does.
    @Before
    public void serveADiaryEntry() throws Exception {
        // get blocks until the caches are refreshed, so nothing the test reads can come from an
        // earlier test's cache.
        CacheProviders.refreshCachesAsync().get();
        File content = folder.newFolder("content");
        FileUtils.copyDirectory(new File("stubs/com/pf/contentservice/content"), content);
        // One hour back from now falls inside the one-week period, so loadRecords(TITLE_1W) finds
        // the entry.
        long taken = System.currentTimeMillis() - 3600_000L;
        // Overwrites the stub list with a single record; the chart plots totalScore 72, and the
        // diary shows skinAge 28.
        FileUtils.write(new File(content, "skin_records.json"), "[{\"userId\": 7, \"uid\": \"r1\", \"date\": " + taken
                + ", \"skinAge\": 28, \"spot\": 40, \"wrinkle\": 65, \"texture\": 45, \"darkCircle\": 30, \"totalScore\": 72,"
                + " \"originalUrl\": \"{host}/swatch/F5CBA7.png\", \"avatarUrl\": \"{host}/swatch/F5CBA7.png\"}]", StandardCharsets.UTF_8);
        // Served from the temporary folder, which the rule deletes after each test.
        server = ContentServer.startForApp(content);
        // The user id 7 here matches the userId of the served record, so the diary lists it.
        AccountManager.setUserInfo("token-7", new UserInfo(7, "Ann", "token-7"), true);
    }

    // The account, the diary's listeners and the content host are process-wide; later tests start
    // signed out, with no diary, on the shared content.
    @After
    public void closeTheDiarySignOutAndRestoreHost() {
        if (diaryController != null) {
            // The diary's listeners are process-wide, so the activity is torn down before the next
            // test.
            diaryController.pause().stop().destroy();
        }
        AccountManager.setUserInfo(null, null, true);
        server.stop();
        // A null property is cleared rather than set, because System.setProperty rejects a null
        // value.
        if (host == null) {
            System.clearProperty(YMKNetworkAPI.HOST_PROPERTY);
        } else {
            System.setProperty(YMKNetworkAPI.HOST_PROPERTY, host);
        }
    }

    @Test
    public void launcherTileOpensTheDiaryWhichKeepsTheServedEntryAndChartsItsScore() throws Exception {
        Activity diary = openDiary();
        LineChartView chart = diary.findViewById(R.id.line_chart_view);
        // Polls until the chart holds exactly one point, which means the served record has been
        // drawn.
        Await.until("the entry on the chart", () -> points(chart).size() == 1);

        // The point's y value is the record's totalScore of 72, compared exactly.
        assertEquals(72f, points(chart).get(0).getY(), 0f);
        assertEquals("28", ((TextView) diary.findViewById(R.id.record_skin_age)).getText().toString());
        // The record is also kept locally, and the one-week period contains it.
        assertEquals(1, SkinCareDaily.loadRecords(SkinCareDaily.Period.TITLE_1W).size());
    }

    @Test
    public void anEntryDeletedFromItsPreviewStaysOutOfTheDiaryThoughTheServiceStillListsIt() throws Exception {
        Activity diary = openDiary();
        LineChartView chart = diary.findViewById(R.id.line_chart_view);
        Await.until("the entry on the chart", () -> points(chart).size() == 1);

        diary.findViewById(R.id.post_avatar).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("72", ((TextView) preview.findViewById(R.id.previewScore)).getText().toString());
        // The number of record requests so far, so that the wait below can tell a new fetch from
        // the opening ones.
        int asked = Collections.frequency(server.getAsked(), "skinRecords");
        preview.findViewById(R.id.deleteButton).performClick();

        // Both conditions have to hold: a refetch took place and the chart is empty, so the
        // deleted record stayed out even though the service still returns it.
        Await.until("the diary fetched again", () -> Collections.frequency(server.getAsked(), "skinRecords") > asked && points(chart).isEmpty());
        assertEquals(View.VISIBLE, diary.findViewById(R.id.no_data_text).getVisibility());
        // Local storage no longer holds the deleted record.
        assertTrue(SkinCareDaily.loadRecords(SkinCareDaily.Period.TITLE_1W).isEmpty());
    }

    @Test
    public void brandsListFromTheServiceAndTheOnePickedShowsItsProductsForTheEntry() throws Exception {
        Activity diary = openDiary();
        RecyclerView products = diary.findViewById(R.id.productGridView);
        LineChartView chart = diary.findViewById(R.id.line_chart_view);
        // Tapping the entry on the chart shows products for it from the brands loaded by then; the
        // brand icon offers a choice once there are two.
        Await.until("products of two brands", () -> {
            // Taps are repeated on each poll, because products only show for brands that had
            // loaded when the tap came.
            tap(chart);
            // The indicator appears once there are two brands to choose from, and the adapter is
            // set once products have been shown.
            return diary.findViewById(R.id.brandIndicator).isShown() && products.getAdapter() != null;
        });

        // Position 1 is the first brand, because position 0 is the top spacer.
        pickBrand(diary, 1);
        // Two products are listed for the first brand.
        Await.until("Aqua Skin's products", () -> products.getAdapter().getItemCount() == 2);
        assertEquals("Clear Spot Serum", name(products, 0));
        assertEquals("Smooth Night Cream", name(products, 1));
        // Position 2 is the second brand, just above the bottom spacer.
        pickBrand(diary, 2);
        Await.until("Terra Botanics' products", () -> products.getAdapter().getItemCount() == 1);
        assertEquals("Bright Eye Gel", name(products, 0));
    }

    // Picks a brand from the brand icon's list: the two brands, in the service's order, between
    // the list's top and bottom spacers. The icon drops a tap that comes within half a second of
    // the last one it took, so the test taps again, as a user would, until a new list shows.
    private static void pickBrand(Activity diary, int position) throws Exception {
        // The dialog shown before the taps, so that a list that was already open does not count as
        // the new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        Await.until("the brand list", () -> {
            diary.findViewById(R.id.brandIcon).performClick();
            // Advances the main looper by 100 ms on each try, so a run of taps gets past the
            // half-second window.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing();
        });
        RecyclerView brands = ShadowDialog.getLatestDialog().findViewById(R.id.brandList);
        // Four items: two spacers around the two served brands.
        assertEquals(4, brands.getAdapter().getItemCount());
        // Scrolling first lets the item be laid out, so its view holder exists for the click.
        brands.scrollToPosition(position);
        Await.until("the brand", () -> brands.findViewHolderForAdapterPosition(position) != null);
        brands.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theDiaryFetchesTheAcneModelAndItsButtonsOpenTheAcneAndSkinCamerasWithTheirPreview() throws Exception {
        // The acne and skin cameras need the camera permission to open their preview.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity diary = openDiary();
        File model = new File(DownloadFolderHelper.getAcneModelPath());
        // The model is downloaded after the diary opens; the wait ends once the file exists.
        Await.until("the acne model", model::isFile);
        // The file holds exactly the served content, newline included.
        assertEquals("acne detection model (placeholder)\n", FileUtils.readFileToString(model, StandardCharsets.UTF_8));

        assertTrue(diary.findViewById(R.id.detectAcneBtn).isShown());
        diary.findViewById(R.id.detectAcneBtn).performClick();
        // The click only records the start request under Robolectric, so the camera activity is
        // built by hand from its intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AcneCamActivity.class.getName(), intent.getComponent().getClassName());
        AcneCamActivity camera = Robolectric.buildActivity(AcneCamActivity.class, intent).setup().get();
        Await.until("the camera fragment", () -> camera.findViewById(R.id.cameraGLSurfaceView) != null);
        // The preview surface keeps the screen on while the camera shows.
        assertTrue(camera.findViewById(R.id.cameraGLSurfaceView).getKeepScreenOn());

        // Its back button leaves the camera for the diary that opened it.
        camera.findViewById(R.id.back_button).performClick();
        // Finishing the camera returns to the diary, which stays open for the skin-camera button
        // below.
        assertTrue(camera.isFinishing());

        diary.findViewById(R.id.analyzeSkinBtn).performClick();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SkinCareActivity.class.getName(), intent.getComponent().getClassName());
        SkinCareActivity skinCamera = Robolectric.buildActivity(SkinCareActivity.class, intent).setup().get();
        // Both the surface and its keep-screen-on flag are polled, since the preview may set up
        // after the activity starts.
        Await.until("the skin camera's preview", () -> skinCamera.findViewById(R.id.cameraGLSurfaceView) != null
                && skinCamera.findViewById(R.id.cameraGLSurfaceView).getKeepScreenOn());
    }

    private static void tap(LineChartView chart) {
        // Does nothing while the chart has no points, so the polling loop can call it before data
        // arrives.
        if (points(chart).isEmpty()) {
            return;
        }
        PointValue point = points(chart).get(0);
        // Converts the point's chart values to pixels, so the touch lands on the drawn point.
        float x = chart.toPixelX(point.getX());
        float y = chart.toPixelY(point.getY());
        // A down and an up at the same place form one tap; the event time and meta state are zero.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String name(RecyclerView list, int position) {
        // Each adapter item is a product entry whose product carries the shown name.
        return ((ProductMenuAdapter.ProductItem) ((ProductMenuAdapter) list.getAdapter()).getItem(position)).getProduct().getName();
    }

    private Activity openDiary() throws Exception {
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_skin_care).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SkinCareDailyActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible.
        diaryController = Robolectric.buildActivity(SkinCareDailyActivity.class, intent).setup();
        // The diary asks for its records four times on opening; an answer that came later would redraw it.
        Await.until("the opening fetches", () -> Collections.frequency(server.getAsked(), "skinRecords") >= 4);
        // Real time for late answers to arrive on their threads, then the main looper runs what
        // they posted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        return diaryController.get();
    }

    private static List<PointValue> points(LineChartView chart) {
        // A chart with no lines gives an empty list, otherwise the values of its first line.
        return chart.getLineChartData().getLines().isEmpty() ? Collections.<PointValue>emptyList()
                : chart.getLineChartData().getLines().get(0).getValues();
    }
}
