/*
 * Holds a doctor's summary (creation time, department, numeric id, name and a float star rating)
 * and parcels it so that ConsultResultDetail can embed it with writeParcelable.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorDetailsBean implements Parcelable{
    public String create_time;
    public String department;
    public int doctor_id;
    public String doctor_name;
    public float doctor_star;

    public DoctorDetailsBean() {
    }
    /**
     * Reads in write order. doctor_id goes through readInt and doctor_star through readFloat, so
     * changing either field's type requires changing the matching write call too.
     */
    public DoctorDetailsBean(Parcel source) {
        create_time=source.readString();
        department=source.readString();
        doctor_id=source.readInt();
        doctor_name=source.readString();
        doctor_star=source.readFloat();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(create_time);
        dest.writeString(department);
        dest.writeInt(doctor_id);
        dest.writeString(doctor_name);
        dest.writeFloat(doctor_star);
    }

    public static final Creator<DoctorDetailsBean> CREATOR = new Creator<DoctorDetailsBean>() {
        @Override
        public DoctorDetailsBean createFromParcel(Parcel source) {
            return new DoctorDetailsBean(source);
        }

        @Override
        public DoctorDetailsBean[] newArray(int size) {
            return new DoctorDetailsBean[size];
        }
    };
}
