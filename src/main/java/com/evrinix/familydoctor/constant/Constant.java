/*
 * Holds string constants in two nested classes: one of key names, and one of single-letter
 * service-type values.
 */
package com.evrinix.familydoctor.constant;

/**
 * 全局使用到的常量
 *
 *
 */
public class Constant {

	public static class IntentKey {
		public static final String DataList = "data_list";
		public static final String DoctorId = "doctor_id";
		/**
		 * Doctor_Id's value "doctorId" differs from DoctorId's "doctor_id", so the writer and the
		 * reader of a value must use the same constant.
		 */
		public static final String Doctor_Id = "doctorId";
		public static final String InquiryKey = "InquiryKey";
		public static final String AdverType = "adver_type";

	}

	public static class IntentValue{
		public static final String SERVICE_TYPE_MOB="M";
		public static final String SERVICE_TYPE_VIO="V";
	}

}
