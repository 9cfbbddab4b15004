package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.listener;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.PointValue;

/**
 * Told when a point of the chart is picked, by a tap or by selectValue, and when a tap picks none.
 */
public interface ValueTouchListener {
    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

    void onValueDeselected();
}
