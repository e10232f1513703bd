/*
 * Collects and submits a phone ("M") or video ("V") consultation request, chosen by the
 * "InquiryKey" extra. The service content, department list and price load from the network, with
 * the last good response cached in SharedPreferences and used when the request fails. The user
 * picks a department (skipped when a doctor_id extra is given), a patient from
 * CommonPatientListActivity, a description, and two photo sets: case photos (type 13) and lesion
 * photos (type 12). Submitting first asks the server whether an unfinished inquiry exists; if not,
 * each photo is uploaded and the returned values are joined into comma-separated strings. The
 * counting upload listeners send the consultation only after the last upload succeeds, and
 * ConsultationListener then opens the success page or starts a video call. Each photo list ends in
 * an add cell with no path, so the code treats its size minus one as the real photo count.
 */
package com.evrinix.familydoctor.home;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.PatientBean;
import com.evrinix.familydoctor.account.records.CommonPatientListActivity;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.constant.Nums;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.home.bean.ConsultationSuccess;
import com.evrinix.familydoctor.home.bean.MyInquiryBean;
import com.evrinix.familydoctor.home.bean.UserRecordsStutas;
import com.evrinix.familydoctor.home.consultation.SendUploadPhoto;
import com.evrinix.familydoctor.home.net.HomeNetHelper;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.telephonecounseling.UserLesionCaseAdapter;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoChooseActivity;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoInfo;
import com.evrinix.familydoctor.telephonecounseling.album.ViewPhotoActivity;
import com.evrinix.familydoctor.telephonecounseling.net.TelephoneCounselingNetHelper;
import com.evrinix.familydoctor.telephonecounseling.view.MyGridView;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.DateTimeUtils;
import com.evrinix.familydoctor.utils.DisplayUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.PermissionUtil;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的问诊
 */
public class MyInquiryActivity extends BaseActivity implements View.OnClickListener {
    public final static String TAG = "MyInquiryActivity";
    /**
     * Permission request code for the camera flow. The camera activity itself is started with
     * PHOTO_ADD_TYPE as its request code, not with this value.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 100;
    /**
     * Permission request code for the album flow. Once permission is granted,
     * onRequestPermissionsResult routes it back to startPhotoChoose.
     */
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 101;
    /**
     * Shown only when the inquiry data request fails and no cached copy exists; its retry calls
     * getInquiryData again.
     */
    private LoadingView mLoadErrorView;
    private LinearLayout layout_department;
    private LinearLayout officeLayout;
    private LinearLayout realNameLayout;
    private TextView office_department;
    private LinearLayout contentLayout;
    private TextView nameText;
    private TextView addUserText;
    private EditText descriptionEdit;
    private ImageView photoAddIcon;
    private ImageView photoAddIcon1;
    private MyGridView consultationPhotoLayout;
    private MyGridView consultationPhotoLayout1;
    private TextView priceText;
    private LinearLayout addUserBtn;
    private Button submitBtn;
    private ScrollView scrollView;
    private LinearLayout photoTextTips;
    private LinearLayout photoTextTips1;
    /**
     * Service type codes. "M" also doubles as the male marker when setPatient reads a patient's
     * sex.
     */
    private final String SERVICE_TYPE_MOB = "M";
    private final String SERVICE_TYPE_VIO = "V";
    private LinearLayout layout_recodePhoto;
    /**
     * Both come from the launching intent. A non-empty doctor_id hides the department picker,
     * satisfies the department check in checkInput and is sent with the consultation.
     */
    private String service_type, doctor_id;

    /**
     * Reused for the patient-list launch and for the success page; onCreate reads its extras
     * through a local of the same name instead.
     */
    private Intent intent;
    private MyInquiryBean myInquiryBean;
    /**
     * Time of the last submit tap, used for the 1500 ms debounce in onClick.
     */
    private long lastClick;
    /**
     * Result of the unfinished-inquiry check; the no-argument showPayMsgDialog reads its tip.
     */
    private UserRecordsStutas mUserStatus;
    private HomeNetHelper homeNetHelper;
    /**
     * Latest description text from the TextWatcher; checkInput and onBack test its length.
     */
    private CharSequence cs;

    /**
     * Stays 0 until a department item is tapped, and checkInput requires it to be above 0 unless
     * doctor_id is set.
     */
    private int departmentId;
    /**
     * Captured from the edit box at submit time, so later edits during upload are not sent.
     */
    private String self_desc;
    /**
     * Empty or null until setPatient receives a patient; checkInput blocks submit while it is
     * empty.
     */
    private String patient_id;

    /**
     * The three listeners below are created and registered on mConsultationNetHelper in process,
     * before any submit can happen.
     */
    private MCaseListener mCaseListener;
    private MLesionListener mLesionListener;
    private ConsultationListener consultationListener;
    private TelephoneCounselingNetHelper mConsultationNetHelper;

