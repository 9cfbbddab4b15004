package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashStartsUpAndHandsOverToTheLauncher() {
        Intent start = StartApp.startIntent();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity",
                next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(SplashActivity.isLaunchCompleted());
    }
}
