package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuMetadataDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CancellationException;

import io.reactivex.Single;

/**
 * Downloads the files of one SKU (its image zip and its face-data zip) into the SKU's folder, and
 * tells whether those files are present and current.
 */
final class SkuDownloader implements Cancellable {
    enum DownloadType {
        IMAGE_ZIP("image.zip"),
        DFP_ZIP("dfp.zip");

        final String fileName;

        DownloadType(String fileName) {
            this.fileName = fileName;
        }
    }

    private static final String ROOT = "sku";
    private static final String COMMON = "common";
    // Holds the lastModified of the SKU the files were downloaded and parsed for.
    private static final String VERSION_FILE = "version";
    private static final int TIMEOUT_MILLIS = 30000;

    private final SkuMetadata metadata;
    private final String key;
    private final SkuRequestOptions options;
    private volatile boolean cancelled;

    SkuDownloader(SkuMetadata metadata, String key, SkuRequestOptions options) {
        this.metadata = metadata;
        this.key = key;
        this.options = options;
    }

    // A SKU's files are the same for every language key, so they are kept once; removal builds
    // their paths without a language.
    private static File skuFolder(SkuMetadata metadata, String language) {
        File root = new File(com.pf.common.AppContext.get().getFilesDir(), ROOT);
        return new File(new File(root, COMMON), metadata.getGuid());
    }

    static String getFilePath(SkuMetadata metadata, DownloadType type, String language) {
        return new File(skuFolder(metadata, language), type.fileName).getPath();
    }

    private static String urlOf(SkuMetadata metadata, DownloadType type) {
        if (type == DownloadType.DFP_ZIP) {
            return metadata.getUri() != null ? metadata.getUri().toString() : "";
        }
        return metadata.getAttribute("imageZipUrl");
    }

    // Files are stale when the SKU was not parsed from them yet or they belong to another version.
    static boolean needsUpdate(SkuMetadata metadata, String key) {
        File version = new File(skuFolder(metadata, key), VERSION_FILE);
        if (!version.isFile()) {
            return true;
        }
        try {
            String stored = new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8).trim();
            return !stored.equals(String.valueOf(metadata.getLastModified()));
        } catch (IOException e) {
            return true;
        }
    }

    // Every file the SKU has a URL for is present and current, and the SKU is stored for the key
    // (a key that has none yet takes the SKU as it is, without an update that clears its files).
    static boolean isDownloaded(SkuMetadata metadata, String key) {
        if (needsUpdate(metadata, key) || !SkuMetadataDao.existsFor(com.pf.common.AppContext.get(), metadata.getGuid(), key)) {
            return false;
        }
        for (DownloadType type : DownloadType.values()) {
            if (!TextUtils.isEmpty(urlOf(metadata, type)) && !new File(getFilePath(metadata, type, key)).isFile()) {
                return false;
            }
        }
        return true;
    }

    static void removeDownloaded(SkuMetadata metadata, String language) {
        File folder = skuFolder(metadata, language);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        folder.delete();
    }

    /**
     * Downloads the missing files when subscribed; emits the SKU.
     * A cancel between files ends it with a CancellationException.
     */
    Single<SkuMetadata> observable() {
        return Single.fromCallable(() -> {
            File folder = skuFolder(metadata, key);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            for (DownloadType type : DownloadType.values()) {
                if (cancelled) {
                    throw new CancellationException();
                }
                String url = urlOf(metadata, type);
                File target = new File(getFilePath(metadata, type, key));
                if (!TextUtils.isEmpty(url) && (options.forceUpdate || !target.isFile() || needsUpdate(metadata, key))) {
                    download(url, target);
                }
            }
            return metadata;
        });
    }

    // Recorded once the SKU is parsed from its files: till then its download counts as new.
    static void recordVersion(SkuMetadata metadata, String key) throws IOException {
        skuFolder(metadata, key).mkdirs();
        Files.write(new File(skuFolder(metadata, key), VERSION_FILE).toPath(),
                String.valueOf(metadata.getLastModified()).getBytes(StandardCharsets.UTF_8));
    }

    // Writes to a temporary file first, so a failed download never leaves a partial file.
    private void download(String url, File target) throws IOException {
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (cancelled) {
                    throw new CancellationException();
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            partial.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        if (!partial.renameTo(target)) {
            partial.delete();
            throw new IOException("cannot move " + partial + " to " + target);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
