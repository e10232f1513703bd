/*
 * Models a response holding a list of services. Each service is a UserServer carrying an id, a
 * name, dates, an image, two price strings, a description, content lines and an integer
 * service_st. The nested class writes its ten fields to a Parcel in declaration order, and its
 * Parcel constructor reads them back in exactly that order, so adding a field means editing both
 * together. toString prints the same ten fields.
 */
package com.evrinix.familydoctor.companyserver.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取服务列表实体类
 */
public class UserServerBean implements Parcelable {

    public List<UserServer> list;

    protected UserServerBean(Parcel in) {
    }

    public UserServerBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<UserServerBean> CREATOR = new Creator<UserServerBean>() {
        @Override
        public UserServerBean createFromParcel(Parcel in) {
            return new UserServerBean(in);
        }

        @Override
        public UserServerBean[] newArray(int size) {
            return new UserServerBean[size];
        }
    };

    /**
     * Static, so it can be created and parceled without an outer UserServerBean instance.
     */
    public static class UserServer implements Parcelable {

        public String service_id;
        public String service_name;
        public String service_begin_date;
        public String service_end_date;
        public String service_image;
        public String display_price;
        public String sale_price;
        public String service_desc;
        /**
         * Declared as ArrayList so the value from createStringArrayList can be assigned to it
         * directly.
         */
        public ArrayList<String> service_content;
        public int service_st;

        public UserServer() {
        }

        @Override
        public String toString() {
            // String fields are shown in single quotes, while the content list and service_st
            // appear through their own string forms.
            return "UserServer{" +
                    "service_id='" + service_id + '\'' +
                    ", service_name='" + service_name + '\'' +
                    ", service_begin_date='" + service_begin_date + '\'' +
                    ", service_end_date='" + service_end_date + '\'' +
                    ", service_image='" + service_image + '\'' +
                    ", display_price='" + display_price + '\'' +
                    ", sale_price='" + sale_price + '\'' +
                    ", service_desc='" + service_desc + '\'' +
                    ", service_content=" + service_content +
                    ", service_st=" + service_st +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.service_id);
            dest.writeString(this.service_name);
            dest.writeString(this.service_begin_date);
            dest.writeString(this.service_end_date);
            dest.writeString(this.service_image);
            dest.writeString(this.display_price);
            dest.writeString(this.sale_price);
            dest.writeString(this.service_desc);
            // writeStringList stores the count and then each string. A null list is written as a
            // count of -1, which createStringArrayList reads back as null, so null survives the
            // round trip.
            dest.writeStringList(this.service_content);
            dest.writeInt(this.service_st);
        }

        protected UserServer(Parcel in) {
            this.service_id = in.readString();
            this.service_name = in.readString();
            this.service_begin_date = in.readString();
            this.service_end_date = in.readString();
            this.service_image = in.readString();
            this.display_price = in.readString();
            this.sale_price = in.readString();
            this.service_desc = in.readString();
            this.service_content = in.createStringArrayList();
            // Read last, matching its write position after the content list.
            this.service_st = in.readInt();
        }

        public static final Creator<UserServer> CREATOR = new Creator<UserServer>() {
            @Override
            public UserServer createFromParcel(Parcel source) {
                return new UserServer(source);
            }

            @Override
            public UserServer[] newArray(int size) {
                return new UserServer[size];
            }
        };
    }
}
