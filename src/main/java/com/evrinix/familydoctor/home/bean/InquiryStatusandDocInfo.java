/*
 * Holds an inquiry's status code together with the assigned doctor's details, and makes them
 * Parcelable for passing between components. The Javadoc above status lists the meaning of every
 * field. writeToParcel and the protected Parcel constructor handle one int followed by eight
 * strings in the same order.
 */
package com.evrinix.familydoctor.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InquiryStatusandDocInfo implements Parcelable {
    /**
    status 状态
    doctor_id 医生ID
    doctor_name 医生名称
    doctor_face 医生头像
    professional 职称
    hospital 所属医院
    department 科室
    doctor_phone 联系电话
    doctor_star 星星
     */
    public int status;
    /**
     * Doctor fields are all strings, including doctor_star, so no numeric check is done on the
     * rating here.
     */
    public String doctor_id;
    public String doctor_name;
    public String doctor_face;
    public String professional;
    public String hospital;
    public String department;
    public String doctor_phone;
    public String doctor_star;

    /**
     * The empty constructor leaves status at 0 and every string null; null strings survive a
     * Parcel round trip as null.
     */
    public InquiryStatusandDocInfo() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.doctor_id);
        dest.writeString(this.doctor_name);
        dest.writeString(this.doctor_face);
        dest.writeString(this.professional);
        dest.writeString(this.hospital);
        dest.writeString(this.department);
        dest.writeString(this.doctor_phone);
        dest.writeString(this.doctor_star);
    }

    /**
     * Must read the int first, then the strings, in the same order writeToParcel used; a mismatch
     * silently shifts values into the wrong fields.
     */
    protected InquiryStatusandDocInfo(Parcel in) {
        this.status = in.readInt();
        this.doctor_id = in.readString();
        this.doctor_name = in.readString();
        this.doctor_face = in.readString();
        this.professional = in.readString();
        this.hospital = in.readString();
        this.department = in.readString();
        this.doctor_phone = in.readString();
        this.doctor_star = in.readString();
    }

    /**
     * The framework finds this public static CREATOR field by name to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<InquiryStatusandDocInfo> CREATOR = new Parcelable.Creator<InquiryStatusandDocInfo>() {
        @Override
        public InquiryStatusandDocInfo createFromParcel(Parcel source) {
            return new InquiryStatusandDocInfo(source);
        }

        @Override
        public InquiryStatusandDocInfo[] newArray(int size) {
            return new InquiryStatusandDocInfo[size];
        }
    };
}
