/*
 * Holds the case data used when prescribing: inquiry and patient ids, department and inquiry date,
 * the patient's identity and address fields, photo lists and the card image path. The Parcel
 * constructor and writeToParcel move all sixteen string fields in one shared sequence, and CREATOR
 * rebuilds the object from a Parcel.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开药时病例
 */

public class MedicineCaseBean implements Parcelable{
    public String inquery_id;
    public String patient_id;
    public String guest_department_name;//"guest_department_name":"小儿科",
    public String inquery_create_time;//"inquery_create_time":"2015-12-17","
    public String name;//"name" 姓名
    public String birthday;//"birthday":"1999-12-17 00:00:00","
    public String sex;//"sex":"0", //1-男,0-女,2-保密
    public String card_num;//"card_num" //身份证号码
    public String addr_province;//"addr_province": "1",//省
    public String addr_city; //"addr_city": "1",//市
    public String addr_region; //"addr_region" : "1",//区
    public String addr_detail;//"addr_detail" 详细地址
    public String real_name;// "real_name" 真实姓名
    public String prescribe_photos;//"photos":"1,2,3,2"、"prescribe_photos": ""
    public String photos;
    public String card_url;//"card_url" 身份证图片地址

    public MedicineCaseBean() {
    }

    /**
     * The parcel sequence is alphabetical by field name rather than following the declarations,
     * except for card_url, which is last. This puts photos before prescribe_photos. Any added
     * field must be read at the same position it is written in writeToParcel.
     */
    protected MedicineCaseBean(Parcel in) {
        addr_city = in.readString();
        addr_detail = in.readString();
        addr_province = in.readString();
        addr_region = in.readString();
        birthday = in.readString();
        card_num = in.readString();
        guest_department_name = in.readString();
        inquery_create_time = in.readString();
        inquery_id = in.readString();
        name = in.readString();
        patient_id = in.readString();
        photos = in.readString();
        prescribe_photos = in.readString();
        real_name = in.readString();
        sex = in.readString();
        card_url=in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the constructor's read sequence exactly. Swapping two adjacent string writes
        // raises no error; it silently swaps the two values on the receiving side.
        dest.writeString(addr_city);
        dest.writeString(addr_detail);
        dest.writeString(addr_province);
        dest.writeString(addr_region);
        dest.writeString(birthday);
        dest.writeString(card_num);
        dest.writeString(guest_department_name);
        dest.writeString(inquery_create_time);
        dest.writeString(inquery_id);
        dest.writeString(name);
        dest.writeString(patient_id);
        dest.writeString(photos);
        dest.writeString(prescribe_photos);
        dest.writeString(real_name);
        dest.writeString(sex);
        dest.writeString(card_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MedicineCaseBean> CREATOR = new Creator<MedicineCaseBean>() {
        @Override
        public MedicineCaseBean createFromParcel(Parcel in) {
            return new MedicineCaseBean(in);
        }

        @Override
        public MedicineCaseBean[] newArray(int size) {
            return new MedicineCaseBean[size];
        }
    };
}
