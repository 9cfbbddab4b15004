// Stand-in for the outside library com.pf.ymk.template: what a grid item shows about its template.
package com.pf.ymk.template;

public class TemplateInfo {
    public String guid = "";
    public String name = "";
    public String thumbnail = "";

    public TemplateInfo() {
    }

    public TemplateInfo(String guid, String name, String thumbnail) {
        this.guid = guid;
        this.name = name;
        this.thumbnail = thumbnail;
    }
}
