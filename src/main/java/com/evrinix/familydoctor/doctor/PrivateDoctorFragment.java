/*
 * Reuses SignedDoctorFragment's list behaviour for private doctors. It changes the request URL and
 * the keyword, and adds the current province from LocationBean under the key "provice".
 */
package com.evrinix.familydoctor.doctor;

import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.locationbaidu.LocationBean;

import java.util.HashMap;

public class PrivateDoctorFragment extends SignedDoctorFragment {

    @Override
    protected String getListUrl() {
        return ConfigNetwork.getInstance().privateDoctor;
    }


    @Override
    protected HashMap<String, Object> doAddExtraParams(HashMap<String, Object> map){
        // A null map is returned as null, without adding the province.
        if (map!=null){
            map.put("provice", LocationBean.getInstance().getProvince());
        }

        return  map;
    }

    @Override
    protected String getKeyWord() {
        return "doc_list";
    }
}
