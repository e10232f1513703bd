/*
 * Persists small pieces of app state in Android SharedPreferences, spread over four preference
 * files: "evrinix_start" holds cached JSON and session values that clearSharedPreferences wipes,
 * "evrinix_no_clear" holds flags and paths that the wipe leaves alone, "start_num_count" holds a
 * launch counter, and "readed_Histroy_info" holds a JSON list of read news ids. Every method opens
 * its file by name, reads with a fixed default (empty string, 0, false or true) or writes through
 * commit(), so writes finish before the method returns. Some methods take a Context and others use
 * FamilyDoctorApplication.getApp(), but both reach the same named files. The home-tips methods
 * share one timestamp: saving tips stamps the time, and isNeedRefreshTips compares that stamp with
 * the current time.
 */
package com.evrinix.familydoctor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.account.bean.NativeBeanForNews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读写应用的 SharedPreferences 数据
 */
public class SharedPreferencesUtils {
    /**
     * Keys used in the "evrinix_start" file, with two exceptions: FIRST_IN is read and written in
     * the no-clear file, and START_NUM_COUNT names both its own file and the key inside it.
     */
    private static final String USERINFO_JSON = "userinfo_json";
    private static final String FILE_START = "evrinix_start";
    private static final String FIRST_IN = "FIRST_IN";
    private static final String CHECK_UPDATE = "check_update";
    private static final String HOME_DATA = "home_data";
    private static final String HOME_NO_EVENT_TIPS = "home_no_event_tips";
    private static final String HOME_TIPS_TIME = "home_tips_time";
    private static final String START_NUM_COUNT = "start_num_count";

    /**
     * Values under this file name are not removed by clearSharedPreferences, so they survive a
     * clear of the main file.
     */
    private static final String FILE_NOCLEAR = "evrinix_no_clear";
    private static final String DB_INIT_KEY = "DB_INIT_KEY";
    private static final String INFO_READED = "INFO_READED";
    private static final String DB_PATH_KEY = "DB_PATH_KEY";
    /**
     * FILE_READED_INFO is used as a key inside the FILE_HISTORY file, not as a file name.
     */
    private static final String FILE_READED_INFO = "news_info_readed";
    private static final String FILE_HISTORY = "readed_Histroy_info";
    private static final String SERVICE_NUMBER = "SERVICE_NUMBER";
    private static final String YAO_USER_INFO = "yao_user_info";
    private static final String AV_TENCENT_INFO = "av_tencent_info";
    // 分享次数
    private static final String SHARE_COUNT = "share_count";
    private static final String MY_INQUIRY_DATA = "my_inquiry_data";

    private static final String AD_DATA_JSON = "ad_data_json";

    public static void setStartNumCount(Context context, int number) {
        SharedPreferences sp = context.getSharedPreferences(START_NUM_COUNT, context.MODE_PRIVATE);
        // commit() writes synchronously; its boolean result is dropped here, unlike the setters
        // that return it.
        sp.edit().putInt(START_NUM_COUNT, number).commit();
    }

