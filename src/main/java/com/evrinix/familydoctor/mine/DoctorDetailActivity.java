/*
 * Shows one doctor's profile and runs three actions from it: following or unfollowing the doctor,
 * starting a phone or video consultation, and signing the doctor for a patient chosen in a picker.
 * The details come either as a serialized bean in the launching intent or from a request by doctor
 * id. doSetDataToView draws them and wires the buttons from flags that count as on only when they
 * equal "1". Each action shows a progress dialog and sends a request through a network helper. Its
 * inner listener class dismisses the dialog and continues only when the activity is still alive
 * and ret is 1. doctorDetailsBean is shared by every action, and the picker state is shared
 * through currentIndex and mPatients.
 */
package com.evrinix.familydoctor.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.PatientBean;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.constant.Nums;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.customview.RoundedImageView;
import com.evrinix.familydoctor.customview.WheelView;
import com.evrinix.familydoctor.home.MyInquiryActivity;
import com.evrinix.familydoctor.mine.bean.DoctorDetailsBean;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.DisplayUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 : 医生个人详情的页面
 */
public class DoctorDetailActivity extends BaseActivity implements WheelView.OnWheelViewListener {

    private TextView tv_phone_consult;// 电话问诊
    private TextView tv_video_consult;// 视频问诊
    private TextView tv_care;// 关注
    private TextView tv_line_status;// 门诊
    /**
     * Replaced by a new Dialog each time the patient picker opens; the cancel and confirm buttons
     * dismiss whichever dialog is current.
     */
    private Dialog selectPatientDialog;
    /**
     * Row of the patient picker that signPatient signs; this is the only state carried from the
     * wheel to the confirm button.
     */
    private int currentIndex = 0;
    /**
     * Names longer than this are cut to their first six characters plus "...", so "ABCDEFGH" is
     * listed as "ABCDEF...".
     */
    private final int patientNameLength = 6;

    //医生信息
    private RoundedImageView faceImg;// 显示头像
    private TextView doctornameText;//显示姓名
    private TextView departmentText;//科室
    private TextView professionalText;//职称
    private TextView hospitalText;//医院
    private TextView goodAtText;//擅长
    private TextView descText;//简介
    private TextView starText_front;//医生分数前半部分
    private TextView starText_behind;//医生分数后半部分

    /**
     * Recreated with a new listener on every getDoctorInfoNet call, unlike the follow, consult and
     * sign helpers, which are built once and then reused.
     */
    private FamilyDoctorNetHelper<FamilyDoctorBean> doctorInfoNetHelper;// 医生详情网络助手，用于获取医生详情信息
    private DoctorInfoListener doctorInfoListener;// 医生详情网络回调
    /**
     * Source of every field drawn on the page and of the doctor_id sent by the follow, consult and
     * sign requests; a successful detail fetch replaces it.
     */
    private DoctorDetailsBean doctorDetailsBean;
    /**
     * Stays empty when the details came from the intent and no fetch has run yet.
     */
    private String mDoctorId = "";// 医生id
    private LoadingView mLoadErrorView;// 加载失败布局

    // 关注医生
    private FamilyDoctorNetHelper<FamilyDoctorBean> mPatientListHelper;
    private PatientListListener mPatientListListener;//常用就诊人列表回调
    /**
     * One helper serves both directions; the "type" parameter chosen in doCare decides whether it
     * follows or unfollows.
     */
    private CancelCareHelper mCancelCareRequestHelper;//取消关注网络助手
    private CancleCareListener mCancelCareRecordListener;//取消关注的网络回调监听
    private SignDoctorListener mSignDoctorListListener;//签约医生回调
    /**
     * Direction of the latest follow request, true for follow; CancleCareListener reads it so the
     * success message appears only after a follow, not after an unfollow.
     */
    private boolean care = false;

    // 签约
    private ScrollView scrollView;
    private TextView tv_dosign;

    // 问诊
    private FamilyDoctorNetHelper<FamilyDoctorBean> mInquiryStartNetHelper;//请求网络获取数据的帮助器
    /**
     * Reused across taps; its status field carries the consult type from doCheckStatus to the
     * reply, so the most recent tap decides which consultation page opens.
     */
    private PayInfoResponseListener mPayInfoListener;// 问诊前请求回调

