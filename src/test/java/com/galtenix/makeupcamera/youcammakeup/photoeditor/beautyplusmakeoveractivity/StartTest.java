/*
 * Robolectric tests of app start. The first test checks that the start intent targets the splash
 * screen, that launching ends on the launcher with its tiles shown, and that the camera tile
 * records the camera screen as the next activity. The second test serves its own banner list from
 * a temporary folder through a local content server and waits for a banner title. It then changes
 * the country through settings, a picker and a confirm dialog, pauses and resumes the launcher,
 * and waits for a different title. Both tests share process-wide state: the banner refresh flag,
 * the content service and the SKU downloads, which the finally block waits out before restoring
 * the service.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyberlink.beautycircle.model.Country;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.LauncherBannerRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.pf.contentservice.ContentServer;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the activities, views and dialogs on the JVM, so starting a screen only records
 * its intent until a test launches that intent itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startGoesThroughTheSplashToTheLauncherWithItsMainEntries() throws Exception {
        Intent start = StartApp.startIntent();
        // Start must go through the splash screen first; the launch below then has to pass it to
        // reach the launcher.
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());

        // StartApp.launch returns the screen showing once start has settled, so getting a
        // LauncherActivity here means the splash handed over, which the completion flag confirms.
        Activity shown = StartApp.launch(start);
        assertTrue(shown instanceof LauncherActivity);
        assertTrue(SplashActivity.isLaunchCompleted());
        // visibleText fails on a missing or hidden tile, so each of these lines checks visibility
        // as well as the label.
        assertEquals("Makeup Cam", visibleText(shown, R.id.launcher_tile_camera));
        assertEquals("Photo Makeup", visibleText(shown, R.id.launcher_tile_photo));
        assertEquals("Settings", visibleText(shown, R.id.launcher_tile_settings));

        shown.findViewById(R.id.launcher_tile_camera).performClick();
        // Under Robolectric the click starts nothing; the intent is only recorded, and
        // getNextStartedActivity reads it and removes it from the queue.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Fails unless the view exists and isShown holds, meaning it and all its ancestors are
     * visible; the cast throws if the id is not a text view.
     */
    private static String visibleText(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.isShown());
        return ((TextView) view).getText().toString();
    }

    @Test
    public void theLauncherShowsTheServicesBannersInTurnAndAsksAgainAfterACountryChange() throws Exception {
        // The service's own launcher banners: two, each with its picture's placeholder, titled apart from their ids.
        File content = java.nio.file.Files.createTempDirectory("content").toFile();
        // The stub content is copied first so that the banner list written next replaces any stub
        // file of the same name, not the other way round.
        FileUtils.copyDirectory(new File("stubs/com/pf/contentservice/content"), content);
        // Both items carry version 1 and differ in id and title; the test only ever reads the
        // titles shown.
        FileUtils.writeStringToFile(new File(content, "banners.json"), "[{\"type\": \"PF_YMK_LAUNCHER_BANNER_ROTATE\", \"name\": \"Launcher\", \"items\": ["
                + "{\"id\": \"bar-rose\", \"title\": \"Rose Week\", \"version\": 1, \"downloadUrl\": \"{host}/files/banners/rose.zip\"},"
                + "{\"id\": \"bar-mint\", \"title\": \"Mint Days\", \"version\": 1, \"downloadUrl\": \"{host}/files/banners/mint.zip\"}]}]", "UTF-8");
        FileUtils.writeStringToFile(new File(content, "files/banners/rose/banner_16to9.txt"), "rose", "UTF-8");
        FileUtils.writeStringToFile(new File(content, "files/banners/mint/banner_16to9.txt"), "mint", "UTF-8");
        // The finally block stops this server and starts the usual content service again, whatever
        // the outcome.
        ContentServer server = ContentServer.startForApp(content);
        try {
            Activity launcher = StartApp.launch(StartApp.startIntent());
            TextView banner = launcher.findViewById(R.id.launcher_banner);
            // Either title passes, because the test does not fix which banner comes first; the one
            // shown is kept to compare against after the country change.
            Await.until("a banner of the service", () -> Arrays.asList("Rose Week", "Mint Days").contains(banner.getText().toString()));
            String first = banner.getText().toString();

            // Another country, picked in the settings.
            launcher.findViewById(R.id.launcher_tile_settings).performClick();
            // The settings tile only records its intent, so the test launches that intent itself;
            // the picker below is opened the same way.
            Activity settings = StartApp.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            settings.findViewById(R.id.setting_country).performClick();
            Activity picker = StartApp.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // The picker's list is found by walking the window's views, since the test uses no id
            // for it.
            ListView countries = findList(picker.getWindow().getDecorView());
            // Every row whose code is FR gets clicked, as the loop does not stop at the first
            // match; with no FR row nothing is picked.
            for (int i = 0; i < countries.getCount(); i++) {
                if ("FR".equals(((Country) countries.getItemAtPosition(i)).getCode())) {
                    countries.performItemClick(null, i, i);
                }
            }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The wait ends once the static refresh flag is true, which shows the confirmed
            // country change reached the banner request.
            Await.until("the country changed", () -> LauncherBannerRequest.needRefresh);

            // Back on the launcher, its banners are asked again: the next in turn shows.
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(launcher);
            // The resume after the pause is what makes the launcher ask again. With "Rose Week"
            // shown first, the wait only ends on "Mint Days", and the other way round.
            ShadowInstrumentation.getInstrumentation().callActivityOnResume(launcher);
            Await.until("the other banner", () -> Arrays.asList("Rose Week", "Mint Days").contains(banner.getText().toString())
                    && !first.equals(banner.getText().toString()));
        } finally {
            // Later tests start with no SKU download of this service still running.
            SkuManager2.getInstance().awaitSkuDownload().blockingAwait();
            // Downloads are awaited before the server stops, so none of them is cut off
            // mid-request.
            server.stop();
            StartApp.startContentService();
        }
    }

    /**
     * Depth-first search that returns the first ListView in pre-order, or null if there is none.
     * The loop tests instanceof on every pass, so a leaf view ends the search at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
