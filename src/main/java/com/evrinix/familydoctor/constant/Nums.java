/*
 * Holds int and String constants: request and result codes for activities, service-state flags,
 * refresh and list markers, and named small integers. Every field is a compile-time constant, so
 * its value is copied into each class that uses it, and changing a value needs those classes to be
 * rebuilt.
 */
package com.evrinix.familydoctor.constant;

/**
 * 数字常量类
 */
public interface Nums {

	/**
	 * The two result codes (1001 and 1002) and the request code (1000) are separate values, so a
	 * result check must compare against the matching constant.
	 */
	public static final int ACTIVITY_RESULT_CODE_SUCCESS = 1002;

	public static final int ACTIVITY_RESULT_CODE = 1001;
	public static final int ACTIVITY_REQUEST_CODE = 1000;
	public static final int REQUESTCODE_ALBUM_LESION = 12;
	public static final int REQUESTCODE_ALBUM_CASE = 13;
	public static final int RESULTCODE_ALBUM = 15;
	public static final int REQUESTCODE_ALBUM_LESION_NET = 17;
	public static final int REQUESTCODE_ALBUM_CASE_NET = 18;
	public static final int REQUEST_CODE_VIEWPHOTO = 16;
	/**
	 * These two ints are a pair: 1 marks out of date and 0 marks valid.
	 */
	public static final int SERVICE_OUTOFDATE = 1;
	public static final int SREVICE_VALID = 0;
	/**
	 * These two service types are Strings, unlike most fields here, so they are compared with
	 * equals rather than ==.
	 */
	public static final String SERVICE_TYPE_ACTIVITY = "2";
	public static final String SREVICE_TYPE_COMPANY = "1";
	public static final int REQUEST_CODE_ID_CARD = 17;
	public static final int DO_REFRESH = 300001;
	public static final int INTERNATIONAL_UPDATE = 100;
	// 6007 待会诊列表
	public static final int DEPARTMENT_PENDING_CONSULTATION = 6007;
	public static final int DEPARTMENT_CONSULTATION_WAIT = 1011;// 代表现在要处理的是会诊列表。
    public static final int NUM_DOCTOR_BUSY = 4111;
	public static final int NUM_ZERO = 0;// 数字0
	public static final int NUM_ONE = 1;// 数字1
	/**
	 * Has the same value as NUM_ONE but is a separate name for network result checks;
	 * Strs.NET_RESULT_SUCCESS is a different, String value.
	 */
	public static final int NET_SUCCESS_RESULTCODE=1;
	public static final int NUM_TWO = 2;// 数字2
	public static final int NUM_THREE = 3;// 数字3
	public static final int NUM_FOUR = 4;// 数字4
	public static final int NUM_FIVE = 5;// 数字5
	public static final int NUM_SIX = 6;// 数字6
	public static final int NUM_SEVEN = 7;// 数字7
	public static final int NUM_EIGHT = 8;// 数字8
	

}
