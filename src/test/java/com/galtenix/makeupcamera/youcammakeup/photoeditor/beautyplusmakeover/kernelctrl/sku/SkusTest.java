/*
 * Runs the app's SKU download end to end against the local content service and checks what it
 * leaves on disk, in the database and in memory. Each start-up test first waits out any download
 * still running, resets the database and clears stored SKU data, then launches the app and polls
 * until rows appear. The rows helper reads the SkuMetadata table directly, and asked counts one
 * path among the requests a server recorded, so a refetch shows up as a higher count. The third
 * test serves its own copy of the content so that it can edit skus.json between two launches.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.palette.PaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao;
import com.pf.common.utility.SkuSessionIds;
import com.pf.contentservice.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Arrays;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SkusTest {

    @Test
    public void startUpStoresDownloadsAndInstallsTheSkusAndRemovalSparesNotRemovableOnes() throws Exception {
        // What earlier tests of this process left: a SKU download still running (a start skips its own
        // while one runs), the database and the SKUs in memory.
        SkuManager2.getInstance().awaitSkuDownload().blockingAwait();
        // Comes after the await, so no download from an earlier test is still writing when the
        // tables are reset.
        DatabaseOpenHelper.reset(RuntimeEnvironment.getApplication());
        // clearAllSkuData runs on an io-scheduler thread while the test thread blocks until it
        // completes, so the launch below starts with no stored SKUs.
        Completable.fromAction(SkuManager2.getInstance()::clearAllSkuData).subscribeOn(Schedulers.io()).blockingAwait();
        ContentServer server = StartApp.startContentService();
        StartApp.launch(StartApp.startIntent());
        SQLiteDatabase db = AppContext.getWritableDatabase();
        // Polls until the lookup returns three entries, one for each listed palette that has been
        // installed with its SKU id.
        Await.until("the lipsticks and the eye shadow installed", () -> PaletteInfoDao.getSkuIds(db,
                Arrays.asList("pal-lipstick-1-2", "pal-lipstick-2-1", "pal-eye_shadow-1-2")).size() == 3);
        // Both lookups read the SKUs held in memory after the download; the palette row inserted
        // below protects the first one, and the second gets no such row.
        SkuMetadata kept = SkuMetadataUtils.findValidSkuMetadata("sku-lipstick-1", null);
        SkuMetadata removed = SkuMetadataUtils.findValidSkuMetadata("sku-lipstick-2", null);
        assertEquals("A01E32", kept.getPaletteColorMap().get("pal-lipstick-1-2"));
        // The SKU's own zip was requested from the service, so it was downloaded and not only
        // listed.
        assertTrue(server.getAsked().contains("files/sku/sku-lipstick-1.zip"));
        // The installed eye-shadow palette is linked to exactly one pattern.
        assertEquals(Arrays.asList("pat-eye_shadow-1"), PatternPaletteInfoDao.getPatternIds(db, Arrays.asList("pal-eye_shadow-1-2")));

        // A palette that may not be removed keeps its SKU's templates.
        PaletteInfoDao.insertOrReplace(db, "pal-lipstick-1-1", "sku-lipstick-1", false, "DOWNLOAD", "{}");
        // The false-flagged row for pal-lipstick-1-1 has to be inserted before this call, because
        // it is what keeps sku-lipstick-1's palette rows through the removal.
        SkuManager2.getInstance().removeSku(kept, SkuSessionIds.current());
        SkuManager2.getInstance().removeSku(removed, SkuSessionIds.current());
        // The protected SKU still owns pal-lipstick-1-2 after its removal.
        assertEquals(Arrays.asList("sku-lipstick-1"), PaletteInfoDao.getSkuIds(db, Arrays.asList("pal-lipstick-1-2")));
        // The second lipstick had no protected palette, so neither of its palette ids maps to a
        // SKU any more.
        assertTrue(PaletteInfoDao.getSkuIds(db, Arrays.asList("pal-lipstick-2-1", "pal-lipstick-2-2")).isEmpty());
    }

    @Test
    public void aSkuTheServiceDoesNotKnowEndsInAFailedResult() throws Exception {
        StartApp.startContentService();
        // blockingFirst waits for the first result the download emits; if an error were emitted
        // instead, the call would throw and the test would fail, so the service's refusal has to
        // arrive as a result.
        GenericSkuResult<String> result = SkuManager2.getInstance().downloadSkusByIds("sku-unknown").blockingFirst();
        assertFalse(result.isSuccess());
    }

    @Test
    public void aDownloadedSkuKeepsItsFilesAndRowAndOneTheServiceChangedIsFetchedAgain() throws Exception {
        SkuManager2.getInstance().awaitSkuDownload().blockingAwait();
        DatabaseOpenHelper.reset(RuntimeEnvironment.getApplication());
        Completable.fromAction(SkuManager2.getInstance()::clearAllSkuData).subscribeOn(Schedulers.io()).blockingAwait();
        // The service answers from the test's own copy of the content, so a SKU can change.
        File content = java.nio.file.Files.createTempDirectory("content").toFile();
        // The copy lives in a temporary directory, so the edit to skus.json below leaves the
        // shared stub content unchanged.
        FileUtils.copyDirectory(new File("stubs/com/pf/contentservice/content"), content);
        // This server answers the first launch; the finally block stops it and restarts the shared
        // service.
        ContentServer server = ContentServer.startForApp(content);
        try {
            StartApp.launch(StartApp.startIntent());
            // The SKU's files are kept under the app's files directory at sku/common/<guid>.
            File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sku/common/sku-lipstick-1/image.zip");
            // Waits for both the unpacked image and a row at the SKU's served lastModified of
            // 1700000001000.
            Await.until("the lipstick kept", () -> image.isFile() && rows("sku-lipstick-1", 1700000001000L) > 0);
            // Its image and its face data, both in the SKU's zip.
            assertEquals(2, asked(server, "files/sku/sku-lipstick-1.zip"));

            // A start skips the SKU download while an earlier one runs.
            File skus = new File(content, "skus.json");
            // count is the number of entries in skus.json. rows(null, 0) counts distinct guids, so
            // the wait ends once every served SKU has a row.
            int count = new org.json.JSONArray(FileUtils.readFileToString(skus, "UTF-8")).length();
            Await.until("every SKU stored", () -> rows(null, 0) == count);
            // Every occurrence of 1700000001000 in the served list becomes 1700000009000, and the
            // next launch must treat the SKU that carries it as changed.
            FileUtils.writeStringToFile(skus, FileUtils.readFileToString(skus, "UTF-8").replace("1700000001000", "1700000009000"), "UTF-8");
            // A later start (its status is new: the service now answers at another address) fetches the changed one again.
            ContentServer later = ContentServer.startForApp(content);
            try {
                StartApp.launch(StartApp.startIntent());
                // A row at the new lastModified shows that the changed SKU was stored again.
                Await.until("the changed lipstick kept", () -> rows("sku-lipstick-1", 1700000009000L) > 0);
                // Counted on the new server only, the zip is requested twice again, as in the
                // first download.
                assertEquals(2, asked(later, "files/sku/sku-lipstick-1.zip"));
                assertTrue(image.isFile());
                // The image's grandparent is sku/common, so this checks that the second lipstick's
                // files beside it survived the refetch of the first.
                assertTrue(new File(image.getParentFile().getParentFile(), "sku-lipstick-2/image.zip").isFile());
            } finally {
                later.stop();
            }
        } finally {
            // Later tests start with no SKU download of this service still running.
            SkuManager2.getInstance().awaitSkuDownload().blockingAwait();
            // Stopping the private server and restarting the shared one hands later tests the
            // shared content.
            server.stop();
            StartApp.startContentService();
        }
    }

    // The stored rows of the SKU at that version; of all SKUs, for none.
    private static int rows(String guid, long lastModified) {
        // With no guid it counts distinct guids across the table and ignores lastModified; with a
        // guid it counts the rows that match both the guid and lastModified, which is passed as a
        // string argument.
        try (android.database.Cursor cursor = guid == null ? AppContext.getWritableDatabase().rawQuery("SELECT COUNT(DISTINCT guid) FROM SkuMetadata", null)
                : AppContext.getWritableDatabase().rawQuery("SELECT COUNT(*) FROM SkuMetadata WHERE guid = ? AND lastModified = ?",
                new String[]{guid, String.valueOf(lastModified)})) {
            // try-with-resources closes the cursor, and a query with no first row gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private static long asked(ContentServer server, String path) {
        // Counts only exact matches: a path requested twice gives 2, and a path that differs in
        // any character gives 0.
        return server.getAsked().stream().filter(path::equals).count();
    }
}
