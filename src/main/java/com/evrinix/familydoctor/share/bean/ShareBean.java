/*
 * Share data a page passes on, carried between components as a Parcelable. Its four strings are
 * written and read in one fixed order.
 */
package com.evrinix.familydoctor.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a page shares to WeChat (shareSocial JSON); share_icon is a full image URL.
 */
public class ShareBean implements Parcelable {
    public String title;
    public String content;
    public String share_url;
    public String share_icon;

    public ShareBean() {
    }

    /**
     * Reads must keep the same order as writeToParcel, or fields are read into the wrong members.
     */
    protected ShareBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        share_url = in.readString();
        share_icon = in.readString();
    }

    public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
        @Override
        public ShareBean createFromParcel(Parcel in) {
            return new ShareBean(in);
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(share_url);
        dest.writeString(share_icon);
    }
}
