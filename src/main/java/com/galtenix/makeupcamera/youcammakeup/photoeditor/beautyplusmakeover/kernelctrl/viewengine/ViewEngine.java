package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DevelopSetting;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess.Exporter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the buffers shown for each image: the original, the cached (edited) one and the hair dye
 * mask.
 */
public final class ViewEngine {
    private static final ViewEngine INSTANCE = new ViewEngine();

    private final Map<Long, ImageEditRequest> originals = new ConcurrentHashMap<>();
    private final Map<Long, ImageEditRequest> cached = new ConcurrentHashMap<>();
    private final Map<Long, String> paths = new ConcurrentHashMap<>();
    private final Map<Long, BufferInfo> hairDyeMasks = new ConcurrentHashMap<>();
    private final Map<Long, Exporter.ExportParams> exportParams = new ConcurrentHashMap<>();

    private final AtomicLong nextTempId = new AtomicLong(TempIds.FIRST);

    private ViewEngine() {
    }

    public static ViewEngine getInstance() {
        return INSTANCE;
    }

    // How the image is saved when exported; DEFAULT until set.
    public void setExportParams(long imageId, Exporter.ExportParams params) {
        this.exportParams.put(imageId, params);
    }

    public Exporter.ExportParams getExportParams(long imageId) {
        Exporter.ExportParams params = this.exportParams.get(imageId);
        return params != null ? params : Exporter.ExportParams.DEFAULT;
    }

    // A new picture under an id drops the buffers kept for the one it had.
    public void setImagePath(long imageId, String path) {
        String previous = this.paths.put(imageId, path);
        if (previous != null && !previous.equals(path)) {
            this.cached.remove(imageId);
            this.originals.remove(imageId);
            this.hairDyeMasks.remove(imageId);
        }
    }

    // The shown buffer of the image becomes a copy of the given one, so the giver (the beautifier)
    // may release its buffer; a null buffer is refused.
    public void setSourceBuffer(long imageId, ImageEditRequest buffer) {
        if (buffer == null || buffer.getBitmap() == null) {
            throw new IllegalArgumentException("no buffer for image " + imageId);
        }
        this.cached.put(imageId, copyOf(buffer));
    }

    public ImageEditRequest getOriginalBuffer(long imageId) {
        ImageEditRequest original = this.originals.get(imageId);
        if (original == null) {
            String path = this.paths.get(imageId);
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            original = new ImageEditRequest(bitmap);
            this.originals.put(imageId, original);
        }
        return copyOf(original);
    }

    // Keeps a copy of a picture under an id of its own (the collage's before and after slots).
    public void putCache(long id, ImageEditRequest request) {
        this.cached.put(id, copyOf(request));
    }

    // A copy of the picture kept under the id; null when none is.
    public ImageEditRequest getCache(long id) {
        ImageEditRequest buffer = this.cached.get(id);
        return buffer != null ? copyOf(buffer) : null;
    }

    // Drops the picture kept under the id; keepSource also keeps the id's loaded original.
    public void removeCache(long id, boolean keepSource) {
        ImageEditRequest buffer = this.cached.remove(id);
        if (buffer != null) {
            buffer.release();
        }
        if (!keepSource) {
            releaseCache(id);
        }
    }

    public ImageEditRequest getCachedBuffer(long imageId) {
        ImageEditRequest buffer = this.cached.get(imageId);
        // The shown buffer is the beautifier's result, which it lets go of when the image
        // changes; then the original is shown again.
        if (buffer != null && buffer.getBitmap() == null) {
            this.cached.remove(imageId, buffer);
            buffer = null;
        }
        return buffer != null ? copyOf(buffer) : getOriginalBuffer(imageId);
    }

    // The buffer of the image at the given scale; the develop setting and region are not applied
    // beyond scaling.
    public ImageEditRequest getBuffer(long imageId, double scale, DevelopSetting setting, Object region) {
        ImageEditRequest buffer = getCachedBuffer(imageId);
        if (buffer == null || scale == 1.0) {
            return buffer;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(buffer.getBitmap(), (int) (buffer.getWidth() * scale), (int) (buffer.getHeight() * scale), true);
        buffer.recycle();
        return new ImageEditRequest(scaled);
    }

    // Same as getBuffer with the image's default develop setting.
    public ImageEditRequest getImageRequest(long imageId, double scale, Object region) {
        return getBuffer(imageId, scale, null, region);
    }

    // Keeps an in-memory picture (a camera shot, say) under a new temporary id.
    public long addTempImage(Bitmap bitmap) {
        long id = this.nextTempId.getAndDecrement();
        this.originals.put(id, new ImageEditRequest(bitmap));
        return id;
    }

    // A new buffer of the source's image scaled by ratio; the source stays as it is.
    public ImageEditRequest scaleBuffer(ImageEditRequest source, float ratio) {
        android.graphics.Bitmap bitmap = source.getBitmap();
        if (bitmap == null) {
            return new ImageEditRequest();
        }
        return new ImageEditRequest(android.graphics.Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true));
    }

    // Drops the buffers kept for the image; the next read loads it again.
    public void releaseCache(long imageId) {
        ImageEditRequest cachedBuffer = this.cached.remove(imageId);
        if (cachedBuffer != null) {
            cachedBuffer.release();
        }
        ImageEditRequest original = this.originals.remove(imageId);
        if (original != null) {
            original.release();
        }
        this.hairDyeMasks.remove(imageId);
    }

    public void setHairDyeMask(long imageId, BufferInfo mask) {
        this.hairDyeMasks.put(imageId, mask);
    }

    public BufferInfo getHairDyeMask(long imageId) {
        return this.hairDyeMasks.get(imageId);
    }

    private static ImageEditRequest copyOf(ImageEditRequest buffer) {
        ImageEditRequest copy = new ImageEditRequest();
        copy.createBufferFromImageBuffer(buffer);
        return copy;
    }

    public static final class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final class BufferInfo {
        public Size size;
        public byte[] data;

        public BufferInfo(Size size, byte[] data) {
            this.size = size;
            this.data = data;
        }
    }

    /**
     * Ids of in-memory pictures, counting down from FIRST.
     */
    public static final class TempIds {
        static final long FIRST = -1000L;

        private TempIds() {
        }

        public static boolean isTemporary(long imageId) {
            return imageId <= FIRST;
        }

        public static boolean isValid(long imageId) {
            return isTemporary(imageId) && INSTANCE.originals.containsKey(imageId);
        }
    }

    /**
     * Ids below zero are not photos from the gallery: the sample, the camera shot and the like.
     */
    public static final class ImageIds {
        private ImageIds() {
        }

        public static boolean isSpecial(long imageId) {
            return imageId < 0 && imageId != -1L;
        }
    }
}
