package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.editview.savemylook.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.collageBasicView.CollageTemplateSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result page's collages, one a page: the before photo (the view engine's slot -10) beside
 * the after photo (slot -11), drawn on the page's template.
 */
public class CollagePagerAdapter extends PagerAdapter {
    private static final long BEFORE_SLOT = -10L;
    private static final long AFTER_SLOT = -11L;
    // The longest side a photo keeps in a collage.
    private static final int MAX_SIDE = 1024;
    private static final int[] CLASSIC_BACKGROUNDS = {Color.WHITE, 0xFFF6E1E4, 0xFF2B2B2B, 0xFFE8EEF4};

    public enum AddDirection {
        Front,
        Back
    }

    public interface DataSetChangedListener {
        void onChanged(AddDirection direction);
    }

    private final Context context;
    private final List<CollageTemplateSource.CollageTemplate> templates = new ArrayList<>();
    // Made once a page, by template guid.
    private final Map<String, Bitmap> collages = new HashMap<>();
    @Nullable
    private DataSetChangedListener listener;

    public CollagePagerAdapter(Context context) {
        this.context = context;
    }

    public void setDataSetChangedListener(@Nullable DataSetChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the templates not shown yet, before or after those that are; the listener hears of it
     * even when nothing was new, so the page can stop waiting. Those put in front come one at a
     * time, each told as a Front add, for the listener moves the shown page on by one for each; a
     * front add that brings nothing new is told as a Back add, which moves no page.
     */
    public void addTemplates(AddDirection direction, Collection<? extends CollageTemplateSource.CollageTemplate> added) {
        List<CollageTemplateSource.CollageTemplate> fresh = new ArrayList<>();
        if (added != null) {
            for (CollageTemplateSource.CollageTemplate template : added) {
                if (template != null && indexOf(template.guid) < 0 && indexOf(fresh, template.guid) < 0) {
                    fresh.add(template);
                }
            }
        }
        if (direction == AddDirection.Front && !fresh.isEmpty()) {
            for (int i = 0; i < fresh.size(); i++) {
                templates.add(i, fresh.get(i));
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onChanged(AddDirection.Front);
                }
            }
            return;
        }
        templates.addAll(fresh);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onChanged(AddDirection.Back);
        }
    }

    private int indexOf(String guid) {
        return indexOf(templates, guid);
    }

    private static int indexOf(List<CollageTemplateSource.CollageTemplate> list, String guid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).guid.equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    public CollageTemplateSource.CollageTemplate getTemplate(int position) {
        return position >= 0 && position < templates.size() ? templates.get(position) : null;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    /**
     * The page's collage; null when there is no such page or no before and after photos.
     */
    @Nullable
    public Bitmap getBitmap(int position) {
        CollageTemplateSource.CollageTemplate template = getTemplate(position);
        if (template == null) {
            return null;
        }
        Bitmap collage = collages.get(template.guid);
        if (collage == null || collage.isRecycled()) {
            collage = makeCollage(template, classicIndex(template));
            if (collage != null) {
                collages.put(template.guid, collage);
            }
        }
        return collage;
    }

    private int classicIndex(CollageTemplateSource.CollageTemplate template) {
        int index = 0;
        for (CollageTemplateSource.CollageTemplate t : templates) {
            if (t == template) {
                return index;
            }
            if (t.getType() == template.getType()) {
                index++;
            }
        }
        return index;
    }

    @Nullable
    private static Bitmap makeCollage(CollageTemplateSource.CollageTemplate template, int index) {
        Bitmap before = cached(BEFORE_SLOT);
        Bitmap after = cached(AFTER_SLOT);
        if (before == null || after == null) {
            return null;
        }
        // Even classic pages put the photos side by side, odd ones one over the other.
        boolean sideBySide = template.getType() != CollageTemplateSource.ItemType.CLASSIC || index % 2 == 0;
        int w = Math.max(before.getWidth(), after.getWidth());
        int h = Math.max(before.getHeight(), after.getHeight());
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(w, h));
        int cellW = Math.max(1, Math.round(w * scale));
        int cellH = Math.max(1, Math.round(h * scale));
        int border = Math.max(4, cellW / 20);
        int width = sideBySide ? cellW * 2 + border * 3 : cellW + border * 2;
        int height = sideBySide ? cellH + border * 2 : cellH * 2 + border * 3;

        Bitmap collage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        canvas.drawColor(CLASSIC_BACKGROUNDS[index % CLASSIC_BACKGROUNDS.length]);
        drawBackdrop(canvas, template.getDownloadUri(), width, height);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        RectF first = new RectF(border, border, border + cellW, border + cellH);
        RectF second = sideBySide
                ? new RectF(border * 2 + cellW, border, border * 2 + cellW * 2, border + cellH)
                : new RectF(border, border * 2 + cellH, border + cellW, border * 2 + cellH * 2);
        canvas.drawBitmap(before, null, fit(before, first), paint);
        canvas.drawBitmap(after, null, fit(after, second), paint);
        return collage;
    }

    // A downloaded template's picture lies under the photos.
    private static void drawBackdrop(Canvas canvas, @Nullable Uri uri, int width, int height) {
        if (uri == null || uri.getPath() == null) {
            return;
        }
        Bitmap backdrop = BitmapFactory.decodeFile(uri.getPath());
        if (backdrop != null) {
            canvas.drawBitmap(backdrop, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
            backdrop.recycle();
        }
    }

    // The photo's box inside the cell, centred and keeping its shape.
    private static RectF fit(Bitmap bitmap, RectF cell) {
        float scale = Math.min(cell.width() / bitmap.getWidth(), cell.height() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        return new RectF(cell.centerX() - w / 2, cell.centerY() - h / 2, cell.centerX() + w / 2, cell.centerY() + h / 2);
    }

    @Nullable
    private static Bitmap cached(long slot) {
        ImageEditRequest request = ViewEngine.getInstance().getCache(slot);
        if (request == null) {
            return null;
        }
        Bitmap bitmap = request.getBitmap();
        request.release();
        return bitmap;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setImageBitmap(getBitmap(position));
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Every page is made again when templates are added (their collages are kept by guid), and the
    // pager keeps the index it shows; the listener moves it on past pages put in front.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void release() {
        for (Bitmap collage : collages.values()) {
            if (collage != null && !collage.isRecycled()) {
                collage.recycle();
            }
        }
        collages.clear();
        templates.clear();
        listener = null;
    }
}
