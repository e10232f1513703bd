/*
 * Whole doctor detail reply, made of status fields plus a nested Data with the doctor's profile
 * and online flags. Field names follow the snake_case keys of the reply, and the getters and
 * setters keep those names. Both classes implement Serializable, so the whole object can go into
 * an Intent extra.
 */
package com.evrinix.familydoctor.mine.bean;

import java.io.Serializable;

/**
 * Whole doctor_info reply; passed on as the Serializable extra "doctorDetailsBean".
 */
public class DoctorDetailsBean implements Serializable {
    /**
     * Status code of the reply; it travels with msg so the receiver of the extra still has it.
     */
    private int ret;
    private String msg;
    /**
     * Stays null until set, so readers of getData must check it before reading the doctor fields.
     */
    private Data data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The four flags are "1" when on: care_st followed, phone_online, video_online, online.
     */
    public static class Data implements Serializable {
        /**
         * Numeric id, so a missing key leaves 0 rather than null.
         */
        private int doctor_id;
        private String doctor_name;
        /** Path after imgHostUrl. */
        private String doctor_face;
        private String department;
        private String professional;
        private String hospital;
        private String good_at;
        private String desc;
        /**
         * A float, so a fractional value keeps its decimals.
         */
        private float doctor_star;
        /**
         * The flags are strings, not booleans, so a missing key leaves null rather than false.
         */
        private String care_st;
        private String phone_online;
        private String video_online;
        private String online;

        public int getDoctor_id() {
            return doctor_id;
        }

        public void setDoctor_id(int doctor_id) {
            this.doctor_id = doctor_id;
        }

        public String getDoctor_name() {
            return doctor_name;
        }

        public void setDoctor_name(String doctor_name) {
            this.doctor_name = doctor_name;
        }

        public String getDoctor_face() {
            return doctor_face;
        }

        public void setDoctor_face(String doctor_face) {
            this.doctor_face = doctor_face;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getProfessional() {
            return professional;
        }

        public void setProfessional(String professional) {
            this.professional = professional;
        }

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getGood_at() {
            return good_at;
        }

        public void setGood_at(String good_at) {
            this.good_at = good_at;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public float getDoctor_star() {
            return doctor_star;
        }

        public void setDoctor_star(float doctor_star) {
            this.doctor_star = doctor_star;
        }

        public String getCare_st() {
            return care_st;
        }

        public void setCare_st(String care_st) {
            this.care_st = care_st;
        }

        public String getPhone_online() {
            return phone_online;
        }

        public void setPhone_online(String phone_online) {
            this.phone_online = phone_online;
        }

        public String getVideo_online() {
            return video_online;
        }

        public void setVideo_online(String video_online) {
            this.video_online = video_online;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }
    }
}
