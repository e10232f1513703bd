/*
 * A plain holder for a title, a link and an open flag, filled by setters or by the two-argument
 * constructor.
 */
package com.evrinix.familydoctor.home.bean;

/**
 * {"title","url","open"} read from internationalUrl.
 */
public class InternationalBean {
    private boolean open;
    private String title;
    private String url;

    public InternationalBean() {
    }

    /**
     * open keeps its default of false.
     */
    public InternationalBean(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
