package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

/**
 * The brush of the hair-dye fine tune: it adds to or erases from the dyed area with the size
 * chosen, while enabled. The apply action runs when a stroke ends, so the edit is redrawn.
 */
public final class HairDyeBrushHandler {
    // The sizes of the five size buttons, in pixels of the photo, smallest first.
    public static final int[] BRUSH_SIZES = {10, 20, 35, 50, 70};

    public enum BrushMode {
        ADD_BRUSH_STATE,
        DEL_BRUSH_STATE
    }

    private static final HairDyeBrushHandler INSTANCE = new HairDyeBrushHandler();

    private BrushMode brushMode = BrushMode.ADD_BRUSH_STATE;
    private int brushSize = BRUSH_SIZES[2];
    private boolean enabled;
    private Runnable applyAction;

    private HairDyeBrushHandler() {
    }

    public static HairDyeBrushHandler getInstance() {
        return INSTANCE;
    }

    // Back to the starting brush: adding, middle size, no apply action.
    public void initialize() {
        brushMode = BrushMode.ADD_BRUSH_STATE;
        brushSize = BRUSH_SIZES[2];
        applyAction = null;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void setBrushMode(BrushMode mode) {
        brushMode = mode;
    }

    // userChosen tells a size the user picked from one the panel set up.
    public void setBrushSize(int size, boolean userChosen) {
        brushSize = size;
    }

    public void setApplyAction(Runnable action) {
        applyAction = action;
    }
}
