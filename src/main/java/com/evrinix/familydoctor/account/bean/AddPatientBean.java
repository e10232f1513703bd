/*
 * Carries the fields entered for a new patient (names, birthday, sex, card number, address parts,
 * age, patient id and card image path) and lets them cross Android component boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor handle all twelve fields as strings in one
 * fixed sequence, and CREATOR invokes that constructor when a Parcel is unpacked.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新增就诊人基本信息
 */

public class AddPatientBean implements Parcelable{

    public String name;
    public String birthday;
    public String sex;
    public String card_num;
    public String addr_province;
    public String addr_city;
    public String addr_region;
    public String addr_detail;
    public String realName;//真实姓名
    public String age;
    public String patientId;//就诊人id
    public  String card_url;

    public AddPatientBean() {

    }

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them. A Parcel carries no
     * field names, so adding, removing or reordering a field in only one of the two methods shifts
     * every later value into the wrong field.
     */
    protected AddPatientBean(Parcel in) {
        name = in.readString();
        birthday = in.readString();
        sex = in.readString();
        card_num = in.readString();
        addr_province = in.readString();
        addr_city = in.readString();
        addr_region = in.readString();
        addr_detail = in.readString();
        realName = in.readString();
        age = in.readString();
        patientId = in.readString();
        card_url=in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(birthday);
        dest.writeString(sex);
        dest.writeString(card_num);
        dest.writeString(addr_province);
        dest.writeString(addr_city);
        dest.writeString(addr_region);
        dest.writeString(addr_detail);
        dest.writeString(realName);
        dest.writeString(age);
        dest.writeString(patientId);
        dest.writeString(card_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddPatientBean> CREATOR = new Creator<AddPatientBean>() {
        @Override
        public AddPatientBean createFromParcel(Parcel in) {
            return new AddPatientBean(in);
        }

        @Override
        public AddPatientBean[] newArray(int size) {
            return new AddPatientBean[size];
        }
    };
}
