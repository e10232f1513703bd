/*
 * Holds the settings used to open an H5 web page: title, URL, cookie and three display flags. It
 * is Parcelable so it can be passed between components. Strings and flags are written and read in
 * one fixed order, with each boolean stored as a byte.
 */
package com.evrinix.familydoctor.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeH5ConfigBean implements Parcelable {
    public String title;
    public String loadUrl;
    public String cookie;
    /**
     * Plain fields default to false and null when built with the empty constructor.
     */
    public boolean redHead;
    public boolean isShowShare;
    public boolean customTitle;

    public HomeH5ConfigBean() {
    }

    protected HomeH5ConfigBean(Parcel in) {
        title = in.readString();
        loadUrl = in.readString();
        cookie = in.readString();
        // Any nonzero byte reads back as true; writeToParcel writes only 1 or 0.
        redHead = in.readByte() != 0;
        isShowShare = in.readByte() != 0;
        customTitle = in.readByte() != 0;
    }

    public static final Creator<HomeH5ConfigBean> CREATOR = new Creator<HomeH5ConfigBean>() {
        @Override
        public HomeH5ConfigBean createFromParcel(Parcel in) {
            return new HomeH5ConfigBean(in);
        }

        @Override
        public HomeH5ConfigBean[] newArray(int size) {
            return new HomeH5ConfigBean[size];
        }
    };

    /**
     * Write order must match the Parcel constructor: three strings, then redHead, isShowShare and
     * customTitle as bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(loadUrl);
        dest.writeString(cookie);
        // Booleans go out as a byte because of the read side, which uses readByte.
        dest.writeByte((byte) (redHead ? 1 : 0));
        dest.writeByte((byte) (isShowShare ? 1 : 0));
        dest.writeByte((byte) (customTitle ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
