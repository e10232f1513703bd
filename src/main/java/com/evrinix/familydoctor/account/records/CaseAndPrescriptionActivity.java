/*
 * Shows the medical record and prescription of one video inquiry and lets the user add photos to
 * it and submit them. On creation the record is fetched by the "inquery_id" extra, and
 * CaseDetailListener parses it into a MedicineCaseBean that fills the patient fields and builds
 * two photo lists, prescription photos and patient photos, each closed by an empty placeholder
 * entry. Locally chosen photos are uploaded one by one, and MCaseListener and MLesionListener
 * collect the returned URLs in two buffers and count the successes. When both counts reach the
 * number of uploads started, sendConsultationRequest merges them with the URLs already on the
 * server and submits both lists. Submitting needs the record loaded first, and doUpdatePhotos
 * resets the buffers and counters before each round.
 */
package com.evrinix.familydoctor.account.records;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.AddPatientBean;
import com.evrinix.familydoctor.account.bean.MedicineCaseBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.constant.Nums;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.home.consultation.SendUploadPhoto;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.telephonecounseling.UserLesionCaseAdapter;
import com.evrinix.familydoctor.telephonecounseling.UserLesionCaseAdapterForNet;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoChooseActivity;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoInfo;
import com.evrinix.familydoctor.telephonecounseling.album.ViewPhotoActivity;
import com.evrinix.familydoctor.telephonecounseling.net.TelephoneCounselingNetHelper;
import com.evrinix.familydoctor.telephonecounseling.view.MyGridView;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.PermissionUtil;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the click listener for the patient info row, the two add-photo icons and the submit
 * button, all registered in initmView.
 */
