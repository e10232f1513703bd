/*
 * Holds the data read from an identity card (address, birthday, number, photo path, ethnicity,
 * name and sex) plus two local image paths. It parcels all nine strings so the object can be
 * handed between Android components.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 身份证识别信息
 */
public class IdCardBean implements Parcelable {

    public String addr;//地址
    public String brithday;//生日
    public String card_No;//身份证号
    public String img_path;//照片路径
    public String minzu;//民族
    public String name;//姓名
    public String sex;
    public String mNativePath_large;//身份证正面证
    public String mNativePath_samll;//身份证反面证

    public IdCardBean() {
    }

    /**
     * Reads the nine strings in exactly the sequence writeToParcel writes them. The two native
     * image paths come last in both methods, and any new field must take the same position in
     * each.
     */
    protected IdCardBean(Parcel in) {
        addr = in.readString();
        brithday = in.readString();
        card_No = in.readString();
        img_path = in.readString();
        minzu = in.readString();
        name = in.readString();
        sex = in.readString();
        mNativePath_large=in.readString();
        mNativePath_samll=in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addr);
        dest.writeString(brithday);
        dest.writeString(card_No);
        dest.writeString(img_path);
        dest.writeString(minzu);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(mNativePath_large);
        dest.writeString(mNativePath_samll);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<IdCardBean> CREATOR = new Creator<IdCardBean>() {
        @Override
        public IdCardBean createFromParcel(Parcel in) {
            return new IdCardBean(in);
        }

        @Override
        public IdCardBean[] newArray(int size) {
            return new IdCardBean[size];
        }
    };
}
