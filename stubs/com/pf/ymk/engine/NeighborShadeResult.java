// Stand-in for the outside library com.pf.ymk.engine (native makeup engine): the nearest shades around a colour, as the engine's shade finder reports them. An index below 0 means none in that direction.
package com.pf.ymk.engine;

public class NeighborShadeResult {
    public int cooler_item_index = -1;
    public float cooler_item_delta_e;
    public int lighter_item_index = -1;
    public float lighter_item_delta_e;
    public int darker_item_index = -1;
    public float darker_item_delta_e;
    public int warmer_item_index = -1;
    public float warmer_item_delta_e;

    @Override
    public String toString() {
        return "NeighborShadeResult{cooler=" + cooler_item_index + "/" + cooler_item_delta_e
                + ", lighter=" + lighter_item_index + "/" + lighter_item_delta_e
                + ", darker=" + darker_item_index + "/" + darker_item_delta_e
                + ", warmer=" + warmer_item_index + "/" + warmer_item_delta_e + "}";
    }
}
