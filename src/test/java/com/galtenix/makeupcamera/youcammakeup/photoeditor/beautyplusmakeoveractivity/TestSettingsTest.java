/*
 * Tests of the hidden test settings and their file-backed config. The first test taps the about
 * screen's trigger four times and finds nothing started, then taps a fifth time and opens the test
 * settings screen. There the apply button stays disabled until a switch changes, and the shared
 * config changes only when apply is pressed. The second test drives the TestConfigHelper singleton
 * directly: unsaved values are dropped on reload, save writes the file, an unparsable interval
 * falls back to 60 minutes, and a reset deletes the file.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestSettingsTest {

    @Test
    public void fiveQuickTapsOnAboutOpenTheTestSettingsWhoseApplyKeepsASwitch() throws Exception {
        Activity about = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        View trigger = about.findViewById(R.id.launcherTestSettingBtn);
        // Four taps must start nothing; the fifth below is the one that opens the settings.
        for (int i = 0; i < 4; i++) {
            tap(trigger);
        }
        // getNextStartedActivity removes what it returns, so null here means the four taps started
        // no screen at all.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(trigger);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        Activity testSettings = StartApp.launch(next);
        assertTrue(testSettings instanceof TestSettingActivity);

        View apply = testSettings.findViewById(R.id.testSettingApplyBtn);
        assertFalse(apply.isEnabled());
        row(testSettings, R.string.test_setting_show_sku_debug_info_toast).findViewById(R.id.preference_switch).performClick();
        assertTrue(apply.isEnabled());
        // Flipping the switch only marks the screen as edited; the shared config keeps its old
        // value until apply.
        assertFalse(TestConfigHelper.getInstance().isSkuDebugInfoEnabled());

        apply.performClick();
        // The dialog appearing is taken as the sign that apply finished saving, after which the
        // config and the switch are read.
        SettingsTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(TestConfigHelper.getInstance().isSkuDebugInfoEnabled());
        assertTrue(((CompoundButton) row(testSettings, R.string.test_setting_show_sku_debug_info_toast).findViewById(R.id.preference_switch)).isChecked());
    }

    @Test
    public void editsNotAppliedAreDroppedAndDeletingTheFileTurnsEverythingOff() {
        TestConfigHelper config = TestConfigHelper.getInstance();
        config.setForceIpCountry("JP");
        assertEquals("JP", config.getForcedIpCountry());
        // reload reads back what is stored, so the in-memory "JP" that was never saved is lost and
        // the getter returns "".
        config.reload();
        assertEquals("", config.getForcedIpCountry());

        config.setDeviceStatusCheckingInterval("15");
        // save writes the setting file, so the interval "15" now reads back as 15 minutes.
        config.save();
        assertTrue(config.hasSettingFile());
        assertEquals(15, config.getDeviceCheckIntervalMinutes());
        config.setDeviceStatusCheckingInterval("soon");
        // "soon" cannot be parsed, so the getter falls back to 60, even though the saved file
        // still holds 15.
        assertEquals(60, config.getDeviceCheckIntervalMinutes());

        // resetToDefault deletes the file, and the interval returns to the default of 60.
        config.resetToDefault();
        assertFalse(config.hasSettingFile());
        assertEquals(60, config.getDeviceCheckIntervalMinutes());
    }

    /**
     * Sends only ACTION_DOWN at the current uptime, with no matching ACTION_UP, so the trigger has
     * to react to the down event; the event is recycled once dispatched.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    /**
     * Returns the row of setting_file_list whose preference_title matches the string;
     * contentEquals compares the text whatever its CharSequence type. It throws an AssertionError
     * when no row matches.
     */
    private static View row(Activity activity, int titleId) {
        String title = activity.getString(titleId);
        ViewGroup list = activity.findViewById(R.id.setting_file_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowTitle = list.getChildAt(i).findViewById(R.id.preference_title);
            if (title.contentEquals(rowTitle.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
