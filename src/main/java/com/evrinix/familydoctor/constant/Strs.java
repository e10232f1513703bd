/*
 * Holds String constants: parameter names for the shared request fields, keys for passing values,
 * image size suffixes, photo-type codes and paths on external storage. Most fields are
 * compile-time constants and are copied into callers. IMAGE_CACHE_DIR and DIR are not: they are
 * computed once, when the interface is first initialized, from the external storage directory at
 * that moment, and do not follow later changes.
 */
package com.evrinix.familydoctor.constant;

import android.os.Environment;

import java.io.File;

/**
 * 字符串常量类
 */
public interface Strs {

	public static final String PHONENAME = "Acme健康顾问";

	public static final String SEX_MAN = "M";
	public static final String SEX_WOMEN = "F";
	/**
	 * P_VERSION through APP_VERSION, together with CHANNEL, are the parameter names
	 * NetDataHelper.publicParameters puts into its map, so changing a value renames a field the
	 * server receives.
	 */
	public static final String P_VERSION = "p_version";
	public static final String SYSTEM = "system";
	public static final String SYSTEM_VERSION = "system_version";
	public static final String PHONE_MODEL = "phone_model";
	public static final String MEID = "meid";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String APP_VERSION = "app_version";
	/**
	 * This is the String "1000", not the int success code in Nums, so the two must not be compared
	 * with each other.
	 */
	public static final String NET_RESULT_SUCCESS = "1000";
	public static final String APP_NAME = "FamiliyDoctor";
	/**
	 * Ends with a slash, so a file name can be appended directly; DIR has no trailing separator
	 * and needs File.separator before a name.
	 */
	public static final String IMAGE_CACHE_DIR = Environment
			.getExternalStorageDirectory() + "/acmehealth/images/";
	public static final String DIR = Environment.getExternalStorageDirectory()
			+ File.separator + APP_NAME;
	public static final String LESION_PHOTO_UPLOAD = "lesion_photo";
	public static final String CASE_PHOTO_UPLOAD = "case_photo";
	public static final String TELEPHONE_CONSULTATION_UPLOAD = "telephone_consultation";
	public static final String CHOOSED_ALBUM_PHOTO = "choosed_album_photo";
	public static final String AVATAR_IMG_SIZE = "@!640x854";
	public static final String RECORDS_IMG_SIZE = "@!100x100";
	public static final String ADIMAGE_NAME = "adimage.png";
	public static final String HOME_AD_TYPE = "home_ad_type";
	public static final String FROM_PUSH = "is from push";
	public static final String WEB_URL = "web_url";
	public static final String WEB_PIC_URL = "share_pic";
	public static final String HEADBAR_TITLE = "headbar_title";
	public static final String PHOTO_URLS = "photo_urls";
	public static final String YAO_COOKIE_KEY = "yao_cookie";
	public static final String DEBUG_OPEN = "open-debug123";
	/**
	 * The lower-case field names differ from the values: lesion_photo holds "hc", while the String
	 * "lesion_photo" is the value of LESION_PHOTO_UPLOAD, so the two must not be swapped.
	 */
	public static final String lesion_photo = "hc";
	public static final String case_photo = "bl";
	public static final String id_card = "card";

	public static final String ADVERTYPE_ONEWTWO = "1+2";
	public static final String ADVERTYPE_TWOONE = "2+1";
	public static final String ADVERTYPE_ONEONE = "1+1";
	public static final String HEALTH_REPORT_ID = "healthReportId";
	public static final String HEALTH_TYPE_ID = "healthTypeId";
	public static final String HEALTHREPORTTYPE_ID = "HEALTHREPORTTYPE_ID";
	public static final String CONSULT_PAY_FEE = "consult_pay_fee";
	/**
	 * Its value is used as a broadcast action name, so sender and receiver must both use this same
	 * constant.
	 */
	public static final String BROADCAST_ACTION_DOREFRESH_CONSULT_LIST = "doConsultRecordsRefresh";
	public static final String ARCITLE_TITLE ="activity_title";
	public static final String CHANNEL = "channel";
	public static final String USER_PRIZE_ID = "user_prize_id";
	public static final String ACTIVITY_ID ="activity_id";



}
