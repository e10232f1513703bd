/*
 * Advertising reply holding one ad with its id, image path, target URL and title. Both levels are
 * Serializable, so the whole reply can be put into an Intent extra.
 */
package com.evrinix.familydoctor.start.bean;

import java.io.Serializable;

/**
 * Whole advertise reply; passed to AdActivity as the Serializable extra "adBean".
 */
public class AdBean implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Must also be Serializable, because writing the outer bean writes this field too.
     */
    public static class Data implements Serializable {
        /**
         * Numeric id, so a missing key leaves 0.
         */
        private int ad_id;
        /** Path after imgHostUrl. */
        private String ad_img_url;
        private String ad_url;
        private String ad_title;

        public int getAd_id() {
            return ad_id;
        }

        public void setAd_id(int ad_id) {
            this.ad_id = ad_id;
        }

        public String getAd_img_url() {
            return ad_img_url;
        }

        public void setAd_img_url(String ad_img_url) {
            this.ad_img_url = ad_img_url;
        }

        public String getAd_url() {
            return ad_url;
        }

        public void setAd_url(String ad_url) {
            this.ad_url = ad_url;
        }

        public String getAd_title() {
            return ad_title;
        }

        public void setAd_title(String ad_title) {
            this.ad_title = ad_title;
        }
    }
}
