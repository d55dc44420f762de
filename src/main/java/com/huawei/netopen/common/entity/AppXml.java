package com.huawei.netopen.common.entity;

/**
 * An app entry of a plug-in's app list file: name, type (HTML, NATIVE or URL) and root folder.
 */
public class AppXml {

    private String name;

    private String type;

    private String root;

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }
}
