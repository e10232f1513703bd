/*
 * Reads doctordetails.json from the app's assets and parses it into a DoctorDetailsBean once, when
 * the screen is created. The click handler passes that same bean to DoctorDetailActivity under the
 * extra key "doctorDetailsBean".
 */
package com.evrinix.familydoctor.apptest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.mine.bean.DoctorDetailsBean;
import com.evrinix.familydoctor.utils.FileUtil;

public class MyTestActivity extends BaseActivity {

    DoctorDetailsBean doctorDetailsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_mytest);
        String data = FileUtil.readAssetsFile(this,"doctordetails.json");
        doctorDetailsBean = JSON.parseObject(data, DoctorDetailsBean.class);
    }

    public void onClick(View view){
        Intent intent = new Intent(this, DoctorDetailActivity.class);
        // Every click sends the bean parsed in onCreate, so edits to the asset file show up only
        // after the activity is recreated.
        intent.putExtra("doctorDetailsBean",doctorDetailsBean);
        startActivity(intent);
    }

}
