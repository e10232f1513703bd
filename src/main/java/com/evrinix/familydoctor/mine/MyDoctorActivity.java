/*
 * Loads a list of doctors from the server into a grid and, when a cell asks for it, fetches one
 * doctor's details and opens DoctorDetailActivity with them. onCreate builds the views and calls
 * getDoctorNet, whose listener parses the response into MyDoctorListBean and hands the doctor list
 * to a new MyDoctorAdapter. The adapter calls back into getDoctorInfoNet with a doctor_id, and
 * that listener parses a DoctorDetailsBean and passes it to the next screen as an Intent extra.
 * Both requests show the same progress dialog, and each listener dismisses it before checking that
 * the activity is still alive.
 */
package com.evrinix.familydoctor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.mine.adapter.MyDoctorAdapter;
import com.evrinix.familydoctor.mine.bean.DoctorDetailsBean;
import com.evrinix.familydoctor.mine.bean.MyDoctorListBean;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.HashMap;

public class MyDoctorActivity extends BaseActivity {
    private FamilyDoctorNetHelper<FamilyDoctorBean> mDoctorNetHelper;
    private GridView doctorGridView;
    private MyDaoctorDataListener mDoctorDataListener;
    private MyDoctorListBean myDoctorListBean;
    private MyDoctorAdapter myDoctorAdapter;
    private LoadingView mLoadErrorView;
    /**
     * 网络请求失败时的重试回调
     */
    private LoadingView.Retry mRetry = new LoadingView.Retry() {
        @Override
        public void retry() {
            //显示加载
            getDoctorNet();
        }
    };
    private FamilyDoctorNetHelper<FamilyDoctorBean> doctorInfoNetHelper;
    private DoctorInfoListener doctorInfoListener;
    /**
     * Last parsed detail response; read only inside DoctorInfoListener.onUpdate to fill the
     * Intent.
     */
    private DoctorDetailsBean doctorDetailsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_mydoctor);
        dismissHeader();
        // The error view sits in the doctor_load_error area and stays hidden until the list
        // listener asks it to show.
        mLoadErrorView = new LoadingView(this,
                R.id.doctor_load_error);
        doctorGridView = (GridView) findViewById(R.id.doctorGridView);
        findViewById(R.id.headbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first load starts here, so the grid fills without any user action.
        getDoctorNet();
    }

    public void getDoctorNet() {
        // The dialog stays up until a listener's onUpdate calls dismissDialog.
        ProgressViewDialog.show(getSupportFragmentManager(), "正在努力加载……", false);
        // A new helper and listener are built on every call, so a retry sends a fresh request
        // instead of reusing the earlier objects.
        mDoctorNetHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
        mDoctorNetHelper.publicParameters();
        mDoctorDataListener = new MyDaoctorDataListener();
        mDoctorNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl,
                ConfigNetwork.getInstance().myDoctors, mDoctorNetHelper.publicParameters(), mDoctorDataListener, null);
    }

    public void getDoctorInfoNet(int doctor_id) {
        ProgressViewDialog.show(getSupportFragmentManager(), "正在努力加载……", false);
        doctorInfoNetHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
        doctorInfoListener = new DoctorInfoListener();
        // Common parameters plus the chosen doctor; for example, doctor_id 12 adds the entry
        // "doctor_id" → 12 to the map.
        HashMap<String, Object> params = doctorInfoNetHelper.publicParameters();
        params.put("doctor_id", doctor_id);
        doctorInfoNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl,
                ConfigNetwork.getInstance().doctorInfoUrl, params, doctorInfoListener, null);
    }
    private class DoctorInfoListener implements NetDataListener<FamilyDoctorBean>{

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // Dismissing first clears the dialog even when the activity is gone or the response is
            // rejected.
            ProgressViewDialog.dismissDialog();
            if(!ActivityUtils.isActivityDestory(MyDoctorActivity.this)){
                // A null response, or a parse that yields null, only closes the dialog and shows
                // nothing else.
                if(data != null){
                    doctorDetailsBean = JSON.parseObject(
                            data.getJsonObject().toString(), DoctorDetailsBean.class);
                    if (doctorDetailsBean != null) {
                        // A ret of 1 opens the detail screen; any other value, such as 0, only
                        // toasts the server's msg.
                        if (1 == doctorDetailsBean.getRet()) {
                            Intent intent = new Intent(MyDoctorActivity.this,DoctorDetailActivity.class);
                            intent.putExtra("doctorDetailsBean", doctorDetailsBean);
                            startActivity(intent);
                        } else {
                            ToastUtil.showMessage(doctorDetailsBean.getMsg());
                        }
                    }
                }
            }

        }
    }

    private class MyDaoctorDataListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            // The error view appears when data is null or the activity is destroyed; a parsed
            // response with a null or empty doctor_list leaves the grid unchanged without it.
            if(!ActivityUtils.isActivityDestory(MyDoctorActivity.this) && data!=null){
                myDoctorListBean = JSON.parseObject(
                        data.getJsonObject().toString(), MyDoctorListBean.class);
                if (myDoctorListBean!=null && myDoctorListBean.getData()!=null
                        &&myDoctorListBean.getData().getDoctor_list()!=null
                        &&myDoctorListBean.getData().getDoctor_list().size()>0){
                    // Each successful load builds a new adapter that replaces whatever the grid
                    // showed before.
                    myDoctorAdapter = new MyDoctorAdapter(MyDoctorActivity.this);
                    myDoctorAdapter.setMyDoctorList(myDoctorListBean.getData().getDoctor_list());
                    doctorGridView.setAdapter(myDoctorAdapter);
                }
            }else {
                mLoadErrorView.displayErrorView(mRetry);
            }

        }
    }
}
