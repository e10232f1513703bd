/*
 * Holds one patient's identity, address, card image path and id, plus two display flags, and
 * parcels them between Android components. The Parcel constructor and writeToParcel share one
 * field sequence, and CREATOR routes unpacking through that constructor.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 就诊人信息
 */

public class PatientBean implements Parcelable {

    public String name;
    public String sex;
    public String birthday;
    public String card_num;
    public String addr_province;
    public String addr_city;
    public String addr_region;
    public String addr_detail;
    public String real_name;
    public String patient_id;
    //是否已老用药,默认可用
    public boolean enable=true;
    //是否有箭头，默认显示
    public boolean arrow_show=true;
    public String card_url;

    public PatientBean() {
    }

    /**
     * patient_id is read first although it is declared last, matching writeToParcel. The two flags
     * follow real_name, and card_url comes last.
     */
    protected PatientBean(Parcel in) {
        patient_id = in.readString();
        name = in.readString();
        sex = in.readString();
        birthday = in.readString();
        card_num = in.readString();
        addr_province = in.readString();
        addr_city = in.readString();
        addr_region = in.readString();
        addr_detail = in.readString();
        real_name = in.readString();
        // Overwrites the true defaults from the field initializers with whatever was written, so
        // an unpacked bean shows the sender's flag values. Only the no-arg constructor keeps both
        // flags true.
        enable = in.readByte() != 0;
        arrow_show = in.readByte() != 0;
        card_url=in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patient_id);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(birthday);
        dest.writeString(card_num);
        dest.writeString(addr_province);
        dest.writeString(addr_city);
        dest.writeString(addr_region);
        dest.writeString(addr_detail);
        dest.writeString(real_name);
        // Each flag is written as one byte, 1 or 0.
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeByte((byte) (arrow_show ? 1 : 0));
        dest.writeString(card_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PatientBean> CREATOR = new Creator<PatientBean>() {
        @Override
        public PatientBean createFromParcel(Parcel in) {
            return new PatientBean(in);
        }

        @Override
        public PatientBean[] newArray(int size) {
            return new PatientBean[size];
        }
    };
}
