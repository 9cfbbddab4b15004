package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ConsultationCountryActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ConsultationSecretPageActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ConsultationSettingActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SettingActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProgressDialog;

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
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsultationSettingsTest {

    // The brand setup kept in memory is process-wide; later tests start without it.
    @After
    public void forgetTheBrandSetup() {
        ConsultationModeUnit.clearStore();
    }
    @Test
    public void countryPickedInTheConsultationSettingsReloadsTheBrandSetupFromTheService() throws Exception {
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setEnabled(true);
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setConsultationEnabled(true);
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setConsultationMode(true);
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setPrimaryId("B1");

        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_settings).performClick();
        Activity settings = next(SettingActivity.class);
        settings.findViewById(R.id.setting_consultation).performClick();
        Activity consultationSettings = next(ConsultationSettingActivity.class);
        consultationSettings.findViewById(R.id.btn_change_country).performClick();
        Activity countryPage = next(ConsultationCountryActivity.class);

        ListView list = findList(countryPage.getWindow().getDecorView());
        int row = 0;
        while (!"FR".equals(((com.cyberlink.beautycircle.model.Country) list.getItemAtPosition(row)).getCode())) {
            row++;
        }
        list.performItemClick(list.getChildAt(0), row, row);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> restarted());
        assertEquals("FR", CountryParamHelper.getCountryCode());
        assertTrue(QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode());
        assertEquals("B1", ConsultationModeUnit.getBrandId());
        assertEquals(1500, ConsultationModeUnit.getBrandSetting().getTimestamp());
    }

    @Test
    public void storeChangedOnTheSecretPageKeepsTheServedSetupAndRestartsTheConsultation() throws Exception {
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setEnabled(true);
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setConsultationEnabled(true);
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setConsultationMode(true);
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setPrimaryId("B1");
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setDownloadCompleted();

        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_settings).performClick();
        next(SettingActivity.class).findViewById(R.id.setting_consultation_secret).performClick();
        Activity secretPage = next(ConsultationSecretPageActivity.class);
        assertEquals("B1", ((TextView) secretPage.findViewById(R.id.consultationBrandID)).getText().toString());
        secretPage.findViewById(R.id.changeStoreButton).performClick();

        waitFor(() -> restarted());
        assertTrue(secretPage.isFinishing());
        assertTrue(!QuickLaunchPreferenceHelper.QuickLaunchSettings.isDownloadCompleted());
        assertEquals("store-2", ConsultationModeUnit.getBrandSetting().getStoreId());
    }

    @Test
    public void downloadersKeepTheBrandFilesAndAFailedOneLeavesTheDownloadUnfinished() throws Exception {
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setEnabled(true);
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setConsultationEnabled(true);
        Activity launcher = StartApp.launch(StartApp.startIntent());

        ConsultationModeUnit.enterConsultationModeWithBrandId(launcher, "B1").blockingAwait();
        Throwable failed = download(launcher);
        assertEquals(null, failed);
        assertTrue(QuickLaunchPreferenceHelper.QuickLaunchSettings.isDownloadCompleted());
        assertArrayEquals(read(new File("stubs/com/pf/contentservice/content/files/consultation/watermark.png")),
                read(new File(QuickLaunchPreferenceHelper.QuickLaunchSettings.getWatermarkPath())));
        assertArrayEquals(read(new File("stubs/com/pf/contentservice/content/files/consultation/customer-7.png")),
                read(new File(launcher.getFilesDir(), "consultation/customer_logo/7")));

        QuickLaunchPreferenceHelper.QuickLaunchSettings.setConsultationMode(false);
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setWatermarkPath("");
        ConsultationModeUnit.enterConsultationModeWithBrandId(launcher, "B2").blockingAwait();
        failed = download(launcher);
        assertTrue(String.valueOf(failed), failed != null);
        assertTrue(!QuickLaunchPreferenceHelper.QuickLaunchSettings.isDownloadCompleted());
        assertEquals("", QuickLaunchPreferenceHelper.QuickLaunchSettings.getWatermarkPath());
    }

    private static Throwable download(Activity activity) throws Exception {
        final Throwable[] result = new Throwable[1];
        final boolean[] done = new boolean[1];
        ConsultationModeUnit.downloadConsultationData(activity, new ProgressDialog(activity), false)
                .subscribe(() -> done[0] = true, e -> {
                    result[0] = e;
                    done[0] = true;
                });
        waitFor(() -> done[0]);
        return result[0];
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /** Whether the launcher was started afresh, as consultation mode restarts it. */
    private static boolean restarted() {
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
             i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (LauncherActivity.class.getName().equals(i.getComponent().getClassName())
                    && (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                return true;
            }
        }
        return false;
    }

    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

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

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
