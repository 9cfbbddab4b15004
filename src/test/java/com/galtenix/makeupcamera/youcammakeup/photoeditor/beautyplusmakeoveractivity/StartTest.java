package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startGoesThroughTheSplashToTheLauncherWithItsMainEntries() throws Exception {
        Intent start = StartApp.startIntent();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());

        Activity shown = StartApp.launch(start);
        assertTrue(shown instanceof LauncherActivity);
        assertTrue(SplashActivity.isLaunchCompleted());
        assertEquals("Makeup Cam", visibleText(shown, R.id.launcher_tile_camera));
        assertEquals("Photo Makeup", visibleText(shown, R.id.launcher_tile_photo));
        assertEquals("Settings", visibleText(shown, R.id.launcher_tile_settings));

        shown.findViewById(R.id.launcher_tile_camera).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String visibleText(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.isShown());
        return ((TextView) view).getText().toString();
    }
}
