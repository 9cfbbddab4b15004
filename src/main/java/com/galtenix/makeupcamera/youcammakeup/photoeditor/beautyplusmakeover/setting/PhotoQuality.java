package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The size saved photos get: the longer side in pixels, bounded by what the device's memory and
 * GPU can handle.
 */
public enum PhotoQuality {
    NORMAL(R.string.photo_quality_normal, 1600),
    HIGH(R.string.photo_quality_high, 2560),
    // As large as the device allows.
    SMART_HD(R.string.photo_quality_smart_hd, Integer.MAX_VALUE);

    // Used when no GL context can be made to ask the GPU.
    private static final int FALLBACK_TEXTURE_LENGTH = 2048;
    private static volatile int maxTextureLength;

    private final int titleResId;
    private final int longerSide;

    PhotoQuality(int titleResId, int longerSide) {
        this.titleResId = titleResId;
        this.longerSide = longerSide;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public static List<PhotoQuality> getAll() {
        return Collections.unmodifiableList(Arrays.asList(values()));
    }

    /** The longer side in pixels a photo of this quality is saved with on this device. */
    public static int getSize(PhotoQuality quality) {
        return Math.min(quality.longerSide, Math.min(getMaxTextureLength(), MemoryCriteria.getCriteria().maxLength));
    }

    /** Whether the image is saved above normal size with the chosen quality. */
    public static boolean isHighQuality(long imageId) {
        return imageId >= 0 && getSize(PreferenceHelper.getPhotoQuality()) > getSize(NORMAL);
    }

    /** The GPU's largest texture side; asked once from a small off-screen GL context. */
    public static int getMaxTextureLength() {
        if (maxTextureLength == 0) {
            maxTextureLength = queryMaxTextureLength();
        }
        return maxTextureLength;
    }

    private static int queryMaxTextureLength() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            return FALLBACK_TEXTURE_LENGTH;
        }
        EGLContext context = EGL14.EGL_NO_CONTEXT;
        EGLSurface surface = EGL14.EGL_NO_SURFACE;
        try {
            int[] version = new int[2];
            if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
                return FALLBACK_TEXTURE_LENGTH;
            }
            int[] configAttribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return FALLBACK_TEXTURE_LENGTH;
            }
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return FALLBACK_TEXTURE_LENGTH;
            }
            int[] size = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
            return size[0] > 0 ? size[0] : FALLBACK_TEXTURE_LENGTH;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            return FALLBACK_TEXTURE_LENGTH;
        } finally {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        }
    }

    /** How much memory the app may use, which bounds the photo size it can hold. */
    public enum MemoryCriteria {
        LOW(1600),
        MEDIUM(2560),
        HIGH(Integer.MAX_VALUE);

        private final int maxLength;

        MemoryCriteria(int maxLength) {
            this.maxLength = maxLength;
        }

        public static MemoryCriteria getCriteria() {
            long maxMegabytes = Runtime.getRuntime().maxMemory() / (1024 * 1024);
            if (maxMegabytes < 128) {
                return LOW;
            }
            return maxMegabytes < 256 ? MEDIUM : HIGH;
        }
    }
}
