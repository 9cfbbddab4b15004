/*
 * Robolectric tests of the settings screens. The first follows the launcher's settings tile,
 * checks each row's target activity, then checks the About screen's version text and legal dialog.
 * The other two check the notification switches: a push change is sent to the content service and
 * only kept when that request goes through, and the social switch is stored locally. The static
 * await helper polls a condition while idling the main looper; HeartbeatTest uses it too.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.pf.contentservice.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsTileOpensEveryRowsScreen() throws Exception {
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_settings).performClick();
        Activity settings = StartApp.launch(nextStarted());
        assertTrue(settings instanceof SettingActivity);

        // LinkedHashMap keeps insertion order, so rows are clicked in the order listed.
        Map<Integer, Class<?>> rows = new LinkedHashMap<>();
        rows.put(R.id.setting_country, CountryPickerActivity.class);
        rows.put(R.id.setting_notifications, NotificationSettingsActivity.class);
        rows.put(R.id.setting_privacy, PrivacySettingsActivity.class);
        rows.put(R.id.setting_photo_size, PhotoOutputSizeInfoActivity.class);
        rows.put(R.id.setting_content_version, ContentVersionInfoActivity.class);
        rows.put(R.id.setting_about, AboutActivity.class);
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            // performClick fires even on a hidden view, so visibility is checked first.
            assertTrue(settings.findViewById(row.getKey()).isShown());
            settings.findViewById(row.getKey()).performClick();
            Intent next = nextStarted();
            assertEquals(row.getValue().getName(), next.getComponent().getClassName());
            Activity screen = StartApp.launch(next);
            // A screen that finished itself while starting would report isFinishing here.
            assertFalse(screen.isFinishing());
        }

        // About is started directly here to probe its own views.
        Activity about = StartApp.launch(new Intent(settings, AboutActivity.class));
        TextView version = about.findViewById(R.id.currentVersionBtn).findViewById(R.id.bc_goto_right_text);
        assertEquals("1.0.0 (1)", version.getText().toString());
        about.findViewById(R.id.legalInfoBtn).performClick();
        // The dialog fragment is committed through the main looper, so it is idled before the
        // lookup by tag.
        ShadowLooper.idleMainLooper();
        assertTrue(((AboutActivity) about).getSupportFragmentManager().findFragmentByTag("LegalDialog").isVisible());
    }

    @Test
    public void pushSwitchIsKeptOnceTheServiceTakesItAndTheSocialRowIsEdited() throws Exception {
        ContentServer server = StartApp.startContentService();
        Activity screen = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), NotificationSettingsActivity.class));
        LinearLayout rows = screen.findViewById(R.id.item_notify_linearLayout);
        // The test relies on row order: the push switch is first and the social switch second.
        CompoundButton push = rows.getChildAt(0).findViewById(R.id.preference_switch);
        assertTrue(push.isChecked());

        push.performClick();
        // The preference changes only after the service call returns, so it is polled, not read at
        // once.
        await(() -> !PreferenceHelper.isPushEnabled());
        assertTrue(server.getReceived().stream().anyMatch(r -> "phoneFlag".equals(r.endpoint)));

        CompoundButton social = rows.getChildAt(1).findViewById(R.id.preference_switch);
        social.performClick();
        // A new instance reads the stored preferences, so both switches being off shows both
        // changes persisted.
        Activity again = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        LinearLayout againRows = again.findViewById(R.id.item_notify_linearLayout);
        assertFalse(((CompoundButton) againRows.getChildAt(0).findViewById(R.id.preference_switch)).isChecked());
        assertFalse(((CompoundButton) againRows.getChildAt(1).findViewById(R.id.preference_switch)).isChecked());
    }

    @Test
    public void aRefusedPushChangeSetsTheSwitchBack() throws Exception {
        StartApp.startContentService();
        // The host is saved so the finally block restores it for later tests.
        String host = System.getProperty(YMKNetworkAPI.HOST_PROPERTY);
        int closedPort;
        // Binding port 0 picks a free port; once closed, nothing listens there, so requests to it
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(YMKNetworkAPI.HOST_PROPERTY, "http://localhost:" + closedPort);
        try {
            Activity screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
            CompoundButton push = ((LinearLayout) screen.findViewById(R.id.item_notify_linearLayout)).getChildAt(0).findViewById(R.id.preference_switch);
            push.performClick();
            // The refused request ends in an alert dialog; by then the switch and the preference
            // must both still be on.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(push.isChecked());
            assertTrue(PreferenceHelper.isPushEnabled());
        } finally {
            System.setProperty(YMKNetworkAPI.HOST_PROPERTY, host);
        }
    }

    /**
     * A click that started nothing fails here, not with a NullPointerException in the caller.
     */
    private static Intent nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * The condition is checked up to 100 times, 50 ms apart. The loop stops as soon as it holds,
     * and the last assert reports a timeout. Sleeping before each idle lets background threads
     * post results for the idle to run.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
