/*
 * Builds JSON replies in a ret, msg and data envelope whose service list and detail contents are
 * empty.
 */
package com.evrinix.familydoctor.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务列表/详情的本地模拟回复(空数据)
 */
public class MockDataUtil {

    /**
     * context is not used; the reply holds ret 1, an empty msg, and data with empty online_list
     * and offline_list arrays.
     */
    public static String getServeListData(Context context) {
        return reply("online_list", new JSONArray(), "offline_list", new JSONArray());
    }

    /**
     * data holds an empty service_detail object and an empty list array.
     */
    public static String getServeDetailData(Context context) {
        return reply("service_detail", new JSONObject(), "list", new JSONArray());
    }

    private static String reply(String key1, Object value1, String key2, Object value2) {
        try {
            JSONObject data = new JSONObject().put(key1, value1).put(key2, value2);
            return new JSONObject().put("ret", 1).put("msg", "").put("data", data).toString();
        } catch (JSONException e) {
            // If building fails, the fallback still carries ret and msg but no data.
            return "{\"ret\":1,\"msg\":\"\"}";
        }
    }
}
