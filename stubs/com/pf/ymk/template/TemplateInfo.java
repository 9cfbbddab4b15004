// Stand-in for the makeup template model (com.pf.ymk.template): where a template's files are.
package com.pf.ymk.template;

public class TemplateInfo {
    private String path = "";

    public TemplateInfo() {
    }

    public TemplateInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
