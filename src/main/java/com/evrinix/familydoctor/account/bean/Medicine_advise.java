/*
 * Bundles a general medication description, a list of MedicineBean entries and a prescription
 * address, and parcels them so ConsultResultDetail can carry it as a nested object.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 用药建议
 */
public class Medicine_advise implements Parcelable  {
    public String medicine_desc;//"medicine_desc":"通用描述信息"",
    public List<MedicineBean> medicine_list;
    public String recipe_url;//"recipe_url"//处方签地址

    public Medicine_advise() {
    }

    protected Medicine_advise(Parcel in) {
        medicine_desc = in.readString();
        // createTypedArrayList uses MedicineBean.CREATOR to rebuild each element and pairs with
        // writeTypedList. A null list written there reads back as null rather than as an empty
        // list.
        medicine_list = in.createTypedArrayList(MedicineBean.CREATOR);
        recipe_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(medicine_desc);
        dest.writeTypedList(medicine_list);
        dest.writeString(recipe_url);
    }

    public static final Creator<Medicine_advise> CREATOR = new Creator<Medicine_advise>() {
        @Override
        public Medicine_advise createFromParcel(Parcel in) {
            return new Medicine_advise(in);
        }

        @Override
        public Medicine_advise[] newArray(int size) {
            return new Medicine_advise[size];
        }
    };
}
