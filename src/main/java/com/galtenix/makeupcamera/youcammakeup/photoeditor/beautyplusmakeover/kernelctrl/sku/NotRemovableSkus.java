/*
 * Builds, from one database, the sets of item ids and SKU ids that must not be removed. load reads
 * the pattern and palette ids flagged as not removable and keeps their union as itemIds. It then
 * widens the pattern side through the pattern–palette links: first the palettes linked to the
 * flagged patterns, then the patterns linked to those palettes, then the palettes linked to that
 * wider pattern set. SKU ids are looked up for the flagged ids plus the linked ones and kept as
 * skuIds. Each query runs in its own trace section, nested inside one that covers the whole load.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.PaletteDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.pf.common.utility.ListUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class NotRemovableSkus {
    /**
     * Holds only the directly flagged pattern and palette ids; ids reached through the links are
     * never added here.
     */
    Set<String> itemIds = new HashSet();
    Set<String> skuIds = new HashSet();

    static NotRemovableSkus load(SQLiteDatabase db) {
        TraceHelper.TraceSection totalSection = TraceHelper.begin("SkuNotRemovableTable", "SkuNotRemovableTable.get");
        NotRemovableSkus l = new NotRemovableSkus();
        TraceHelper.TraceSection subSection = TraceHelper.begin("SkuNotRemovableTable", "PatternInfoDao.getNotRemovablePatternIds");
        List<String> nonRemovablePatternGuidList = YmkDatabase.PatternInfoDao.getNotRemovablePatternIds(db);
        subSection.close();
        TraceHelper.TraceSection subSection2 = TraceHelper.begin("SkuNotRemovableTable", "PaletteInfoDao.getNotRemovablePaletteIds");
        List<String> nonRemovablePaletteGuidList = PaletteDatabase.PaletteInfoDao.getNotRemovablePaletteIds(db);
        subSection2.close();
        l.itemIds.addAll(new HashSet(ListUtils.concat(nonRemovablePatternGuidList, nonRemovablePaletteGuidList)));
        TraceHelper.TraceSection subSection3 = TraceHelper.begin("SkuNotRemovableTable", "PatternPaletteInfoDao.getPatternIds");
        // Despite its name, relePatternIds holds palette ids; the next call turns them back into
        // every pattern sharing one of those palettes.
        List<String> relePatternIds = YmkDatabase.PatternPaletteInfoDao.getPaletteIds(db, nonRemovablePatternGuidList);
        List<String> releNonRemovablePatternGuidList = YmkDatabase.PatternPaletteInfoDao.getPatternIds(db, relePatternIds);
        subSection3.close();
        TraceHelper.TraceSection subSection4 = TraceHelper.begin("SkuNotRemovableTable", "PatternPaletteInfoDao.getPaletteIds");
        List<String> relePaletteIds = YmkDatabase.PatternPaletteInfoDao.getPaletteIds(db, releNonRemovablePatternGuidList);
        subSection4.close();
        TraceHelper.TraceSection subSection5 = TraceHelper.begin("SkuNotRemovableTable", "PatternInfoDao.getSkuIds + PaletteInfoDao.getSkuIds");
        // Pattern SKUs are read only when at least one pattern is flagged. The lookup covers the
        // flagged patterns plus the patterns reached through their palettes.
        List<String> skuPattern = !nonRemovablePatternGuidList.isEmpty() ? YmkDatabase.PatternInfoDao.getSkuIds(db, ListUtils.concat(nonRemovablePatternGuidList, releNonRemovablePatternGuidList)) : Collections.emptyList();
        // Palette SKUs are read only when at least one palette is flagged, so the linked palettes
        // in relePaletteIds are not looked up while that list is empty.
        List<String> skuPalette = !nonRemovablePaletteGuidList.isEmpty() ? PaletteDatabase.PaletteInfoDao.getSkuIds(db, ListUtils.concat(nonRemovablePaletteGuidList, relePaletteIds)) : Collections.emptyList();
        l.skuIds.addAll(new HashSet(ListUtils.concat(skuPattern, skuPalette)));
        subSection5.close();
        totalSection.close();
        return l;
    }
}
