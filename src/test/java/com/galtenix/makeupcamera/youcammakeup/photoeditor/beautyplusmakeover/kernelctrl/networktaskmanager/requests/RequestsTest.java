/*
 * Sends the app's request builders to the content service that StartApp runs over the project's
 * content set, and checks what each parser makes of the answers. The first test covers init,
 * template lists and lookups by guid, the user profile, SKU items and trees, cached launcher
 * banners and notices. The second takes the three failure paths: a NOTFOUND status comes back as a
 * parsed response, an HTTP error surfaces as an IOException, and a reply that is not JSON surfaces
 * as a RuntimeException caused by JSONException. That last case runs a second server over a
 * temporary folder so the shared one keeps its content.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.collage.CollageEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CollageLayoutType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.ContentFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.OrderType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandGuidResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListNoticeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListTemplateResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.GetSkusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.SkuTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerUtils;
import com.pf.common.network.RequestTask;
import com.pf.contentservice.ContentServer;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A collage filter with the default order and no collage layout, handed to the template list
     * request.
     */
    private static final ContentFilter COLLAGES = new ContentFilter() {
        public OrderType orderType() {
            return OrderType.DEFAULT;
        }

        public CategoryType categoryType() {
            return CategoryType.COLLAGES;
        }

        public CollageLayoutType collageLayoutType() {
            return CollageLayoutType.NONE;
        }
    };

    @Test
    public void eachRequestSendsItsParametersAndItsResponseParsesTheAnswer() throws Exception {
        // Shared with other tests in the run, and also sets the host property that the request
        // builders use.
        ContentServer server = StartApp.startContentService();

        // Init is made against the server's own host, and the test expects the AI server URL in
        // the reply to name that same host.
        assertEquals(server.getHost(), RequestBuilderHelper.requestInit(server.getHost()).call().getAiServerUrl());

        ListTemplateResponse templates = new RequestTask.Request<>(ItemRequests.eventItemsRequest(COLLAGES, 2, 10,
                SkuInfo.PERFECT_STYLE.getId(), false, null, "", "1.0"), ItemRequests.parser()).call();
        assertEquals(2, templates.getTotalCount());
        // Two templates are counted, and the list starts with template-2.
        assertEquals("template-2", templates.getTemplates().get(0).getGuid());

        BrandGuidResponse byGuid = new RequestTask.Request<>(ItemRequests.guidsByBrandRequest(Arrays.asList("template-1"), "", "1.0"),
                ItemRequests.brandGuidsParser()).call();
        CollageEntity template = byGuid.getTemplates().get(0);
        // The download Uri is expected to be the host followed by /files/templates/<guid>.zip.
        assertEquals(server.getHost() + "/files/templates/template-1.zip", template.getDownloadUri().toString());

        // The content set's user profile carries version "2".
        assertEquals("2", RequestBuilderHelper.requestUserProfile().call().getVersion());

        // A request for the single guid sku-blush-2, reused below for the hair_dye tree.
        SkuRequestParams blush = new SkuRequestParams.SkuRequestParamsBuilder().guids(Collections.singleton("sku-blush-2")).build();
        GetSkusResponse skus = RequestBuilderHelper.requestSkuItems(blush).call();
        // The first entry of the first returned SKU is expected to carry color C8506E.
        assertEquals("C8506E", skus.getSkuMetadata().iterator().next().getEntries().get(0).getColor());
        SkuTreeResponse tree = RequestBuilderHelper.requestSkuByType("hair_dye", blush).call();
        assertEquals(2, tree.getSkus().size());

        // The expired one of the two launcher banners is left out.
        ListItemResponse banners = BannerRequests.cachedBannerRequest(BannerUtils.BannerAdUnitType.GENERIC_LAUNCHER_BANNER).call();
        // The first entity holds the launcher banners that remain after filtering.
        BannerEntity launcher = banners.getItems().get(0);
        assertEquals(1, launcher.getItems().size());
        assertEquals("banner-1", launcher.getItems().get(0).getId());

        // The epoch as start date; the test expects status OK, two notices, the first titled
        // Welcome.
        ListNoticeResponse notices = RequestBuilderHelper.requestDateRange(new Date(0L), 0, 10).call();
        assertEquals(YMKNetworkAPI.ResponseStatus.OK, notices.getStatus());
        assertEquals(2, notices.getTotalCount());
        assertEquals("Welcome", notices.getNotices().iterator().next().getTitle());
    }

    @Test
    public void anErrorStatusAnHttpErrorAndMalformedJsonTakeTheirOwnPaths() throws Exception {
        ContentServer server = StartApp.startContentService();
        // A guid the content set does not hold.
        SkuRequestParams unknown = new SkuRequestParams.SkuRequestParamsBuilder().guids(Collections.singleton("sku-unknown")).build();
        GetSkusResponse notFound = RequestBuilderHelper.requestSkuItems(unknown).call();
        // A NOTFOUND status still parses into a response, with an empty SKU list and no exception.
        assertEquals(YMKNetworkAPI.ResponseStatus.NOTFOUND, notFound.getStatus());
        assertTrue(notFound.getSkus().isEmpty());

        try {
            // A path the server does not serve, so its 404 must come back as an IOException whose
            // message names "HTTP 404".
            RequestBuilderHelper.requestInit(server.getHost() + "/nowhere").call();
            fail("an HTTP error must fail the request");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("HTTP 404"));
        }

        File content = folder.newFolder("content");
        // Placed where an init request made with host plus /files as its base lands, so that
        // request reads this HTML.
        File init = new File(content, "files/service/V2/init");
        init.getParentFile().mkdirs();
        Files.write(init.toPath(), "<html>not json</html>".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, keeping this server apart from the shared one.
        ContentServer other = new ContentServer(content, 0).start();
        try {
            RequestBuilderHelper.requestInit(other.getHost() + "/files").call();
            fail("a reply that is not JSON must not parse");
        } catch (RuntimeException e) {
            // The parser wraps its JSONException in a RuntimeException, which is why the catch is
            // on RuntimeException.
            assertTrue(e.getCause() instanceof JSONException);
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            other.stop();
        }
    }
}
