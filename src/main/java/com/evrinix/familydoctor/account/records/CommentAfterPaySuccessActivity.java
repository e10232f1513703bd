/*
 * Rating screen shown after a consultation is paid. It takes the consult record from the intent,
 * shows the doctor's face, name, department and a display score, and lets the user submit a star
 * rating. Opening the screen broadcasts "doConsultRecordsRefresh", and a successful submit
 * broadcasts it again before closing. Tapping the doctor fetches the doctor's details and opens
 * the detail screen when the reply has ret 1. Both requests go through FamilyDoctorNetHelper
 * behind a progress dialog, which each listener dismisses when its reply arrives.
 */
package com.evrinix.familydoctor.account.records;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.ConsultRecordBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.customview.RoundedImageView;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.mine.bean.DoctorDetailsBean;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.NumberUtil;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 支付完成后的评价页面
 */
public class CommentAfterPaySuccessActivity extends BaseActivity {

    /**
     * Filled from the doctor-info response and passed to DoctorDetailActivity.
     */
    private DoctorDetailsBean doctorDetailsBean;
    private ConsultRecordBean mBean;
    private TextView tv_doctorName;
    private TextView tv_department;
    private TextView tv_doctorGrade;
    private RatingBar rb_main;
    private ImageView tv_vertical_line;
    private Button bt_submit;
    private RoundedImageView riv_doctorFace;
    /**
     * The record's inquery id as a string, sent with the rating.
     */
    private String inqury_id;
    /**
     * Created on the first submit and reused for later ones, as is submitListener.
     */
    private FamilyDoctorNetHelper<FamilyDoctorBean> mSubmitecordHelper;
    private DoctorInfoListener doctorInfoListener;
    private FamilyDoctorNetHelper<FamilyDoctorBean> doctorInfoNetHelper;
    private SubmitListener submitListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mBean is read before the layout is set, because inqury_id and all the view data depend
        // on it.
        mBean = getIntent().getParcelableExtra("consultBean");
        inqury_id = "" + mBean.inquery_id;

        setLayoutView(R.layout.activity_commentafterpaysuccess);
        setHeaderTitle("评价");
        // Sent as soon as the screen opens, before any rating is submitted.
        doSendBroadCast();
        doFindView();
        doSetDataToView();

        setHeaderListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishorBack();
            }
        });
    }

    private void doFindView() {
        tv_vertical_line = (ImageView) findViewById(R.id.tv_vertical_line);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_doctorName = (TextView) findViewById(R.id.tv_doctor_name);
        tv_doctorGrade = (TextView) findViewById(R.id.tv_grade);
        riv_doctorFace = (RoundedImageView) findViewById(R.id.riv_doctorFace);
        rb_main = (RatingBar) findViewById(R.id.rb_main);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        // Submit stays enabled only while at least one star is chosen; dropping the rating below
        // one star disables it again.
        rb_main.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating >= 1.0f) {
                    bt_submit.setEnabled(true);
                } else {
                    bt_submit.setEnabled(false);
                }
            }
        });
    }

    private void doSetDataToView() {
        ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + mBean.doctor_face + "@!640x854",
                riv_doctorFace, R.mipmap.face_icon);
        if (TextUtils.isEmpty(mBean.doctor_name)) {
            doCompatForDoctorName();
        } else {
            tv_doctorName.setText(mBean.doctor_name);
        }

        tv_department.setText(mBean.department);
        // A score of 0 shows as 5.0, and any score above 0 and below 3.5 is raised to 3.5; others
        // show as they are. With the "#.0" format, 4.86 shows as "4.9分" and 3.5 as "3.5分".
        double star = NumberUtil.getDoubleValue(mBean.doctor_star);
        if (star == 0.0) {
            star = 5.0;
        } else if (star > 0.0 && star < 3.5) {
            star = 3.5;
        }
        DecimalFormat format = new DecimalFormat("#.0");
        tv_doctorGrade.setText(format.format(star) + "分");
    }

    /**
     * 没有医生姓名时显示默认名称
     */
    private void doCompatForDoctorName() {
        // The divider beside the name is hidden and the name's padding removed, so the default
        // name stands alone.
        tv_vertical_line.setVisibility(View.GONE);
        tv_doctorName.setText("1诊医生");
        tv_doctorName.setPadding(0, 0, 0, 0);
    }

    /**
     * 发送广播刷新历史记录列表
     */
    private void doSendBroadCast() {
        Intent intent = new Intent();
        intent.setAction("doConsultRecordsRefresh");
        this.sendBroadcast(intent);
    }

    public void dosubmit(View view) {
        // Disabled at once so a second tap cannot send a duplicate rating; SubmitListener
        // re-enables it when a reply fails.
        bt_submit.setEnabled(false);
        ProgressViewDialog.show(getSupportFragmentManager());
        if (mSubmitecordHelper == null) {
            mSubmitecordHelper = new FamilyDoctorNetHelper<>();
        }
        if (submitListener == null) {
            submitListener = new SubmitListener();
        }
        HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
        parameters.put("inquery_id", inqury_id);
        // The server gets whole stars, because intValue truncates: a 3.5 rating is sent as 3.
        parameters.put("star", Float.valueOf(rb_main.getRating()).intValue());
        parameters.put("doctor_id", mBean.doctor_id);
        mSubmitecordHelper.commonSendRequest(CommentAfterPaySuccessActivity.this, ConfigNetwork.getInstance().domainUrl,
                ConfigNetwork.getInstance().payThenComment, parameters, submitListener, null);
        //医生评分的统计
        MobclickAgent.onEvent(CommentAfterPaySuccessActivity.this, "end_yz_star");
    }

    public void doGotoDoctorDetail(View view) {
        if (mBean != null) {
            getDoctorInfoNet(NumberUtil.getIntValue(mBean.doctor_id));
        }
    }

    /**
     * 获得医生详情界面信息
     */
    public void getDoctorInfoNet(int doctor_id) {
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        // A new helper and listener are made on each tap, unlike the submit pair, which is reused.
        doctorInfoNetHelper = new FamilyDoctorNetHelper<>();
        doctorInfoListener = new DoctorInfoListener();
        HashMap<String, Object> params = FamilyDoctorNetHelper.publicParameters();
        params.put("doctor_id", doctor_id);
        doctorInfoNetHelper.commonSendRequest(CommentAfterPaySuccessActivity.this, ConfigNetwork.getInstance().domainUrl,
                ConfigNetwork.getInstance().doctorInfoUrl, params, doctorInfoListener, null);
    }

    private class DoctorInfoListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            // The reply may arrive after the screen is gone; in that case nothing is parsed or
            // started.
            if (ActivityUtils.isActivityDestory(CommentAfterPaySuccessActivity.this) || data == null) {
                return;
            }

            // The whole response JSON is parsed into DoctorDetailsBean. Its own ret and msg decide
            // between opening DoctorDetailActivity and showing the message.
            doctorDetailsBean = JSON.parseObject(data.getJsonObject().toString(), DoctorDetailsBean.class);
            if (doctorDetailsBean == null) {
                return;
            }
            if (1 == doctorDetailsBean.getRet()) {
                Intent intent = new Intent(CommentAfterPaySuccessActivity.this, DoctorDetailActivity.class);
                intent.putExtra("doctorDetailsBean", doctorDetailsBean);
                startActivity(intent);
            } else {
                ToastUtil.showMessage(doctorDetailsBean.getMsg());
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void onBack() {
        finishorBack();
    }

    /**
     * Finishes the activity whether or not the record came from the list.
     */
    private void finishorBack() {
        if (mBean != null && mBean.isFromList) {
            finish();
        } else {
            finish();
        }
    }

    public class SubmitListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            // A null reply is treated as a network failure: the user sees the error and can tap
            // submit again.
            if (data == null) {
                ToastUtil.showNetErrorMessage();
                if (null != bt_submit) {
                    bt_submit.setEnabled(true);
                }
                return;
            }

            if (1 == data.getRet()) {
                ToastUtil.showMessage("感谢您的评价");

                // After one second, posted on the rating bar's view, the refresh broadcast is sent
                // again and the screen closes. The submit button stays disabled in the meantime.
                rb_main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doSendBroadCast();
                        finishorBack();
                    }
                }, 1000);
            } else {
                // Any ret other than 1 re-enables submit and shows the server's message.
                if (null != bt_submit) {
                    bt_submit.setEnabled(true);
                }
                ToastUtil.showMessage(CommentAfterPaySuccessActivity.this, data.getMsg());
            }
        }
    }
}