    public static int getStartNumCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(START_NUM_COUNT, context.MODE_PRIVATE);
        return sp.getInt(START_NUM_COUNT, 0);
    }


    public static void saveUserInfoJSON(Context context, String userinfo) {
        SharedPreferences sp = context.getSharedPreferences(FILE_START, context.MODE_PRIVATE);
        sp.edit().putString(USERINFO_JSON, userinfo).commit();
    }

    public static String getUserinfoJson(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_START, context.MODE_PRIVATE);
        return sp.getString(USERINFO_JSON, "");
    }

    public static String getUserinfoJson() {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START, Context.MODE_PRIVATE);
        return sp.getString(USERINFO_JSON, "");
    }

    public static void saveCheckUpdateJSON(String userinfo) {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START, Context.MODE_PRIVATE);
        sp.edit().putString(CHECK_UPDATE, userinfo).commit();
    }

    public static String getCheckUpdateJson() {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START, Context.MODE_PRIVATE);
        return sp.getString(CHECK_UPDATE, "");
    }

    public static void saveHomeDataJSON(String userinfo) {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        sp.edit().putString(HOME_DATA, userinfo).commit();
    }

    public static String getHomeDataJson() {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        return sp.getString(HOME_DATA, "");
    }

    public static void saveAdDataJson(String adDataJson) {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        sp.edit().putString(AD_DATA_JSON, adDataJson).commit();
    }

    public static String getAdDataJson() {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        return sp.getString(AD_DATA_JSON, "");
    }

    public static void saveShareCount(int shareCount) {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        sp.edit().putInt(SHARE_COUNT, shareCount).commit();
    }

    /**
     * Moves the launch counter from 0 to 1 the first time it runs; once the stored value is 1 or
     * more it is left unchanged, so this method alone never pushes it past 1.
     */
    public static void guideLogic() {
        int count = getStartNumCount(FamilyDoctorApplication.getApp());
        if (count < 1) {
            count++;
            setStartNumCount(FamilyDoctorApplication.getApp(),count);
        }
    }

    public static void saveHomeNoEventTips(String homeEventTips) {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        sp.edit().putString(HOME_NO_EVENT_TIPS, homeEventTips).commit();
        // Stamping the time right after the tips keeps isNeedRefreshTips measuring the age of this
        // exact text.
        saveHomeTipsTime();
    }

    public static String getHomeNoEventTips() {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        return sp.getString(HOME_NO_EVENT_TIPS, "");
    }

    public static void saveHomeTipsTime() {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        sp.edit().putLong(HOME_TIPS_TIME, System.currentTimeMillis()).commit();
    }

    public static boolean isNeedRefreshTips() {
        boolean isNeed = false;
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        // 1L is the default here because no real stamp from currentTimeMillis equals 1, so it
        // marks that tips were never saved.
        Long times = sp.getLong(HOME_TIPS_TIME, 1L);

        // 1 表示还没有保存过提示时间
        if (times == 1) {
            return true;
        }

        // Formatting and then parsing drops the milliseconds, so the difference below is in whole
        // seconds: 10:00:00.900 and 10:00:01.100 differ by 1000 ms after this step, not by 200.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date start = null;
        Date end = null;
        try {
            start = sdf.parse(sdf.format(times));
            end = sdf.parse(sdf.format(System.currentTimeMillis()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long cha = end.getTime() - start.getTime();
        // Converts milliseconds to hours: 90,000,000 ms gives 25.0 and passes the test below,
        // while exactly 86,400,000 ms gives 24.0 and returns false.
        double result = cha * 1.0 / (1000 * 60 * 60);
        if (result <= 24) {
            return false;
        }

        // Past 24 hours, the result is true only if the current year, month, day of month or day of
        // week is greater than the stamp's.
        if (end.getYear() > start.getYear()) {
            return true;
        }

        // Date.getMonth counts 0 to 11; for example a stamp on 31 January and a current time on 2
        // February give 1 > 0 and return true.
        if (end.getMonth() > start.getMonth()) {
            return true;
        }

        if (end.getDate() > start.getDate()) {
            return true;
        }

        // Date.getDay is the day of the week, with Sunday as 0 and Saturday as 6.
        if (end.getDay() > start.getDay()) {
            return true;
        }
        return isNeed;
    }


    /**
     * Clears only the "evrinix_start" file: user info, update, home, ad, share-count, tips, yao,
     * AV and inquiry values. The no-clear file, the launch counter and the read-history file keep
     * their contents.
     */
    public static void clearSharedPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_START, context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    public static void savYaoUserInfoJSON(Context context, String yaouserinfo) {
        SharedPreferences sp = context.getSharedPreferences(FILE_START, context.MODE_PRIVATE);
        sp.edit().putString(YAO_USER_INFO, yaouserinfo).commit();
    }

    public static String getYaoUserinfoJson(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_START, context.MODE_PRIVATE);
        return sp.getString(YAO_USER_INFO, "");
    }

    public static void saveAVUserInfoJSON(String avuserinfo) {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        sp.edit().putString(AV_TENCENT_INFO, avuserinfo).commit();
    }

    public static String getAVUserinfoJson() {
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        return sp.getString(AV_TENCENT_INFO, "");
    }

    public static void saveMyInquiryDataJson(String dataJson){
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        sp.edit().putString(MY_INQUIRY_DATA, dataJson).commit();

    }
    public static String getMyInquiryDataJson(){
        SharedPreferences sp = FamilyDoctorApplication.getApp().getSharedPreferences(FILE_START,
                Context.MODE_PRIVATE);
        return sp.getString(MY_INQUIRY_DATA, "");

    }

    public static boolean isInit(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NOCLEAR, context.MODE_PRIVATE);
        return sp.getBoolean(DB_INIT_KEY, false);
    }

    /**
     * Only ever stores true; setInfo also stores true under this key when it saves the first read
     * id.
     */
    public static boolean setisInit(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NOCLEAR, context.MODE_PRIVATE);
        return sp.edit().putBoolean(DB_INIT_KEY, true).commit();
    }

    public static String getDBPath(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NOCLEAR, context.MODE_PRIVATE);
        return sp.getString(DB_PATH_KEY, "");
    }
    public static boolean setDBPath(Context context, String sDBPath) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NOCLEAR, context.MODE_PRIVATE);
        return sp.edit().putString(DB_PATH_KEY, sDBPath).commit();
    }

    public static boolean setServiceNumber(Context context, String serviceNubmer) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NOCLEAR, context.MODE_PRIVATE);
        return sp.edit().putString(SERVICE_NUMBER, serviceNubmer).commit();
    }
    public static String getServiceNumber(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NOCLEAR, context.MODE_PRIVATE);
        return sp.getString(SERVICE_NUMBER, "");
    }

    /**
     * Defaults to true until setFirstinInvalid stores false.
     */
    public static boolean isFirstIn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NOCLEAR, context.MODE_PRIVATE);
        return sp.getBoolean(FIRST_IN, true);
    }

    public static boolean setFirstinInvalid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NOCLEAR, context.MODE_PRIVATE);
        return sp.edit().putBoolean(FIRST_IN, false).commit();
    }

    //已经读过的新闻
    public static List<NativeBeanForNews> getReadedHistoryINfo(Context context) {
        // Reads the JSON string from the history file and parses it with fastjson into beans; any
        // exception during the read or the parse yields a new empty list instead.
        List<NativeBeanForNews> mNews;
        try {
            SharedPreferences sp = context.getSharedPreferences(FILE_HISTORY, context.MODE_PRIVATE);
            String info = sp.getString(FILE_READED_INFO, "");
            mNews = JSON.parseArray(info, NativeBeanForNews.class);
        } catch (Exception e) {
            mNews = new ArrayList<NativeBeanForNews>();
        }
        return mNews;
    }


    /**
     * Returns false for an empty id or an id already in the list; otherwise it appends the id and
     * rewrites the whole array. The result is the commit() result, or false if building the JSON
     * throws. For example, stored [{"newsId":"7"}] plus "9" is written as
     * [{"newsId":"7"},{"newsId":"9"}].
     */
    public static boolean addReadedHistoryInfo(Context context, String newsId) {
        boolean isAdded = false;
        if (TextUtils.isEmpty(newsId)) {
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(FILE_HISTORY, context.MODE_PRIVATE);

        List<NativeBeanForNews> mNews = getReadedHistoryINfo(context);

        // The parsed list may be null, so a null result is replaced by an empty list before the id
        // is added.
        if (mNews != null) {
            for (int i = 0; i < mNews.size(); i++) {
                NativeBeanForNews bean = mNews.get(i);
                if (newsId.equals(bean.newsId)) {
                    return false;
                }
            }
        } else {
            mNews = new ArrayList<NativeBeanForNews>();
        }

        NativeBeanForNews beanForNews = new NativeBeanForNews();
        beanForNews.newsId = newsId;

        mNews.add(beanForNews);

        try {
            // Only the newsId field of each bean is written back, so any other field a stored bean
            // had is dropped on this rewrite.
            JSONArray array = new JSONArray();
            for (int i = 0; i < mNews.size(); i++) {
                JSONObject object = new JSONObject();

                object.put("newsId", mNews.get(i).newsId);

                array.put(object);
            }
            isAdded = sp.edit().putString(FILE_READED_INFO, array.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isAdded;
    }

    /**
     * Keeps read ids in the no-clear file as a single "&"-joined string, e.g. "12&34" plus "56"
     * becomes "12&34&56". The first id is committed together with DB_INIT_KEY = true. It returns
     * true only when a write happened and its commit succeeded, and false for an id already
     * present.
     */
    public static boolean setInfo(String newsId, Context context) {
        boolean isAdded = false;
        SharedPreferences sp = context.getSharedPreferences(FILE_NOCLEAR, context.MODE_PRIVATE);
        String ids = sp.getString(INFO_READED, "");

        if (TextUtils.isEmpty(ids)) {
            isAdded = sp.edit().putString(INFO_READED, newsId).putBoolean(DB_INIT_KEY, true).commit();
        } else {
            boolean has = false;
            String[] ids_array = ids.split("&");
            if (ids_array != null) {
                for (int i = 0; i < ids_array.length; i++) {
                    String id_item = ids_array[i];
                    // The loop does not stop at a match; has is only checked after the loop ends.
                    if (id_item.equals(newsId)) {
                        has = true;
                    }
                }

                if (!has) {
                    ids = ids + "&";
                    ids = ids + newsId;

                    isAdded = sp.edit().putString(INFO_READED, ids).commit();
                }

            }
        }

        return isAdded;
    }

}
