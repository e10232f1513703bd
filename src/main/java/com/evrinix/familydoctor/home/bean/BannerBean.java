package com.evrinix.familydoctor.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One home banner. Parcel layout is image then url.
 */
public class BannerBean implements Parcelable {
    /** Path after imgHostUrl. */
    public String image;
    /** http link opens H5, otherwise a yzapp:// route. */
    public String url;

    public BannerBean() {
    }

    protected BannerBean(Parcel in) {
        image = in.readString();
        url = in.readString();
    }

    public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel in) {
            return new BannerBean(in);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(url);
    }
}
