/*
 * Wraps a single UserServerBean so it can be passed as one Parcelable. The wrapped bean is its
 * only state and is written and read as a nested parcelable.
 */
package com.evrinix.familydoctor.companyserver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Service_detail implements Parcelable {

    public Service_detail() {
    }

    UserServerBean service_detail;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.service_detail, flags);
    }

    protected Service_detail(Parcel in) {
        // The class loader lets readParcelable locate UserServerBean's CREATOR when it rebuilds
        // the nested object.
        this.service_detail = in.readParcelable(UserServerBean.class.getClassLoader());
    }

    public static final Creator<Service_detail> CREATOR = new Creator<Service_detail>() {
        @Override
        public Service_detail createFromParcel(Parcel source) {
            return new Service_detail(source);
        }

        @Override
        public Service_detail[] newArray(int size) {
            return new Service_detail[size];
        }
    };
}
