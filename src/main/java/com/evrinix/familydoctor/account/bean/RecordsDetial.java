/*
 * Holds a consultation record's doctor, department, descriptions, photo strings, hospital and an
 * optional EventTips entry, and parcels them between Android components. The fields are
 * package-private and reached through getter and setter pairs. The Parcel constructor and
 * writeToParcel share one field sequence, with the nested EventTips written in the middle through
 * writeParcelable. EventTips is a small Parcelable of its own that holds a long time and a
 * description.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordsDetial implements Parcelable{

	String doctor_id;
	String name;
	String department;
	String professional;
	String self_desc;
	String consult;
	EventTips book;
	String photos;
	String prescribe_photos;
	String doctor_face;
	String hospital;

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDoctor_face() {
		return doctor_face;
	}

	public void setDoctor_face(String doctor_face) {
		this.doctor_face = doctor_face;
	}

	public RecordsDetial() {

	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
	}

	public String getSelf_desc() {
		return self_desc;
	}

	public void setSelf_desc(String self_desc) {
		this.self_desc = self_desc;
	}

	public String getConsult() {
		return consult;
	}

	public void setConsult(String consult) {
		this.consult = consult;
	}

	public EventTips getBook() {
		return book;
	}

	public void setBook(EventTips book) {
		this.book = book;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public String getPrescribe_photos() {
		return prescribe_photos;
	}

	public void setPrescribe_photos(String prescribe_photos) {
		this.prescribe_photos = prescribe_photos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in the sequence writeToParcel writes. doctor_face and hospital come last in both
	 * methods even though their accessors appear first in the class.
	 */
	public RecordsDetial(Parcel source) {
		doctor_id = source.readString();
		name = source.readString();
		department = source.readString();
		professional = source.readString();
		self_desc = source.readString();
		consult = source.readString();
		// A null book written by writeParcelable reads back as null, so getBook can return null
		// after unpacking. The EventTips class loader lets the nested CREATOR be found.
		book = source.readParcelable(EventTips.class.getClassLoader());
		photos = source.readString();
		prescribe_photos = source.readString();
		doctor_face = source.readString();
		hospital = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(doctor_id);
		dest.writeString(name);
		dest.writeString(department);
		dest.writeString(professional);
		dest.writeString(self_desc);
		dest.writeString(consult);
		dest.writeParcelable(book, flags);
		dest.writeString(photos);
		dest.writeString(prescribe_photos);
		dest.writeString(doctor_face);
		dest.writeString(hospital);
	}

	/**
	 * Android looks up this static CREATOR field to unpack the class, so removing or renaming it
	 * makes unpacking fail at runtime.
	 */
	public static final Parcelable.Creator<RecordsDetial> CREATOR = new Creator<RecordsDetial>() {
		public RecordsDetial createFromParcel(Parcel source) {
			return new RecordsDetial(source);
		}
		public RecordsDetial[] newArray(int size) {
			return new RecordsDetial[size];
		}
	};

	/**
	 * Carries a long time and a description. It is parcelled inside RecordsDetial as the book
	 * field and can also be parcelled on its own.
	 */
	public static class EventTips implements Parcelable {

		long time;
		String desc;

		public EventTips() {

		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		/**
		 * Reads the long before the string, the same sequence writeToParcel uses. Changing time to
		 * another type needs matching changes to readLong and writeLong.
		 */
		public EventTips(Parcel source) {
			time = source.readLong();
			desc = source.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(time);
			dest.writeString(desc);
		}

		public static final Parcelable.Creator<EventTips> CREATOR = new Creator<EventTips>() {
			public EventTips createFromParcel(Parcel source) {
				return new EventTips(source);
			}

			public EventTips[] newArray(int size) {
				return new EventTips[size];
			}
		};

	}

}
