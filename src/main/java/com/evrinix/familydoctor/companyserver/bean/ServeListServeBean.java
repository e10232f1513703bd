/*
 * Carries one entry of the user's service list and can travel in a Parcel. Fields are written and
 * read back in one fixed order, so writeToParcel and the Parcel constructor must change together.
 */
package com.evrinix.familydoctor.companyserver.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的服务列表
 */

public class ServeListServeBean implements Parcelable {

    /**
     * service_type : 2/1
     * service_status: 0/1
     */
    public boolean isSegmentation = false;//默认false
    public String service_id;
    public String service_name;
    public String service_content;
    public String service_begin_date;
    public String service_end_date;
    public String service_icon;
    public String service_type;
    /**
     * ServeListAdapter reads this value: 0 picks the valid style and 1 the expired style, and any
     * other value gets no style change.
     */
    public int service_status = 0;//0 有效 1失效

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes first as one byte, 1 for true and 0 for false; reading treats any nonzero
        // byte as true.
        dest.writeByte(this.isSegmentation ? (byte) 1 : (byte) 0);
        // service_type is written before service_id, out of declaration order, and the constructor
        // below reads in this same order.
        dest.writeString(this.service_type);
        dest.writeString(this.service_id);
        dest.writeString(this.service_name);
        dest.writeString(this.service_content);
        dest.writeString(this.service_begin_date);
        dest.writeString(this.service_end_date);
        dest.writeString(this.service_icon);
        dest.writeInt(this.service_status);
    }

    public ServeListServeBean() {
    }

    protected ServeListServeBean(Parcel in) {
        this.isSegmentation = in.readByte() != 0;
        this.service_type = in.readString();
        this.service_id = in.readString();
        this.service_name = in.readString();
        this.service_content = in.readString();
        this.service_begin_date = in.readString();
        this.service_end_date = in.readString();
        this.service_icon = in.readString();
        this.service_status = in.readInt();
    }

    public static final Creator<ServeListServeBean> CREATOR = new Creator<ServeListServeBean>() {
        @Override
        public ServeListServeBean createFromParcel(Parcel source) {
            return new ServeListServeBean(source);
        }

        @Override
        public ServeListServeBean[] newArray(int size) {
            return new ServeListServeBean[size];
        }
    };
}
