/*
 * Describes one home-screen floor entry (picture, title, subtitle, jump link and link type) and
 * makes it Parcelable so it can travel in Intents or Bundles. The Parcel constructor and
 * writeToParcel must handle the five strings in the same order.
 */
package com.evrinix.familydoctor.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeFloor implements Parcelable{
    // 图片
	public String picture;
	// 标题
	public String title;
	// 副标题
	public String sub_title;
	// 跳转链接
	public String jump_url;
	// url类型
	public String url_type;
	
	public HomeFloor(){
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes; any field added, removed or reordered must
	 * change both places, or values land in the wrong fields.
	 */
	public HomeFloor(Parcel source){
		picture = source.readString();
		title = source.readString();
		sub_title = source.readString();
		jump_url = source.readString();
		url_type = source.readString();
	}

	public static final Creator<HomeFloor> CREATOR = new Creator<HomeFloor>() {
		@Override
		public HomeFloor createFromParcel(Parcel source) {
			return new HomeFloor(source);
		}

		@Override
		public HomeFloor[] newArray(int size) {
			return new HomeFloor[size];
		}
	};
	
	@Override
	public int describeContents() {
		// Zero means the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(picture);
		dest.writeString(title);
		dest.writeString(sub_title);
		dest.writeString(jump_url);
		dest.writeString(url_type);
	}
	
}
