package com.evrinix.familydoctor.home.bean;

import com.evrinix.familydoctor.doctor.beans.DoctorBean;

import java.util.ArrayList;

/**
 * data of app/v2/main.
 */
public class HomeBean {
    public ArrayList<DoctorBean> doc_list;
    public ArrayList<NewBean> news_list;
    public ArrayList<BannerBean> banner_list;
    public ArrayList<HomeFloor> ad_list;
    /** "1+1", "1+2", otherwise two-one. */
    public String ad_type;
    /** "1" shows the activity button and popup. */
    public String activity_switch;
    /** "1" shows the register button. */
    public String register_switch;
    public String activity_url;
    /** Path after imgHostUrl. */
    public String activity_image;
    public String register_url;
    /** "0" hides the schedule button. */
    public String doctor_schedule_swtich;
    public String doctor_schedule;
    public String video_hospital;
}
