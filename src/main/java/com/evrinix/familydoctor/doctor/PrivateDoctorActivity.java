/*
 * Shows PrivateDoctorFragment under the title "私人医生". Any extras from the launching intent are
 * passed on as the fragment's arguments.
 */
package com.evrinix.familydoctor.doctor;

import android.os.Bundle;

import com.evrinix.familydoctor.BaseActivity;

public class PrivateDoctorActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initShareFragment();
		setHeaderTitle("私人医生");
	}

	/***初始化分享 的控件***/
	private void initShareFragment(){
		PrivateDoctorFragment shareFragment = new PrivateDoctorFragment();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shareFragment.setArguments(bundle);
		}
		addFragment(shareFragment,"shareFragment",false);
	}

}
