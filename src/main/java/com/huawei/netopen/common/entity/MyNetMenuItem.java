package com.huawei.netopen.common.entity;

/** 
 * MyNetMenuItem
 * 
 */
public class MyNetMenuItem {

    /**
     * imageSrc
     */
    private int imageSrc;

    /**
     * title
     */
    private String title;

    /**
     * isThirdPlugin
     */
    private boolean isThirdPlugin = false;

    /**
     * targetCls
     */
    private Class targetCls;

    /**
     * thirdPluginEntry
     */
    private String thirdPluginEntry;

    /**
     * thirdPluginImageSrc
     */
    private String thirdPluginImageSrc;

    /**
     * isThirdPlugin stays false; all other fields start at 0 or null.
     */
    public MyNetMenuItem() {
        super();
    }

    /**
     * Only the plugin flag is set. Nothing here checks that the entry and image fields agree with
     * it.
     */
    public MyNetMenuItem(boolean isThirdPlugin) {
        super();
        this.isThirdPlugin = isThirdPlugin;
    }

    /**
     * Get the value of imageSrc
     *
     * @return Parameters obtained
     */
    public int getImageSrc() {
        return imageSrc;
    }

    /**
     * Set the value of imageSrc
     *
     * @param imageSrc
     *            The passed-in parameters
     */
    public void setImageSrc(int imageSrc) {
        this.imageSrc = imageSrc;
    }

    /**
     * Gets the title
     *
     * @return The parameter obtained
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title value
     *
     * @param title
     *            Passed in parameters
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the value of isThirdPlugin
     *
     * @return Parameters obtained
     */
    public boolean isThirdPlugin() {
        return isThirdPlugin;
    }

    /**
     * Set the value of isThirdPlugin
     *
     * @param isThirdPlugin
     *            The passed-in parameters
     */
    public void setThirdPlugin(boolean isThirdPlugin) {
        this.isThirdPlugin = isThirdPlugin;
    }

    /**
     * Get the value of targetCls
     *
     * @return Parameters obtained
     */
    public Class getTargetCls() {
        return targetCls;
    }

    /**
     * Set the value of targetCls
     *
     * @param targetCls
     *            The passed-in parameters
     */
    public void setTargetCls(Class targetCls) {
        // A raw Class with no check; any class is accepted.
        this.targetCls = targetCls;
    }

    /**
     * Get the value of thirdPluginEntry
     *
     * @return Parameters obtained
     */
    public String getThirdPluginEntry() {
        return thirdPluginEntry;
    }

    /**
     * Sets the value of thirdPluginEntry
     *
     * @param thirdPluginEntry
     *            Passed in parameters
     */
    public void setThirdPluginEntry(String thirdPluginEntry) {
        this.thirdPluginEntry = thirdPluginEntry;
    }

    /**
     * Gets the value of thirdPluginImageSrc
     *
     * @return Parameters obtained
     */
    public String getThirdPluginImageSrc() {
        return thirdPluginImageSrc;
    }

    /**
     * Sets the value of thirdPluginImageSrc
     *
     * @param thirdPluginImageSrc
     *            Passed in parameters
     */
    public void setThirdPluginImageSrc(String thirdPluginImageSrc) {
        this.thirdPluginImageSrc = thirdPluginImageSrc;
    }

}
