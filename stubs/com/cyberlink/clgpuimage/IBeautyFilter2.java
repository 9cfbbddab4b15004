// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): the colour effect filters of the camera.
package com.cyberlink.clgpuimage;

public interface IBeautyFilter2 {

    // The kind of colour effect a filter draws; the camera's effect list reads it from each filter.
    enum EffectMode {
        SEPIA, MONO, WARM, COOL
    }

    EffectMode getEffectMode();
}