    /**
     * Patients behind the rows of the current picker; replaced each time a patient list arrives,
     * and indexed by signPatient with currentIndex.
     */
    private ArrayList<PatientBean> mPatients = new ArrayList<PatientBean>();//常用就诊人数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_doctor_detail);// 设置页面layout布局
        initView();// 初始化控件
        if (getIntent() != null) {
            // With a bean in the intent the page is drawn at once and no detail request is sent;
            // doSetDataToView does nothing when the bean or its data is null.
            doctorDetailsBean = (DoctorDetailsBean) getIntent().getSerializableExtra("doctorDetailsBean");
            doSetDataToView();
        }

        // The details are fetched only when no bean was passed in. mDoctorId, which the retry in
        // showLoadError reuses, is set by every fetch in getDoctorInfoNet.
        if (doctorDetailsBean == null) {
            mDoctorId = getIntent().getStringExtra("doctorId");
            getDoctorInfoNet(mDoctorId);// 获取医生详情数据
        }
    }

    private void doSetDataToView() {
        if (doctorDetailsBean != null && doctorDetailsBean.getData() != null) {
            // Photo URL is the image host plus the doctor's path plus the "@!640x854" suffix;
            // R.mipmap.face_icon is handed to the loader along with the view.
            ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl
                    + doctorDetailsBean.getData().getDoctor_face() + "@!640x854", faceImg, R.mipmap.face_icon);
            doctornameText.setText(doctorDetailsBean.getData().getDoctor_name());
            departmentText.setText(doctorDetailsBean.getData().getDepartment());
            professionalText.setText(doctorDetailsBean.getData().getProfessional());
            hospitalText.setText(doctorDetailsBean.getData().getHospital());
            goodAtText.setText(doctorDetailsBean.getData().getGood_at());
            descText.setText(doctorDetailsBean.getData().getDesc());
            // 星级之前的运算
            String mstarText = "";
            // A star of zero, or any value below 3.5, is shown as 3.5, so this page never shows a
            // score lower than 3.5 points.
            if (0f == doctorDetailsBean.getData().getDoctor_star() || 3.5 > doctorDetailsBean.getData().getDoctor_star()) {
                mstarText = "3.5分";
            } else {
                mstarText = doctorDetailsBean.getData().getDoctor_star() + "分";
            }
            // The score text is split at the dot into two views: 3.5 gives "3.5分", shown as "3."
            // in the front view and "5分" in the back view; 4.8 gives "4." and "8分".
            String[] texts = mstarText.split("\\.");
            if (mstarText.length() > 0) {
                starText_front.setText(texts[0] + ".");
            }
            if (mstarText.length() > 1) {
                starText_behind.setText(texts[1]);
            }

            // The scroll view is made visible here, once doctor data is present.
            scrollView.setVisibility(View.VISIBLE);
            // 二次判断关注
            if ("1".equals(doctorDetailsBean.getData().getCare_st())) {
                tv_care.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.doctor_details_follow_s), null, null);
                tv_care.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 取消关注
                        doCare(false);
                    }
                });
            } else {
                tv_care.setClickable(false);
                tv_care.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.doctor_details_follow_), null, null);
                tv_care.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 关注
                        doCare(true);
                    }
                });
            }
            // 初始化问诊模式
            // 设置电话问诊的状态
            if ("1".equals(doctorDetailsBean.getData().getPhone_online())) {
                // Only when phone_online is "1" does this call show the button in red and attach
                // the phone flow (type 0); otherwise it only turns grey here and gets no listener
                // from this call.
                tv_phone_consult.setVisibility(View.VISIBLE);
                tv_phone_consult.setBackgroundColor(ResUtil.getColor(R.color.button_red));
                tv_phone_consult.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 电话问诊
                        doGotoMyInquiryActivity(0);
                    }
                });
            } else {
                tv_phone_consult.setBackgroundColor(ResUtil.getColor(R.color.button_gray));
            }
            // 设置视频问诊的状态
            if ("1".equals(doctorDetailsBean.getData().getVideo_online())) {
                // Same rule for video: yellow and type 1 when video_online is "1", dark grey
                // otherwise.
                tv_video_consult.setVisibility(View.VISIBLE);
                tv_video_consult.setBackgroundColor(ResUtil.getColor(R.color.yellow));
                tv_video_consult.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 视频问诊
                        doGotoMyInquiryActivity(1);
                    }
                });
            } else {
                tv_video_consult.setBackgroundColor(ResUtil.getColor(R.color.button_gray_dark));
            }
            // 设置门诊状态
            if ("1".equals(doctorDetailsBean.getData().getOnline())) {
                // Enabled only when online is "1"; this view gets no click handler in this class.
                tv_line_status.setEnabled(true);
            } else {
                tv_line_status.setEnabled(false);
            }
            // 根据电话问诊和视频问诊设置问诊按钮的显示
            if ("1".equals(doctorDetailsBean.getData().getPhone_online()) && !"1".equals(doctorDetailsBean.getData().getVideo_online())) {
                tv_video_consult.setVisibility(View.GONE);
            }
            if (!"1".equals(doctorDetailsBean.getData().getPhone_online()) && "1".equals(doctorDetailsBean.getData().getVideo_online())) {
                tv_phone_consult.setVisibility(View.GONE);
            }
            if (!"1".equals(doctorDetailsBean.getData().getPhone_online()) && !"1".equals(doctorDetailsBean.getData().getVideo_online())) {
                tv_video_consult.setVisibility(View.VISIBLE);
                tv_phone_consult.setVisibility(View.VISIBLE);
                tv_video_consult.setBackgroundColor(ResUtil.getColor(R.color.button_gray_dark));
                tv_phone_consult.setBackgroundColor(ResUtil.getColor(R.color.button_gray));
            }
        }
    }

    private void doGotoMyInquiryActivity(int consultType) {
        // Tapping a consult button never opens the consultation page directly; it first asks the
        // server about unfinished consultations, and PayInfoResponseListener decides what opens.
        doCheckStatus(consultType);
    }

    private void doGotoMyinquiry(int consultType) {
        Intent intent = new Intent(this, MyInquiryActivity.class);
        // 根据问诊类型来设定标志位，电话问诊和视频问诊在这里设定不同的标志
        switch (consultType) {
            case 0:
                intent.putExtra("InquiryKey", "M");
                break;
            case 1:
                intent.putExtra("InquiryKey", "V");
                break;
        }
        // The id is turned into a string by concatenating it with "", so the extra "doctor_id" is
        // always a String.
        String doctorId = doctorDetailsBean.getData().getDoctor_id() + "";// 获取要问诊的医生的doctor_id信息
        intent.putExtra("doctor_id", doctorId);
        startActivity(intent);
    }

    //发起问诊
    private void doCheckStatus(int consultType) {
        ProgressViewDialog.show(getSupportFragmentManager(), false);// 开启加载对话框
        if (mInquiryStartNetHelper == null)// 请求网络获取数据的帮助器
            mInquiryStartNetHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
        if (mPayInfoListener == null) // 获取用户会话状态监听
            mPayInfoListener = new PayInfoResponseListener();
        // The check sends only the common parameters, with no doctor id, so it asks about the
        // user's consultations in general rather than about this doctor.
        HashMap<String, Object> mMap = FamilyDoctorNetHelper.publicParameters();
        // Stored on the listener before sending, because the reply handler has no other way to
        // know whether phone or video was tapped.
        mPayInfoListener.status = consultType;
        mInquiryStartNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().checkInquery, mMap,
                mPayInfoListener, null);
    }

    //提示弹框
    private void showAlertNotFinishDialog() {
        // The progress dialog is closed before the alert. "稍后处理" only closes the alert; "去查看"
        // opens the consultation records and finishes this page through finish() alone, so in that
        // path no DO_REFRESH result is set.
        ProgressViewDialog.dismissDialog();
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("提示", "发现有进行中的问诊，暂不能发起新问诊呦~", this, "稍后处理", ResUtil.getColor(R.color.color_dialog_btn),
                "去查看", ResUtil.getColor(R.color.color_dialog_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 稍后处理
                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //我的问诊
                        Intent intent = new Intent(DoctorDetailActivity.this, ConsultRecordsActivity.class);
                        startActivity(intent);
                        //跳转我的问诊后，关闭本页
                        DoctorDetailActivity.this.finish();
                    }
                });
    }

    @Override
    public void onSelected(int selectedIndex, String item) {
        // Called by the wheel while the user scrolls; it only records the row, and nothing is sent
        // until confirm is pressed.
        currentIndex = selectedIndex;
    }

    /**关注医生或者取消关注
     * 先不要去改动之前的数据，等待请求完网络，在更改之前的数据
     **/
    private void doCare(boolean care) {
        // Does nothing without a bean. The request carries type "1" to follow or "0" to unfollow,
        // plus the doctor's id; the page state is left as it is until the reply triggers a fresh
        // detail fetch.
        if (doctorDetailsBean != null) {
            this.care = care;
            ProgressViewDialog.show(getSupportFragmentManager(), true);// 开启加载对话框
            if (mCancelCareRequestHelper == null) {
                mCancelCareRequestHelper = new CancelCareHelper();
            }
            if (mCancelCareRecordListener == null) {
                mCancelCareRecordListener = new CancleCareListener();
            }
            HashMap<String, Object> mMap = CancelCareHelper.publicParameters();
            if (care) {
                mMap.put("type", "1");
            } else {
                mMap.put("type", "0");
            }
            if (doctorDetailsBean != null) {
                mMap.put("doctor_id", doctorDetailsBean.getData().getDoctor_id());
            }
            // The listener is attached on every call before sending, so the helper always reports
            // to this activity's CancleCareListener.
            mCancelCareRequestHelper.setmSendCancelCareRequestListener(mCancelCareRecordListener);
            mCancelCareRequestHelper.cancelCareRequest(this, mMap);
        }
    }

    //初始化医生信息页面
    public void initView() {
        // Runs in onCreate after setLayoutView and before doSetDataToView, which fills the views
        // looked up here.
        dismissHeader();
        // Bound to the base frame layout; showLoadError uses it to show the error view with its
        // retry action.
        mLoadErrorView = new LoadingView(this, R.id.activity_base_framelayout); //加载失败显示的网络布局

        tv_phone_consult = (TextView) findViewById(R.id.tv_phone_consult);
        tv_video_consult = (TextView) findViewById(R.id.tv_video_consult);
        tv_care = (TextView) findViewById(R.id.tv_care);
        tv_line_status = (TextView) findViewById(R.id.tv_line_status);
        tv_dosign = (TextView) findViewById(R.id.tv_dosign);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        faceImg = (RoundedImageView) findViewById(R.id.face_img);
        doctornameText = (TextView) findViewById(R.id.doctorname_text);
        departmentText = (TextView) findViewById(R.id.department_text);
        professionalText = (TextView) findViewById(R.id.professional_text);
        hospitalText = (TextView) findViewById(R.id.hospital_text);
        goodAtText = (TextView) findViewById(R.id.good_at_text);
        descText = (TextView) findViewById(R.id.desc_text);
        starText_front = (TextView) findViewById(R.id.star_text_front);
        starText_behind = (TextView) findViewById(R.id.star_text_behind);
        // 点击返回
        findViewById(R.id.headbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinishLogic();
            }
        });
        // 签约
        tv_dosign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSign();
            }
        });
        // 填充状态栏颜色
        mTintManager.setTintColor(ResUtil.getColor(R.color.colorDoctorDetail));
    }

    // 点击返回
    private void doFinishLogic() {
        // Both the header back button and the hardware back key lead here, so the caller receives
        // Nums.DO_REFRESH whenever the page is left this way, even if nothing changed.
        setResult(Nums.DO_REFRESH);
        finish();
    }

    //签约
    private void doSign() {
        // 判断是不是第一次点击签约
        if (SharedPreferencesUtils.isFirstIn(this)) {
            showFirstSignDialog();// 初次点击签约的提示对话框
            SharedPreferencesUtils.setFirstinInvalid(this);// 更改首次签约的标识
        } else
            doSignBody();// 非首次签约，直接触发签约功能
    }

    //初次点击签约的提示对话框
    private void showFirstSignDialog() {
        // Pressing "我知道了" closes the dialog and continues into doSignBody, so a first sign then
        // sends the same request as any later one.
        PublicDialogUtils.getInstance().showOneButtonAlertDialogSmallTextsize("签约您的私人医生", "免费签约  快速联系\r\n签约医生可读取您的全部问诊记录并全面跟进您的健康状况", this,
                "我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 初次签约，点击提示对话框的我知道了之后的跳转逻辑
                        PublicDialogUtils.getInstance().dismissDialog();
                        doSignBody();
                    }
                }, false);
    }

    //提示用户签约医生的主体功能
    private void doSignBody() {
        // First step of signing: checkPatientSign is sent with the doctor id, and
        // PatientListListener passes a successful reply to doGetPatientListSuccess, which opens
        // the picker. Nothing is sent without a bean.
        if (doctorDetailsBean != null) {
            // 开启加载对话框
            ProgressViewDialog.show(getSupportFragmentManager(), true);
            if (mPatientListHelper == null) {
                mPatientListHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
            }
            if (mPatientListListener == null) {
                mPatientListListener = new PatientListListener();
            }
            HashMap<String, Object> mMap = FamilyDoctorNetHelper.publicParameters();
            mMap.put("doctor_id", doctorDetailsBean.getData().getDoctor_id());
            mPatientListHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().checkPatientSign, mMap, mPatientListListener,
                    null);
        }
    }

    //获取常用就诊人信息：用于提示签约用户选择并提交签约信息
    private void doGetPatientListSuccess(FamilyDoctorBean data) {
        try {
            // The local list shadows the field of the same name; the field is only replaced in
            // doCommonPatientListFragment. A missing "patient_list" key throws JSONException, and
            // an empty list gives the same failure toast.
            ArrayList<PatientBean> mPatients = (ArrayList<PatientBean>) JSON.parseArray(data.getData().getJSONArray("patient_list").toString(), PatientBean.class);
            if (mPatients != null && mPatients.size() > 0) {
                doCommonPatientListFragment(mPatients);
            } else {
                ToastUtil.showMessage(this, "获取就诊人信息失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showMessage(this, "获取就诊人信息失败");
        }
    }

    private void doCommonPatientListFragment(ArrayList<PatientBean> mPatients) {
        this.mPatients = mPatients;
        setHeaderTitle("常用就诊人");
        List<String> mItems = new ArrayList<String>();
        for (int i = 0; i < mPatients.size(); i++) {
            PatientBean bean = mPatients.get(i);
            // The shortened name is written back into the bean, so the list in mPatients keeps the
            // cut name, not the full one.
            if (bean.name != null && bean.name.length() > patientNameLength) {
                bean.name = bean.name.substring(0, patientNameLength) + "...";
            }
            // 计算就诊人的年龄
            String age = "";
            // The birthday must be "yyyy-MM-dd"; a null birthday is parsed as "", which throws
            // ParseException, so that row gets no age.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(bean.birthday == null ? "" : bean.birthday);
                Date date2 = new Date();
                long time = date2.getTime() - date.getTime();
                // Years are whole calendar years, so someone born 2 years 3 months ago shows
                // "2岁". Under one year, months are 2,628,000,000 ms each (365/12 days). A few days
                // old gives 0, which is shown as 1月. An unparseable birthday leaves the age empty.
                long year = DateTimeUtils.yearsBetween(date, date2);
                if (year > 0) {
                    age = age + " " + year + "岁 ";
                } else {
                    year = time / (1000L * 60 * 60 * 24 * 365 / 12);
                    if (year == 0) {
                        year = 1;
                    }
                    age = age + " " + year + "月 ";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A row is the name, then 男 for sex "M" and 女 for any other value, null included, then
            // the age; a patient born 35 years ago reads as name, 男 and " 35岁 ", joined by runs of
            // spaces.
            mItems.add(bean.name + "      " + ("M".equals(bean.sex) ? "男" : "女") + "     " + age);
        }
        doshowWindow(mItems);
    }

    private void doshowWindow(List<String> mItems) {
        // The picker dialog spans the full screen width, is 400 dp tall converted to pixels, and
        // is pinned to the bottom; its content is the layout_choose_sex layout with the patient
        // rows put into its wheel.
        selectPatientDialog = new Dialog(this, R.style.dialog);
        Window dialogWindow = selectPatientDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = d.widthPixels;
        lp.height = DisplayUtils.dipTopx(400, this);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_sex, null);// 获取自定义布局
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = getResources().getDisplayMetrics().widthPixels;
        WheelView wheel = (WheelView) view.findViewById(R.id.wheelView);
        // Each new picker starts at row 0; the wheel reports each selection back to onSelected,
        // which updates currentIndex.
        currentIndex = 0;
        wheel.onWheelViewListener = this;
        wheel.setItems(mItems);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPatientDialog != null) {
                    selectPatientDialog.dismiss();
                }
            }
        });
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sends the sign request for the recorded row and then closes the dialog;
                // cancel only closes it.
                signPatient();
                if (selectPatientDialog != null) {
                    selectPatientDialog.dismiss();
                }
            }
        });
        selectPatientDialog.setContentView(view, params);
        selectPatientDialog.show();
    }

    private void signPatient() {
        // currentIndex is 0 as the picker opens, then comes from onSelected on the wheel. An index
        // outside the current list sends no request.
        if (mPatients.size() > currentIndex && currentIndex != -1) {
            PatientBean bean = mPatients.get(currentIndex);
            if (mPatientListHelper == null) {
                mPatientListHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
            }
            if (mSignDoctorListListener == null) {
                mSignDoctorListListener = new SignDoctorListener();
            }
            // The sign request goes through the same helper as the patient-list request, with
            // doctor_id and patient_id, and its reply goes to SignDoctorListener. No progress
            // dialog is shown by this method.
            HashMap<String, Object> mMap = FamilyDoctorNetHelper.publicParameters();
            mMap.put("doctor_id", doctorDetailsBean.getData().getDoctor_id());
            mMap.put("patient_id", bean.patient_id);
            mPatientListHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().signDoc, mMap,
                    mSignDoctorListListener, null);
        }
    }

    //医生详情-关注或者取消关注
    public class CancleCareListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            // Success needs the activity to be alive and ret to be 1. A reply with ret 1 that
            // arrives after the activity is destroyed is not null and has ret 1, so it meets
            // neither error branch and nothing is shown. The same pattern holds in every listener
            // here.
            if (!ActivityUtils.isActivityDestory(DoctorDetailActivity.this) && data != null && data.getRet() == 1) {
                if (care) {
                    ToastUtil.showMessageCustom(DoctorDetailActivity.this, "关注成功!\r\n您可以去我的医生中找到TA~");
                }
                // 取消关注或者关注完成重新获取数据
                getDoctorInfoNet(doctorDetailsBean.getData().getDoctor_id() + "");
            } else {
                if (data == null) {
                    ToastUtil.showNetErrorMessage();
                } else if (1 != data.getRet()) {
                    ToastUtil.showMessage(DoctorDetailActivity.this, data.getMsg());
                }
            }
        }
    }

    //问诊前获取预付信息与状态信息的回调
    public class PayInfoResponseListener implements NetDataListener<FamilyDoctorBean> {

        /**
         * Consult type to open once the check passes: 0 for phone, 1 for video, set by
         * doCheckStatus.
         */
        public int status;

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            if (!ActivityUtils.isActivityDestory(DoctorDetailActivity.this) && data != null && data.getRet() == 1) {
                doGetPayInfoSuccess(data);
            } else {
                if (data == null) {
                    ProgressViewDialog.dismissDialog();
                    ToastUtil.showNetErrorMessage();
                } else if (1 != data.getRet()) {
                    ProgressViewDialog.dismissDialog();
                    ToastUtil.showMessage(DoctorDetailActivity.this, data.getMsg());
                }
            }
        }

        private void doGetPayInfoSuccess(FamilyDoctorBean data) {

            JSONObject resultObj = null;
            if (data.getData() != null) {
                resultObj = data.getData();
            }
            // A status of "1", "2" or "3" means an unfinished consultation and shows the alert;
            // any other status, or no data object at all, opens the consultation page with the
            // stored type.
            if (resultObj != null && ("1".equals(resultObj.optString("status")) || "2".equals(resultObj.optString("status")) || "3".equals(resultObj.optString("status")))) {
                showAlertNotFinishDialog();
            } else {
                doGotoMyinquiry(status);
            }
        }
    }

    //医生的签约结果回调
    public class SignDoctorListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            if (!ActivityUtils.isActivityDestory(DoctorDetailActivity.this) && data != null && data.getRet() == 1) {
                // A successful sign only shows a toast; the page is not fetched or redrawn.
                ToastUtil.showMessageCustom(DoctorDetailActivity.this, "签约成功！\r\n您可以去我的医生中找TA~");
            } else {
                if (data == null) {
                    ToastUtil.showMessageCustomNetWorkError(DoctorDetailActivity.this);
                } else if (1 != data.getRet()) {
                    ToastUtil.showMessageCustom(DoctorDetailActivity.this, data.getMsg());
                }
            }
        }
    }

    //签约医生页面-获取常用就诊人信息的回调
    public class PatientListListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            if (!ActivityUtils.isActivityDestory(DoctorDetailActivity.this) && data != null && data.getRet() == 1) {
                doGetPatientListSuccess(data);
            } else {
                if (data == null) {
                    ToastUtil.showMessageCustomNetWorkError(DoctorDetailActivity.this);
                } else if (1 != data.getRet()) {
                    ToastUtil.showMessageCustom(DoctorDetailActivity.this, data.getMsg());
                }
            }
        }
    }

    //医生详情页面-获取数据的网络回调
    private class DoctorInfoListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            if (!ActivityUtils.isActivityDestory(DoctorDetailActivity.this) && data != null && data.getRet() == 1) {
                // The whole response is parsed again into DoctorDetailsBean and replaces the
                // previous bean; its own ret is checked as well. An inner ret other than 1 shows
                // only a toast, not the retry view.
                doctorDetailsBean = JSON.parseObject(data.getJsonObject().toString(), DoctorDetailsBean.class);
                if (doctorDetailsBean != null) {
                    if (1 == doctorDetailsBean.getRet()) {
                        doSetDataToView();
                    } else {
                        ToastUtil.showMessage(doctorDetailsBean.getMsg());
                    }
                }
            } else {
                // A null reply or an outer ret other than 1 shows a toast and then the retry view.
                if (data == null) {
                    ToastUtil.showNetErrorMessage();
                    showLoadError();
                } else if (1 != data.getRet()) {
                    ToastUtil.showMessage(DoctorDetailActivity.this, data.getMsg());
                    showLoadError();
                }
            }
        }
    }

    // 医生详情获取数据包网络请求方法
    public void getDoctorInfoNet(String doctorId) {
        // The id is stored before sending so a later retry from showLoadError asks for the same
        // doctor; the reply goes to the new DoctorInfoListener.
        mDoctorId = doctorId;
        ProgressViewDialog.show(getSupportFragmentManager(), true);// 开启加载对话框
        doctorInfoNetHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
        doctorInfoListener = new DoctorInfoListener();
        // 设置请求参数
        HashMap<String, Object> params = FamilyDoctorNetHelper.publicParameters();
        params.put("doctor_id", doctorId);
        doctorInfoNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().doctorInfoUrl, params, doctorInfoListener,
                null);
    }

    // 加载失败事件
    private void showLoadError() {
        ProgressViewDialog.dismissDialog();// 关闭加载对话框
        // Each retry calls getDoctorInfoNet again with mDoctorId, which shows the progress dialog
        // and builds a new helper and listener.
        mLoadErrorView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {// 点击加载失败按钮重新加载
                getDoctorInfoNet(mDoctorId);
            }
        });
    }

    //点击返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key returns true so the system does not also handle it; it sets the same
        // DO_REFRESH result as the header button. Every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinishLogic();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
