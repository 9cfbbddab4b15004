// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): the live makeup filter the camera panels hand back once an effect is applied, and the colour effect it is told to draw. Without a GPU renderer it draws nothing.
package com.cyberlink.clgpuimage;

public class CLMakeupLiveFilter implements IBeautyFilter2 {
    private int frameWidth;
    private int frameHeight;
    private int demoEffect;
    private EffectMode effectMode;

    // The size of the camera frames the filter makes up.
    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    // A fixed effect shown in demo mode (0: none).
    public void setDemoMode(int effect) {
        demoEffect = effect;
    }

    public int getDemoEffect() {
        return demoEffect;
    }

    // The colour effect drawn over the makeup; null: none.
    public void setEffectMode(EffectMode mode) {
        effectMode = mode;
    }

    @Override
    public EffectMode getEffectMode() {
        return effectMode;
    }
}
