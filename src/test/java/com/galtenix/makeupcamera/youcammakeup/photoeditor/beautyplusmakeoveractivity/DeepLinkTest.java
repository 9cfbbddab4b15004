/*
 * Tests how DeepLinkActivity routes links and what happens after. The opened helper hands a link
 * to a freshly set-up DeepLinkActivity and returns the next activity it started, or null if it
 * started none. Tests use it for named screens, a web address, an unknown screen that raises an
 * alert, a link that needs a newer app version, and a link made by sharing a look. Other tests
 * check that RedirectHandler opens a policy link in the web viewer but refuses a javascript: URL,
 * and that stopping the launcher sets a reminder alarm whose notification leads back to the
 * launcher.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyberlink.beautycircle.controller.activity.WebViewerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.dau.DauPromoteUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VersionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.RedirectHandler;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCamera;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void aLinkOpensTheScreenItNamesAndAnUnknownOneTellsTheUser() {
        assertEquals(CameraActivity.class.getName(), opened("ymk://makeupcam/?Type=Look_Live").getComponent().getClassName());
        // The upper-case form must reach the launcher too, so routing cannot depend on the case of
        // the scheme or host.
        assertEquals(LauncherActivity.class.getName(), opened("YMK://Launcher").getComponent().getClassName());
        assertEquals(IAPWebViewActivity.class.getName(), opened("ymk://iap_page").getComponent().getClassName());
        // An ordinary web address is passed on as a plain ACTION_VIEW intent carrying the same
        // data string.
        Intent web = opened("https://www.galtenix.com/looks");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.galtenix.com/looks", web.getDataString());

        // Resetting first means the alert checked below can only have come from the unknown link.
        ShadowAlertDialog.reset();
        assertNull(opened("ymk://no_such_screen"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPolicyLinkOpensInTheWebViewerWithItsTitleAndOtherSchemesAreRefused() {
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).get();
        RedirectHandler handler = new RedirectHandler();
        handler.openPolicyLink(activity, "https://www.galtenix.com/legal/privacy_policy.html");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), page.getComponent().getClassName());
        // The page title comes from a string resource, so it is checked against the same resource.
        assertEquals(activity.getString(R.string.bc_user_profile_privacy), page.getStringExtra(WebViewerActivity.EXTRA_TITLE));

        handler.openPolicyLink(activity, "javascript:alert(1)");
        // A javascript: URL must start no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLinkThatStartsTheAppAndNeedsANewerOneOffersTheUpdate() throws Exception {
        // As in a new process, the app's version is not read yet.
        java.lang.reflect.Field initialized = VersionUtils.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        java.lang.reflect.Field current = VersionUtils.class.getDeclaredField("currentVersion");
        current.setAccessible(true);
        current.set(null, VersionUtils.Version.INVALID);
        ShadowAlertDialog.reset();
        // minVer is set high enough that the check fails, so the link starts nothing and the alert
        // has to carry the required-version message.
        assertNull(opened("ymk://launcher?minVer=999.0.0"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Message_Dialog_required_app_ver),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSharedLooksLinkOpensTheCameraWithThatLook() throws Exception {
        StartApp.launch(StartApp.startIntent());
        Await.until("the look's SKUs installed", () -> PanelDataCenter.getPaletteIdOfSku("sku-lipstick-1") != null);
        Activity sharing = Robolectric.buildActivity(LookSharingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LookSharingActivity.class).putExtra("Guid", "look-2")).setup().get();
        // The sharing screen starts a chooser that wraps the send intent in EXTRA_INTENT; that
        // intent's EXTRA_TEXT is the shared link, which is fed straight back into opened.
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Intent camera = opened(link);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("look-2", camera.getStringExtra("Guid"));

        // The camera it opens puts the look on once its frames run.
        CameraActivity live = LiveCamera.start(camera);
        LiveCamera.showFrames(live, 180);
        Await.until("the look's lipstick on", () -> "pal-lipstick-1-1".equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)));
    }

    @Test
    public void leavingTheLauncherSetsTheReminderWhichPostedAndTappedOpensTheLauncher() throws Exception {
        Activity launcher = StartApp.launch(StartApp.startIntent());
        // Pause and then stop are called in that order, as when the user leaves the launcher, to
        // trigger the reminder's scheduling.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(launcher);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(launcher);
        AlarmManager alarms = (AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The reminder must be set for more than two days after now.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + java.util.concurrent.TimeUnit.DAYS.toMillis(2));

        // Firing the alarm by hand and idling the looper lets the reminder post its notification
        // at once.
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(launcher.getString(R.string.dau_promote_title), reminder.extras.getString(Notification.EXTRA_TITLE));

        // Sending the notification's content intent must start DeepLinkActivity with the
        // promote-from extra, which in turn must land on the launcher.
        reminder.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent deepLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), deepLink.getComponent().getClassName());
        assertTrue(deepLink.hasExtra(DauPromoteUnit.EXTRA_PROMOTE_FROM));
        assertTrue(StartApp.launch(deepLink) instanceof LauncherActivity);
    }

    private static Intent opened(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName(RuntimeEnvironment.getApplication(), DeepLinkActivity.class.getName());
        // setup takes the activity through create, start and resume, and idling the main looper
        // then runs any posted work before the next started activity is read.
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        ShadowLooper.idleMainLooper();
        return shadowOf(deepLink).getNextStartedActivity();
    }
}
