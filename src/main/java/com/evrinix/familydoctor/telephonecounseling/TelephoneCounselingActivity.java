/*
 * Collects a condition description, optional lesion photos and, when the hospital box is checked,
 * case photos, then uploads the photos one by one and submits a phone-consultation request built
 * from the returned photo IDs. Photo lists are filled from the chooser activity's result, and
 * sendSubmit starts a chain: lesion uploads, then case uploads, then the consultation request.
 * Each step is advanced only by TelephoneNetListener callbacks, which share the index, retry and
 * ID-buffer fields with the upload methods. mHandler animates the progress view toward a target
 * that each step raises, and switches to the success layout at 100. The helper's three listeners
 * are set in onCreate, before any request can be sent.
 */
package com.evrinix.familydoctor.telephonecounseling;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.constant.Nums;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.fileupload.MultipartRequestParams;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoChooseActivity;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoInfo;
import com.evrinix.familydoctor.telephonecounseling.net.TelephoneCounselingNetHelper;
import com.evrinix.familydoctor.telephonecounseling.view.UpLoadView;
import com.evrinix.familydoctor.utils.NetworkUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 电话咨询
 * 
 */
public class TelephoneCounselingActivity extends BaseActivity implements OnClickListener {
    /** 日志标签，用于打印日志 */
    private static final String TAG = TelephoneCounselingActivity.class.getSimpleName();

    /** 最大尝试次数 */
    private static final int RETRY_MAX = 3;
    /** 图片上传进度 */
    private static final int PHOTO_PROGRESS = 95;

    // 详情编辑内容
    /** 疾病详情 */
    private EditText mConditionDescription;
    /** 提交按钮 */
    private TextView mSubmitButton;
    /** 医院检查选择按钮 */
    private CheckBox mHaveHospital;
    /** 疾病描述图片 */
    private ImageView mLesionPhotoAdd;
    /** 病例图片 */
    private ImageView mCasePhotoAdd;
    private Button mBackBtn;

    // 底部电话咨询头部
    /** 病情描述图标 */
    private ImageView mDescriptionIcon;
    /** 病情描述标题 */
    private TextView mDescriptionText;
    /** 疾病图片图标 */
    private ImageView mLesionIcon;
    /** 病例图片标题 */
    private TextView mCaseText;
    /** 电话咨询按钮 */
    private TextView mTelephoneCall;

    /** 患者选择的疾病图片列表 */
    private ArrayList<PhotoInfo> mLesionList;
    /** 适配器 */
    private UserLesionCaseAdapter mLesionAdapter;
    /** 患者选择病例图片列表 */
    private ArrayList<PhotoInfo> mCaseList;
    /** 适配器 */
    private UserLesionCaseAdapter mCaseAdapter;
    /** 转一转提示 */
    private UpLoadView mUpLoadView;

    /** 疾病图片展示 */
    private GridView mUserLesionLayout;
    /** 疾病图片ID */
    private StringBuffer mLesionPhotoBuffer = new StringBuffer(1);
    /** 病例图片展示 */
    private GridView mUserCaseLayout;
    /** 病例图片ID */
    private StringBuffer mCasePhotoBuffer = new StringBuffer(1);

    /**
     * Index of the lesion photo now being uploaded; the callback also reads it to decide whether
     * the returned ID needs a leading comma.
     */
    private int mLesionIndex = 0;
    /**
     * Index of the case photo now being uploaded, used like mLesionIndex for the case buffer.
     */
    private int mCaseIndex = 0;
    /**
     * Value the progress animation has reached; sendSubmit resets it to 0, and the handler raises
     * it one step at a time up to mMaxProgress.
     */
    private int mProgress = 2;
    /** 分割总进度 */
    private int mMaxProgress = 0;

    /** 上传总图片数 */
    private int mPhotoNums = 0;

    private TextView mLesionText;
    private LinearLayout mLesionLayout;
    private LinearLayout mLesionTipsLayout;
    private LinearLayout mCaseTipsLayout;
    private ImageView mCaseIcon;

    /**
     * Call entry shown on the success layout; its click dials the doctor the same way as
     * mTelephoneCall.
     */
    private LinearLayout mTelephoneSuccessCall;

