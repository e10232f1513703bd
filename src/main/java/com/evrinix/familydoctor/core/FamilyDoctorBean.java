package com.evrinix.familydoctor.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reply {"ret":int,"msg":String,"data":{...}}. responeData holds what a caller parsed out of
 * it (a bean, or an upload's image_url).
 */
public class FamilyDoctorBean {
    private int ret;
    private String msg;
    private JSONObject data;
    private JSONObject jsonObject;
    private Object responeData;

    /**
     * @throws JSONException when the reply has no int ret.
     */
    public FamilyDoctorBean(JSONObject jsonObject) throws JSONException {
        this.jsonObject = jsonObject;
        ret = jsonObject.getInt("ret");
        msg = jsonObject.optString("msg");
        data = jsonObject.optJSONObject("data");
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * null when the reply has no data object.
     */
    public JSONObject getData() {
        return data;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public Object getResponeData() {
        return responeData;
    }

    public void setResponeData(Object responeData) {
        this.responeData = responeData;
    }
}
