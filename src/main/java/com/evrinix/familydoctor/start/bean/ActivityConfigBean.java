/*
 * Reply listing drawer entries, read as data.activity_list. Each entry has an open flag, a label,
 * an icon path and a page URL. Any level can be null when the reply lacks that key.
 */
package com.evrinix.familydoctor.start.bean;

import java.util.ArrayList;

/**
 * Whole get_activity_config reply: data.activity_list of drawer entries.
 */
public class ActivityConfigBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Stays null if the reply has no activity_list.
         */
        private ArrayList<ActivityList> activity_list;

        public ArrayList<ActivityList> getActivity_list() {
            return activity_list;
        }

        public void setActivity_list(ArrayList<ActivityList> activity_list) {
            this.activity_list = activity_list;
        }
    }

    public static class ActivityList {
        /**
         * A boolean, so a missing key leaves false.
         */
        private boolean open;
        private String item_name;
        /** Path after imgHostUrl. */
        private String icon_url;
        /**
         * Address of the page opened for this entry.
         */
        private String h5_url;

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public String getH5_url() {
            return h5_url;
        }

        public void setH5_url(String h5_url) {
            this.h5_url = h5_url;
        }
    }
}
