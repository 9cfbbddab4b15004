// Stand-in for the outside library com.cyberlink.beautycircle (its page widgets): a pager page transformer that
// moves one view of each page slower than the page, so that view seems to lie behind it.
package com.cyberlink.beautycircle.view.widgetpool.common;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    private final int viewId;
    private float parallaxFactor = 0.5f;

    public ParallaxPageTransformer(int viewId) {
        this.viewId = viewId;
    }

    /** 0 moves the view with its page, 1 holds it still while the page moves. */
    public void setParallaxFactor(float parallaxFactor) {
        this.parallaxFactor = parallaxFactor;
    }

    @Override
    public void transformPage(View page, float position) {
        View view = page.findViewById(viewId);
        if (view != null && position > -1 && position < 1) {
            view.setTranslationX(-position * page.getWidth() * parallaxFactor);
        }
    }
}
