/*
 * Holds one news article (URL, text, images, id, title, times and click count) as public strings
 * and makes it Parcelable. The Parcel constructor reads the eleven strings in exactly the order
 * writeToParcel writes them. All values, including times and the click count, stay strings, so any
 * parsing is done by the caller.
 */
package com.evrinix.familydoctor.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NewBean implements Parcelable {
    public String articleURL;
    public String createTime;
    public String newsContent;
    public String newsDesc;
    public String newsFaceImg;
    public String newsId;
    public String newsThumbImg;
    public String newsTitle;
    public String pushTime;
    public String randClick;
    public String saveTime;




    /**
     * Used when fields are filled in one by one; every field starts as null.
     */
    public NewBean() {
    }

    /**
     * The framework looks up this CREATOR to rebuild NewBean objects and arrays from a Parcel.
     */
    public static final Creator<NewBean> CREATOR = new Creator<NewBean>() {
        @Override
        public NewBean createFromParcel(Parcel in) {
            return new NewBean(in);
        }

        @Override
        public NewBean[] newArray(int size) {
            return new NewBean[size];
        }
    };

    /**
     * Public, unlike the other beans' protected Parcel constructors. The read order must match
     * writeToParcel string for string, or fields such as newsId and newsTitle get swapped.
     */
    public NewBean(Parcel in) {
        this.articleURL = in.readString();
        this.createTime = in.readString();
        this.newsContent = in.readString();
        this.newsDesc = in.readString();
        this.newsFaceImg = in.readString();
        this.newsId = in.readString();
        this.newsThumbImg = in.readString();
        this.newsTitle = in.readString();
        this.pushTime = in.readString();
        this.randClick = in.readString();
        this.saveTime = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven strings in declaration order; keep this in step with the Parcel
     * constructor when fields change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.articleURL);
        dest.writeString(this.createTime);
        dest.writeString(this.newsContent);
        dest.writeString(this.newsDesc);
        dest.writeString(this.newsFaceImg);
        dest.writeString(this.newsId);
        dest.writeString(this.newsThumbImg);
        dest.writeString(this.newsTitle);
        dest.writeString(this.pushTime);
        dest.writeString(this.randClick);
        dest.writeString(this.saveTime);
    }
    
    
    
}
