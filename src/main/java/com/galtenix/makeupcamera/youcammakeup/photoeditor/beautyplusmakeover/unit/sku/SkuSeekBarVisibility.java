/*
 * Shows or hides the contour and highlight seek bars according to the selected sku items. The
 * constructor builds one filter for each non-null seek bar, each filter with its own matching
 * rules backed by the sku controller. updateVisibility and setVisible pass every call on to those
 * filters, and a filter hides its bar when its match succeeds and shows it otherwise.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem2;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the visibility of the contour and highlight seek bars for the selected sku items.
 */
class SkuSeekBarVisibility {

    /**
     * Holds at most two filters, contour first; a null seek bar gets no filter, so later calls
     * never touch it.
     */
    private final List<SkuSeekBarFilter> filters = new ArrayList<>(2);

    SkuSeekBarVisibility(SeekBarUnit contourSeekBarUnit, SeekBarUnit highlightSeekBarUnit) {
        if (contourSeekBarUnit != null) {
            filters.add(new SkuSeekBarFilter(contourSeekBarUnit) {
                @Override
                boolean matchesItem(SkuItem<?> item) {
                    // Asks the sku controller whether this item's type, GUID and the subtype
                    // derived from its type count as contour.
                    return EditorFacade.skuManager.getController().matchesContour(item.getType(), item.getSkuGuid(), SkuUnit2.subTypeOf(item.getType()));
                }

                @Override
                boolean matchesSubType(final ItemSubType s, SkuItem<?>... skuItems) {
                    for (SkuItem<?> item : skuItems) {
                        if (item instanceof SkuItem2) {
                            final SkuItem2 skuItem = (SkuItem2)item;
                            // Parses as ((one-color palette or one chosen color) and s is CONTOUR)
                            // or matchesItem; e.g. a one-color palette with subtype CONTOUR gives
                            // true and hides the contour bar. Only the first SkuItem2 in the array
                            // is examined.
                            return (((YMKPrimitiveData.PrimitiveColorPalette)skuItem.getPrimitive()).getColorCount() == 1 || skuItem.getColors().size() == 1) && s == ItemSubType.CONTOUR || matchesItem(skuItem);
                        }
                    }
                    return false;
                }
            });
        }
        if (highlightSeekBarUnit != null) {
            filters.add(new SkuSeekBarFilter(highlightSeekBarUnit) {
                @Override
                boolean matchesItem(SkuItem<?> item) {
                    return EditorFacade.skuManager.getController().matchesHighlight(item.getType(), item.getSkuGuid(), SkuUnit2.subTypeOf(item.getType()));
                }

                @Override
                boolean matchesSubType(final ItemSubType s, SkuItem<?>... skuItems) {
                    for (SkuItem<?> item : skuItems) {
                        if (item instanceof SkuItem2) {
                            final SkuItem2 skuItem = (SkuItem2)item;
                            // Same rule as the contour filter but tested against HIGHLIGHT, with
                            // the fallback going through matchesItemForHighlight instead of
                            // matchesItem.
                            return (((YMKPrimitiveData.PrimitiveColorPalette)skuItem.getPrimitive()).getColorCount() == 1 || skuItem.getColors().size() == 1) && s == ItemSubType.HIGHLIGHT || matchesItemForHighlight(skuItem);
                        }
                    }
                    return false;
                }

                boolean matchesItemForHighlight(SkuItem<?> item) {
                    return EditorFacade.skuManager.getController().matchesContour(item.getType(), item.getSkuGuid(), SkuUnit2.subTypeOf(item.getType()));
                }
            });
        }
    }

    /**
     * Update the visibility of the seek bar based on the type of the selected items.
     *
     * @param s the sub type of the selected items
     * @param skuItems the selected items
     */
    void updateVisibility(final ItemSubType s, SkuItem<?> ... skuItems) {
        for (SkuSeekBarFilter f : filters) {
            f.updateVisibility(s, skuItems);
        }
    }

    void setVisible(boolean visibility) {
        for (SkuSeekBarFilter f : filters) {
            f.setVisible(visibility);
        }
    }

    private static abstract class SkuSeekBarFilter {
        private final SeekBarUnit seekBar;

        SkuSeekBarFilter(SeekBarUnit seekBar) {
            this.seekBar = seekBar;
        }

        void updateVisibility(ItemSubType s, SkuItem<?>... skuItem) {
            // Visibility is the inverse of the match: a matching selection gives GONE, anything
            // else VISIBLE.
            setVisible(!shouldHide(s, skuItem));
        }

        void setVisible(boolean visibility) {
            // GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
            seekBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        private boolean shouldHide(ItemSubType s, SkuItem<?>... skuItems) {
            // CONTOUR and HIGHLIGHT leave the decision to matchesSubType; any other subtype hides
            // the bar once one item with a non-null underlying item matches, and an empty array
            // leaves it visible.
            if (s == ItemSubType.CONTOUR || s == ItemSubType.HIGHLIGHT) {
                return matchesSubType(s, skuItems);
            } else {
                for (SkuItem<?> i : skuItems) {
                    if (i.getItem() != null && matchesItem(i)) {
                        return true;
                    }
                }
                return false;
            }
        }

        abstract boolean matchesItem(SkuItem<?> item);

        abstract boolean matchesSubType(ItemSubType s, SkuItem<?>... skuItem);
    }
}
