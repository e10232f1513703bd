/*
 * Reply for the user's doctor list, read as data.doctor_list. Unlike DoctorDetailsBean it is not
 * Serializable, so it cannot be put into an Intent extra as it stands. Any level can be null when
 * the reply lacks that key.
 */
package com.evrinix.familydoctor.mine.bean;

import java.util.ArrayList;

/**
 * My-doctor list reply: data.doctor_list.
 */
public class MyDoctorListBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Stays null if the reply has no doctor_list, which is not the same as an empty list.
         */
        private ArrayList<DoctorList> doctor_list;

        public ArrayList<DoctorList> getDoctor_list() {
            return doctor_list;
        }

        public void setDoctor_list(ArrayList<DoctorList> doctor_list) {
            this.doctor_list = doctor_list;
        }
    }

    /**
     * One row of the list: a short profile that uses name and face where the detail reply uses
     * doctor_name and doctor_face.
     */
    public static class DoctorList {
        private int doctor_id;
        /** Path after imgHostUrl. */
        private String face;
        private String name;
        private String department;
        private String professional;
        private String hospital;

        public int getDoctor_id() {
            return doctor_id;
        }

        public void setDoctor_id(int doctor_id) {
            this.doctor_id = doctor_id;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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
    }
}
