// Stand-in for the makeup template model (com.pf.ymk.template): where a template's files are.
package com.pf.ymk.template;

import com.pf.ymk.model.BeautyMode;

public class TemplateInfo {
    private String path = "";
    private BeautyMode beautyMode = BeautyMode.UNDEFINED;

    public TemplateInfo() {
    }

    public TemplateInfo(String path) {
        this.path = path;
    }

    public TemplateInfo(String path, BeautyMode beautyMode) {
        this.path = path;
        this.beautyMode = beautyMode;
    }

    // The feature the template is for.
    public BeautyMode getBeautyMode() {
        return this.beautyMode;
    }

    public String getPath() {
        return this.path;
    }
}
