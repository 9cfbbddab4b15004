package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model;

/** How a line's points are marked. */
public enum ValueShape {
    CIRCLE,
    SQUARE
}
