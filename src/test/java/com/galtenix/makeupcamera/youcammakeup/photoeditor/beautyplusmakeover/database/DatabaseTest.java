/*
 * Runs against the app's SQLite database under Robolectric, resetting DatabaseOpenHelper for the
 * application before taking the writable database through AppContext. The first test reads
 * sqlite_master for the table names and checks the schema version. The second walks the SKU, SKU
 * metadata, makeup item, makeup category and palette DAOs through storing, reading, changing and
 * removing rows, checking each step through the same DAO.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupCategory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupCategoryDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.palette.PaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuMetadataDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void theSchemaIsMadeOnFirstUseAtTheHelpersVersion() {
        DatabaseOpenHelper.reset(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = AppContext.getWritableDatabase();
        Set<String> tables = new HashSet<>();
        // The bound "table" argument keeps indexes, views and triggers out of the set.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        // containsAll allows extra tables, and the failure message lists every table found.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList(SkuDao.TABLE, "PatternInfo", "PaletteInfo")));
        assertEquals(1, db.getVersion());
    }

    @Test
    public void eachDaoStoresReadsUpdatesAndDeletesItsRows() throws Exception {
        DatabaseOpenHelper.reset(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = AppContext.getWritableDatabase();
        // now is the time handed to each getValidSku lookup below.
        long now = System.currentTimeMillis();

        JSONObject sku = new JSONObject().put("skuGUID", "s1").put("type", "blush").put("lastModified", 1L);
        SkuDao.insert(db, new SkuMetadata(sku, "en"), "en", sku, "DOWNLOAD");
        // The lookup is made with the "blush" type here and with null for it after the update.
        assertEquals(1L, SkuDao.getValidSku(db, "s1", now, "blush").getLastModified());
        // The same JSON object is changed and stored again through update, and reading back 2
        // shows the stored row now carries the new value.
        sku.put("lastModified", 2L);
        SkuDao.update(db, new SkuMetadata(sku, "en"), "en", sku, "DOWNLOAD");
        assertEquals(2L, SkuDao.getValidSku(db, "s1", now, null).getLastModified());
        SkuDao.deleteAll(db);
        assertNull(SkuDao.getValidSku(db, "s1", now, null));

        SkuMetadataDao.insertOrReplace(db, new SkuMetadata(sku, "en"), "en");
        // SkuMetadataDao reads through the application context rather than the db handle it writes
        // with.
        assertTrue(SkuMetadataDao.existsFor(RuntimeEnvironment.getApplication(), "s1", "en"));
        SkuMetadataDao.deleteFor(db, "s1", "en");
        assertNull(SkuMetadataDao.findByGuid(RuntimeEnvironment.getApplication(), "s1", "en"));

        MakeupItemDao.insert(db, 7L, new MakeupItemMetadata(new JSONObject().put("id", 7).put("guid", "look-7").put("name", "Seven")));
        assertEquals("Seven", MakeupItemDao.getByGuid(db, "look-7").getName());
        // Inserting the same id 7 a second time leaves "Eight" readable by id, so the later
        // insert's data is what a read returns.
        MakeupItemDao.insert(db, 7L, new MakeupItemMetadata(new JSONObject().put("id", 7).put("guid", "look-7").put("name", "Eight")));
        assertEquals("Eight", MakeupItemDao.getById(db, 7L).getName());
        MakeupItemDao.deleteAll(db);
        assertNull(MakeupItemDao.getById(db, 7L));

        MakeupCategoryDao.insert(db, 3L, new MakeupCategory(new JSONObject().put("categoryId", 3).put("name", "Looks")));
        MakeupCategoryDao.update(db, new MakeupCategory(new JSONObject().put("categoryId", 3).put("name", "All looks")));
        assertEquals("All looks", MakeupCategoryDao.get(db, 3L).getName());
        MakeupCategoryDao.deleteAll(db);
        assertNull(MakeupCategoryDao.get(db, 3L));

        // Two rows for palette p1 with skus s1 then s2; the test expects only s2 afterwards, so
        // the second call replaced the first, and removing by s2 reports one row.
        PaletteInfoDao.insertOrReplace(db, "p1", "s1", false, "sku", "{}");
        PaletteInfoDao.insertOrReplace(db, "p1", "s2", false, "sku", "{}");
        assertEquals(Arrays.asList("p1"), PaletteInfoDao.getNotRemovablePaletteIds(db));
        assertEquals(Arrays.asList("s2"), PaletteInfoDao.getSkuIds(db, Arrays.asList("p1")));
        assertEquals(1, PaletteInfoDao.deleteBySku(db, "s2"));
    }
}
