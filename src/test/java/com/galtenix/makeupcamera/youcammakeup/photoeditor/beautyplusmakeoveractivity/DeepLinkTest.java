package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyberlink.beautycircle.controller.activity.WebViewerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.RedirectHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void aLinkOpensTheScreenItNamesAndAnUnknownOneTellsTheUser() {
        assertEquals(CameraActivity.class.getName(), opened("ymk://makeupcam/?Type=Look_Live").getComponent().getClassName());
        assertEquals(LauncherActivity.class.getName(), opened("YMK://Launcher").getComponent().getClassName());
        assertEquals(IAPWebViewActivity.class.getName(), opened("ymk://iap_page").getComponent().getClassName());
        Intent web = opened("https://www.galtenix.com/looks");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.galtenix.com/looks", web.getDataString());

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
        assertEquals(activity.getString(R.string.bc_user_profile_privacy), page.getStringExtra(WebViewerActivity.EXTRA_TITLE));

        handler.openPolicyLink(activity, "javascript:alert(1)");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Intent opened(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName(RuntimeEnvironment.getApplication(), DeepLinkActivity.class.getName());
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        ShadowLooper.idleMainLooper();
        return shadowOf(deepLink).getNextStartedActivity();
    }
}
