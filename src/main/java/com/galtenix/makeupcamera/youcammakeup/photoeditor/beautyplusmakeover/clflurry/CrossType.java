/*
 * Pairs each constant with a fixed lowercase string, set once in the constructor and returned
 * unchanged by getType, so callers write out that string rather than the constant's name.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

public enum CrossType {
    YMK_LAUNCHER_TITLE("ymk_launcher_tile"),
    YMK_RESULT_PAGE("ymk_result_page"),
    YMK_LOBBY_YCF("ymk_lobby_ycf"),
    YMK_LOBBY_COVERGILR("ymk_lobby_covergirl"),
    YMK_LOBBY_NAIL("ymk_lobby_nail"),
    YMK_SHARE("ymk_share");

    private final String type;

    private CrossType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}
