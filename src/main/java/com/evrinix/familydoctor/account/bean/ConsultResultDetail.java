/*
 * Carries the detail of one consultation (patient text and images, doctor advice and profile,
 * status, ids and prescription state) and passes it between Android components as a Parcelable.
 * Two nested Parcelables, the medicine advice and the doctor details, are written inside this
 * object's parcel. CREATOR rebuilds everything through the Parcel constructor.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 问诊记录详情
 */

public class ConsultResultDetail implements Parcelable {
    public String consult;//患者问诊描述
    public String self_desc;//咨询内容
    public String self_img;//咨询图片
    public String doctor_desc;//医生建议
    public String doctor_name;//医生姓名
    public String doctor_face;//医生头像
    public String doctor_depart;//医生科室
    public String doctor_id;//"doctor_id":"001",//医生id,
    public String time;//"time":"2015-11-19 00:00:00",//完成时间,
    public String doctor_star;//"doctor_star":"4.8"//医生星级,
    public String status;//订单状态
    public Medicine_advise medicine_advise;//用药建议
    public DoctorDetailsBean doctorDetails;//医生详情
    public boolean isNUll;//"doctor_news":[]//有值表示完成加载数据
    public String inqueryId;//问诊id
    public String recipeId;//处方id
    public String recipe_status;//处方状态"0":待开处方  "1"：已开处方状态

    public ConsultResultDetail() {
    }

    /**
     * The parcel sequence differs from the declaration sequence: doctor_desc comes before
     * self_desc and self_img, and isNUll sits between the two nested objects. writeToParcel uses
     * the same sequence, so both methods must change together.
     */
    protected ConsultResultDetail(Parcel in) {
        consult = in.readString();
        doctor_desc = in.readString();
        self_desc = in.readString();
        self_img = in.readString();
        doctor_name = in.readString();
        doctor_face = in.readString();
        doctor_depart = in.readString();
        doctor_id = in.readString();
        time = in.readString();
        doctor_star = in.readString();
        status = in.readString();
        // readParcelable needs the nested type's class loader to find its CREATOR. A null written
        // by writeParcelable comes back as null, so medicine_advise and doctorDetails may be
        // absent after unpacking.
        medicine_advise = in.readParcelable(Medicine_advise.class.getClassLoader());
        isNUll = in.readByte() != 0;
        doctorDetails = in.readParcelable(DoctorDetailsBean.class.getClassLoader());
        inqueryId = in.readString();
        recipeId = in.readString();
        recipe_status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(consult);
        dest.writeString(doctor_desc);
        dest.writeString(self_desc);
        dest.writeString(self_img);
        dest.writeString(doctor_name);
        dest.writeString(doctor_face);
        dest.writeString(doctor_depart);
        dest.writeString(doctor_id);
        dest.writeString(time);
        dest.writeString(doctor_star);
        dest.writeString(status);
        // flags are passed through so the nested object is written under the same conditions as
        // this one.
        dest.writeParcelable(medicine_advise, flags);
        dest.writeByte((byte) (isNUll ? 1 : 0));
        dest.writeParcelable(doctorDetails, flags);
        dest.writeString(inqueryId);
        dest.writeString(recipeId);
        dest.writeString(recipe_status);
    }

    public static final Creator<ConsultResultDetail> CREATOR = new Creator<ConsultResultDetail>() {
        @Override
        public ConsultResultDetail createFromParcel(Parcel in) {
            return new ConsultResultDetail(in);
        }

        @Override
        public ConsultResultDetail[] newArray(int size) {
            return new ConsultResultDetail[size];
        }
    };
}