public class CaseAndPrescriptionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receives the result of the final submission made through mConsultationNetHelper.
     */
    private ConsultationListener consultationListener;
    private TelephoneCounselingNetHelper mConsultationNetHelper; //会诊资料使用
    /**
     * Null until the case detail request succeeds; sendConsultationRequest and the patient-info
     * result branch read it, so both need the detail loaded.
     */
    private MedicineCaseBean mMedicineCaseBean;
    /**
     * Read from the intent extra in onCreate and reused by the retry in showLoadError, so a retry
     * asks for the same inquiry.
     */
    private String inquiryId = "";
    private LinearLayout ll_patient_info;
    private TextView tv_sex_and_age,tv_userName,tv_real_name,tv_province_city_county,tv_detail_region,
            tv_inquery_create_time,tv_department;
    private TextView tv_detail_02;
    private LinearLayout photoTextTips, photoTextTips1;
    private Button bt_updatePhotos;
    private ScrollView sv_main;
    private LoadingView mLoadErrorView;
    private MCaseListener mCaseListener;
    private MLesionListener mLesionListener;
    //个案图片集合
    private ArrayList<PhotoInfo> mCaseList;
    /**
     * Patient photos, sent as "photos". Like mCaseList (sent as "prescribe_photos"), the loops in
     * this class skip its last entry as a placeholder.
     */
    private ArrayList<PhotoInfo> mLesionList;
    private UserLesionCaseAdapter mCaseAdapter, mLesionAdapter;
    /**
     * Permission request codes. onRequestPermissionsResult maps the first to the prescription grid
     * (type 0) and the second to the patient photo grid (type 1).
     */
    public static final int REQUEST_CHOOSE_ALBUM1 = 100;
    public static final int REQUEST_CHOOSE_ALBUM2 = 101;
    private MyGridView consultationPhotoLayout, consultationPhotoLayout1;
    private ImageView photoAddIcon, photoAddIcon1;
    private FamilyDoctorNetHelper<FamilyDoctorBean> mCaseDetailHelper;
    private CaseDetailListener mCaseDetailListener;
    /**
     * Counts of successful upload callbacks in the current round. They are compared with
     * updateCaseSize and updateLesionSize to decide when to submit.
     */
    private int mCaseImgIndex = 0;
    private int mLesionImgIndex = 0;
    /**
     * Comma-joined URLs returned by the uploads of this round. sendConsultationRequest appends the
     * server-side URLs after them.
     */
    private StringBuffer prescribe_photos = new StringBuffer();
    private StringBuffer photos = new StringBuffer();
    /**
     * Number of uploads started in this round for each list; these are the targets the callback
     * counters must reach.
     */
    private int updateLesionSize = 0;
    private int updateCaseSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_case_and_prescription);
        MobclickAgent.onEvent(this, "video_inquiry_yz_case_history");
        setHeaderTitle("病历及处方");
        initmView();
        Intent i = getIntent();
        // If the extra is absent this is null, and it is sent as the request parameter as is.
        inquiryId = i.getStringExtra("inquery_id");
        doGetCaseDetail(inquiryId);
        // The upload and submit helper is only used on submit, which needs the lists that
        // initPhotoView builds once the detail arrives.
        doInitOtherThing();
    }

    /**
     * All three listeners go on one TelephoneCounselingNetHelper. That helper is passed to every
     * upload and makes the final edit_medi_in_video call.
     */
    private void doInitOtherThing() {
        mConsultationNetHelper = new TelephoneCounselingNetHelper();
        mCaseListener = new MCaseListener();
        mLesionListener = new MLesionListener();
        consultationListener = new ConsultationListener();
        mConsultationNetHelper.setmCaseListener(mCaseListener);
        mConsultationNetHelper.setmLesionListener(mLesionListener);
        mConsultationNetHelper.setmConsultationListener(consultationListener);
    }

    /**
     * 提交完成后关闭页面
     * @param data
     */
    private void doUpdatePhotosSuccess(FamilyDoctorBean data){
        ToastUtil.showMessage(this, "提交成功");
        finish();
    }

    public class ConsultationListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // Success needs a live activity, a non-null result and ret 1. Any other outcome
            // dismisses the progress dialog and shows the upload error, and the page stays open so
            // the user can submit again.
            if (!ActivityUtils.isActivityDestory(CaseAndPrescriptionActivity.this) && data != null && data.getRet() == 1) {
                doUpdatePhotosSuccess(data);
            } else {
                ProgressViewDialog.dismissDialog();
                ToastUtil.showMessage(R.string.uploadimage_error);
            }
        }
    }

    /**
     * Handles results for patient photo uploads. Each success adds one URL to photos and may
     * trigger the submission.
     */
    public class MLesionListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            if (data != null && data.getRet() == 1) {
                // Increments before appending so the first URL goes in without a leading comma;
                // later ones get ",url", e.g. "a" then "a,b".
                mLesionImgIndex++;
                //患者照片
                if (mLesionImgIndex == 1) {
                    photos.append(data.getResponeData());
                } else {
                    photos.append("," + data.getResponeData());
                }
                // Only the callback that completes both counts submits, whichever kind finishes
                // last. Example with 2 prescription and 1 patient upload: after the patient photo
                // (0/2, 1/1) nothing happens, after the first prescription photo (1/2) nothing,
                // after the second (2/2, 1/1) it submits.
                if (mCaseImgIndex == updateCaseSize && mLesionImgIndex == updateLesionSize) {
                    sendConsultationRequest();
                }

            } else {
                // A failed upload does not increment the counter, so the targets are never reached
                // and this round is not submitted. A new tap on submit starts over from
                // doUpdatePhotos.
                ProgressViewDialog.dismissDialog();
                ToastUtil.showMessage(R.string.uploadimage_error);
            }
        }
    }

    /**
     * 提交图片上传数据
     */
    public void sendConsultationRequest() {
        HashMap<String, Object> patJson = TelephoneCounselingNetHelper.publicParameters();
        patJson.put("inquery_id", mMedicineCaseBean.inquery_id);

        // Server-side photos keep their existing URLs and are appended after the newly uploaded
        // ones, each with a leading comma. Uploaded "a" plus server "b" and "c" gives "a,b,c".
        for (int i = 0; i < mCaseList.size(); i++) {
            PhotoInfo info = mCaseList.get(i);
            if (info.isFromNet) {
                prescribe_photos.append("," + info.netUrl);
            }
        }

        for (int j = 0; j < mLesionList.size(); j++) {
            PhotoInfo info = mLesionList.get(j);
            if (info.isFromNet) {
                photos.append("," + info.netUrl);
            }
        }

        String prescirbe_s = "";
        String photos_s = "";
        // With no uploads the buffer starts with a comma, e.g. ",b,c", so the first character is
        // dropped to give "b,c". An empty buffer leaves the value as an empty string.
        if (!TextUtils.isEmpty(prescribe_photos.toString())) {
            if (",".equals(prescribe_photos.substring(0, 1))) {
                prescirbe_s = prescribe_photos.subSequence(1, prescribe_photos.length()).toString();
            } else {
                prescirbe_s = prescribe_photos.toString();
            }
        }
        if (!TextUtils.isEmpty(photos.toString())) {
            if (",".equals(photos.substring(0, 1))) {
                photos_s = photos.subSequence(1, photos.length()).toString();
            } else {
                photos_s = photos.toString();
            }
        }
        // Both keys are always put, so a list with no photos is sent as an empty string.
        patJson.put("prescribe_photos", prescirbe_s);
        patJson.put("photos", photos_s);
        mConsultationNetHelper.edit_medi_in_video(this, patJson);
    }

    /**
     * 初始化视图（只显示资料）
     */
    private void initmView() {
        sv_main = (ScrollView) findViewById(R.id.sv_main);
        //得到BaseActivity里面显示加载错误的Layout
        mLoadErrorView = new LoadingView(this, R.id.activity_base_framelayout);
        tv_sex_and_age= (TextView)findViewById(R.id.tv_sex_and_age);
        tv_userName= (TextView)findViewById(R.id.tv_patient_name);
        tv_province_city_county= (TextView)findViewById(R.id.tv_province_city_county);
        tv_detail_region= (TextView)findViewById(R.id.tv_detail_region);
        tv_inquery_create_time= (TextView)findViewById(R.id.tv_inquiry_create_time);
        tv_department= (TextView)findViewById(R.id.tv_department);
        tv_real_name= (TextView)findViewById(R.id.tv_real_name);
        photoTextTips = (LinearLayout) findViewById(R.id.consultation_photo_tips);
        photoTextTips1 = (LinearLayout) findViewById(R.id.consultation_photo_tips1);
        bt_updatePhotos = (Button) findViewById(R.id.bt_updatePhotos);
        tv_detail_02= (TextView) findViewById(R.id.tv_detail_region_02);
        ll_patient_info= (LinearLayout)findViewById(R.id.ll_patient_info);
        consultationPhotoLayout = (MyGridView) findViewById(R.id.consultation_photo_layout);
        consultationPhotoLayout1 = (MyGridView) findViewById(R.id.consultation_photo_layout1);
        photoAddIcon = (ImageView) findViewById(R.id.photo_add_icon);
        photoAddIcon.setOnClickListener(this);
        photoAddIcon1 = (ImageView) findViewById(R.id.photo_add_icon1);
        photoAddIcon1.setOnClickListener(this);
        // The patient info row opens the editor; the two icons open the photo chooser after the
        // storage permission check in onClick.
        ll_patient_info.setOnClickListener(this);
        bt_updatePhotos.setOnClickListener(this);
    }
    /**
     * Shows a blocking progress dialog and posts inquery_id with the public parameters to the
     * getMedi_in_Video endpoint. The helper and listener are created on the first call and reused
     * on retries. CaseDetailListener dismisses the dialog.
     */
    private void doGetCaseDetail(String inquery_id) {
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        if(mCaseDetailHelper == null){
            mCaseDetailHelper = new FamilyDoctorNetHelper<>();
        }
        if(mCaseDetailListener == null ){
            mCaseDetailListener = new CaseDetailListener();
        }
        HashMap<String, Object> patJson =
                FamilyDoctorNetHelper.publicParameters();
        patJson.put("inquery_id", inquery_id);
        mCaseDetailHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl,
                ConfigNetwork.getInstance().getMedi_in_Video, patJson, mCaseDetailListener, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the storage permissions are granted, the chooser opens for the grid that matches
        // the request code. On denial nothing happens.
        switch (requestCode) {
            case REQUEST_CHOOSE_ALBUM1:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    } else {
                        startPhotoChoose(0);
                    }
                }
                break;
            case REQUEST_CHOOSE_ALBUM2:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    } else {
                        startPhotoChoose(1);
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_patient_info:
                //修改患者信息
                goToModifyPatientInfo();
                break;
            case R.id.photo_add_icon:
                // Below Android M permissions are granted at install, so the chooser is opened
                // right after the request without waiting for a result.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    PermissionUtil.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    }, REQUEST_CHOOSE_ALBUM1);
                    startPhotoChoose(0);
                } else {
                    // From M on, the chooser opens at once only if both storage permissions are
                    // held; otherwise it opens from onRequestPermissionsResult after a grant.
                    if (!PermissionUtil.hasSelfPermission(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    })) {
                        PermissionUtil.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                        }, REQUEST_CHOOSE_ALBUM1);
                    } else {
                        startPhotoChoose(0);
                    }
                }
                break;
            case R.id.photo_add_icon1:
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    PermissionUtil.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    }, REQUEST_CHOOSE_ALBUM2);
                    startPhotoChoose(1);
                } else {
                    if (!PermissionUtil.hasSelfPermission(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    })) {
                        PermissionUtil.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                        }, REQUEST_CHOOSE_ALBUM2);
                    } else {
                        startPhotoChoose(1);
                    }
                }
                break;

            case R.id.bt_updatePhotos: //提交资料
                // The button is disabled for 2000 ms so a quick second tap cannot start another
                // round, which would reset the counters and buffers while uploads are running.
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 2000);
                doUpdatePhotos();
                break;

            default:
                break;
        }
    }
    /**
     * 提交图片上传
     */
    private void doUpdatePhotos() {
        prescribe_photos = new StringBuffer();
        photos = new StringBuffer();
        mCaseImgIndex = 0;
        mLesionImgIndex = 0;
        updateCaseSize = 0;
        updateLesionSize = 0;
        MobclickAgent.onEvent(this, "case_history_yz_submit");
        sendConsultationPhotoRequest();
    }

    public void sendConsultationPhotoRequest() {

        ProgressViewDialog.show(getSupportFragmentManager(), "资料上传中...", false);
        //判断资料是否有新增(本地资料)
        if (mLesionList.size() <= 1 && mCaseList.size() <= 1) {
            sendConsultationRequest();
            return;
        }

        boolean hasSomeThing = false;
        // The last entry is the placeholder and is skipped. Only photos not yet on the server are
        // uploaded, each tagged "bl" for this list.
        for (int i = 0; i < mCaseList.size() - 1; i++) {
            PhotoInfo info = mCaseList.get(i);
            if(!info.isFromNet){
                hasSomeThing = true;
                // The target is raised as each upload starts, and the callbacks check their
                // counters against these values.
                updateCaseSize++;
                SendUploadPhoto.getInstance().sendUploadPhoto(this, "bl",mConsultationNetHelper, info);
            }
        }

        // Patient photos are uploaded the same way, tagged "hc".
        for (int i = 0; i < mLesionList.size() - 1; i++) {
            PhotoInfo info = mLesionList.get(i);
            if(!info.isFromNet){
                hasSomeThing = true;
                updateLesionSize++;
                SendUploadPhoto.getInstance().sendUploadPhoto(this, "hc",mConsultationNetHelper, mLesionList.get(i));
            }
        }
        // If every photo is already on the server, no upload is started and so no callback would
        // submit, so the submission is made here.
        if(!hasSomeThing){
            sendConsultationRequest();
        }
    }

    /**
     * 修改基本信息
     */
    private void goToModifyPatientInfo() {
        if (mMedicineCaseBean != null) {
            Intent intent = new Intent(this, CommonPatientListActivity.class);
            intent.putExtra("mMedicineCaseBean", mMedicineCaseBean);
            intent.putExtra("service_type", "V");
            startActivityForResult(intent, Nums.ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * 获得病人详细数据成功
     * @param data
     */
    private void doGetCaseDetailSuccess(FamilyDoctorBean data){
        // The data payload is turned into a string and parsed as JSON with fastjson into the
        // record bean.
        mMedicineCaseBean = JSON.parseObject(data.getData().toString(), MedicineCaseBean.class);
        doSetDataToView(mMedicineCaseBean);
    }

    /**
     * 显示数据到界面
     * @param bean
     */
    private void doSetDataToView(MedicineCaseBean bean){
        doSetUserInfotoView(bean);
        initPhotoView(bean);
    }

    private void doSetUserInfotoView(MedicineCaseBean bean) {
        //姓名
        tv_userName.setText(bean.name);
        //地址
        tv_province_city_county.setText(bean.addr_province+bean.addr_city+bean.addr_region);
        // An address of up to 15 characters fits in one view. From 16 characters on, the first 16
        // go in tv_detail_region and the rest is shown in the second line, e.g. 20 characters
        // split into 16 and 4.
        if (!TextUtils.isEmpty(bean.addr_detail)) {
            if (bean.addr_detail.length() < 16) {
                tv_detail_region.setText(bean.addr_detail);
            } else {
                tv_detail_region.setText(bean.addr_detail.substring(0, 16));
                tv_detail_02.setVisibility(View.VISIBLE);
                tv_detail_02.setText(bean.addr_detail.substring(16, bean.addr_detail.length()));
            }
        }
        //进入时间
        tv_inquery_create_time.setText(bean.inquery_create_time);
        //进入科室
        tv_department.setText(bean.guest_department_name);

        //是否实名认证
        if("Y".equals(bean.real_name)) {//Y
            tv_real_name.setBackgroundResource(R.mipmap.label_orange_common_patient);
        } else if("N".equals(bean.real_name)) {//N
            tv_real_name.setBackgroundResource(R.mipmap.label_gray_common_patient);
        }
        //性别
        String sexAndAge = "";
        if ("M".equals(bean.sex)) {
            sexAndAge += "（ 男";
        } else if ("F".equals(bean.sex)) {
            sexAndAge += "（ 女";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // A null birthday is parsed as an empty string, which throws ParseException, so
            // tv_sex_and_age is not set at all. A value such as "1990-05-20" parses in the
            // yyyy-MM-dd pattern.
            Date d = sdf.parse(bean.birthday == null ? "" : bean.birthday);
            Date d1 = new Date();
            // Age counts whole calendar years, so the next year is added on the birthday itself.
            long age = DateTimeUtils.yearsBetween(d, d1);
            sexAndAge += " " + age + "岁 )";
            tv_sex_and_age.setText(sexAndAge);
        } catch (ParseException e) {
            // A parse failure is only logged and the rest of the page is still shown.
            e.printStackTrace();
        }

    }


    /**
     * Splits each comma-separated URL field into PhotoInfo entries marked as server-side, then
     * appends a placeholder PhotoInfo(0, null, null) to each list. A null or empty field leaves
     * just the placeholder. The grids then get their adapters and tap handlers.
     */
    private void initPhotoView(MedicineCaseBean bean) {
        mCaseList = new ArrayList<>();
        if (!TextUtils.isEmpty(bean.prescribe_photos)) {
            String[] photos = bean.prescribe_photos.split(",");
            if (photos != null && photos.length > 0) {
                for (int i = 0; i < photos.length; i++) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.isFromNet = true;
                    photoInfo.netUrl = photos[i];
                    mCaseList.add(photoInfo);
                }
            }
        }
        //添加一张空图
        PhotoInfo photoInfo1 = new PhotoInfo(0, null, null);
        mCaseList.add(photoInfo1);


        //患者照片
        mLesionList = new ArrayList<>();
        if (!TextUtils.isEmpty(bean.photos)) {
            String[] photos = bean.photos.split(",");
            if (photos != null && photos.length > 0) {
                for (int i = 0; i < photos.length; i++) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.isFromNet = true;
                    photoInfo.netUrl = photos[i];
                    mLesionList.add(photoInfo);
                }
            }
        }
        //添加一张空图
        PhotoInfo photoInfo2 = new PhotoInfo(0, null, null);
        mLesionList.add(photoInfo2);


        // initPhotoGridView calls notifyDataSetChanged on these adapters after the lists are
        // replaced in onActivityResult.
        mCaseAdapter = new UserLesionCaseAdapterForNet(this, mCaseList);
        consultationPhotoLayout.setAdapter(mCaseAdapter);
        consultationPhotoLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An entry with no local path that is not from the server, such as the
                // placeholder, opens the chooser. Any other tap opens the viewer, whose title
                // leaves the placeholder out of the count: position 0 in a list of 3 entries gives
                // "1/2".
                if (TextUtils.isEmpty(mCaseList.get(position).getMoiblePath()) && !mCaseList.get(position).isFromNet) {
                    startPhotoChoose(0);
                } else {
                    viewPhoto((position + 1) + "/" + (mCaseList.size() - 1), position, 0);
                }
            }
        });
        mLesionAdapter = new UserLesionCaseAdapterForNet(this, mLesionList);
        consultationPhotoLayout1.setAdapter(mLesionAdapter);
        consultationPhotoLayout1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.isEmpty(mLesionList.get(position).getMoiblePath()) && !mLesionList.get(position).isFromNet) {
                    startPhotoChoose(1);
                } else {
                    viewPhoto((position + 1) + "/" + (mLesionList.size() - 1), position, 1);
                }
            }
        });
        initPhotoGridView();
    }

    /**
     * Opens the viewer on the whole list at the tapped position with deletion turned off. The two
     * request codes let onActivityResult tell the lists apart when the viewer returns with result
     * code 16.
     */
    private void viewPhoto(String title, int position, int type) {
        Intent viewphoto = new Intent(this, ViewPhotoActivity.class);
        if (type == 0) {
            viewphoto.putParcelableArrayListExtra("choosed_album_photo", mCaseList);
            viewphoto.putExtra("title", title);
            viewphoto.putExtra("position", position);
            viewphoto.putExtra("notDelete", true);
            startActivityForResult(viewphoto, Nums.REQUESTCODE_ALBUM_CASE_NET);
        } else {
            viewphoto.putParcelableArrayListExtra("choosed_album_photo", mLesionList);
            viewphoto.putExtra("title", title);
            viewphoto.putExtra("position", position);
            viewphoto.putExtra("notDelete", true);
            startActivityForResult(viewphoto, Nums.REQUESTCODE_ALBUM_LESION_NET);
        }

    }

    // 网络图片处理 单独添加图片
    private void startPhotoChoose(int type) {
        Intent i = new Intent(this, PhotoChooseActivity.class);
        if (type == 0) {
            i.putParcelableArrayListExtra("choosed_album_photo", mCaseList);
            startActivityForResult(i, Nums.REQUESTCODE_ALBUM_CASE);
        } else {
            i.putParcelableArrayListExtra("choosed_album_photo", mLesionList);
            startActivityForResult(i, Nums.REQUESTCODE_ALBUM_LESION);
        }
    }

    /**
     * 结果码 15：选图返回；1001：患者信息修改返回；16：查看图片返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Nums.RESULTCODE_ALBUM) {
            switch (requestCode) {
                case Nums.REQUESTCODE_ALBUM_LESION:
                    MobclickAgent.onEvent(this, "call_uploadPic2");
                    // The chooser's list is reordered by doArraySort and then replaces the whole
                    // list, server-side entries included.
                    ArrayList<PhotoInfo> photos1 = (ArrayList<PhotoInfo>) data.getExtras().get("choosed_album_photo");
                    mLesionList.clear();
                    photos1 = doArraySort(photos1);
                    mLesionList.addAll(0, photos1);
                    initPhotoGridView();
                    break;
                case Nums.REQUESTCODE_ALBUM_CASE:
                    ArrayList<PhotoInfo> photos2 = (ArrayList<PhotoInfo>) data.getExtras().get("choosed_album_photo");
                    mCaseList.clear();
                    photos2 = doArraySort(photos2);
                    mCaseList.addAll(0, photos2);
                    initPhotoGridView();
                    break;
                default:
                    break;
            }
            // Runs only after chooser results, so the submit button reflects whether any local
            // photo is now waiting to be uploaded.
            doCheckButtonState();
        } else if(resultCode == Nums.ACTIVITY_RESULT_CODE){
            // Only the four address fields are copied into the loaded record before the patient
            // fields are redrawn; the other fields keep their earlier values.
            if(data != null && data.getParcelableExtra("mVideoResultBean") != null){
                AddPatientBean bean = data.getParcelableExtra("mVideoResultBean");
                mMedicineCaseBean.addr_province=bean.addr_province;
                mMedicineCaseBean.addr_city=bean.addr_city;
                mMedicineCaseBean.addr_region=bean.addr_region;
                mMedicineCaseBean.addr_detail=bean.addr_detail;
                doSetUserInfotoView(mMedicineCaseBean);
            }
        } else if (resultCode == 16) {
            if(data != null && data.<PhotoInfo>getParcelableArrayListExtra("choosed_album_photo") != null){
                switch (requestCode) {
                    case Nums.REQUESTCODE_ALBUM_LESION_NET:
                        MobclickAgent.onEvent(this, "call_uploadPic2");
                        ArrayList<PhotoInfo> photos3 = (ArrayList<PhotoInfo>) data.getExtras().get("choosed_album_photo");
                        mLesionList.clear();
                        mLesionList.addAll(0, photos3);
                        initPhotoGridView();
                        break;
                    case Nums.REQUESTCODE_ALBUM_CASE_NET:
                        ArrayList<PhotoInfo> photos4 = (ArrayList<PhotoInfo>) data.getExtras().get("choosed_album_photo");
                        mCaseList.clear();
                        mCaseList.addAll(0, photos4);
                        initPhotoGridView();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reverses the list, then moves the first reversed entry (the original last) to the end.
     * Example: [A, B, P] reverses to [P, B, A] and becomes [B, A, P]. A null input gives an empty
     * list.
     */
    private ArrayList<PhotoInfo> doArraySort(ArrayList<PhotoInfo> photos1) {
        ArrayList<PhotoInfo> infos = new ArrayList<>();
        if (photos1 != null) {
            for (int i = 0; i < photos1.size(); i++) {
                infos.add(photos1.get(photos1.size() - i - 1));
            }
            PhotoInfo info = infos.get(0);
            infos.add(info);
            infos.remove(0);
        }
        return infos;
    }

    /**
     * 提交按钮是否可以点击
     */
    private void doCheckButtonState() {
        // The button is enabled when any photo in either list, the trailing placeholder excluded,
        // is not yet on the server. While either list is still null it stays disabled.
        boolean flag = false;
        if (mCaseList != null && mLesionList != null) {
            for (int i = 0; i < mCaseList.size() - 1; i++) {
                PhotoInfo info = mCaseList.get(i);
                if (!info.isFromNet) {
                    flag = true;
                }
            }

            for (int i = 0; i < mLesionList.size() - 1; i++) {
                PhotoInfo info = mLesionList.get(i);
                if (!info.isFromNet) {
                    flag = true;
                }
            }
        }
        // Both enabled and clickable are set together, so the button takes no taps while there is
        // nothing new to upload.
        if (flag) {
            bt_updatePhotos.setEnabled(true);
            bt_updatePhotos.setClickable(true);
        } else {
            bt_updatePhotos.setEnabled(false);
            bt_updatePhotos.setClickable(false);
        }
    }

    /**
     * 初始化控件状态
     */
    private void initPhotoGridView() {
        mCaseAdapter.notifyDataSetChanged();
        mLesionAdapter.notifyDataSetChanged();
        if (mCaseList != null && mCaseList.size() > 1) {
            photoTextTips.setVisibility(View.GONE);
            consultationPhotoLayout.setVisibility(View.VISIBLE);
        } else {
            consultationPhotoLayout.setVisibility(View.GONE);
            photoTextTips.setVisibility(View.VISIBLE);
        }

        if (mLesionList != null && mLesionList.size() > 1) {
            photoTextTips1.setVisibility(View.GONE);
            consultationPhotoLayout1.setVisibility(View.VISIBLE);
        } else {
            consultationPhotoLayout1.setVisibility(View.GONE);
            photoTextTips1.setVisibility(View.VISIBLE);
        }
    }

    /**
     *  请求病人详细数据回调
     */
    public class CaseDetailListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // The dialog from doGetCaseDetail is dismissed first, whatever the outcome.
            ProgressViewDialog.dismissDialog();
            if (!ActivityUtils.isActivityDestory(CaseAndPrescriptionActivity.this) && data != null && data.getRet() == 1) {
                // The scroll view is made visible only on success, together with parsing and
                // showing the record.
                if(sv_main != null){
                    sv_main.setVisibility(View.VISIBLE);
                }
                doGetCaseDetailSuccess(data);
            } else {
                //请求失败
                if(data == null){
                    ToastUtil.showNetErrorMessage();
                    showLoadError();
                } else if(1 != data.getRet()){
                    ToastUtil.showMessage(CaseAndPrescriptionActivity.this, data.getMsg());
                    showLoadError();
                }
            }
        }
    }

    /**
     * The retry reuses the stored inquiryId and the helper and listener already created by
     * doGetCaseDetail.
     */
    private void showLoadError(){
        ProgressViewDialog.dismissDialog();
        //显示页面加载错误界面，并设置重试监听
        mLoadErrorView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                doGetCaseDetail(inquiryId);
            }
        });
    }
    /**
     * Mirrors MLesionListener for prescription photos: each success increments mCaseImgIndex,
     * appends to prescribe_photos and submits once both counters reach their targets. A failure
     * leaves the round unsubmitted.
     */
    public class MCaseListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            if (data != null && data.getRet() == 1) {
                mCaseImgIndex++;
                //以往处方图片
                if (mCaseImgIndex == 1) {
                    prescribe_photos.append(data.getResponeData());
                } else {
                    prescribe_photos.append("," + data.getResponeData());
                }
                if (mCaseImgIndex == updateCaseSize && mLesionImgIndex == updateLesionSize) {
                    sendConsultationRequest();
                }

            } else {
                ProgressViewDialog.dismissDialog();
                ToastUtil.showMessage(R.string.uploadimage_error);
            }
        }
    }
    /** 页面关闭时 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The back event is logged after the base class teardown whenever the page is destroyed,
        // including after a successful submission finishes it.
        MobclickAgent.onEvent(this, "case_history_yz_back");
    }
}
