/*
 * Sets an answer in the cache, reads the current look name and the stored look mappings back, then
 * clears everything and checks that the stored looks and the answer are gone. clearResources
 * reports completion through a callback, and the main looper is idled before the checks.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AibaResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AibaCacheTest {

    @Test
    public void keepsTheAnswerAndItsLooksUntilClearedWhichDeletesTheStoredLooks() throws Exception {
        // The answer carries the prefix "AI " and one look, id 7.
        AibaResponse answer = new Gson().fromJson("{\"prefix\":\"AI \",\"looks\":[{\"id\":7,\"name\":\"Soft Glow\"}]}", AibaResponse.class);
        AibaCache.Companion.setResponse(answer);
        AibaCache.Companion.setLookId("7");
        // The name is the prefix joined to the look's name: "AI " plus "Soft Glow".
        assertEquals("AI Soft Glow", AibaCache.getCurrentLookName());
        AibaCache.Companion.setLookId("8");
        // An id the answer does not contain gives an empty name.
        assertEquals("", AibaCache.getCurrentLookName());

        SharedPreferences looks = RuntimeEnvironment.getApplication().getSharedPreferences("custom_looks", Context.MODE_PRIVATE);
        // commit writes synchronously, so the entry exists before the cache is told about it.
        looks.edit().putString("aiba-look-7", "{}").commit();
        AibaCache.Companion.putLookId("7", "aiba-look-7");
        // The answer's look id 7 maps to the stored look key.
        assertEquals("aiba-look-7", AibaCache.Companion.getLookIdForResponse("7"));
        // An unmapped id gives an empty string.
        assertEquals("", AibaCache.Companion.getLookIdForResponse("9"));

        CountDownLatch cleared = new CountDownLatch(1);
        // The latch counts down when the callback runs, and the await fails the test after five
        // seconds.
        AibaCache.clearResources(cleared::countDown);
        assertTrue(cleared.await(5, TimeUnit.SECONDS));
        // Runs work posted to the main thread by the clearing, before the checks below.
        ShadowLooper.idleMainLooper();
        // Clearing deleted the stored look from custom_looks.
        assertFalse(looks.contains("aiba-look-7"));
        assertEquals("", AibaCache.Companion.getLookIdForResponse("7"));
        // The answer is kept with an empty look list.
        assertTrue(AibaCache.Companion.getResponse().looks.isEmpty());
    }
}
