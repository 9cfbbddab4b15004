/*
 * Tests of what start-up fetches from the content service. The first test puts the app in a
 * fresh-install state by letting running SKU downloads finish, resetting the database and clearing
 * SKU data. It then starts the service and launches, and waits until the SKU tree was asked for
 * and its last SKU is stored and until the init answer names this server. After that it checks the
 * init answer's fields, the saved init request and a stored SKU type. The second test points the
 * host property at a host that cannot answer. It checks that the status failure is logged, the
 * launcher still shows and the cached init answer is left as it was, and it restores the property
 * afterwards.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.InitDomainResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuMetadataUtils;
import com.pf.contentservice.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupContentTest {

    @Test
    public void startUpKeepsTheInitAnswerAndStoresTheSkusOfEachTypesTree() throws Exception {
        // As on a new install: no SKU download of an earlier test still running, no SKUs stored.
        SkuManager2.getInstance().awaitSkuDownload().blockingAwait();
        // Downloads are awaited before the reset and clear, so no running download writes SKUs
        // back after the data is gone.
        DatabaseOpenHelper.reset(RuntimeEnvironment.getApplication());
        // clearAllSkuData runs on an RxJava io thread while the test thread blocks until it
        // completes, so the store is empty before launch.
        Completable.fromAction(SkuManager2.getInstance()::clearAllSkuData).subscribeOn(Schedulers.io()).blockingAwait();
        ContentServer server = StartApp.startContentService();
        Activity shown = StartApp.launch(StartApp.startIntent());
        assertTrue(shown instanceof LauncherActivity);

        // Seeing the skuTree request alone is not enough, since storing follows the answer; the
        // stored hair-dye SKU shows the whole tree was written.
        Await.until("the SKUs of the last tree", () -> server.getAsked().contains("skuTree")
                && SkuMetadataUtils.findValidSkuMetadata("sku-hair_dye-2", null) != null);
        // Matching the AI server URL to this server's host keeps a cached init answer from an
        // earlier run from ending the wait too soon.
        Await.until("this service's init answer", () -> YMKInitDomainHandler.getInitDomain() != null
                && server.getHost().equals(YMKInitDomainHandler.getInitDomain().getAiServerUrl()));
        InitDomainResponse init = YMKInitDomainHandler.getInitDomain();
        assertEquals(server.getHost() + "/files/contact.html", init.getBusinessInfo().contactUrl);
        assertEquals(server.getHost(), init.getAiServerUrl());
        assertFalse(QuickLaunchPreferenceHelper.getLastInitRequest().isEmpty());
        assertEquals("lipstick", SkuMetadataUtils.findValidSkuMetadata("sku-lipstick-1", null).getType());
        assertTrue(server.getAsked().contains("status"));
        assertTrue(server.getAsked().contains("skuTree"));
    }

    @Test
    public void withTheServiceDownStartUpLogsTheFailedStatusAndTheLauncherShows() throws Exception {
        // The current value, possibly null, is saved so the finally block can put it back.
        String host = System.getProperty(YMKNetworkAPI.HOST_PROPERTY);
        System.setProperty(YMKNetworkAPI.HOST_PROPERTY, Await.deadHost());
        try {
            // assertSame below compares references, so it passes only if the failed start-up did
            // not replace the cached answer, even when that answer was null.
            InitDomainResponse before = YMKInitDomainHandler.getInitDomain();
            Activity shown = StartApp.launch(StartApp.startIntent());
            assertTrue(shown instanceof LauncherActivity);
            // ShadowLog keeps log entries by tag; the wait ends on the first SkuRequester message
            // that mentions the status request's failure.
            Await.until("the status error", () -> ShadowLog.getLogsForTag("SkuRequester").stream()
                    .anyMatch(log -> log.msg.contains("GetStatus#onFailure")));
            assertSame(before, YMKInitDomainHandler.getInitDomain());
        } finally {
            // System.setProperty throws on a null value, so an absent property has to be cleared
            // instead.
            if (host == null) {
                System.clearProperty(YMKNetworkAPI.HOST_PROPERTY);
            } else {
                System.setProperty(YMKNetworkAPI.HOST_PROPERTY, host);
            }
        }
    }
}
