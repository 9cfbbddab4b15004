/*
 * Drives a looping category strip. The constructor shows the bar and takes its categories from the
 * subclass; setup fills the loop view with their upper-cased titles. Index changes map back to the
 * same list to notify the subclass and, for animated changes, to log a tab-change event.
 * Subclasses supply the categories, the highlighted index, the display count value and the
 * selection handling.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureRoomOperationEvent;
import com.pf.common.utility.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

import widget.TextLoopView;

public abstract class CategoryBar {
    private final TextLoopView loopView;
    private final List<Category> categories;
    private final View categoryBar;


    /**
     * loadCategories runs inside this constructor, before any subclass constructor body, so
     * subclass fields it reads still hold their defaults.
     */
    public CategoryBar(View root) {
        categoryBar = root.findViewById(R.id.editingCategoryBar);
        categoryBar.setVisibility(View.VISIBLE);
        loopView = (TextLoopView) root.findViewById(R.id.categoryLoopView);
        categories = loadCategories();
    }

    /**
     * Titles are added in category order, so loop view index i always names categories.get(i),
     * which the listener relies on; titles are upper-cased with the app's locale.
     */
    public CategoryBar setup() {
        List<String> categoryList = new ArrayList<>();
        final Resources resources = Globals.getContext().getResources();

        for (Category category : categories) {
            categoryList.add(resources.getString(category.titleRes).toUpperCase(LocaleUtils.getLocale()));
        }

        loopView.setCategoryList(categoryList);
        loopView.setDisplayCount(getTextSize());
        loopView.setHighlightIndex(getHighlightIndex());
        loopView.setNormalColor(Color.BLACK);
        loopView.setHighlightColor(Color.parseColor("#F23B77"));
        loopView.setTypeface(Typeface.SANS_SERIF);
        loopView.setOnIndexChangeListener(new TextLoopView.OnIndexChangeListener() {


            @Override
            public void onIndexChanged(int index, boolean highlight, boolean useAnimation) {
                Category category = categories.get(index);
                onCategorySelected(category, useAnimation);
                if (useAnimation) {
                    new YMKFeatureRoomOperationEvent.EventBuilder(YMKFeatureRoomOperationEvent.Operation.CHANGE_TAB)
                            .withTab(tabForCategory(category.titleRes))
                            .send();
                }
            }
        });
        loopView.invalidate();
        return this;
    }

    /**
     * Maps a category title resource to the analytics tab name, with PATTERN as the fallback for
     * titles not listed: lipstick_category_texture gives TEXTURE, while a title outside the switch
     * gives PATTERN.
     */
    private final String tabForCategory(final int titleRes) {
        String tabName = FeatureTabUnit.FeatureTab.PATTERN.getName();

        switch (titleRes) {
            case R.string.general_category_color:
            case R.string.eye_color_category_color:
            case R.string.eyeliner_category_color:
            case R.string.lipstick_category_color:
            case R.string.blush_category_color:
                tabName = FeatureTabUnit.FeatureTab.COLOR.getName();
                break;

            case R.string.general_category_palette:
            case R.string.eye_shadow_category_palette:
                tabName = FeatureTabUnit.FeatureTab.PALETTE.getName();
                break;

            case R.string.lipstick_category_texture:
                tabName = FeatureTabUnit.FeatureTab.TEXTURE.getName();
                break;

            case R.string.eyelashes_category_eyelashes:
                tabName = FeatureTabUnit.FeatureTab.EYELASHES.getName();
                break;

            case R.string.eyelashes_category_mascara:
                tabName = FeatureTabUnit.FeatureTab.MASCARA.getName();
                break;

        }

        return tabName;
    }

    protected abstract List<Category> loadCategories();

    /**
     * Default does nothing; subclasses override it to react to a selection.
     */
    protected void onCategorySelected(Category category, boolean update) {
    }

    protected abstract int getHighlightIndex();

    protected abstract float getTextSize();

    /**
     * Holds only the string resource of a category's title.
     */
    public static class Category {
        @StringRes
        public final int titleRes;

        public Category(@StringRes int titleRes) {
            this.titleRes = titleRes;
        }
    }

}
