// Stand-in for the outside library com.pf.common: a group of views (given directly or by id under a root) changed together.
package com.pf.common.utility;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ViewGroupHelper implements Iterable<View> {

    public interface Setter {
        void set(View v);
    }

    private final List<View> views;

    private ViewGroupHelper(List<View> views) {
        this.views = views;
    }

    /**
     * Items are views, view ids, arrays or iterables of them. A leading Activity is only the
     * root for the ids; so is a leading View when everything after it is an id.
     */
    public static ViewGroupHelper of(Object... items) {
        Object root = null;
        int start = 0;
        if (items.length > 0 && items[0] instanceof Activity) {
            root = items[0];
            start = 1;
        } else if (items.length > 1 && items[0] instanceof View && onlyIds(items, 1)) {
            root = items[0];
            start = 1;
        }
        List<View> views = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (int i = start; i < items.length; i++) {
            collect(items[i], views, ids);
        }
        for (Integer id : ids) {
            View v = find(root, views, id);
            if (v != null) {
                views.add(v);
            }
        }
        return new ViewGroupHelper(views);
    }

    public static ViewGroupHelper a(Object... items) {
        return of(items);
    }

    public static ViewGroupHelper ofIds(Object... items) {
        return of(items);
    }

    public static ViewGroupHelper ofViews(Object... items) {
        return of(items);
    }

    public static ViewGroupHelper from(Object... items) {
        return of(items);
    }

    public static ViewGroupHelper create(Object... items) {
        return of(items);
    }

    public static ViewGroupHelper inView(Object... items) {
        return of(items);
    }

    public static ViewGroupHelper group(Object... items) {
        return of(items);
    }

    public static ViewGroupHelper select(Object... items) {
        return of(items);
    }

    public static ViewGroupHelper findViews(Object... items) {
        return of(items);
    }

    public static ViewGroupHelper findViewHelper(View root, int id) {
        return of(root, id);
    }

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Override
    public Iterator<View> iterator() {
        return views.iterator();
    }

    public ViewGroupHelper setVisibility(int visibility) {
        for (View v : views) {
            v.setVisibility(visibility);
        }
        return this;
    }

    public ViewGroupHelper show() {
        return setVisibility(View.VISIBLE);
    }

    public ViewGroupHelper showAll() {
        return show();
    }

    public ViewGroupHelper hide() {
        return setVisibility(View.GONE);
    }

    public ViewGroupHelper hideAll() {
        return hide();
    }

    // Short name a caller uses when setting up a screen whose controls appear later.
    public ViewGroupHelper c() {
        return hide();
    }

    public ViewGroupHelper setEnabled(boolean enabled) {
        for (View v : views) {
            v.setEnabled(enabled);
        }
        return this;
    }

    public ViewGroupHelper a(Setter setter) {
        for (View v : views) {
            setter.set(v);
        }
        return this;
    }

    private static boolean onlyIds(Object[] items, int from) {
        for (int i = from; i < items.length; i++) {
            if (!(items[i] instanceof Integer) && !(items[i] instanceof int[])) {
                return false;
            }
        }
        return true;
    }

    private static void collect(Object item, List<View> views, List<Integer> ids) {
        if (item instanceof View) {
            views.add((View) item);
        } else if (item instanceof Integer) {
            ids.add((Integer) item);
        } else if (item instanceof int[]) {
            for (int id : (int[]) item) {
                ids.add(id);
            }
        } else if (item instanceof Object[]) {
            for (Object o : (Object[]) item) {
                collect(o, views, ids);
            }
        } else if (item instanceof Iterable) {
            for (Object o : (Iterable<?>) item) {
                collect(o, views, ids);
            }
        }
    }

    // Without a root, ids are looked up in the window of the views already in the group.
    private static View find(Object root, List<View> views, int id) {
        if (root instanceof Activity) {
            return ((Activity) root).findViewById(id);
        }
        if (root instanceof View) {
            return ((View) root).findViewById(id);
        }
        for (View v : views) {
            View found = v.getRootView().findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
