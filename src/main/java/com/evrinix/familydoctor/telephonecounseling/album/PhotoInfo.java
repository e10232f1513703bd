/*
 * Describes one photo in a picked-photo list and lets it pass between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them:
 * id, local path, selected flag, network flag, network path.
 */
package com.evrinix.familydoctor.telephonecounseling.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chosen photo: a local file (moiblePath) or, when isFromNet, a path after imgHostUrl (netUrl).
 * A null moiblePath on a local photo is the trailing "add" tile.
 */
public class PhotoInfo implements Parcelable {
    private int photoId;
    private String moiblePath;
    private boolean isSelected;
    public boolean isFromNet;
    public String netUrl;

    public PhotoInfo() {
    }

    /**
     * Leaves isFromNet false; for network photos the caller sets the public field afterwards.
     */
    public PhotoInfo(int photoId, String moiblePath, String netUrl) {
        this.photoId = photoId;
        this.moiblePath = moiblePath;
        this.netUrl = netUrl;
    }

    protected PhotoInfo(Parcel in) {
        photoId = in.readInt();
        moiblePath = in.readString();
        // Each boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        isSelected = in.readByte() != 0;
        isFromNet = in.readByte() != 0;
        netUrl = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    public String getMoiblePath() {
        return moiblePath;
    }

    public void setMoiblePath(String moiblePath) {
        this.moiblePath = moiblePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read at the same position in the Parcel constructor, or
     * every later field is read shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoId);
        dest.writeString(moiblePath);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isFromNet ? 1 : 0));
        dest.writeString(netUrl);
    }
}
