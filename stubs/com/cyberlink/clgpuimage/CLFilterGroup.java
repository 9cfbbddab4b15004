// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): the chain of filters the camera view draws with; it keeps its filters and the output size it is told.
package com.cyberlink.clgpuimage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CLFilterGroup extends CLMakeupLiveFilter {
    private final List<CLMakeupLiveFilter> filters = new ArrayList<>();
    private int outputWidth;
    private int outputHeight;

    public void addFilter(CLMakeupLiveFilter filter) {
        filters.add(filter);
    }

    public List<CLMakeupLiveFilter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    // Called when the surface the group draws to changes size.
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }
}
