/*
 * Hosts an H5DoctorFragment under the title "问诊医生" and hands it the launching intent's extras.
 */
package com.evrinix.familydoctor.doctor;

import android.os.Bundle;

import com.evrinix.familydoctor.BaseActivity;

/**
 * 功    能：问诊医生H5列表
 */
public class H5DoctorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initShareFragment();
        setHeaderTitle("问诊医生");
    }

    private void initShareFragment() {
        H5DoctorFragment shareFragment = new H5DoctorFragment();
        Bundle bundle = getIntent().getExtras();
        // When the activity is started without extras, the fragment receives no arguments.
        if (bundle != null) {
            shareFragment.setArguments(bundle);
        }
        addFragment(shareFragment, "shareFragment", false);
    }
}
