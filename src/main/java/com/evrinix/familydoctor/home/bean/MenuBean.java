/*
 * Describes one menu item that opens a target Activity. It is shown either with a local image
 * resource or with an icon loaded from a URL along with an H5 link. iconType records which of the
 * two constructors built it.
 */
package com.evrinix.familydoctor.home.bean;

public class MenuBean {
    public int bitmap_resource;
    public Class<?> targetActivity;
    public String title;
    /**
     * Stays false for the resource constructor; only the URL constructor sets it to true.
     */
    public boolean iconType=false;
    public String iconUrl;
    public String h5Url;

    /**
     * Leaves iconUrl and h5Url null, so callers must use bitmap_resource when iconType is false.
     */
    public MenuBean(String title,int bitmap_resource,Class<?> targetActivity) {
        this.bitmap_resource = bitmap_resource;
        this.targetActivity = targetActivity;
        this.title = title;
    }

    /**
     * bitmap_resource stays 0 here, so callers must read iconUrl whenever iconType is true.
     */
    public MenuBean(String title,String iconUrl,String h5Url,Class<?> targetActivity) {
        this.title = title;
        this.targetActivity = targetActivity;
        this.iconUrl = iconUrl;
        this.iconType = true;
        this.h5Url = h5Url;
    }
}
