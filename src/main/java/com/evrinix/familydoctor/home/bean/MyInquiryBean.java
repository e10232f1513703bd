/*
 * Holds the inquery_show reply once filled: a nested Data with header lines, work time, text
 * prices and a list of departments, each kept privately behind getters and setters with an id, a
 * name and two image paths.
 */
package com.evrinix.familydoctor.home.bean;

import java.util.ArrayList;

/**
 * Whole inquery_show reply.
 */
public class MyInquiryBean {
    /**
     * Null until setData is called, so readers of getData must cope with a reply that carried no
     * data.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Its fields are public with no accessors, unlike Department.
     */
    public static class Data {
        /** Header lines. */
        public ArrayList<String> content;
        public String work_time;
        public ArrayList<Department> department;
        /** Prices as text. */
        public String original_price;
        public String present_price;
    }

    public static class Department {
        private int department_id;
        private String department_name;
        /** Paths after imgHostUrl. */
        private String image_url;
        private String hover_img;

        public int getDepartment_id() {
            return department_id;
        }

        public void setDepartment_id(int department_id) {
            this.department_id = department_id;
        }

        public String getDepartment_name() {
            return department_name;
        }

        public void setDepartment_name(String department_name) {
            this.department_name = department_name;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getHover_img() {
            return hover_img;
        }

        public void setHover_img(String hover_img) {
            this.hover_img = hover_img;
        }
    }
}
