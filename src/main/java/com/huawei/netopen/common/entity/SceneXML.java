/*
 * Holds one scene entry: an icon value, a scene name and an int button value, all set by the
 * constructor and each read or replaced through its getter and setter.
 */
package com.huawei.netopen.common.entity;

public class SceneXML {

    /**
     * 图片
     */
    private int icon;

    /**
     * 场景名称
     */
    private String sceneName;

    /**
     * 设置场景或执行场景
     */
    private int button;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    /**
     * Stores the three values as given, without checks.
     */
    public SceneXML(int icon, String sceneName, int button) {
        super();
        this.icon = icon;
        this.sceneName = sceneName;
        this.button = button;
    }

}
