/*
 * Holds one suggested medicine's name, id and purchase address, and parcels the three strings so
 * that lists of it can travel inside Medicine_advise.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用药建议
 */

public class MedicineBean implements Parcelable {
    public String medicine_name;//"medicine_name":"名称",//药品名称,
    public String medicine_id;//"medicine_id":"0001",//药品id,
    public String medicine_url;//"medicine_url"//购买地址

    public MedicineBean() {
    }

    /**
     * Reads name, id and then url, matching writeToParcel. Medicine_advise rebuilds its list
     * through this class's CREATOR, so these two methods must stay in step.
     */
    protected MedicineBean(Parcel in) {
        medicine_name = in.readString();
        medicine_id = in.readString();
        medicine_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(medicine_name);
        dest.writeString(medicine_id);
        dest.writeString(medicine_url);
    }

    public static final Creator<MedicineBean> CREATOR = new Creator<MedicineBean>() {
        @Override
        public MedicineBean createFromParcel(Parcel in) {
            return new MedicineBean(in);
        }

        @Override
        public MedicineBean[] newArray(int size) {
            return new MedicineBean[size];
        }
    };
}
