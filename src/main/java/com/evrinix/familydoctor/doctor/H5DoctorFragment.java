/*
 * Signed-doctor list variant that loads from the doctor_list_h5 address, adds service and status
 * filters to each request, and uses "doctor_list" as its key word.
 */
package com.evrinix.familydoctor.doctor;

import com.evrinix.familydoctor.config.ConfigNetwork;

import java.util.HashMap;

/**
 * 功    能： h5页加载医生列表
 */
public class H5DoctorFragment extends SignedDoctorFragment {
    @Override
    protected String getListUrl() {
        return ConfigNetwork.getInstance().doctor_list_h5;
    }

    @Override
    protected HashMap<String, Object> doAddExtraParams(HashMap<String, Object> parameters) {
        // A null map is returned unchanged; otherwise the service_type and status filters are
        // added to it in place.
        if (parameters != null) {
            parameters.put("service_type", "V");
            parameters.put("status", "1");
        }
        return parameters;
    }

    @Override
    protected String getKeyWord() {
        return "doctor_list";
    }
}