    /** 电话咨询统一管理类 */
    private TelephoneCounselingNetHelper mTelePhoneNetHelper;
    private NetDataListener<FamilyDoctorBean> mLesionNetListener;
    private NetDataListener<FamilyDoctorBean> mCaseNetListener;
    private NetDataListener<FamilyDoctorBean> mConsultationNetListener;

    /** 尝试次数 */
    private int mCurrentRetry = 0;

    /** 视图区域 */
    private View mTelephoneUpCallLayout;
    /** 咨询发起布局 */
    private View mTelephoneConsultationLayout;
    /** 头部 */
    private View mTelephoneHeader;
    /**
     * Shown after the consultation succeeds; quitBack checks whether it is hidden to decide
     * between a confirm dialog and a plain back.
     */
    private View mTelephoneSuccessLayout;

    /**
     * Created as an activity field, so it is bound to the main thread; upload steps started on a
     * worker thread reach the UI only through its messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Each pass advances one point every 50 ms until mProgress catches up with
            // mMaxProgress. Every sendEmptyMessage(1) starts its own chain, and a chain stops once
            // the target is reached. Setting mMaxProgress to 0 halts all chains.
            case 1:
                if (mProgress < mMaxProgress) {
                    // The pre-increment means the bar shows the previous value. For example,
                    // mProgress 18 becomes 19 and the bar is set to 18.
                    mUpLoadView.setProgress(++mProgress - 1);
                    mHandler.sendEmptyMessageDelayed(1, 50);
                }
                // Only the consultation success path sets the target to 100, so the success view
                // appears once the animation reaches it.
                if (mProgress >= 100) {
                    showUploadSuccessView();
                }
                break;
            // Messages 2 and 3 rerun the current lesion or case upload on the main thread, using
            // the stored index.
            case 2:
                upLoadLesionImage(mLesionIndex);
                break;
            case 3:
                upLoadCaseImage(mCaseIndex);
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载视图
        setLayoutView(R.layout.activity_telephone_counseling);
        // The layout carries its own header, so the base header is hidden.
        dismissHeader();
        // 加载数据
        mUserCaseLayout = (GridView) findViewById(R.id.user_case_layout);
        mUserLesionLayout = (GridView) findViewById(R.id.user_lesion_layout);

        // The upload overlay's cancel button stops pending requests and returns to the editable
        // form.
        mUpLoadView = new UpLoadView(this);
        mUpLoadView.setCancleListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleRequest();
            }
        });

        // 加载网络操作
        mTelePhoneNetHelper = new TelephoneCounselingNetHelper();
        // A single listener class serves all three requests; the tag string picks which branch of
        // onUpdate handles each response.
        mLesionNetListener = new TelephoneNetListener("lesion_photo");
        mCaseNetListener = new TelephoneNetListener("case_photo");
        mConsultationNetListener = new TelephoneNetListener("telephone_consultation");
        mTelePhoneNetHelper.setmCaseListener(mCaseNetListener);
        mTelePhoneNetHelper.setmLesionListener(mLesionNetListener);
        mTelePhoneNetHelper.setmConsultationListener(mConsultationNetListener);

        // initView must run first, since initLesionView reads mCasePhotoAdd and the later init
        // methods use views found here. initCaseLayout comes after initCaseView because it reads
        // mCaseList.
        initView();
        initCaseView();
        initLesionView();
        initCaseLayout();
    }

    private void initView() {
        mLesionPhotoAdd = (ImageView) findViewById(R.id.lesion_add_icon);
        mCasePhotoAdd = (ImageView) findViewById(R.id.case_icon_add);
        // 疾病说明
        mConditionDescription = (EditText) findViewById(R.id.user_condition_description);
        mConditionDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Enables the description header icon and text only while the box has text, then
            // re-checks whether submit may be enabled.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mConditionDescription.getText())) {
                    mDescriptionIcon.setEnabled(false);
                    mDescriptionText.setEnabled(false);
                } else {
                    mDescriptionIcon.setEnabled(true);
                    mDescriptionText.setEnabled(true);
                }
                initCommit();
            }

        });
        mConditionDescription.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes every Enter key event, so a hardware Enter does not add
                // a line break to the description.
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
        mSubmitButton = (TextView) findViewById(R.id.telephone_submit);
        mTelephoneCall = (TextView) findViewById(R.id.telephone_call);
        // 医院检查
        mHaveHospital = (CheckBox) findViewById(R.id.have_been_hospital);
        mDescriptionIcon = (ImageView) findViewById(R.id.telephone_condition_icon);
        mLesionIcon = (ImageView) findViewById(R.id.telephone_counseling_icon);
        mCaseIcon = (ImageView) findViewById(R.id.case_icon);
        // Every section header starts disabled and is only enabled once that section has content.
        mDescriptionIcon.setEnabled(false);
        mLesionIcon.setEnabled(false);
        mCaseIcon.setEnabled(false);
        mDescriptionText = (TextView) findViewById(R.id.user_condition);
        mLesionText = (TextView) findViewById(R.id.lesion_text);
        mLesionLayout = (LinearLayout) findViewById(R.id.telephone_lesion_layout);
        mCaseText = (TextView) findViewById(R.id.case_text);
        mLesionTipsLayout = (LinearLayout) findViewById(R.id.lesion_text_tips);
        mCaseTipsLayout = (LinearLayout) findViewById(R.id.case_text_tips);
        mTelephoneSuccessCall = (LinearLayout) findViewById(R.id.telephone_success_call);
        mBackBtn = (Button) findViewById(R.id.telephone_back);

        mTelephoneUpCallLayout = findViewById(R.id.telephone_upload_call);
        mTelephoneConsultationLayout = findViewById(R.id.telephone_consultation_layout);
        mTelephoneHeader = findViewById(R.id.telephone_header);
        mTelephoneSuccessLayout = findViewById(R.id.telephone_success_layout);
        mSubmitButton.setOnClickListener(this);
        mTelephoneCall.setOnClickListener(this);
        mTelephoneSuccessCall.setOnClickListener(this);
        mLesionPhotoAdd.setOnClickListener(this);
        mCasePhotoAdd.setOnClickListener(this);
        mHaveHospital.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

    }

    /**
     * 加载疾病图片视图
     */
    private void initLesionView() {
        // Starts with one empty entry so the grid has something to show. A size above 1 is what
        // the rest of the class treats as having photos.
        mLesionList = new ArrayList<PhotoInfo>();
        PhotoInfo photoInfo = new PhotoInfo(0, null, null);
        mLesionList.add(photoInfo);
        // The width read here is passed to the adapter so both grids size their images like the
        // add icon.
        int width = mCasePhotoAdd.getWidth();
        mLesionAdapter = new UserLesionCaseAdapter(this, mLesionList);
        mLesionAdapter.setmImageWidth(width);
        mUserLesionLayout.setAdapter(mLesionAdapter);
        mUserLesionLayout.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startLesionPhotoChoose();
            }
        });
    }

    /**
     * 疾病选择图片
     */
    private void startLesionPhotoChoose() {
        Intent i = new Intent(TelephoneCounselingActivity.this, PhotoChooseActivity.class);
        // The current selection is passed in so the chooser opens with it, and its result replaces
        // the whole list.
        i.putParcelableArrayListExtra("choosed_album_photo", mLesionList);
        startActivityForResult(i, Nums.REQUESTCODE_ALBUM_LESION);
    }

    /**
     * 患者选择案例图片
     */
    private void startCasePhotoChoose() {
        Intent i = new Intent(TelephoneCounselingActivity.this, PhotoChooseActivity.class);
        i.putParcelableArrayListExtra("choosed_album_photo", mCaseList);
        // Results arrive in onActivityResult under REQUESTCODE_ALBUM_CASE.
        startActivityForResult(i, Nums.REQUESTCODE_ALBUM_CASE);
    }

    /**
     * 加载处方图片视图
     */
    private void initCaseView() {
        // Same single-empty-entry convention as the lesion list, which upload counting and
        // initCommit rely on.
        mCaseList = new ArrayList<PhotoInfo>();
        PhotoInfo photoInfo = new PhotoInfo(0, null, null);
        mCaseList.add(photoInfo);
        mCaseAdapter = new UserLesionCaseAdapter(this, mCaseList);
        mUserCaseLayout.setAdapter(mCaseAdapter);
        mUserCaseLayout.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startCasePhotoChoose();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, for example when the chooser is closed without confirming, leaves
        // both lists unchanged.
        if (resultCode == Nums.RESULTCODE_ALBUM) {
            switch (requestCode) {
            case Nums.REQUESTCODE_ALBUM_LESION:
                // 疾病图片回调
                MobclickAgent.onEvent(this, "call_uploadPic1");
                ArrayList<PhotoInfo> lesionPhotos = (ArrayList<PhotoInfo>) data.getExtras().get("choosed_album_photo");
                // The list object is cleared and refilled, not replaced, because the adapter holds
                // a reference to this same list.
                mLesionList.clear();
                mLesionList.addAll(0, lesionPhotos);
                mLesionAdapter.notifyDataSetChanged();
                // A size above 1 means real photos came back. In that case the grid replaces the
                // add icon and tips and the header is enabled; otherwise the empty-state views
                // return.
                if (lesionPhotos != null && lesionPhotos.size() > 1) {
                    mLesionPhotoAdd.setVisibility(View.GONE);
                    mLesionTipsLayout.setVisibility(View.GONE);
                    mUserLesionLayout.setVisibility(View.VISIBLE);
                    mLesionText.setEnabled(true);
                    mLesionIcon.setEnabled(true);
                } else {
                    mUserLesionLayout.setVisibility(View.GONE);
                    mLesionPhotoAdd.setVisibility(View.VISIBLE);
                    mLesionTipsLayout.setVisibility(View.VISIBLE);
                    mLesionText.setEnabled(false);
                    mLesionIcon.setEnabled(false);
                }
                initCommit();
                break;
            case Nums.REQUESTCODE_ALBUM_CASE:
                // 病例图片回调
                MobclickAgent.onEvent(this, "call_uploadPic2");
                ArrayList<PhotoInfo> casePhotos = (ArrayList<PhotoInfo>) data.getExtras().get("choosed_album_photo");
                mCaseList.clear();
                mCaseList.addAll(0, casePhotos);
                mCaseAdapter.notifyDataSetChanged();
                // Mirrors the lesion branch. The divider line is made visible in both branches.
                if (casePhotos != null && casePhotos.size() > 1) {
                    mCasePhotoAdd.setVisibility(View.GONE);
                    mCaseTipsLayout.setVisibility(View.GONE);
                    mUserCaseLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.telephone_case_line).setVisibility(View.VISIBLE);
                    mCaseText.setEnabled(true);
                    mCaseIcon.setEnabled(true);
                } else {
                    findViewById(R.id.telephone_case_line).setVisibility(View.VISIBLE);
                    mUserCaseLayout.setVisibility(View.GONE);
                    mCasePhotoAdd.setVisibility(View.VISIBLE);
                    mCaseTipsLayout.setVisibility(View.VISIBLE);
                    mCaseText.setEnabled(false);
                    mCaseIcon.setEnabled(false);
                }
                initCommit();
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lesion_add_icon:
            // 选择疾病图片
            startLesionPhotoChoose();
            break;
        // Toggling the box shows or hides the whole case section, and can change whether submit is
        // allowed, since case photos only count while it is checked.
        case R.id.have_been_hospital:
            // 是否去过医院选择框
            initCaseLayout();
            initCommit();
            break;
        case R.id.case_icon_add:
            // 选择病例图片
            startCasePhotoChoose();
            break;
        case R.id.telephone_success_call:
            // 电话咨询
            telePhone();
            break;
        case R.id.telephone_back:
            // 退出按钮
            quitBack();
            break;
        case R.id.telephone_submit:
            // 提交电话咨询
            sendSubmit();
            // The analytics event is logged even when sendSubmit stops because there is no
            // network.
            MobclickAgent.onEvent(this, "call_Submit");
            break;

        case R.id.telephone_call:
            // 切换到电话咨询
            telePhone();
            break;
        default:
            break;
        }
    }

    /**
     * 根据是否去过医院，显示或隐藏病例图片框
     */
    private void initCaseLayout() {
        // While checked, the case section shows either the photo grid (size above 1) or the add
        // icon with tips. While unchecked, the whole section and its grid are hidden and the
        // header is disabled.
        if (mHaveHospital.isChecked()) {
            findViewById(R.id.telephone_case_max).setVisibility(View.VISIBLE);
            findViewById(R.id.telephone_case_photo).setVisibility(View.VISIBLE);
            if (mCaseList != null && mCaseList.size() > 1) {
                mCaseIcon.setEnabled(true);
                mCaseText.setEnabled(true);
                findViewById(R.id.telephone_case_line).setVisibility(View.VISIBLE);
                findViewById(R.id.case_icon_add).setVisibility(View.GONE);
                findViewById(R.id.case_text_tips).setVisibility(View.GONE);
                mUserCaseLayout.setVisibility(View.VISIBLE);
            } else {
                mUserCaseLayout.setVisibility(View.GONE);
                findViewById(R.id.telephone_case_line).setVisibility(View.VISIBLE);
                findViewById(R.id.case_icon_add).setVisibility(View.VISIBLE);
                findViewById(R.id.case_text_tips).setVisibility(View.VISIBLE);
                mCaseIcon.setEnabled(false);
                mCaseText.setEnabled(false);
            }
        } else {
            mCaseIcon.setEnabled(false);
            mCaseText.setEnabled(false);
            findViewById(R.id.telephone_case_max).setVisibility(View.GONE);
            findViewById(R.id.telephone_case_photo).setVisibility(View.GONE);
            mUserCaseLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 用户提交电话咨询服务请求
     */
    private void sendSubmit() {
        // Submit is disabled at once to stop a second tap from starting a parallel upload chain.
        // It is re-enabled through initCommit on cancel, or below when there is no network.
        mSubmitButton.setEnabled(false);
        mSubmitButton.setSelected(true);

        if (NetworkUtils.isHaveInternet(this)) {
            // 显示提示信息
            if (mUpLoadView.isDissmiss()) {
                mUpLoadView.displayLoadView();
            }
            // 初始化相关的数据
            mLesionPhotoBuffer.delete(0, mLesionPhotoBuffer.length());
            mCasePhotoBuffer.delete(0, mCasePhotoBuffer.length());
            mLesionIndex = 0;
            mCaseIndex = 0;
            mProgress = 0;
            mCurrentRetry = 0;
            // The count subtracts each list's extra entry; case photos count only while the box is
            // checked. For example, lists of size 4 and 3 give 3 + 2 = 5.
            if (mHaveHospital.isChecked()) {
                mPhotoNums = (mLesionList.size() - 1) + (mCaseList.size() - 1);
            } else {
                mPhotoNums = mLesionList.size() - 1;
            }
            // 上传图片
            if (mLesionList.size() > 1) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        upLoadLesionImage(mLesionIndex);
                    }
                }).start();
            } else if (mCaseList.size() > 1 && mHaveHospital.isChecked()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        upLoadCaseImage(mCaseIndex);
                    }
                }).start();
            } else {
                if (!TextUtils.isEmpty(mConditionDescription.getText().toString())) {
                    sendConsultation();
                }
            }

        } else {
            // 无网络提示
            mSubmitButton.setEnabled(true);
            mSubmitButton.setSelected(true);
            ToastUtil.showNetErrorMessage();
        }
    }

    /**
     * 上传疾病图片
     */
    private void upLoadLesionImage(int index) {
        // Each photo is allotted an equal integer share of 95 points. For example, 5 photos give
        // 95 / 5 = 19, so lesion indexes 0, 1 and 2 target 19, 38 and 57.
        mMaxProgress = (PHOTO_PROGRESS / mPhotoNums) * (index + 1);
        mHandler.sendEmptyMessage(1);
        // With no lesion photos, control passes straight to the case stage, which in turn falls
        // through to the consultation.
        if (mLesionList == null || mLesionList.size() <= 1) {
            upLoadCaseImage(mCaseIndex);
            return;
        } else {
            // The index is stored so that the callback and the retry path continue from this
            // photo.
            mLesionIndex = index;
            HashMap<String, Object> parameters = mTelePhoneNetHelper.publicParameters();
            final MultipartRequestParams requestParams = new MultipartRequestParams();

            // 添加公共参数
            Iterator it = parameters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                String key = (String) pairs.getKey();
                String value = (String) pairs.getValue();
                requestParams.put(key, value);
            }
            requestParams.put("type", "hc");
            requestParams.put("file", new File(mLesionList.get(index).getMoiblePath()));
            mTelePhoneNetHelper.sendLesionImageRequest(this, requestParams);
        }
    }

    /**
     * 上传病例图片
     */
    private void upLoadCaseImage(int index) {
        // Case targets continue after the lesion shares using the lesion list size. For example,
        // with size 4 and 19 points per photo, case indexes 0 and 1 target 76 and 95.
        mMaxProgress = (PHOTO_PROGRESS / mPhotoNums) * (mLesionList.size() + index);
        mHandler.sendEmptyMessage(1);
        // Skipped when there are no case photos or the box is unchecked; the chain then goes on to
        // the consultation request.
        if (mCaseList == null || mCaseList.size() <= 1 || !mHaveHospital.isChecked()) {
            sendConsultation();
            return;
        } else {
            mCaseIndex = index;
            HashMap<String, Object> parameters = mTelePhoneNetHelper.publicParameters();
            final MultipartRequestParams requestParams = new MultipartRequestParams();
            // 添加公共参数

            Iterator it = parameters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                String key = (String) pairs.getKey();
                String value = (String) pairs.getValue();
                requestParams.put(key, value);
            }
            requestParams.put("type", "bl");
            requestParams.put("file", new File(mCaseList.get(index).getMoiblePath()));
            mTelePhoneNetHelper.sendCaseImageRequest(this, requestParams);
        }
    }

    /**
     * Reached from the handler once progress hits 100. It hides the overlay and swaps the form and
     * call-entry layouts for the success layout.
     */
    private void showUploadSuccessView() {
        mUpLoadView.dismissUpLoadView();
        mTelephoneHeader.setBackgroundColor(ResUtil.getColor(R.color.white));
        mTelephoneUpCallLayout.setVisibility(View.GONE);
        mTelephoneConsultationLayout.setVisibility(View.GONE);
        mTelephoneSuccessLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 发送咨询请求
     */
    private void sendConsultation() {
        // 99 is the target while the consultation request is pending; only its successful reply
        // raises it to 100.
        mMaxProgress = 99;
        mHandler.sendEmptyMessage(1);
        HashMap<String, Object> parameters = mTelePhoneNetHelper.publicParameters();
        try {
            // The description is URL-encoded as UTF-8. If encoding throws, "text" is left out and
            // the request is still sent.
            parameters.put("text", URLEncoder.encode(mConditionDescription.getText().toString(), "utf-8"));
        } catch (Exception e) {
            LogUtils.d(TAG, "description encode wrong");
        }
        if (mHaveHospital.isChecked()) {
            parameters.put("inquiry", "Y");
        } else {
            parameters.put("inquiry", "N");
        }
        // The photo fields carry the comma-separated IDs gathered by the callbacks, and are empty
        // when no photos were uploaded.
        parameters.put("photos", mLesionPhotoBuffer.toString());
        parameters.put("prescribe_photos", mCasePhotoBuffer.toString());
        mTelePhoneNetHelper.sendTelePhoneConsultationRequest(this, parameters);
    }

    @Override
    public void onBack() {
        // While the overlay is showing, back cancels the upload instead of leaving the screen.
        if (mUpLoadView.isDissmiss()) {
            quitBack();
        } else {
            cancleRequest();
        }
    }

    private void quitBack() {
        // The confirm dialog appears only while submit is enabled and the success layout is
        // hidden. "狠心放弃" finishes the activity and "回心转意" just closes the dialog.
        if (mSubmitButton.isEnabled() && mTelephoneSuccessLayout.getVisibility() == View.GONE) {
                PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "马上就能开始咨询了，真的要放弃？", this, "回心转意", "狠心放弃", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 初始化提交
     */
    private void initCommit() {
        String desc = mConditionDescription.getText().toString();
        // Submit is allowed when there is a description, or lesion photos, or case photos with the
        // hospital box checked. Otherwise it stays disabled and unselected.
        if (TextUtils.isEmpty(desc) && mLesionList.size() <= 1) {
            mSubmitButton.setEnabled(false);
            mSubmitButton.setSelected(false);

            if (mHaveHospital.isChecked() && mCaseList.size() > 1) {
                mSubmitButton.setEnabled(true);
                mSubmitButton.setSelected(true);
            } else {
                mSubmitButton.setEnabled(false);
                mSubmitButton.setSelected(false);
            }
        } else {
            mSubmitButton.setEnabled(true);
            mSubmitButton.setSelected(true);
        }
    }

    /**
     * 取消上传请求
     */
    private void cancleRequest() {
        // Besides cancelling requests, this zeroes mMaxProgress so every running progress chain
        // stops on its next tick. It also resets the indexes and recomputes the submit state.
        mUpLoadView.dismissUpLoadView();
        mLesionIndex = 0;
        mCaseIndex = 0;
        if (mTelePhoneNetHelper != null) {
            mTelePhoneNetHelper.cancelPendingRequests();
        }
        mMaxProgress = 0;
        initCommit();
    }

    /**
     * 电话咨询
     */
    private void telePhone() {
        MobclickAgent.onEvent(this, "call_call");
        // ACTION_CALL places the call directly rather than opening the dialer, which Android
        // allows only with the call-phone permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ConfigNetwork.getInstance().doctor_phone_number));
        startActivity(intent);
    }

    /**
     * Receives the response for each request and moves the upload chain forward. The tag chosen in
     * onCreate selects the branch.
     */
    private class TelephoneNetListener implements NetDataListener<FamilyDoctorBean> {

        private String mTag;

        public TelephoneNetListener(String tag) {
            this.mTag = tag;
        }

        @Override
        public void onUpdate(FamilyDoctorBean data) {

            if (("lesion_photo").equals(mTag)) {
                if (data != null && 1 == data.getRet()) {
                    // A success clears the shared retry counter, so each photo and the
                    // consultation get their own budget of attempts.
                    mCurrentRetry = 0;
                    // 返回数据
                    if (mLesionIndex == 0) {
                        mLesionPhotoBuffer.append(data.getResponeData());
                    } else {
                        mLesionPhotoBuffer.append("," + data.getResponeData());
                    }
                    mLesionIndex++;
                    // Uploads cover indexes 0 to size - 2, matching the count of size - 1. After
                    // the last one, the lesion index resets and the case stage begins.
                    if (mLesionIndex < mLesionList.size() - 1) {
                        upLoadLesionImage(mLesionIndex);
                    } else {
                        mLesionIndex = 0;
                        upLoadCaseImage(mCaseIndex);
                    }
                } else {
                    // The same photo is resent until three failures in a row. The third failure
                    // leaves the overlay showing the failure message, and the user can then only
                    // cancel.
                    mCurrentRetry++;
                    // 返回失败以后，重试
                    if (mCurrentRetry < RETRY_MAX) {
                        upLoadLesionImage(mLesionIndex);
                    } else {
                        mUpLoadView.setUploadMsg(ResUtil.getString(R.string.telephone_uploading_fail));
                    }
                }
            } else if (("case_photo").equals(mTag)) {
                if (data != null && 1 == data.getRet()) {
                    mCurrentRetry = 0;
                    // 返回数据
                    if (mCaseIndex == 0) {
                        mCasePhotoBuffer.append(data.getResponeData());
                    } else {
                        mCasePhotoBuffer.append("," + data.getResponeData());
                    }
                    mCaseIndex++;
                    // After the last case photo, the index resets and the consultation request
                    // carries both ID lists.
                    if (mCaseIndex < mCaseList.size() - 1) {
                        upLoadCaseImage(mCaseIndex);
                    } else {
                        mCaseIndex = 0;
                        sendConsultation();
                    }
                } else {
                    mCurrentRetry++;
                    // 返回失败以后，重试
                    if (mCurrentRetry < RETRY_MAX) {
                        upLoadCaseImage(mCaseIndex);
                    } else {
                        mUpLoadView.setUploadMsg(ResUtil.getString(R.string.telephone_uploading_fail));
                    }
                }
            } else if (("telephone_consultation").equals(mTag)) {
                LogUtils.d(TAG, "casePhoto:" + mCasePhotoBuffer.toString());
                LogUtils.d(TAG, "lesionPhoto:" + mLesionPhotoBuffer.toString());
                // 返回数据
                if (data != null && 1 == data.getRet()) {
                    mCurrentRetry = 0;
                    // Raising the target to 100 lets the handler finish the animation, which then
                    // shows the success view.
                    mMaxProgress = 100;
                    mHandler.sendEmptyMessage(1);
                } else {
                    // Failed consultations are resent with the same collected IDs, under the same
                    // three-attempt limit as the uploads.
                    mCurrentRetry++;
                    // 返回失败以后，重试
                    if (mCurrentRetry < RETRY_MAX) {
                        sendConsultation();
                    } else {
                        mUpLoadView.setUploadMsg(ResUtil.getString(R.string.telephone_uploading_fail));
                    }
                }
            }
        }

    }
}
