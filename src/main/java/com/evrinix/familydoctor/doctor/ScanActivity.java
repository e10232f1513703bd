/*
 * Hosts ScannFragment under the title "添加医生". MyDoctorActivity starts it when it wants the user to
 * add a doctor by scanning.
 */
package com.evrinix.familydoctor.doctor;

import android.os.Bundle;

import com.evrinix.familydoctor.BaseActivity;

public class ScanActivity extends BaseActivity {


    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHeaderTitle("添加医生");
        //扫码添加医生页面
        ScannFragment addPatientFragment = new ScannFragment();
        replaceFragment(addPatientFragment, "addPatientFragment",false);
    }

}
