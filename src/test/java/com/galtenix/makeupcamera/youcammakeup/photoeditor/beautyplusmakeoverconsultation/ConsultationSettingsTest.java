/*
 * Drives the business build through BusinessBuild to check how consultation mode turns on, fails
 * and changes: by a brand's link or typed id, by a failing brand, and by country, store and brand
 * id changes from the settings pages. Each test waits for the launcher that
 * BusinessBuild.restarted picks out of the started intents by its FLAG_ACTIVITY_CLEAR_TASK flag.
 * It then reads the mode's state from QuickLaunchSettings and ConsultationModeUnit. The next
 * helper builds whichever activity was last started, so clicks and next calls must alternate in
 * order.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ConsultationCountryActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ConsultationSecretPageActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ConsultationSettingActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SettingActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCamera;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsultationSettingsTest {

    /**
     * Runs after every test, passing or failing, so the business flavor property, a brand set
     * started by serveBrandSet, the brands' collage templates and the store do not reach the next
     * test.
     */
    @After
    public void leaveTheBusinessBuild() throws Exception {
        BusinessBuild.leave();
    }

    @Test
    public void aBrandsLinkInTheBusinessBuildTurnsConsultationModeOnWithTheBrandsFiles() throws Exception {
        // The link is opened in the business build; consultation mode then starts the launcher in
        // a new task, which restarted finds and launches.
        BusinessBuild.start(BusinessBuild.link("B1"));
        Activity launcher = BusinessBuild.restarted();

        assertTrue(QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode());
        assertEquals("B1", ConsultationModeUnit.getBrandId());
        // The launcher starts afresh as the counter's, not the business launcher that asks for a brand.
        assertTrue(launcher.findViewById(R.id.launcher_tile_camera).isShown());
        assertTrue(!launcher.findViewById(R.id.business_launcher).isShown());
        assertTrue(QuickLaunchPreferenceHelper.QuickLaunchSettings.isDownloadCompleted());
        // The brand's files are compared byte for byte with those served from the content set: the
        // watermark at its stored path, and the customer logo under the app's files folder.
        assertArrayEquals(read(new File("stubs/com/pf/contentservice/content/files/consultation/watermark.png")),
                read(new File(QuickLaunchPreferenceHelper.QuickLaunchSettings.getWatermarkPath())));
        assertArrayEquals(read(new File("stubs/com/pf/contentservice/content/files/consultation/customer-7.png")),
                read(new File(launcher.getFilesDir(), "consultation/customer_logo/7")));
    }

    @Test
    public void theConsumerBuildAnswersABrandsLinkWithTheBusinessAppsDownload() throws Exception {
        // Launched without the business flavor property, so this is the consumer build; it answers
        // with a dialog and leaves consultation mode off.
        StartApp.launch(BusinessBuild.link("B1"));

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.migration_dialog_message_after_launcher),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode());
    }

    @Test
    public void aBrandWhoseFilesFailToDownloadLeavesTheBusinessLauncherReadyForTheNextId() throws Exception {
        // The brand's link fails as its typed id does.
        BusinessBuild.start(BusinessBuild.link("B2"));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.consultation_activation_failed);
        // Polls because the dialog may not exist yet; String.valueOf turns a null message into the
        // text "null", which never equals the failure text.
        Await.until("the linked brand's failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Reset drops the recorded latest dialog, so the next wait cannot match the dialog left
        // from the link's failure.
        ShadowAlertDialog.reset();

        Activity businessLauncher = BusinessBuild.start(StartApp.startIntent());
        assertTrue(businessLauncher.findViewById(R.id.business_launcher).isShown());
        BusinessBuild.typeBrand(businessLauncher, "B2");

        Await.until("the download's failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The launcher does not start afresh: the counter stays on the business launcher.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A failed download leaves the completion flag unset and the watermark path empty.
        assertTrue(!QuickLaunchPreferenceHelper.QuickLaunchSettings.isDownloadCompleted());
        assertEquals("", QuickLaunchPreferenceHelper.QuickLaunchSettings.getWatermarkPath());

        // The app opened again shows the business launcher, not the failed brand's counter, and takes the next id.
        Activity again = BusinessBuild.start(StartApp.startIntent());
        assertTrue(again.findViewById(R.id.business_launcher).isShown());
        // The same launcher then takes B1 and restarts in consultation mode, so the failure left
        // nothing that blocks the next id.
        BusinessBuild.typeBrand(again, "B1");
        BusinessBuild.restarted();
        assertTrue(QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode());
        assertEquals("B1", ConsultationModeUnit.getBrandId());
    }

    @Test
    public void countryPickedInTheConsultationSettingsReloadsTheBrandSetupFromTheService() throws Exception {
        // enterBrand types B1 into the business launcher and returns the launcher restarted in
        // consultation mode.
        Activity launcher = BusinessBuild.enterBrand("B1");
        launcher.findViewById(R.id.launcher_tile_settings).performClick();
        Activity settings = next(SettingActivity.class);
        settings.findViewById(R.id.setting_consultation).performClick();
        Activity consultationSettings = next(ConsultationSettingActivity.class);
        consultationSettings.findViewById(R.id.btn_change_country).performClick();
        Activity countryPage = next(ConsultationCountryActivity.class);

        // The country list has no id to look it up by, so it is found by walking the view tree
        // from the window's decor view.
        ListView list = findList(countryPage.getWindow().getDecorView());
        int row = 0;
        // The loop has no bound, so the list must contain an FR row.
        while (!"FR".equals(((com.cyberlink.beautycircle.model.Country) list.getItemAtPosition(row)).getCode())) {
            row++;
        }
        // The view passed is just the first child; the position and id arguments select the FR
        // row.
        list.performItemClick(list.getChildAt(0), row, row);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BusinessBuild.restarted();
        assertEquals("FR", CountryParamHelper.getCountryCode());
        assertTrue(QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode());
        assertEquals("B1", ConsultationModeUnit.getBrandId());
        // The timestamp 1500 is the brand setting served after the change of country, not the one
        // loaded for B1 at first.
        assertEquals(1500, ConsultationModeUnit.getBrandSetting().getTimestamp());
    }

    @Test
    public void storeChangedOnTheSecretPageKeepsTheServedSetupAndRestartsTheConsultation() throws Exception {
        Activity launcher = BusinessBuild.enterBrand("B1");
        launcher.findViewById(R.id.launcher_tile_settings).performClick();
        next(SettingActivity.class).findViewById(R.id.setting_consultation_secret).performClick();
        Activity secretPage = next(ConsultationSecretPageActivity.class);
        assertEquals("B1", ((TextView) secretPage.findViewById(R.id.consultationBrandID)).getText().toString());
        // Changing the store must finish the secret page and start the launcher afresh, with the
        // download flag cleared and store-2 as the store id.
        secretPage.findViewById(R.id.changeStoreButton).performClick();

        BusinessBuild.restarted();
        assertTrue(secretPage.isFinishing());
        assertTrue(!QuickLaunchPreferenceHelper.QuickLaunchSettings.isDownloadCompleted());
        assertEquals("store-2", ConsultationModeUnit.getBrandSetting().getStoreId());
    }

    @Test
    public void brandIdChangedOnTheSecretPageRunsTheCounterAsTheNewBrandAlone() throws Exception {
        // B1 has a hair dye of its own.
        BusinessBuild.serveBrandSet("sku-hair_dye-1", "sku-hair_dye-3@B1");
        // serveBrandSet copies sku-hair_dye-1 as sku-hair_dye-3 owned by B1, so B1 gains a hair
        // dye that B3's counter must not show.
        Activity launcher = BusinessBuild.enterBrand("B1");
        launcher.findViewById(R.id.launcher_tile_settings).performClick();
        next(SettingActivity.class).findViewById(R.id.setting_consultation_secret).performClick();
        next(ConsultationSecretPageActivity.class).findViewById(R.id.changeBrandIdButton).performClick();
        // Idling lets the brand id input dialog appear before it is read as the latest alert
        // dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("B3");
        // The dialog's view is taken to be the EditText itself; B3 is then confirmed with the
        // positive button.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BusinessBuild.restarted();
        assertEquals("B3", ConsultationModeUnit.getBrandId());
        assertEquals(1700, ConsultationModeUnit.getBrandSetting().getTimestamp());
        assertArrayEquals(read(new File("stubs/com/pf/contentservice/content/files/consultation/watermark-3.png")),
                read(new File(QuickLaunchPreferenceHelper.QuickLaunchSettings.getWatermarkPath())));
        RecyclerView list = LiveCamera.showPanel(LiveCamera.open(), "Hair Dye").getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        // The wait ends once the panel's list holds more than its first row.
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        Set<String> skus = new TreeSet<>();
        // Rows start at 1, skipping the first row; the GUIDs go into a TreeSet so that the
        // comparison ignores order and repeats, and B1's sku-hair_dye-3 must be absent.
        for (int row = 1; row < list.getAdapter().getItemCount(); row++) {
            skus.add(((BaseItemAdapter.PaletteItem) ((BaseItemAdapter<?, ?>) list.getAdapter()).getItem(row)).getSkuGuid());
        }
        assertEquals("[sku-hair_dye-1, sku-hair_dye-2]", skus.toString());
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Consumes the most recently started intent, checks that it names the expected activity class,
     * and builds and sets up that activity from it, idling the main looper so posted work
     * finishes. With no started intent it fails with a NullPointerException.
     */
    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Depth-first search that returns the first ListView in tree order, or null when the tree has
     * none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
