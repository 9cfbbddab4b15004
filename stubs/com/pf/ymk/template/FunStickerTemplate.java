// Stand-in for the makeup template model (com.pf.ymk.template): a fun sticker drawn over the face, known by its guid.
package com.pf.ymk.template;

public class FunStickerTemplate {
    private final String guid;

    public FunStickerTemplate(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }
}
