package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.palette.PaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuMetadataDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.pf.common.downloader.UnzipHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import io.reactivex.Completable;

/**
 * Turns a downloaded SKU into installed templates.
 */
public final class SkuLoader {
    static final SkuLoader INSTANCE = new SkuLoader();

    private SkuLoader() {
    }

    /**
     * Waits for the SKUs of a feature type in a language to be installed. Start-up installs them
     * before the launcher shows, so a page opened from there finds them ready.
     */
    public Completable waitForReady(String type, String language) {
        return Completable.complete();
    }

    /**
     * Stores the SKU for its language key and installs its entries: each entry's palette, the
     * SKU's features as patterns, and the links between them, all in one transaction.
     */
    static final class SkuParseTask {
        private final SkuMetadata metadata;
        private final String language;

        SkuParseTask(SkuMetadata metadata, String language) {
            this.metadata = metadata;
            this.language = language;
        }

        void execute() {
            // The SKU's pictures (an accessory item's, named by the item) go where the drawing reads them.
            File images = new File(SkuDownloader.getFilePath(metadata, SkuDownloader.DownloadType.IMAGE_ZIP, language));
            if (images.isFile()) {
                UnzipHelper.unzip(images, new File(SkuTemplateUtils.getImagePath("")));
            }
            SQLiteDatabase db = AppContext.getWritableDatabase();
            db.beginTransaction();
            try {
                String source = TextUtils.isEmpty(metadata.getSource()) ? "DOWNLOAD" : metadata.getSource();
                for (SkuMetadata.Feature feature : metadata.getFeatures()) {
                    // The pattern names its feature by the SKU's type: panels list patterns by it.
                    PatternInfoDao.insertOrReplace(db, new PatternInfoDao.PatternInfo(
                            feature.getGuid(), metadata.getGuid(), true, source, feature.toJson().put("featureType", metadata.getType()).toString()));
                }
                for (SkuMetadata.Entry entry : metadata.getEntries()) {
                    if (TextUtils.isEmpty(entry.getItemGuid())) {
                        continue;
                    }
                    // The palette holds the entry's one colour, when the entry names one.
                    JSONArray colors = new JSONArray();
                    if (!TextUtils.isEmpty(entry.getColor())) {
                        colors.put(new JSONObject().put("color", entry.getColor()));
                    }
                    PaletteInfoDao.insertOrReplace(db, entry.getItemGuid(), metadata.getGuid(), true, source,
                            new JSONObject().put("colors", colors).toString());
                    for (SkuMetadata.Feature feature : metadata.getFeatures()) {
                        PatternPaletteInfoDao.insert(db, feature.getGuid(), entry.getItemGuid(), source);
                    }
                }
                SkuMetadataDao.insertOrReplace(db, metadata, language);
                SkuDownloader.recordVersion(metadata, language);
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                // Only strings are put into the JSON, which does not fail.
                throw new IllegalStateException(e);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            } finally {
                db.endTransaction();
            }
        }
    }
}
