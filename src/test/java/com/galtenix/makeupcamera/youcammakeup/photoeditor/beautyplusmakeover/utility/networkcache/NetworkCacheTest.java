/*
 * Checks when the brand-order cache and the SKU tree fetch go back to the network, by counting how
 * often the local content server received each endpoint. The content is served from a temporary
 * copy, so skus.json can be edited within the test. The @After method stops that server and
 * restores the host property the test found.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.BrandOrderCache;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.SkuSessionIds;
import com.pf.contentservice.ContentServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetworkCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Read when the instance is built, before the server changes it, so the method below can put
     * it back.
     */
    private final String host = System.getProperty(YMKNetworkAPI.HOST_PROPERTY);
    private ContentServer server;

    @After
    public void restoreHost() {
        server.stop();
        // A null value has to be cleared, because System.setProperty rejects a null.
        if (host == null) {
            System.clearProperty(YMKNetworkAPI.HOST_PROPERTY);
        } else {
            System.setProperty(YMKNetworkAPI.HOST_PROPERTY, host);
        }
    }

    @Test
    public void answersFromTheCacheWhileFreshAndAsksAgainOnceExpiredOrTheStatusSaysItChanged() throws Exception {
        File content = folder.newFolder("content");
        FileUtils.copyDirectory(new File("stubs/com/pf/contentservice/content"), content);
        server = ContentServer.startForApp(content);

        // Empties the caches so that the first brand request below has to go to the network.
        CacheProviders.refreshCachesAsync().get();
        BrandOrderCache.requestBrandOrder().blockingGet();
        BrandOrderCache.requestBrandOrder().blockingGet();
        // The second request was answered from the cache, so the service was asked once.
        assertEquals(1, asked("skuBrandOrder"));
        CacheProviders.refreshCachesAsync().get();
        BrandOrderCache.requestBrandOrder().blockingGet();
        // A refresh emptied the cache again, and the next request asked the service a second time.
        assertEquals(2, asked("skuBrandOrder"));

        // A new session id, passed as the set of sessions to each fetch below.
        String key = SkuSessionIds.create();
        // ALWAYS_NETWORK bypasses the cache, so the status reflects the served content as it is
        // now.
        FilmResponse status = new CacheRequestBuilder().setStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK).request().blockingGet();
        SkuManager2.getInstance().fetchSkuMap(status, Collections.singleton(key)).blockingGet();
        // The number of tree requests after the first fetch is the baseline for the checks below.
        int trees = asked("skuTree");
        SkuManager2.getInstance().fetchSkuMap(status, Collections.singleton(key)).blockingGet();
        // A second fetch with the same status asks for no tree again.
        assertEquals(trees, asked("skuTree"));

        // One lipstick changes: only the lipstick tree is asked again.
        File skus = new File(content, "skus.json");
        // Changes lastModified from 1700000001000 to 1700000100000 wherever it appears in the
        // served list.
        FileUtils.write(skus, FileUtils.readFileToString(skus, StandardCharsets.UTF_8)
                .replace("\"lastModified\": 1700000001000", "\"lastModified\": 1700000100000"), StandardCharsets.UTF_8);
        // A new status read straight from the network sees the changed list.
        FilmResponse changed = new CacheRequestBuilder().setStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK).request().blockingGet();
        SkuManager2.getInstance().fetchSkuMap(changed, Collections.singleton(key)).blockingGet();
        // Exactly one more tree is asked for, so the unchanged trees still come from the cache.
        assertEquals(trees + 1, asked("skuTree"));
    }

    private int asked(String endpoint) {
        // Counts exact matches of the endpoint name among all recorded requests.
        return Collections.frequency(server.getAsked(), endpoint);
    }
}
