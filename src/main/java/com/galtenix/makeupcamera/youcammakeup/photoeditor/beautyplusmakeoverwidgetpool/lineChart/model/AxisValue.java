package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model;

/**
 * A labelled position on an axis; an empty label keeps the position without text.
 */
public class AxisValue {
    private final float value;
    private String label = "";

    public AxisValue(float value) {
        this.value = value;
    }

    public AxisValue setLabel(String label) {
        this.label = label != null ? label : "";
        return this;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
