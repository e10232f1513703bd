/*
 * Holds the parsed update-check payload in two nested holders: App describes the offered release
 * and Sys carries service-wide settings. The nested classes have only getters and setters with no
 * checks, so any field missing from the reply stays null.
 */
package com.evrinix.familydoctor.start.bean;

/**
 * data of checkup, and of any ret 2222 reply: {app:{type,title,txt,url}, sys:{hotline_num,image_host}}.
 */
public class CheckUpdateBean {
    private App app;
    private Sys sys;

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public Sys getSys() {
        return sys;
    }

    public void setSys(Sys sys) {
        this.sys = sys;
    }

    public static class App {
        /** 2 forced update, 1 optional. */
        private int type;
        private String title;
        private String txt;
        /** APK to download. */
        private String url;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class Sys {
        /**
         * These field names are spelled exactly like the keys of the reply's sys object,
         * underscores included.
         */
        private String hotline_num;
        private String image_host;

        public String getHotline_num() {
            return hotline_num;
        }

        public void setHotline_num(String hotline_num) {
            this.hotline_num = hotline_num;
        }

        public String getImage_host() {
            return image_host;
        }

        public void setImage_host(String image_host) {
            this.image_host = image_host;
        }
    }
}
