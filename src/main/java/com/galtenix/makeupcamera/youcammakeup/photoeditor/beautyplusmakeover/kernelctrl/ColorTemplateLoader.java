package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the texture pictures drawn on palette swatches. A name is either a file path or the name
 * of a picture under the app's "templates/" assets. Loaded pictures are shared through a small
 * cache.
 */
public final class ColorTemplateLoader {
    private static final String ASSET_DIR = "templates/";
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Context context;
    // While paused, views asking for a picture are left as they are (say, while a list flings).
    private boolean paused;

    private ColorTemplateLoader(Context context) {
        this.context = context;
    }

    public static ColorTemplateLoader forContext(Context context) {
        return new ColorTemplateLoader(context);
    }

    public static ColorTemplateLoader forActivity(Activity activity) {
        return new ColorTemplateLoader(activity);
    }

    public static ColorTemplateLoader forView(View view) {
        return new ColorTemplateLoader(view.getContext());
    }

    public static ColorTemplateLoader from(Context context) {
        return new ColorTemplateLoader(context);
    }

    public static ColorTemplateLoader create(Context context) {
        return new ColorTemplateLoader(context);
    }

    public static ColorTemplateLoader getInstance(Context context) {
        return new ColorTemplateLoader(context);
    }

    public BitmapDrawable loadDrawable(String name) {
        return load(name);
    }

    public BitmapDrawable getBitmapDrawable(String name) {
        return load(name);
    }

    // A drawable of the app's resources, shared through the same cache. Null when it is not a
    // bitmap.
    public BitmapDrawable getDrawable(int resId) {
        String key = "res:" + resId;
        Bitmap bitmap = CACHE.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources(), resId);
            if (bitmap == null) {
                return null;
            }
            CACHE.put(key, bitmap);
        }
        return new BitmapDrawable(resources(), bitmap);
    }

    // Null when there is no such picture.
    public BitmapDrawable load(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Bitmap bitmap = CACHE.get(name);
        if (bitmap == null) {
            bitmap = decode(name);
            if (bitmap == null) {
                return null;
            }
            CACHE.put(name, bitmap);
        }
        return new BitmapDrawable(resources(), bitmap);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // Shows the picture in the view; a missing picture leaves the view empty.
    public void load(String name, ImageView target) {
        if (target != null && !paused) {
            target.setImageDrawable(load(name));
        }
    }

    private Bitmap decode(String name) {
        File file = new File(name);
        if (file.isAbsolute()) {
            return file.isFile() ? BitmapFactory.decodeFile(name) : null;
        }
        try (InputStream in = this.context.getAssets().open(ASSET_DIR + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private Resources resources() {
        return this.context.getResources();
    }
}