    /**
     * The camera/album/cancel popup; showTimeDiaglig dismisses any earlier one before creating a
     * new one.
     */
    private PopupWindow imagePopupWindow;
    private PatientBean patientBean;
    private UserLesionCaseAdapter mCaseAdapter;
    private UserLesionCaseAdapter mLesionAdapter;
    /**
     * Backing lists for the two photo grids, created once in initPhotoView and then changed in
     * place by setBackImage.
     */
    private ArrayList<PhotoInfo> mCaseList;
    private ArrayList<PhotoInfo> mLesionList;
    // 13: 病历照片, 12: 患处照片
    private static int PHOTO_ADD_TYPE;
    /**
     * Non-null only while a camera capture is pending; setBackImage uses it to tell a camera
     * result from an album result.
     */
    private File mCurrentPhotoFile;
    /**
     * Camera output folder under external storage; takePhoto creates it if missing.
     */
    private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * Count of successful case and lesion uploads in the current submit. The listeners compare
     * these counts to each list's size minus one.
     */
    private int mCaseImgIndex = 0;
    private int mLesionImgIndex = 0;
    /**
     * Comma-joined upload responses for case photos (prescribe_photos) and lesion photos (photos),
     * rebuilt at each submit.
     */
    private StringBuffer prescribe_photos = new StringBuffer();
    private StringBuffer photos = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_myinquiry);
        // The extras must be read before the title and initView, since both branch on
        // service_type. Any value other than "M", including null, gets the video title.
        Intent intent = getIntent();
        if (intent != null) {
            service_type = intent.getStringExtra("InquiryKey");
            doctor_id = intent.getStringExtra("doctor_id");
        }

        if (SERVICE_TYPE_MOB.equals(service_type)) {
            setHeaderTitle(R.string.phone_inquiry_text);
        } else {
            setHeaderTitle(R.string.video_inquiry_text);
        }
        // initView must run before process, because initPhotoView attaches adapters to the grid
        // views found here.
        initView();
        initListener();
        process();
    }

    public void initView() {
        // Error and retry overlay placed over the base layout's frame.
        mLoadErrorView = new LoadingView(this, R.id.activity_base_framelayout);
        layout_department = (LinearLayout) findViewById(R.id.layout_department);
        officeLayout = (LinearLayout) findViewById(R.id.office_layout);
        office_department = (TextView) findViewById(R.id.office_department);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        nameText = (TextView) findViewById(R.id.name_text);
        addUserText = (TextView) findViewById(R.id.add_user_text);
        realNameLayout = (LinearLayout) findViewById(R.id.layout_real_name);
        descriptionEdit = (EditText) findViewById(R.id.description_edit);
        photoAddIcon = (ImageView) findViewById(R.id.photo_add_icon);
        photoAddIcon1 = (ImageView) findViewById(R.id.photo_add_icon1);
        layout_recodePhoto = (LinearLayout) findViewById(R.id.layout_recodePhoto);
        consultationPhotoLayout = (MyGridView) findViewById(R.id.consultation_photo_layout);
        consultationPhotoLayout1 = (MyGridView) findViewById(R.id.consultation_photo_layout1);
        priceText = (TextView) findViewById(R.id.price_text);
        addUserBtn = (LinearLayout) findViewById(R.id.add_user_btn);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        photoTextTips = (LinearLayout) findViewById(R.id.consultation_photo_tips);
        photoTextTips1 = (LinearLayout) findViewById(R.id.consultation_photo_tips1);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // Stays disabled until checkInput sees a description, a department or doctor, and a
        // patient.
        submitBtn.setEnabled(false);

        if (SERVICE_TYPE_MOB.equals(service_type)) {
            // Phone inquiries hide this photo section.
            layout_recodePhoto.setVisibility(View.GONE);
        }

        // With a fixed doctor there is no department to choose; checkInput accepts doctor_id
        // instead.
        if (doctor_id != null && !doctor_id.equals("")) {
            layout_department.setVisibility(View.GONE);
        }

        // Video inquiries mark the patient prompt with the need_name text in the primary color.
        if (SERVICE_TYPE_VIO.equals(service_type)) {
            addUserText.setText(ResUtil.getString(R.string.need_name));
            addUserText.setTextColor(ResUtil.getColor(R.color.colorPrimary));
        }
        // The header back button goes through onBackPressed, so it gets the same unsaved-input
        // confirmation.
        setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * The photo icons, patient button and submit button all route to onClick. Every text change
     * stores the new text in cs and re-runs checkInput, so the button state follows the
     * description as it is typed.
     */
    public void initListener() {
        photoAddIcon.setOnClickListener(this);
        photoAddIcon1.setOnClickListener(this);
        addUserBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cs = s;
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Photo lists and adapters are set up before the network request so the grids work while data
     * loads. getInquiryData returns before its response arrives, and the listeners are registered
     * before submit can be enabled.
     */
    public void process() {
        initPhotoView();
        getInquiryData();
        mConsultationNetHelper = new TelephoneCounselingNetHelper();
        mCaseListener = new MCaseListener();
        mLesionListener = new MLesionListener();
        consultationListener = new ConsultationListener();
        mConsultationNetHelper.setmCaseListener(mCaseListener);
        mConsultationNetHelper.setmLesionListener(mLesionListener);
        mConsultationNetHelper.setmConsultationListener(consultationListener);
    }

    /**
     * Fills the screen from myInquiryBean once it is parsed, whether from the network or from
     * cache.
     */
    public void initViewData() {
        if (myInquiryBean != null && myInquiryBean.getData() != null) {
            scrollView.setVisibility(View.VISIBLE);
            if (myInquiryBean.getData() != null) {
                setTopContent(myInquiryBean.getData().content, myInquiryBean.getData().work_time);
                // Tag -1 matches no index, so every department is first drawn unselected.
                setOfficeLayout(myInquiryBean.getData().department, -1);
                setPrice(myInquiryBean.getData().original_price, myInquiryBean.getData().present_price, service_type);
            }
        }
    }

    public void checkInput() {
        // Any non-empty doctor_id satisfies the department requirement. A null patient from
        // setPatient leaves patient_id empty, which disables the button.
        if (cs != null && cs.length() > 0 &&
                (departmentId > 0 || !TextUtils.isEmpty(doctor_id)) && !TextUtils.isEmpty(patient_id)) {
            submitBtn.setBackgroundResource(R.drawable.btn_shape_red);
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setBackgroundResource(R.drawable.btn_shape_gray);
            submitBtn.setEnabled(false);
        }
    }

    /**
     * Builds the price line. Equal prices such as "50" and "50" give "50元/次". Different prices
     * such as "30" and "50" give "30元 ( 原价50元 ) /次" with the struck-through part. If only one
     * price is present it is used alone, and if both are empty the price is "".
     */
    public void setPrice(String original_price, String present_price, String service_type) {
        boolean isDeleteLine = false;
        String price = "";
        if (!TextUtils.isEmpty(original_price) && !TextUtils.isEmpty(present_price)) {
            if (original_price.equals(present_price)) {
                price = original_price + "元/次";
            } else {
                price = present_price + "元" + " ( 原价" + original_price + "元 ) /次";
                isDeleteLine = true;
            }
        } else {
            if (!TextUtils.isEmpty(original_price)) {
                price = original_price + "元/次";
            }
            if (!TextUtils.isEmpty(present_price)) {
                price = present_price + "元/次";
            }
        }
        SpannableString spannableString;
        // For phone inquiries an empty price is replaced by service_online_tips. The video text is
        // always price plus its suffix, so an empty price leaves the text starting with the comma.
        if (service_type.equals(SERVICE_TYPE_MOB)) {
            if (!TextUtils.isEmpty(price)) {
                spannableString = new SpannableString(price + ",等待医生电话呼入");
            } else {
                spannableString = new SpannableString(ResUtil.getString(R.string.service_online_tips));
            }
        } else {
            spannableString = new SpannableString(price + ",提交后立刻发起视频");
        }
        // isDeleteLine is only true when both prices are non-empty, so neither is null here.
        // present_price.length() + 2 skips the present price, "元" and a space, so the span starts
        // at the "(", and ends after the ")": "( 原价" and "元 )" add 7. For "30元 ( 原价50元 ) /次" it
        // covers "( 原价50元 )", indices 4 to 12.
        if (isDeleteLine) {
            spannableString.setSpan(new StrikethroughSpan(), present_price.length() + 2, present_price.length() + 2 + original_price.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        priceText.setText(spannableString);
    }

    /**
     * Rebuilds one row per content string. The first row gets work_time appended in a colored font
     * through Html.fromHtml. A null list leaves the existing rows in place.
     */
    public void setTopContent(ArrayList<String> contentList, String work_time) {
        if (contentList != null) {
            contentLayout.removeAllViews();
            for (int i = 0; i < contentList.size(); i++) {
                View topView = getLayoutInflater().inflate(R.layout.item_content, null);
                TextView contentText = (TextView) topView.findViewById(R.id.content_text);
                if (i == 0) {
                    contentText.setText(Html.fromHtml(contentList.get(i) + " <font color=#f08478>" + work_time + "</font>"));
                } else {
                    contentText.setText(contentList.get(i));
                }
                contentLayout.addView(topView);
            }
        }
    }

    /**
     * Redraws every department item. The item at index tag uses its hover image and black text;
     * the others use image_url and gray text. Image paths are prefixed with imgHostUrl, and an
     * empty path leaves the image view unset.
     */
    public void setOfficeLayout(final ArrayList<MyInquiryBean.Department> department, int tag) {
        if (department != null) {
            officeLayout.removeAllViews();
            for (int i = 0; i < department.size(); i++) {
                View officeView = getLayoutInflater().inflate(R.layout.item_office_inquiry, null);
                ImageView officeImg = (ImageView) officeView.findViewById(R.id.office_img);
                TextView officeText = (TextView) officeView.findViewById(R.id.office_text);
                if (tag == i) {
                    if (!TextUtils.isEmpty(department.get(i).getHover_img())) {
                        ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + department.get(i).getHover_img(), officeImg);
                    }
                    officeText.setTextColor(ResUtil.getColor(R.color.color_black));
                } else {
                    if (!TextUtils.isEmpty(department.get(i).getImage_url())) {
                        ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + department.get(i).getImage_url(), officeImg);
                    }
                    officeText.setTextColor(ResUtil.getColor(R.color.color_gray));
                }
                officeText.setText(department.get(i).getDepartment_name());
                officeView.setTag(i);
                officeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item's index comes back from its view tag. The tap stores the
                        // department id, shows its name, redraws the list with that item selected
                        // and rechecks the submit state.
                        int t = Integer.parseInt(v.getTag().toString());
                        departmentId = department.get(t).getDepartment_id();
                        office_department.setText(department.get(t).getDepartment_name());
                        setOfficeLayout(department, t);
                        checkInput();
                        MobclickAgent.onEvent(MyInquiryActivity.this, "inquiry_yz_dept");
                    }
                });
                officeLayout.addView(officeView);
            }
        }
    }

    public void getInquiryData() {
        // Shows a progress dialog and creates the helper on first use; both callbacks dismiss the
        // dialog.
        ProgressViewDialog.show(getSupportFragmentManager());
        if (homeNetHelper == null) {
            homeNetHelper = new HomeNetHelper();
        }
        HashMap<String, Object> params = HomeNetHelper.publicParameters();
        params.put("service_type", service_type);
        homeNetHelper.getInquiryData(this, params, new Response.Listener<FamilyDoctorBean>() {
            @Override
            public void onResponse(FamilyDoctorBean response) {
                ProgressViewDialog.dismissDialog();
                // On ret 1 with a non-empty body, the raw JSON is cached before parsing, so a
                // later failure can show it. Any other ret dismisses the dialog and changes
                // nothing else.
                if (response != null && response.getRet() == 1) {
                    if (!StringUtils.isEmpty(response.getJsonObject().toString())) {
                        SharedPreferencesUtils.saveMyInquiryDataJson(response.getJsonObject().toString());
                        myInquiryBean = JSON.parseObject(response.getJsonObject().toString(), MyInquiryBean.class);
                        initViewData();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressViewDialog.dismissDialog();
                getInquiryDataError();
            }
        });
    }

    /**
     * Falls back to the cached JSON from the last good response. With no cache it shows the error
     * view, whose retry repeats the whole request.
     */
    public void getInquiryDataError() {
        String data = SharedPreferencesUtils.getMyInquiryDataJson();
        if (!TextUtils.isEmpty(data)) {
            myInquiryBean = JSON.parseObject(data, MyInquiryBean.class);
            initViewData();
        } else {
            mLoadErrorView.displayErrorView(new LoadingView.Retry() {
                @Override
                public void retry() {
                    getInquiryData();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the activity's own views and the popup's three buttons, which
        // showTimeDiaglig wires to this listener.
        switch (v.getId()) {
            case R.id.photo_add_icon:
                // The type must be set before the popup opens, because the popup's handlers read
                // it.
                PHOTO_ADD_TYPE = 13;
                showTimeDiaglig(v);
                break;
            case R.id.photo_add_icon1:
                PHOTO_ADD_TYPE = 12;
                showTimeDiaglig(v);
                break;
            case R.id.submit_btn:
                // lastClick is updated even when a tap is ignored. Taps at 0, 1000 and 2000 ms
                // after a quiet period send only once, because each gap to the previous tap is
                // 1000 ms.
                if (System.currentTimeMillis() - lastClick > 1500) {
                    sendDepartmentRequest(); //先请求接口判断, 如果有未结束或取消的，则弹窗提示
                }
                lastClick = System.currentTimeMillis();
                break;
            case R.id.add_user_btn: //完成数据埋点
                // The patient list returns through onActivityResult with
                // Nums.ACTIVITY_RESULT_CODE.
                intent = new Intent(this, CommonPatientListActivity.class);
                intent.putExtra("service_type", service_type);
                startActivityForResult(intent, Nums.ACTIVITY_REQUEST_CODE);
                MobclickAgent.onEvent(MyInquiryActivity.this, "inquiry_yz_select_patient");
                break;
            case R.id.camero:
                canclePopWin();
                checkCallingOrSelfPermission("android.permission.CAMERA");
                // Below API 23 permissions are granted at install time, so the photo is taken
                // right after the request. On 23 and above it is taken now only if already
                // granted; otherwise onRequestPermissionsResult continues the flow.
                if (Build.VERSION.SDK_INT < 23) {
                    PermissionUtil.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_TAKE_PHOTO);
                    takePhoto();
                } else {
                    if (PermissionUtil.hasSelfPermission(this, new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                        takePhoto();
                    } else {
                        PermissionUtil.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_TAKE_PHOTO);
                    }
                }

                break;
            case R.id.alumn:
                canclePopWin();

                // Same split as the camera case, with storage permissions only, opening the album
                // for the current PHOTO_ADD_TYPE.
                if (Build.VERSION.SDK_INT < 23) {
                    PermissionUtil.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_CHOOSE_PHOTO);
                    startPhotoChoose(PHOTO_ADD_TYPE);
                } else {
                    if (PermissionUtil.hasSelfPermission(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                        startPhotoChoose(PHOTO_ADD_TYPE);
                    } else {
                        PermissionUtil.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_CHOOSE_PHOTO);
                    }
                }
                break;
            case R.id.cancel:
                canclePopWin();
                break;

            default:
                break;
        }
    }

    /**
     * Dismisses the popup but keeps the reference; showTimeDiaglig replaces it later.
     */
    public void canclePopWin() {
        if (imagePopupWindow != null) {
            imagePopupWindow.dismiss();
        }
    }

    // 发送问诊请求
    public void sendInquaryRequest() {
        // Resets the joined strings and upload counters before any upload starts, so the listeners
        // count from zero for this submit.
        self_desc = descriptionEdit.getText().toString();
        prescribe_photos = new StringBuffer();
        photos = new StringBuffer();
        mCaseImgIndex = 0;
        mLesionImgIndex = 0;
        sendConsultationPhotoRequest();
    }

    // 显示选择图片方式选择框
    public void showTimeDiaglig(View v) {
        // The popup is focusable and shown at the bottom of the tapped view. The key listener
        // dismisses it on back and returns false, so the key event is not consumed.
        final View view = View.inflate(this, R.layout.pop_img_logic, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        if (imagePopupWindow != null) {
            imagePopupWindow.dismiss();
            imagePopupWindow = null;
        }
        imagePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        imagePopupWindow.setAnimationStyle(R.style.popupAnimation);

        imagePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        view.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    if (null != imagePopupWindow && imagePopupWindow.isShowing()) {
                        imagePopupWindow.dismiss();
                    }
                }
                return false;
            }

        });
        view.findViewById(R.id.camero).setOnClickListener(this);
        view.findViewById(R.id.alumn).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * Asks the checkInquery endpoint whether an unfinished inquiry exists; DepartmentListener
     * decides whether to go on with sendInquaryRequest.
     */
    public void sendDepartmentRequest() {
        FamilyDoctorNetHelper netHelper = new FamilyDoctorNetHelper();
        NetDataListener listener = new DepartmentListener();
        HashMap<String, Object> params = FamilyDoctorNetHelper.publicParameters();
        netHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().checkInquery, params, listener, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On a grant, API 23 and above resumes the pending camera or album action. Below 23 the
        // action already ran in onClick, so it is not repeated here. PHOTO_ADD_TYPE still holds
        // the target list because it is static.
        LogUtils.e(TAG, "onRequestPermissionsResult---" + (requestCode == REQUEST_CODE_CHOOSE_PHOTO ? "REQUEST_CODE_CHOOSE_PHOTO" : "REQUEST_CODE_TAKE_PHOTO"));
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    LogUtils.e("-------- permissions deniy" + "REQUEST_CODE_TAKE_PHOTO");
                    if (Build.VERSION.SDK_INT >= 23) {
                        takePhoto();
                    }
                }
                break;
            case REQUEST_CODE_CHOOSE_PHOTO:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    LogUtils.e("-------- permissions deniy" + "REQUEST_CODE_CHOOSE_PHOTO");
                    if (Build.VERSION.SDK_INT >= 23) {
                        startPhotoChoose(PHOTO_ADD_TYPE);
                    }
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Saves the capture to a timestamped JPEG in PHOTO_DIR via EXTRA_OUTPUT and starts the camera
     * with PHOTO_ADD_TYPE as the request code. If no camera app exists, the pending file is
     * cleared so a later album result is not mistaken for a capture.
     */
    private void takePhoto() {
        try {
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();
            }
            String photoFileName = "img_" + System.currentTimeMillis() + ".jpg";
            mCurrentPhotoFile = new File(PHOTO_DIR, photoFileName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, PHOTO_ADD_TYPE);
        } catch (ActivityNotFoundException e) {
            mCurrentPhotoFile = null;
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e(TAG, "requestCode=" + requestCode + "      resultCode ===" + resultCode + "type===" + PHOTO_ADD_TYPE);
        // The patient-list result is checked first. The next branch takes any result code up to 15
        // except 0, which includes RESULT_OK (-1), and routes it by request code. A camera result
        // arrives with request code PHOTO_ADD_TYPE, so it reaches setBackImage only if that value
        // equals one of these two Nums constants.
        if (resultCode == Nums.ACTIVITY_RESULT_CODE) {
            if (data != null) {
                patientBean = data.getParcelableExtra("patientbean");
                setPatient(patientBean);
                checkInput();
            }
        } else if (resultCode <= 15 && resultCode != 0) {
            switch (requestCode) {
                case Nums.REQUESTCODE_ALBUM_LESION:
                    setBackImage(data, mLesionList, 12);
                    break;
                case Nums.REQUESTCODE_ALBUM_CASE:
                    setBackImage(data, mCaseList, 13);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 0) {
            mCurrentPhotoFile = null;
        }
    }

    /**
     * For a camera result, the new photo is appended after the existing entries that have a path,
     * dropping the old add cell, and a fresh add cell goes at the end. For example, [A, B, add]
     * becomes [A, B, new, add]. An album result uses the returned "choosed_album_photo" list as
     * given. The chosen list is then replaced in place and the grids are rebuilt.
     */
    public void setBackImage(Intent data, ArrayList<PhotoInfo> list, int type) {
        ArrayList<PhotoInfo> photos;
        if (mCurrentPhotoFile != null) {
            photos = new ArrayList<PhotoInfo>();
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.isFromNet = false;
            photoInfo.setMoiblePath(mCurrentPhotoFile.getPath());
            photoInfo.setIsSelected(true);
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (list.get(i).getMoiblePath() != null) {
                        photos.add(list.get(i));
                    }
                }
            }
            photos.add(photoInfo);
            photos.add(new PhotoInfo(0, null, null));
            mCurrentPhotoFile = null;
        } else {
            photos = (ArrayList<PhotoInfo>) data.getExtras().get("choosed_album_photo");
        }
        if (type == 13) {
            mCaseList.clear();
            mCaseList.addAll(0, photos);
        } else {
            mLesionList.clear();
            mLesionList.addAll(0, photos);
        }
        initPhotoGridView();
    }

    /**
     * A patient sets patient_id and shows name, sex and age. Sex "M" shows 男 and anything else
     * shows 女. real_name "Y" enables the real-name row, "N" disables it, and other values leave it
     * unchanged. A null patient clears patient_id and restores the prompt text for the service
     * type.
     */
    public void setPatient(PatientBean patientBean) {
        if (patientBean != null) {
            patient_id = patientBean.patient_id;
            String sex;
            if (SERVICE_TYPE_MOB.equals(patientBean.sex)) {
                sex = "男";
            } else {
                sex = "女";
            }
            String age = DateTimeUtils.ageCompute(patientBean.birthday);
            nameText.setText(patientBean.name + "     ( " + sex + "   " + age);
            nameText.setTextColor(ResUtil.getColor(R.color.color_black));
            addUserText.setVisibility(View.GONE);
            realNameLayout.setVisibility(View.VISIBLE);
            if ("Y".equals(patientBean.real_name)) {
                realNameLayout.setEnabled(true);
            } else if ("N".equals(patientBean.real_name)) {
                realNameLayout.setEnabled(false);
            }
        } else {
            patient_id = "";
            nameText.setTextColor(ResUtil.getColor(R.color.color_gray));
            if (service_type.equals(SERVICE_TYPE_VIO)) {
                nameText.setText("选择就诊人  ( 需实名认证 )");
            } else {
                nameText.setText("选择就诊人  ( 必填 )");
            }
            addUserText.setVisibility(View.VISIBLE);
            realNameLayout.setVisibility(View.GONE);
        }
    }

    public void sendConsultationPhotoRequest() {
        // The Tencent SDK is initialised before the upload, and the progress dialog stays up until
        // a listener dismisses it.
        AVManager.getInstance().initTencentSdk(null);
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        // Sizes above 1 mean at least one real photo. Each entry except the trailing add cell is
        // uploaded, tagged "bl" for case and "hc" for lesion, and the upload listeners send the
        // consultation later. With no photos it is sent at once.
        if (mLesionList.size() > 1 || mCaseList.size() > 1) {
            for (int i = 0; i < mCaseList.size() - 1; i++) {
                SendUploadPhoto.getInstance().sendUploadPhoto(this, "bl", mConsultationNetHelper, mCaseList.get(i));
            }
            for (int i = 0; i < mLesionList.size() - 1; i++) {
                SendUploadPhoto.getInstance().sendUploadPhoto(this, "hc", mConsultationNetHelper, mLesionList.get(i));
            }
        } else {
            sendConsultationRequest();
        }
    }

    /**
     * department_id is sent even when it is 0 on the doctor path, and the photo strings are empty
     * when no photos were uploaded. doctor_id is added only when it is non-empty.
     */
    public void sendConsultationRequest() {
        HashMap<String, Object> parameters = TelephoneCounselingNetHelper.publicParameters();
        parameters.put("service_type", service_type);
        parameters.put("department_id", departmentId);
        parameters.put("prescribe_photos", prescribe_photos.toString());
        parameters.put("photos", photos.toString());
        parameters.put("self_desc", self_desc);
        parameters.put("patient_id", patient_id);
        if (doctor_id!=null &&!doctor_id.equals("")){
            parameters.put("doctor_id", doctor_id);
        }
        mConsultationNetHelper.sendTelePhoneConsultationRequest(this, parameters);
    }

    /**
     * Shown when the consultation reply has ret 4111.
     */
    public void showVideoBusyDialog() {
        PublicDialogUtils.getInstance().showOneButtonAlertDialog(ResUtil.getString(R.string.sonsultation_success), ResUtil.getString(R.string.video_busy_hint),
                this, ResUtil.getString(R.string.okay), true);
    }

    /**
     * Recreates the adapters, then shows each grid only when its list holds a real photo;
     * otherwise its text tips are shown.
     */
    private void initPhotoGridView() {
        initPhotoView();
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
     * Opens the viewer on the whole list at the tapped position, with the photo type as the
     * request code.
     */
    private void viewPhoto(String title, int position, int type) {
        Intent viewphoto = new Intent(this, ViewPhotoActivity.class);
        if (type == 13) {
            viewphoto.putParcelableArrayListExtra("choosed_album_photo", mCaseList);
            viewphoto.putExtra("title", title);
            viewphoto.putExtra("position", position);
            startActivityForResult(viewphoto, type);
        } else {
            viewphoto.putParcelableArrayListExtra("choosed_album_photo", mLesionList);
            viewphoto.putExtra("title", title);
            viewphoto.putExtra("position", position);
            startActivityForResult(viewphoto, type);
        }
    }

    /**
     * Clears any pending camera file, so setBackImage reads the album result. The current list is
     * passed along, and the request code tells onActivityResult which list to replace.
     */
    private void startPhotoChoose(int type) {

        mCurrentPhotoFile = null;
        Intent i = new Intent(this, PhotoChooseActivity.class);
        if (type == 13) {
            i.putParcelableArrayListExtra("choosed_album_photo", mCaseList);
            startActivityForResult(i, Nums.REQUESTCODE_ALBUM_CASE);
        } else {
            i.putParcelableArrayListExtra("choosed_album_photo", mLesionList);
            startActivityForResult(i, Nums.REQUESTCODE_ALBUM_LESION);
        }
    }

    /**
     * Each list is created once, with the same add-cell object placed in both. The adapters are
     * rebuilt on every call so they bind to the current lists.
     */
    private void initPhotoView() {
        PhotoInfo photoInfo = new PhotoInfo(0, null, null);
        if (mCaseList == null) {
            mCaseList = new ArrayList<PhotoInfo>();
            mCaseList.add(photoInfo);
        }
        mCaseAdapter = new UserLesionCaseAdapter(this, mCaseList);
        initSinglePhotoView(mCaseAdapter, consultationPhotoLayout, 13);

        if (mLesionList == null) {
            mLesionList = new ArrayList<PhotoInfo>();
            mLesionList.add(photoInfo);
        }
        mLesionAdapter = new UserLesionCaseAdapter(this, mLesionList);
        initSinglePhotoView(mLesionAdapter, consultationPhotoLayout1, 12);
    }

    /**
     * Tapping an entry without a path, the add cell, opens the picker popup and sets the target
     * type. Tapping a photo opens the viewer titled by position and real count: position 0 in [A,
     * B, add] gives "1/2".
     */
    public void initSinglePhotoView(UserLesionCaseAdapter lessionAdapter, final MyGridView gridLayout, final int photoAddType) {
        gridLayout.setAdapter(lessionAdapter);
        gridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int size;
                PhotoInfo photoInfo;
                if (photoAddType == 12) {
                    photoInfo = mLesionList.get(position);
                    size = mLesionList.size() - 1;
                } else {
                    photoInfo = mCaseList.get(position);
                    size = mCaseList.size() - 1;
                }

                if (TextUtils.isEmpty(photoInfo.getMoiblePath())) {
                    showTimeDiaglig(gridLayout);
                    PHOTO_ADD_TYPE = photoAddType;
                } else {
                    int index = position + 1;
                    viewPhoto(index + "/" + size, position, photoAddType);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Asks for confirmation when there is description text or any real photo. "Stay" only closes
     * the dialog; "leave" logs the event and finishes. With nothing entered it logs and finishes
     * at once.
     */
    @Override
    public void onBack() {
        if ((cs != null && cs.length() > 0) || (mCaseList != null && mCaseList.size() > 1) || (mLesionList != null && mLesionList.size() > 1)) {
            PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", ResUtil.getString(R.string.consultation_no_commit), this,
                    ResUtil.getString(R.string.consultation_stay), ResUtil.getColor(R.color.color_dialog_btn),
                    ResUtil.getString(R.string.consultation_leave), ResUtil.getColor(R.color.color_dialog_btn),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicDialogUtils.getInstance().dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicDialogUtils.getInstance().dismissDialog();
                            MobclickAgent.onEvent(MyInquiryActivity.this, "my_yz_common_patient");
                            finish();
                        }
                    });
        } else {
            MobclickAgent.onEvent(MyInquiryActivity.this, "my_yz_common_patient");
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard when a touch lands outside the description box; the event is
        // still dispatched normally.
        DisplayUtils.hideInputWhenTouchOtherView(this, ev, descriptionEdit);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each successful lesion upload appends its response to photos, with a comma before every
     * value after the first. Values are joined in callback order. The consultation is sent only
     * when both counters reach their real photo counts: with 2 case photos and none for lesions,
     * the sizes are 3 and 1, so the second case success makes 2 == 2 and 0 == 0. A failure
     * dismisses progress and shows a toast without sending.
     */
    public class MLesionListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            if (data != null && data.getRet() == 1) {
                mLesionImgIndex++;
                if (mLesionImgIndex == 1) {
                    photos.append(data.getResponeData());
                } else {
                    photos.append("," + data.getResponeData());
                }
                if (mCaseImgIndex == mCaseList.size() - 1 && mLesionImgIndex == mLesionList.size() - 1) {
                    sendConsultationRequest();
                }
            } else {
                ProgressViewDialog.dismissDialog();
                ToastUtil.showMessage(R.string.uploadimage_error);

            }

        }
    }

    /**
     * Same counting as MLesionListener but for case photos into prescribe_photos. Whichever upload
     * finishes last across both lists triggers the send.
     */
    public class MCaseListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            if (data != null && data.getRet() == 1) {
                mCaseImgIndex++;
                if (mCaseImgIndex == 1) {
                    prescribe_photos.append(data.getResponeData());
                } else {
                    prescribe_photos.append("," + data.getResponeData());
                }
                if (mCaseImgIndex == mCaseList.size() - 1 && mLesionImgIndex == mLesionList.size() - 1) {
                    sendConsultationRequest();
                }
            } else {
                ProgressViewDialog.dismissDialog();
                ToastUtil.showMessage(R.string.uploadimage_error);
            }
        }
    }

    /**
     * Runs only while the activity is alive. Status 1 shows the dialog with the stored tip, status
     * 2 or 3 shows it with the tip passed in, and any other status goes on to upload and submit. A
     * parse failure or a ret other than 1 stops the flow.
     */
    public class DepartmentListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            if (!ActivityUtils.isActivityDestory(MyInquiryActivity.this)) {
                if (data != null && data.getRet() == 1) {
                    if (data.getData() != null) {
                        try {
                            mUserStatus = JSON.parseObject(data.getData().toString(), UserRecordsStutas.class);
                            if (mUserStatus != null) {
                                if (1 == mUserStatus.getStatus()) {//弹窗
                                    showPayMsgDialog();
                                } else if (2 == mUserStatus.getStatus() || 3 == mUserStatus.getStatus()) {
                                    showPayMsgDialog(mUserStatus.getTip());
                                } else {
                                    sendInquaryRequest();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtils.e("departmentListener==null");
                }
            }
        }
    }

    /**
     * On ret 1 the reply is parsed into ConsultationSuccess. Phone inquiries open
     * SubmitSuccessActivity and finish this screen. Video inquiries show progress again, then
     * start the music service and the call with the parsed bean. Ret 4111 shows the busy dialog,
     * and any other ret shows the server message.
     */
    public class ConsultationListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            if (data != null) {
                if (data.getRet() == 1) {
                    ConsultationSuccess bean = JSONObject.parseObject(data.getData().toString(), ConsultationSuccess.class);
                    MobclickAgent.onEvent(MyInquiryActivity.this, "inquiry_yz_desc_submit");
                    if (service_type.equals("M")) {
                        intent = new Intent(MyInquiryActivity.this, SubmitSuccessActivity.class);
                        intent.putExtra("consultationSuccess", bean);
                        startActivity(intent);
                        finish();
                        MyInquiryActivity.this.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
                    } else {
                        ProgressViewDialog.show(getSupportFragmentManager(), true);
                        AVManager.getInstance().startMuiscService();
                        AVManager.getInstance().startCalling(bean);
                    }
                } else if (data.getRet() == 4111) {
                    showVideoBusyDialog();
                } else {
                    ToastUtil.showMessage(MyInquiryActivity.this, data.getMsg());
                }
            }
        }
    }

    /**
     * Shows the tip from mUserStatus, which must already be parsed. "Cancel" only closes the
     * dialog, and the other button opens consultation records; both log analytics events, and
     * neither submits.
     */
    public void showPayMsgDialog() {
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", mUserStatus.getTip(), this, ResUtil.getString(R.string.cancle),
                ResUtil.getColor(R.color.color_dialog_btn), ResUtil.getString(R.string.go_seesee), ResUtil.getColor(R.color.color_dialog_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                        MobclickAgent.onEvent(MyInquiryActivity.this, "home_yz_pop_no");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MyInquiryActivity.this, ConsultRecordsActivity.class);
                        startActivity(i);
                        PublicDialogUtils.getInstance().dismissDialog();
                        MobclickAgent.onEvent(MyInquiryActivity.this, "home_yz_pop_yes");
                    }
                });
    }

    /**
     * Same dialog as the no-argument version but with the given tip and no analytics events.
     */
    public void showPayMsgDialog(String tips) {
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", tips, this, ResUtil.getString(R.string.cancle),
                ResUtil.getColor(R.color.color_dialog_btn), ResUtil.getString(R.string.go_seesee), ResUtil.getColor(R.color.color_dialog_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MyInquiryActivity.this, ConsultRecordsActivity.class);
                        startActivity(i);
                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                });
    }
}
