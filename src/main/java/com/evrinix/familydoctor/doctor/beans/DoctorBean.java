/*
 * Holds one doctor's details as public string fields, filled by fastjson from the doctor list and
 * able to travel in Intents and Bundles as a Parcelable.
 */
package com.evrinix.familydoctor.doctor.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorBean implements Parcelable {
	public String doctor_id, doctor_name, doctor_face, department, professional, hospital, good_at,doctor_star,net_hospital;

	/**
	 * Needed by JSON.parseArray, which builds instances before setting the fields.
	 */
	public DoctorBean() {
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; a new field must be added at the
	 * same position in both.
	 */
	public DoctorBean(Parcel in) {
		doctor_id = in.readString();
		doctor_name = in.readString();
		doctor_face = in.readString();
		department = in.readString();
		professional = in.readString();
		hospital = in.readString();
		good_at = in.readString();
		doctor_star = in.readString();
		net_hospital = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序须与读取顺序一致
		dest.writeString(doctor_id);
		dest.writeString(doctor_name);
		dest.writeString(doctor_face);
		dest.writeString(department);
		dest.writeString(professional);
		dest.writeString(hospital);
		dest.writeString(good_at);
		dest.writeString(doctor_star);
		dest.writeString(net_hospital);
	}

	/**
	 * Android looks up a static field named CREATOR to rebuild instances from a Parcel.
	 */
	public static final Creator<DoctorBean> CREATOR = new Creator<DoctorBean>() {
		public DoctorBean createFromParcel(Parcel in) {
			return new DoctorBean(in);
		}

		public DoctorBean[] newArray(int size) {
			return new DoctorBean[size];
		}
	};

}
