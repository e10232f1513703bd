/*
 * Carries the result of a successful consultation request: an inquiry id, an integer inquiry type,
 * the text shown before and after a work-time string, and an optional video payload. The video
 * payload is a VideoData wrapper that holds a Data record, so reading it takes two null-checked
 * steps. Every class here is a plain getter/setter holder with no logic or validation.
 */
package com.evrinix.familydoctor.home.bean;

import java.io.Serializable;

/**
 * Serializable lets the object be passed whole between components; every field is a String, an int
 * or one of the nested Serializable classes, so default serialization covers the whole graph.
 */
public class ConsultationSuccess implements Serializable{
	private VideoData videoData;
	private String inquery_id; //问诊单ID
	private int type;//问诊类型
	private String front_text;//前面现实的文字
	/**
	 * No comment in the code says what format work_time has; it is stored and returned unchanged.
	 */
	private String work_time;
	private String end_text;//后面显示的文字
	public String getInquery_id() {
		return inquery_id;
	}
	public void setInquery_id(String inquery_id) {
		this.inquery_id = inquery_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getFront_text() {
		return front_text;
	}
	public void setFront_text(String front_text) {
		this.front_text = front_text;
	}
	public String getWork_time() {
		return work_time;
	}
	public void setWork_time(String work_time) {
		this.work_time = work_time;
	}
	public String getEnd_text() {
		return end_text;
	}
	public void setEnd_text(String end_text) {
		this.end_text = end_text;
	}
	public VideoData getVideoData() {
		return videoData;
	}
	public void setVideoData(VideoData videoData) {
		this.videoData = videoData;
	}
	
	/**
	 * Wraps the video Data record with its own String type, which is separate from the int type of
	 * the outer class.
	 */
	public static class VideoData implements Serializable{
		/**
		 * Null until set; callers reading getData() must check for null.
		 */
		private Data data;
		private String type;
		public Data getData() {
			return data;
		}
		public void setData(Data data) {
			this.data = data;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
	
	/**
	 * All fields are strings. Most come in pairs: a plain field and a matching "to" field
	 * (face/toFace, identifier/toIdentifier, sex/toSex, name/toName, userID/toUID). It must stay
	 * Serializable, or serializing an outer object that holds it fails with
	 * NotSerializableException.
	 */
	public static class Data implements Serializable {
		private String face;
		private String identifier;//IM的ID
		private String masterID;
		private String name;
		private String roomID;
		private String sex;
		/**
		 * Kept as a raw string; no parsing into a date or number is done here.
		 */
		private String time;//发送的时间
		private String toFace;
		private String toIdentifier;
		private String toSex;
		private String toUID;
		private String userID;
		private String videoID;//视频ID
		private String toName;
		public String getToName() {
			return toName;
		}
		public void setToName(String toName) {
			this.toName = toName;
		}
		
		public String getFace() {
			return face;
		}
		public void setFace(String face) {
			this.face = face;
		}
		public String getIdentifier() {
			return identifier;
		}
		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}
		public String getMasterID() {
			return masterID;
		}
		public void setMasterID(String masterID) {
			this.masterID = masterID;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getRoomID() {
			return roomID;
		}
		public void setRoomID(String roomID) {
			this.roomID = roomID;
		}
		public String getSex() {
			return sex;
		}
		public void setSex(String sex) {
			this.sex = sex;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getToFace() {
			return toFace;
		}
		public void setToFace(String toFace) {
			this.toFace = toFace;
		}
		public String getToIdentifier() {
			return toIdentifier;
		}
		public void setToIdentifier(String toIdentifier) {
			this.toIdentifier = toIdentifier;
		}
		public String getToSex() {
			return toSex;
		}
		public void setToSex(String toSex) {
			this.toSex = toSex;
		}
		public String getToUID() {
			return toUID;
		}
		public void setToUID(String toUID) {
			this.toUID = toUID;
		}
		public String getUserID() {
			return userID;
		}
		public void setUserID(String userID) {
			this.userID = userID;
		}
		public String getVideoID() {
			return videoID;
		}
		public void setVideoID(String videoID) {
			this.videoID = videoID;
		}
	}
	
}
