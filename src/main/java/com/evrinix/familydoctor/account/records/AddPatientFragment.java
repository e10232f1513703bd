/*
 * Implements a form for adding or editing a patient. Name, sex and birthday are always collected;
 * when the real-name section (ll_hide) is open, it also collects an ID number, a
 * province/city/county address, a detail address and an uploaded ID-card photo. Text edits, dialog
 * choices and upload results all write into the shared mAddPatientBean and then call doCheckState,
 * which enables the submit button only when the current section's required fields are filled.
 * Photos come from the camera or a content picker, are downsampled and compressed on a worker
 * thread, and then uploaded; the upload listener stores the recognized card data and its image
 * path. Submitting builds a parameter map and sends an update request when the arguments carry a
 * patient, or an add request otherwise; the result listener then either finishes the activity with
 * a result or pops back to the list.
 */
package com.evrinix.familydoctor.account.records;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.account.bean.AddPatientBean;
import com.evrinix.familydoctor.account.bean.AddressCityBean;
import com.evrinix.familydoctor.account.bean.AddressCountyBean;
import com.evrinix.familydoctor.account.bean.AddressProvinceBean;
import com.evrinix.familydoctor.account.bean.IdCardBean;
import com.evrinix.familydoctor.account.bean.MedicineCaseBean;
import com.evrinix.familydoctor.account.bean.PatientBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.constant.ConstForImg;
import com.evrinix.familydoctor.constant.Nums;
import com.evrinix.familydoctor.constant.Strs;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.customview.WheelView;
import com.evrinix.familydoctor.customview.WheelView.OnWheelViewListener;
import com.evrinix.familydoctor.home.consultation.SendUploadPhoto;
import com.evrinix.familydoctor.mine.net.SettingRelativeNetHelper;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoInfo;
import com.evrinix.familydoctor.telephonecounseling.net.TelephoneCounselingNetHelper;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.BitmapUtils;
import com.evrinix.familydoctor.utils.CommonUtils;
import com.evrinix.familydoctor.utils.DatePickUtil;
import com.evrinix.familydoctor.utils.DbinitAndOtherThingUtil;
import com.evrinix.familydoctor.utils.DisplayUtils;
import com.evrinix.familydoctor.utils.FilterUtil;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.PermissionUtil;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.UtilForChooseImg;
import com.evrinix.familydoctor.utils.DateTimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The fragment is its own click listener for the main form, the photo popup and the address dialog
 * tabs. It is also the wheel listener for the sex picker and the text watcher for all three
 * EditTexts, so onClick dispatches by view id across views inflated from several different
 * layouts.
 */
public class AddPatientFragment extends Fragment implements OnClickListener, OnWheelViewListener, TextWatcher {
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so that a grant continues to the camera or to the album picker.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 100;
    public static final int REQUEST_PERMISSION_ALBUM = 101;
    private TextView tv_icon;
    private LinearLayout ll_hide;
    private LinearLayout ll_dorealNameIdentify;
    private MIdPhotoListener mIdPhotoListener;
    private TelephoneCounselingNetHelper mConsultationNetHelper;
    private Bitmap bitmap;
    private TextView tv_age;
    private TextView tv_sex;
    private LinearLayout lle_choose_date;
    private ListView lv_counties;
    private LinearLayout ll_chooseCounty;
    private ListView lv_cities;
    private LinearLayout ll_chooseCity;
    private LinearLayout ll_chooseProvince;
    private ListView lv_provinces;
    private TextView tv_city;
    private TextView tv_county;
    private TextView tv_province;
    private View line_province;
    private View line_city;
    private View line_county;
    private Button bt_add_patient;
    /**
     * Recreated each time doShowAddSexDialog runs; the cancel and confirm buttons dismiss it
     * through this field.
     */
    private Dialog selectSexDialog;
    private LinearLayout ll_choose_sex;
    /**
     * Holds the wheel's current choice; it is copied into mAddPatientBean only when the confirm
     * button runs addSex, and is reset to the first wheel item each time the dialog opens.
     */
    private String currentSex = "男";
    private EditText et_PatientName;
    private EditText et_idNumber;
    private EditText et_address_detail;
    /**
     * Recreated on every opening of the address dialog and dismissed by doSelectAddressSuccess
     * once a county is tapped.
     */
    private Dialog selectAddressDialog;
    private TextView tv_address;
    private LinearLayout ll_choose_city_fragment;
    /**
     * Static; toCamera sets it to the file the camera should write. onActivityResult rebuilds the
     * capture path from FILE_NAME_PREFIX instead of reading this field.
     */
    private static Uri imageUri = null;
    private ImageView iv_id_pic;
    private ImageView iv_add_id_pic;
    /**
     * Request codes for startActivityForResult; onActivityResult handles the picker and camera
     * codes, plus Nums.REQUEST_CODE_ID_CARD from the preview screen.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_CAMERA_IMAGE = 2;
    private static final int REQUEST_CUT_IMAGE = 3;
    /**
     * The helper and its listener are created lazily on the first submit and reused on later
     * submits.
     */
    private SettingRelativeNetHelper mAddPatientHelper;
    private AddPatientListener addPatientListener;
    /**
     * Holds the form state that doCheckState reads and doAddPatient submits. It is created
     * eagerly, so the sex, birthday and address handlers can write to it before any submit, and it
     * is replaced when the arguments carry an existing patient.
     */
    private AddPatientBean mAddPatientBean = new AddPatientBean();
    private ChooseProvinceAdaptger mChooseProvinceAdapter;
    private ChooseCityAdaptger mChooseCityAdapter;
    private ChooseCountyAdapter mChooseCountyAdapter;
    /**
     * Recognition result from the last successful card upload. It is null until then, and null
     * again after the preview screen reports a removal; doCheckIdInfo compares the form against
     * it.
     */
    private IdCardBean mIdCardBean = null;
    /**
     * Static and mutable: setOutFileUri replaces it with the current millisecond count before each
     * capture, and both the camera result path and the compressed upload path are built from it.
     * It is saved in instance state so the value survives recreation of the fragment while another
     * activity is in front.
     */
    public static String FILE_NAME_PREFIX = "temp";
    private static final String FILE_NAME_IMAGE_SUFFIX = ".jpg";
    /**
     * The bottom sheet created by doAddIdPic; toCamera, toAlbum and the cancel button each dismiss
     * it before moving on.
     */
    private PopupWindow imagePopupWindow;
    /**
     * Absolute path of the picked or captured original image, later stored on IdCardBean as its
     * large native path.
     */
    private String nativeIdImagePathLarge = null;
    private String mNativeImagePath;
    /**
     * Both fields are written on the upload worker thread and read by MIdPhotoListener to show the
     * compressed preview and to hand its path to the preview screen.
     */
    private String mCompressedPath;
    private Bitmap mfinalBitmap;
    private Handler handler = new Handler();
    private String headPath;

    /**
     * Restores the shared prefix after recreation, so a camera result that arrives later can still
     * rebuild the capture file path.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a non-null stored value is restored; a bundle without the key leaves the current
        // static value, initially temp, in place.
        if (savedInstanceState != null && savedInstanceState.getString("FILE_NAME_PREFIX") != null) {
            FILE_NAME_PREFIX = savedInstanceState.getString("FILE_NAME_PREFIX");
        }
    }

    /**
     * Saves the static prefix so it can be restored on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FILE_NAME_PREFIX", FILE_NAME_PREFIX);
    }

    /**
     * Binds views, wires listeners, then fills the form from whichever argument parcelables are
     * present. If both patientBean and mMedicineCaseBean are present, the second overwrites
     * mAddPatientBean and the views. A type argument of V forces the real-name section open and
     * locks its toggle.
     */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view_add_patient = inflater.inflate(R.layout.fragment_add_patient, container, false);
        doFindView(view_add_patient);
        bt_add_patient.setOnClickListener(this);
        ll_choose_sex.setOnClickListener(this);
        et_PatientName.addTextChangedListener(this);
        et_idNumber.addTextChangedListener(this);
        et_address_detail.addTextChangedListener(this);
        ll_choose_city_fragment.setOnClickListener(this);//省市区选择
        // Toggling the section changes which fields doCheckState requires and which parameters
        // doAddPatient sends, so the button state is recomputed after each flip.
        ll_dorealNameIdentify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_hide.getVisibility() == View.VISIBLE) {
                    ll_hide.setVisibility(View.GONE);
                    tv_icon.setBackgroundResource(R.mipmap.icon_gray);
                } else {
                    ll_hide.setVisibility(View.VISIBLE);
                    tv_icon.setBackgroundResource(R.mipmap.icon_orang);

                }
                doCheckState();
            }
        });
        Bundle bundle = getArguments();

        // Editing an existing patient: its fields are copied one by one into a new AddPatientBean,
        // which the form then edits. Later, doAddPatient sees the same argument and sends an
        // update instead of an add.
        if (bundle != null && bundle.getParcelable("patientBean") != null) {
            PatientBean bean = bundle.getParcelable("patientBean");
            mAddPatientBean = new AddPatientBean();
            mAddPatientBean.name = bean.name;
            mAddPatientBean.card_num = bean.card_num;
            mAddPatientBean.addr_detail = bean.addr_detail;
            mAddPatientBean.sex = bean.sex;
            mAddPatientBean.addr_city = bean.addr_city;
            mAddPatientBean.addr_province = bean.addr_province;
            mAddPatientBean.addr_region = bean.addr_region;
            mAddPatientBean.birthday = bean.birthday;
            mAddPatientBean.realName = bean.real_name;
            mAddPatientBean.patientId = bean.patient_id;
            mAddPatientBean.card_url = bean.card_url;
            // The text watchers are attached above, before this call, so the setText calls inside
            // doSetDataToView fire onTextChanged and recompute the submit button as the fields
            // fill.
            doSetDataToView(mAddPatientBean);
        }

        // Same mapping from a medicine-case record; on success the result listener returns
        // mAddPatientBean itself under the mVideoResultBean key.
        if (bundle != null && bundle.getParcelable("mMedicineCaseBean") != null) {
            MedicineCaseBean bean = (MedicineCaseBean) bundle.getParcelable("mMedicineCaseBean");
            mAddPatientBean = new AddPatientBean();
            mAddPatientBean.name = bean.name;
            mAddPatientBean.card_num = bean.card_num;
            mAddPatientBean.addr_detail = bean.addr_detail;
            mAddPatientBean.sex = bean.sex;
            mAddPatientBean.addr_city = bean.addr_city;
            mAddPatientBean.addr_province = bean.addr_province;
            mAddPatientBean.addr_region = bean.addr_region;
            mAddPatientBean.birthday = bean.birthday;
            mAddPatientBean.realName = bean.real_name;
            mAddPatientBean.patientId = bean.patient_id;
            mAddPatientBean.card_url = bean.card_url;
            doSetDataToView(mAddPatientBean);
        }

        if (bundle != null && !TextUtils.isEmpty(bundle.getString("type"))) {
            String type = bundle.getString("type");
            // In V mode the section is shown and its toggle is made non-clickable and disabled, so
            // the stricter real-name check in doCheckState applies.
            if ("V".equals(type)) {
                tv_icon.setBackgroundResource(R.mipmap.icon_orang);
                ll_hide.setVisibility(View.VISIBLE);
                tv_icon.setClickable(false);
                ll_dorealNameIdentify.setClickable(false);
                ll_dorealNameIdentify.setEnabled(false);
            }
            if ("M".equals(type)) {
            }
        }


        return view_add_patient;
    }

    /**
     * The sex picker is disabled for any prefilled patient, and any sex value other than M is
     * shown as the second wheel label. A null or unparsable birthday throws ParseException, which
     * is logged and leaves tv_age as it was; for example, 2001-03-05 is shown as 2001年03月05日.
     */
    private void doSetDataToView(AddPatientBean mAddPatientBean) {
        ll_choose_sex.setEnabled(false);
        //设置姓名
        et_PatientName.setText(mAddPatientBean.name);
        //设置性别
        if ("M".equals(mAddPatientBean.sex)) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("女");
        }
        //设置生日
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(mAddPatientBean.birthday == null ? "" : mAddPatientBean.birthday);
            SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy年MM月dd日");
            tv_age.setText(sdf_.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //已实名的就诊人,锁定身份信息
        if ("Y".equals(mAddPatientBean.realName)) {
            // A realName of Y locks name, birthday, sex, ID number and the section toggle; the
            // address and detail fields stay editable. The section is forced open so that the
            // stricter doCheckState branch applies.
            et_PatientName.setEnabled(false);
            lle_choose_date.setEnabled(false);
            ll_choose_sex.setEnabled(false);

            et_idNumber.setEnabled(false);
            ll_dorealNameIdentify.setEnabled(false);


            tv_icon.setBackgroundResource(R.mipmap.icon_orang);
            ll_hide.setVisibility(View.VISIBLE);   //当前此布局设置为可见

            et_idNumber.setText(mAddPatientBean.card_num);
            tv_address.setText(mAddPatientBean.addr_province + mAddPatientBean.addr_city + mAddPatientBean.addr_region);
            et_address_detail.setText(mAddPatientBean.addr_detail);
            if (!TextUtils.isEmpty(mAddPatientBean.card_url)) {
                // card_url holds a relative path; the configured image host is prepended before
                // loading.
                ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + mAddPatientBean.card_url, iv_add_id_pic);
            }

            // Replaces the add-photo listener set in doFindView with one that does nothing, so
            // tapping a locked patient's card image opens no picker.
            iv_add_id_pic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if ("N".equals(mAddPatientBean.realName)) {
        }


        //有身份证号时显示实名信息
        if (!TextUtils.isEmpty(mAddPatientBean.card_num)) {
            // Runs independently of realName: any non-empty card number opens the section and
            // fills the ID and address fields, so a patient with a card number but realName N also
            // gets the stricter button check.
            tv_icon.setBackgroundResource(R.mipmap.icon_orang);
            ll_hide.setVisibility(View.VISIBLE);
            et_idNumber.setText(mAddPatientBean.card_num);
            tv_address.setText(mAddPatientBean.addr_province + mAddPatientBean.addr_city + mAddPatientBean.addr_region);
            //设置详细地址
            et_address_detail.setText(mAddPatientBean.addr_detail);
        }
    }

    /**
     * Every field assigned here is dereferenced right after in onCreateView, so this must run
     * before any listener is attached there. It also attaches the add-photo and date-picker
     * listeners itself.
     */
    private void doFindView(View view_add_patient) {
        iv_id_pic = (ImageView) view_add_patient.findViewById(R.id.iv_id_pic);
        // The add-photo image is bound to the view whose id is tv_add_id_pic.
        iv_add_id_pic = (ImageView) view_add_patient.findViewById(R.id.tv_add_id_pic);
        iv_add_id_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddIdPic(v);
            }
        });
        tv_address = (TextView) view_add_patient.findViewById(R.id.tv_address);
        ll_choose_sex = (LinearLayout) view_add_patient.findViewById(R.id.ll_choose_sex);
        bt_add_patient = (Button) view_add_patient.findViewById(R.id.bt_add_patient);
        et_PatientName = (EditText) view_add_patient.findViewById(R.id.et_PatientName);
        et_idNumber = (EditText) view_add_patient.findViewById(R.id.et_id_number);

        et_address_detail = (EditText) view_add_patient.findViewById(R.id.et_detail_address);
        ll_choose_city_fragment = (LinearLayout) view_add_patient.findViewById(R.id.ll_choose_city_fragment);
        tv_icon = (TextView) view_add_patient.findViewById(R.id.tv_icon);
        lle_choose_date = (LinearLayout) view_add_patient.findViewById(R.id.ll_choose_date);
        lle_choose_date.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doChooseDate();
            }
        });
        tv_age = (TextView) view_add_patient.findViewById(R.id.tv_age);
        tv_sex = (TextView) view_add_patient.findViewById(R.id.tv_sex);
        ll_hide = (LinearLayout) view_add_patient.findViewById(R.id.ll_hide);
        ll_dorealNameIdentify = (LinearLayout) view_add_patient.findViewById(R.id.ll_dorealNameIdentify);
    }

    /**
     * 添加身份证图片
     *
     * @param v
     */
    private void doAddIdPic(View v) {
        // Inflates the camera/album/cancel sheet. Any earlier popup is dismissed first, so at most
        // one sheet is on screen.
        View view = View.inflate(getActivity(), R.layout.pop_img_logic, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        if (this.imagePopupWindow != null) {
            this.imagePopupWindow.dismiss();
            this.imagePopupWindow = null;
        }

        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT. Gravity 80, used on the next
        // lines, is Gravity.BOTTOM, so the sheet spans the screen width along the bottom edge;
        // true makes it focusable.
        this.imagePopupWindow = new PopupWindow(view, -1, -2, true);
        this.imagePopupWindow.setAnimationStyle(R.style.popupAnimation);
        this.imagePopupWindow.showAtLocation(v, 80, 0, 0);


        // The Back key closes the sheet; returning false still lets the key event continue to
        // other handlers.
        view.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && AddPatientFragment.this.imagePopupWindow != null && AddPatientFragment.this.imagePopupWindow.isShowing()) {
                    AddPatientFragment.this.imagePopupWindow.dismiss();
                }

                return false;
            }
        });
        // All three buttons route to this fragment's onClick, which handles them by id.
        view.findViewById(R.id.camero).setOnClickListener(this);
        view.findViewById(R.id.alumn).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

    }

    /**
     * 弹出日期选择框
     */
    private void doChooseDate() {
        // Seeds the picker with the stored birthday. A null or malformed birthday leaves date
        // null, the exception is swallowed, and null is passed to DatePickUtil.
        Date date = null;

        if (mAddPatientBean != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = sdf.parse(mAddPatientBean.birthday);
            } catch (Exception e) {
            }
        }

        DatePickUtil.doShowDataPicker(date, getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar.getInstance starts at the current time and set changes only the year,
                // month and day, so the chosen date keeps the current time of day. Choosing today
                // therefore gives a timestamp no later than the currentTimeMillis read just after,
                // and it passes; any future day is rejected with a toast. monthOfYear is
                // zero-based, like Calendar.set.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                long timestamp_l = calendar.getTimeInMillis();

                if (System.currentTimeMillis() < timestamp_l) {
                    ToastUtil.showMessage(getActivity(), "出生日期不能大于当前日期");
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    // DateFormat.format accepts the long as a Number of milliseconds, which yields
                    // the yyyy-MM-dd text that doChooseDate, doSetDataToView and doCheckIdInfo all
                    // expect.
                    String d = format.format(timestamp_l);
                    //存储生日
                    if (mAddPatientBean != null) {
                        mAddPatientBean.birthday = d;
                        // Whole calendar years: one less while this year's birthday is ahead.
                        long age = DateTimeUtils.yearsBetween(new Date(timestamp_l), new Date());
                        // Age is kept only on the bean; doAddPatient does not put it into the
                        // request parameters.
                        mAddPatientBean.age = age + "";
                    }
                    SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy年MM月dd日");
                    tv_age.setText(sdf_.format(timestamp_l));
                    doCheckState();
                }
            }
        });
    }

    /**
     * One handler serves views from the form, the photo sheet and the address dialog. The tab
     * cases touch lv_* and tv_* fields that exist only after doShowChooseCityDialog has assigned
     * them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choose_sex:
                doShowAddSexDialog();
                break;
            case R.id.ll_choose_city_fragment:
                //显示省市区选择框
                doShowChooseCityDialog();
                break;
            case R.id.bt_add_patient:
                //添加就诊人
                doCollectPatientInfo();
                break;
            case R.id.ll_chooseProvince:
                //省份数据
                if (lv_provinces != null) {
                    // Province tab: shows only the province list and highlights its title and
                    // underline while dimming the others. The city and county cases below follow
                    // the same pattern for their own lists.
                    lv_provinces.setVisibility(View.VISIBLE);
                    lv_cities.setVisibility(View.GONE);
                    lv_counties.setVisibility(View.GONE);

                    tv_province.setTextColor(ResUtil.getColor(R.color.button_red));
                    line_province.setVisibility(View.VISIBLE);
                    tv_city.setTextColor(ResUtil.getColor(R.color.black));
                    tv_county.setTextColor(ResUtil.getColor(R.color.black));
                    line_city.setVisibility(View.INVISIBLE);
                    line_county.setVisibility(View.INVISIBLE);

                }
                break;
            case R.id.ll_chooseCity:
                //城市数据
                if (lv_cities != null) {
                    lv_cities.setVisibility(View.VISIBLE);
                    lv_provinces.setVisibility(View.GONE);
                    lv_counties.setVisibility(View.GONE);

                    tv_city.setTextColor(ResUtil.getColor(R.color.button_red));
                    line_city.setVisibility(View.VISIBLE);
                    tv_province.setTextColor(ResUtil.getColor(R.color.black));
                    tv_county.setTextColor(ResUtil.getColor(R.color.black));
                    line_province.setVisibility(View.INVISIBLE);
                    line_county.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.ll_chooseCounty:
                //县级市数据
                if (lv_counties != null) {
                    lv_counties.setVisibility(View.VISIBLE);
                    lv_provinces.setVisibility(View.GONE);
                    lv_cities.setVisibility(View.GONE);

                    tv_county.setTextColor(ResUtil.getColor(R.color.button_red));
                    line_county.setVisibility(View.VISIBLE);

                    tv_province.setTextColor(ResUtil.getColor(R.color.black));
                    tv_city.setTextColor(ResUtil.getColor(R.color.black));
                    line_province.setVisibility(View.INVISIBLE);
                    line_city.setVisibility(View.INVISIBLE);

                }
                break;
            case R.id.camero://拍照
                // Below Android M this branch opens the camera right after the request call.
                // onRequestPermissionsResult reopens the camera only on M and above, so the two
                // paths do not both start it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA);//自定义的code
                    toCamera();
                } else {
                    // On M and above the camera opens at once when all three permissions are
                    // already held; otherwise they are requested, and the flow continues in
                    // onRequestPermissionsResult.
                    if (PermissionUtil.hasSelfPermission(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                        toCamera();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA);//自定义的code
                    }
                }
                break;
            case R.id.alumn://相册
                // Same split as the camera case, with the two storage permissions and the album
                // request code.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_ALBUM);//自定义的code
                    toAlbum();
                } else {
                    if (PermissionUtil.hasSelfPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                        toAlbum();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_ALBUM);//自定义的code
                    }
                }
                break;
            case R.id.cancel:
                if (imagePopupWindow != null) {
                    imagePopupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * A grant continues to the camera or picker only on M and above, matching the direct calls in
     * onClick for older versions. A denial ends the flow, leaving the photo sheet open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                if (PermissionUtil.verifyPermissions(grantResults)) {//请求权限成功
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        toCamera();
                    }
                }
                break;
            case REQUEST_PERMISSION_ALBUM:
                if (PermissionUtil.verifyPermissions(grantResults)) {//请求权限成功
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        toAlbum();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks for a fresh timestamped file from setOutFileUri and passes it as the output extra, so
     * the camera writes the full image to that file. If external storage is not mounted, the Uri
     * is null.
     */
    private void toCamera() {
        if (imagePopupWindow != null) {
            imagePopupWindow.dismiss();
        }
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        imageUri = AddPatientFragment.setOutFileUri(1);
        getImageByCamera.putExtra("output", imageUri);
        startActivityForResult(getImageByCamera, REQUEST_CAMERA_IMAGE);
    }

    private void toAlbum() {
        if (imagePopupWindow != null) {
            imagePopupWindow.dismiss();
        }
        // The picker returns a content Uri in the result data, which onActivityResult forwards to
        // startPhotoZoom.
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType("image/*");
        startActivityForResult(getImage, REQUEST_IMAGE);
    }

    /**
     * 得到拍照后图片保存地址
     *
     * @param fileType 未使用
     */
    public static Uri setOutFileUri(int fileType) {
        // Returns null when external storage is not mounted, and in that case FILE_NAME_PREFIX
        // keeps its old value. Otherwise the prefix becomes the current millisecond count; for
        // example, a prefix of 123 gives Strs.DIR/123.jpg. Only the parent directory is created
        // here; the file itself is left for the camera to write.
        Uri out = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FILE_NAME_PREFIX = String.valueOf(System.currentTimeMillis());

            String filePath = Strs.DIR + File.separator + FILE_NAME_PREFIX;
            filePath += FILE_NAME_IMAGE_SUFFIX;
            File f = new File(filePath);
            File parent = f.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            out = Uri.fromFile(f);
        }
        return out;
    }

    /**
     * Builds a full-width dialog 200dp tall, anchored to the bottom, that holds a two-item wheel.
     * The wheel reports changes through onSelected into currentSex, and only the confirm button
     * applies the choice.
     */
    private void doShowAddSexDialog() {
        selectSexDialog = new Dialog(getActivity(), R.style.dialog);
        Window dialogWindow = selectSexDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = DisplayUtils.dipTopx(200, getActivity());
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_choose_sex, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = getResources().getDisplayMetrics().widthPixels;
        WheelView wheel = (WheelView) view.findViewById(R.id.wheelView);
        // The wheel calls back through this public field, landing in onSelected below.
        wheel.onWheelViewListener = this;
        List<String> mSex = new ArrayList<String>();
        mSex.add("男");
        mSex.add("女");
        wheel.setItems(mSex);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);

        //取消按钮,只是一个弹出框消失的动作,没有其他的任何动作
        bt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectSexDialog != null) {
                    selectSexDialog.dismiss();
                }
            }
        });

        //完成图标
        bt_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addSex();
                if (selectSexDialog != null) {
                    selectSexDialog.dismiss();
                }
            }
        });
        selectSexDialog.setContentView(view, params);
        selectSexDialog.show();
        // Reset after showing, so a confirm with no onSelected call applies the first item.
        currentSex = "男";
    }

    /**
     * 添加就诊人的性别
     */
    private void addSex() {
        // Maps the wheel label to the stored code: the first label gives M and the second gives F.
        // A currentSex matching neither leaves the bean unchanged, and the check still runs.
        if (mAddPatientBean != null) {
            if ("男".equals(currentSex)) {
                mAddPatientBean.sex = "M";
                tv_sex.setText("男");
            } else if ("女".equals(currentSex)) {
                mAddPatientBean.sex = "F";
                tv_sex.setText("女");
            }
        }
        doCheckState();
    }

    /**
     * 收集就诊人信息完毕,可以提交网络添加就诊人
     */
    private void doCollectPatientInfo() {
        // Reads the three text fields at submit time; sex, birthday and address were already
        // written to the bean by their dialogs.
        if (mAddPatientBean == null) {
            mAddPatientBean = new AddPatientBean();
        }
        mAddPatientBean.addr_detail = et_address_detail.getText().toString().trim();
        mAddPatientBean.card_num = et_idNumber.getText().toString().trim();
        mAddPatientBean.name = et_PatientName.getText().toString().trim();
        // The trimmed name goes through the same FilterUtil.stringFilter that doCheckState
        // applies, so the name sent is the one the button check accepted.
        mAddPatientBean.name = FilterUtil.stringFilter(mAddPatientBean.name);   //过滤

        doAddPatient(mAddPatientBean);
    }

    /**
     * 检查识别的结果和手动输入数据是否一致
     *
     * @return true意味着错误
     */
    private boolean doCheckIdInfo() {
        //没有身份证图片时视为错误
        if (mIdCardBean == null && TextUtils.isEmpty(mAddPatientBean.card_url)) {
            // Returns true to abort the submit. A card photo must exist either as a fresh
            // recognition result or as a stored card_url from a prefilled patient; with neither, a
            // toast asks for the photo.
            ToastUtil.showMessage(getActivity(), "请上传身份证照片");
            return true;
        } else {
            //有ocr结果时,与手动输入的信息进行对比,只比较四个信息: 身份证号码, 生日, 姓名, 性别
            if (mIdCardBean != null) {
                // Each field must equal the recognized value exactly, checked in order: card
                // number, birthday, name, then sex. The first mismatch shows the shared failure
                // toast. Birthday is stored as yyyy-MM-dd text, so 2001-03-05 matches only an
                // identical string.
                if (!mAddPatientBean.card_num.equals(mIdCardBean.card_No)) {
                    ToastUtil.showMessageCustom(getActivity(), "认证失败\r\n请检查身份证照片或填写信息是否正确");
                    return true;
                } else if (!mAddPatientBean.birthday.equals(mIdCardBean.brithday)) {
                    ToastUtil.showMessageCustom(getActivity(), "认证失败\r\n请检查身份证照片或填写信息是否正确");
                    return true;
                } else if (!mAddPatientBean.name.equals(mIdCardBean.name)) {
                    ToastUtil.showMessageCustom(getActivity(), "认证失败\r\n请检查身份证照片或填写信息是否正确");
                    return true;
                } else if (!mAddPatientBean.sex.equals(mIdCardBean.sex)) {
                    ToastUtil.showMessageCustom(getActivity(), "认证失败\r\n请检查身份证照片或填写信息是否正确");
                    return true;
                }
            }
            // A stored card_url without a fresh recognition result passes with no comparison.
            return false;
        }
    }

    /**
     * Picker, camera and preview results all arrive here; the request code selects the step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if (data != null) {
            uri = data.getData();
        }
        if (uri != null && uri.getPath().substring(0, uri.getPath().lastIndexOf(File.separator)).equalsIgnoreCase(Strs.DIR)) {
        }
        switch (requestCode) {
            case REQUEST_IMAGE://相册
                if (data != null) {
                    // A picker result's content Uri goes to startPhotoZoom; if there is no data
                    // intent, nothing happens.
                    startPhotoZoom(data.getData());
                }
                break;
            case REQUEST_CAMERA_IMAGE://相机
                if (resultCode != Activity.RESULT_CANCELED) {
                    // Rebuilds the capture file from FILE_NAME_PREFIX, the same name setOutFileUri
                    // gave the camera. Any result other than cancel proceeds, and the returned
                    // data is not read.
                    File file = new File(Strs.DIR + File.separator + FILE_NAME_PREFIX + ".jpg");
                    Uri uri_ = Uri.fromFile(file);
                    startPhotoZoom(uri_);
                }
                break;
            case Nums.REQUEST_CODE_ID_CARD:   //从大图预览返回
                // Only result code 1002 from the preview screen triggers removal; any other result
                // leaves the card in place.
                if (resultCode == 1002) { //是移除
                    doIdCardRemove();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 执行注销图片的逻辑
     */
    private void doIdCardRemove() {
        //1,设置mIdCardBean为空
        mIdCardBean = null;
        //2,设置图片为默认图片
        iv_add_id_pic.setBackgroundResource(R.mipmap.pic_add);
        //3,设置界面为添加身份证的状态
        iv_add_id_pic.setOnClickListener(new OnClickListener() {
            // Restores the add-photo action. The surrounding method also clears mIdCardBean and
            // card_url, so in real-name mode doCheckState then disables the button until a new
            // upload succeeds.
            @Override
            public void onClick(View v) {
                doAddIdPic(v);
            }
        });
        //移除身份证后,对应的身份证图片的url也应该置空
        mAddPatientBean.card_url = null;
        //做完这些,对界面进行下检查
        doCheckState();
    }

    /**
     * 识别身份证成功
     */
    private void doIdCardSuccess() {
        //识别成功, 保存身份证图片的地址
        mAddPatientBean.card_url = mIdCardBean.img_path;

        // card_url was just set from the recognized image path, which can satisfy the real-name
        // check and enable the button.
        doCheckState();
    }

    /**
     * 处理选中的图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // No crop step runs: the Uri is resolved to an absolute path and kept as the large
        // original. doImageLogic then creates a fresh net helper and listener before starting the
        // upload.
        nativeIdImagePathLarge = ConstForImg.getImageAbsolutePath(getActivity(), uri);
        doImageLogic(nativeIdImagePathLarge);
    }

    /**
     * 图片处理逻辑, 通过图片路径将图片压缩,然后上传
     *
     * @param imagePath
     */
    private void doImageLogic(String imagePath) {
        //初始化身份证图片上传的接口
        doinitUpLoadIdcard();
        //上传图片
        doUploadIdCard(imagePath);

    }

    /**
     * 上传身份证图片
     */
    private void doUploadIdCard(final String imagePath) {
        // Shows a progress dialog, then decodes, compresses and uploads on a new thread. The
        // dialog is dismissed either by the not-found branch here or by MIdPhotoListener when the
        // upload responds.
        ProgressViewDialog.show(getActivity().getSupportFragmentManager(), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The compressed file reuses FILE_NAME_PREFIX, so after a camera capture it
                // overwrites the capture file itself. After an album pick it uses whatever prefix
                // was last set: temp if no capture has happened.
                mCompressedPath = Strs.DIR + File.separator + AddPatientFragment.FILE_NAME_PREFIX;
                mCompressedPath += FILE_NAME_IMAGE_SUFFIX;
                BitmapFactory.Options mOptions = new BitmapFactory.Options();
                mOptions.inJustDecodeBounds = true;
                // The bounds give a sample size that keeps the width at least the width the
                // image is compressed to, so a large photo is not decoded whole.
                BitmapFactory.decodeFile(imagePath, mOptions);
                mOptions.inJustDecodeBounds = false;
                // With BitmapUtils.FIX_WIDTH written as W, a photo 3.5W wide gives 3 by integer
                // division. A photo narrower than W gives 0, which is raised to 1 so it decodes at
                // full size.
                mOptions.inSampleSize = Math.max(1, mOptions.outWidth / BitmapUtils.FIX_WIDTH);
                Bitmap mBitmap = BitmapFactory.decodeFile(imagePath, mOptions);
                // A null bitmap means the path could not be decoded. The toast and dialog
                // dismissal are posted to the UI thread, and no upload is sent.
                if (mBitmap == null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMessage(getActivity(), "照片不存在");
                            ProgressViewDialog.dismissDialog();
                        }
                    });
                } else {
                    // The compressed bitmap is written over the compressed path and kept in
                    // mfinalBitmap, so the listener can show it once the upload succeeds.
                    mBitmap = BitmapUtils.compWithFixWidth(mBitmap, mCompressedPath);
                    mfinalBitmap = mBitmap;
                    UtilForChooseImg.saveBitmap(mfinalBitmap, mCompressedPath);//替换压缩后的图片到本地
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setMoiblePath(mCompressedPath);
                    // Sent with the tag card through the helper whose listener doinitUpLoadIdcard
                    // just installed, so the response lands in MIdPhotoListener.
                    SendUploadPhoto.getInstance().sendUploadPhoto((RootActivity) getActivity(), "card", mConsultationNetHelper, photoInfo);
                }
            }
        }).start();
    }

    /**
     * 初始化上传身份证图片需要的工具类
     */
    private void doinitUpLoadIdcard() {
        // Recreated for every image, so each upload reports to a fresh MIdPhotoListener.
        // doUploadIdCard depends on this having run first, because it passes
        // mConsultationNetHelper.
        mConsultationNetHelper = new TelephoneCounselingNetHelper();
        mIdPhotoListener = new MIdPhotoListener();
        mConsultationNetHelper.setIdCardListener(mIdPhotoListener);
    }

    /**
     * 显示省,市,区县dialog
     */
    private void doShowChooseCityDialog() {
        // Inflates a new dialog each time and reassigns the tab and list fields to its views, so
        // onClick's tab cases act on the latest dialog. It always starts at the province step.
        selectAddressDialog = new Dialog(getActivity(), R.style.dialog);
        Window dialogWindow = selectAddressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = DisplayUtils.dipTopx(200, getActivity());
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_choose_city, null);

        ll_chooseProvince = (LinearLayout) view.findViewById(R.id.ll_chooseProvince);

        ll_chooseCity = (LinearLayout) view.findViewById(R.id.ll_chooseCity);

        ll_chooseCounty = (LinearLayout) view.findViewById(R.id.ll_chooseCounty);
        ll_chooseProvince.setOnClickListener(this);
        ll_chooseCity.setOnClickListener(this);
        ll_chooseCounty.setOnClickListener(this);
        tv_province = (TextView) view.findViewById(R.id.tv_province);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_county = (TextView) view.findViewById(R.id.tv_county);
        line_province = view.findViewById(R.id.line_province);
        line_city = view.findViewById(R.id.line_city);
        line_county = view.findViewById(R.id.line_county);

        lv_provinces = (ListView) view.findViewById(R.id.lv_province);
        lv_cities = (ListView) view.findViewById(R.id.lv_city);
        lv_counties = (ListView) view.findViewById(R.id.lv_county);
        //=============获取各省
        final List<AddressProvinceBean> mProvinces = DbinitAndOtherThingUtil.getAllProvince(getActivity());
        final List<String> provincesString = new ArrayList<String>();
        for (int i = 0; i < mProvinces.size(); i++) {
            provincesString.add(mProvinces.get(i).PROVINCENAME);
        }

        doProvinceListViewLogic(view, mProvinces);


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = getResources().getDisplayMetrics().widthPixels;
        selectAddressDialog.setContentView(view, params);
        selectAddressDialog.show();

    }

    /**
     * 省级数据
     *
     * @param theParent
     * @param mProvinces
     */
    private void doProvinceListViewLogic(View theParent, final List<AddressProvinceBean> mProvinces) {
        // Resets to the province step with the city and county tabs hidden and only the province
        // list shown. Tapping a province highlights its row, writes its name into the tab, shows
        // the city tab with a placeholder and loads that province's cities. Nothing is written to
        // mAddPatientBean until a county is chosen.
        lv_provinces.setVisibility(View.VISIBLE);
        ll_chooseCity.setVisibility(View.GONE);
        ll_chooseCounty.setVisibility(View.GONE);
        if (lv_counties != null)
            lv_counties.setVisibility(View.GONE);
        if (lv_cities != null)
            lv_cities.setVisibility(View.GONE);
        mChooseProvinceAdapter = new ChooseProvinceAdaptger(mProvinces);
        lv_provinces.setAdapter(mChooseProvinceAdapter);
        lv_provinces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final AddressProvinceBean provinceBean = mProvinces.get(position);
                if (tv_province != null) {
                    tv_province.setText(provinceBean.PROVINCENAME);
                    tv_province.setTextColor(ResUtil.getColor(R.color.black));
                    line_province.setVisibility(View.INVISIBLE);
                    ll_chooseCity.setVisibility(View.VISIBLE);
                    tv_city.setText("请选择");
                    tv_city.setTextColor(ResUtil.getColor(R.color.button_red));
                    line_city.setVisibility(View.VISIBLE);
                }

                if (mChooseProvinceAdapter != null) {
                    // selected drives the row colour in getView, and notifyDataSetChanged redraws
                    // the rows, so the previously highlighted row turns black again.
                    mChooseProvinceAdapter.selected = position;
                    mChooseProvinceAdapter.notifyDataSetChanged();
                }

                final List<AddressCityBean> mCitys = DbinitAndOtherThingUtil.getCityByProvinceid(getActivity(), provinceBean.PROVINCEID);
                doCitysViewLogic(mCitys, theParent);
            }
        });
    }

    /**
     * 市级数据
     *
     * @param theParent
     * @param mCitys
     */
    private void doCitysViewLogic(final List<AddressCityBean> mCitys, View theParent) {
        // Called again on every province tap, so the city adapter and its click listener are
        // replaced by the new province's list, and the county tab stays hidden until a city is
        // chosen.
        ll_chooseCity.setVisibility(View.VISIBLE);
        ll_chooseCounty.setVisibility(View.GONE);
        lv_cities.setVisibility(View.VISIBLE);
        if (lv_counties != null)
            lv_counties.setVisibility(View.GONE);
        if (lv_provinces != null)
            lv_provinces.setVisibility(View.GONE);

        mChooseCityAdapter = new ChooseCityAdaptger(mCitys);
        lv_cities.setAdapter(mChooseCityAdapter);

        lv_cities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final AddressCityBean citybean = mCitys.get(position);
                if (mChooseCityAdapter != null) {
                    mChooseCityAdapter.selected = position;
                    mChooseCityAdapter.notifyDataSetChanged();
                }
                if (tv_city != null) {
                    tv_city.setText(citybean.CITYNAME);
                    tv_city.setTextColor(ResUtil.getColor(R.color.black));
                    line_city.setVisibility(View.INVISIBLE);
                    ll_chooseCounty.setVisibility(View.VISIBLE);
                    tv_county.setText("请选择");
                    tv_county.setTextColor(ResUtil.getColor(R.color.button_red));
                    line_county.setVisibility(View.VISIBLE);
                }
                final List<AddressCountyBean> mCounties = DbinitAndOtherThingUtil.getCountyByCityid(getActivity(), citybean.CITYID);
                doCountiesLogic(mCounties, theParent);
            }
        });
    }

    /**
     * 县级数据
     *
     * @param mCounties
     * @param theParent
     */
    private void doCountiesLogic(final List<AddressCountyBean> mCounties, View theParent) {
        // The county adapter has no highlight, because a county tap closes the dialog.
        ll_chooseCity.setVisibility(View.VISIBLE);
        ll_chooseCounty.setVisibility(View.VISIBLE);
        lv_counties.setVisibility(View.VISIBLE);
        if (lv_cities != null)
            lv_cities.setVisibility(View.GONE);
        if (lv_provinces != null)
            lv_provinces.setVisibility(View.GONE);

        mChooseCountyAdapter = new ChooseCountyAdapter(mCounties);
        lv_counties.setAdapter(mChooseCountyAdapter);

        lv_counties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final AddressCountyBean countyBean = mCounties.get(position);
                doSelectAddressSuccess(countyBean);
            }
        });
    }

    /**
     * 成功选取地址
     *
     * @param countyBean
     */
    private void doSelectAddressSuccess(AddressCountyBean countyBean) {
        // Province and city names are taken from the county record rather than from the tab texts.
        // The display joins them with no separator: province P, city C and county R show as PCR.
        if (selectAddressDialog != null) {
            selectAddressDialog.dismiss();
        }

        mAddPatientBean.addr_city = countyBean.CITYNAME;
        mAddPatientBean.addr_province = countyBean.PROVINCENAME;
        mAddPatientBean.addr_region = countyBean.COUNTYNAME;

        tv_address.setText(mAddPatientBean.addr_province + mAddPatientBean.addr_city + mAddPatientBean.addr_region);
        doCheckState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every keystroke in any of the three fields rechecks the submit button.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        doCheckState();
    }

    /**
     * 检查是否可以提交
     */
    private void doCheckState() {
        // Does nothing until the views exist. Sex, birthday, province and card_url are read from
        // the bean rather than from the views, so prefilled display text counts only when the
        // matching bean field is set. Both the enabled and clickable flags are switched together.
        if (ll_hide != null) {

            if (ll_hide.getVisibility() == View.VISIBLE) { //实名认证时的检查
                // The open section requires a filtered name, sex, birthday, ID number, province,
                // card_url and detail address; city and county are not checked separately.
                // card_url is set only by a successful upload or by prefill.
                if (TextUtils.isEmpty(FilterUtil.stringFilter(et_PatientName.getText().toString().trim())) || TextUtils.isEmpty(mAddPatientBean.sex) || TextUtils.isEmpty(mAddPatientBean.birthday) || TextUtils.isEmpty(et_idNumber.getText().toString()
                        .trim()) || TextUtils.isEmpty(mAddPatientBean.addr_province) || TextUtils.isEmpty(mAddPatientBean.card_url) || TextUtils.isEmpty(et_address_detail.getText().toString().trim())) {
                    bt_add_patient.setEnabled(false);
                    bt_add_patient.setClickable(false);

                } else {
                    bt_add_patient.setEnabled(true);
                    bt_add_patient.setClickable(true);
                }
            } else if (ll_hide.getVisibility() == View.GONE) {    //只检查姓名, 性别, 生日
                // The collapsed section requires only a filtered name, sex and birthday. A name
                // that the filter reduces to empty keeps the button disabled.
                if (TextUtils.isEmpty(FilterUtil.stringFilter(et_PatientName.getText().toString().trim())) || TextUtils.isEmpty(mAddPatientBean.sex) || TextUtils.isEmpty(mAddPatientBean.birthday)) {
                    bt_add_patient.setEnabled(false);
                    bt_add_patient.setClickable(false);
                } else {
                    bt_add_patient.setEnabled(true);
                    bt_add_patient.setClickable(true);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Called by the wheel as it moves; the value is applied only when the confirm button runs
     * addSex.
     */
    @Override
    public void onSelected(int selectedIndex, String item) {
        currentSex = item; //性别变化
    }

    /**
     * Logs an analytics event and creates the helper and listener once, then picks the parameters
     * by section state. An open section sends nine fields after doCheckIdInfo passes; a collapsed
     * one sends only name, birthday and sex.
     */
    public void doAddPatient(AddPatientBean addPatientBean) {
        MobclickAgent.onEvent(getActivity(), "edit_patient_yz_save");
        if (mAddPatientHelper == null) {
            mAddPatientHelper = new SettingRelativeNetHelper();
        }
        if (addPatientListener == null) {
            addPatientListener = new AddPatientListener();
        }
        HashMap<String, Object> parameters = SettingRelativeNetHelper.publicParameters();
        //带实名认证的
        if (ll_hide != null && ll_hide.getVisibility() == View.VISIBLE) {
            // The check runs before the progress dialog is shown, so a failed check leaves no
            // dialog open.
            if (doCheckIdInfo()) { //检测手动输入的和ocr图片内容的一致性
                return;
            }
            parameters.put("name", addPatientBean.name);
            parameters.put("birthday", addPatientBean.birthday);
            parameters.put("sex", addPatientBean.sex);
            parameters.put("card_num", addPatientBean.card_num);
            parameters.put("addr_province", addPatientBean.addr_province);
            parameters.put("addr_city", addPatientBean.addr_city);
            parameters.put("addr_region", addPatientBean.addr_region);
            parameters.put("addr_detail", addPatientBean.addr_detail);
            parameters.put("card_url", addPatientBean.card_url);
        } else if (ll_hide != null && ll_hide.getVisibility() == View.GONE) { //添加普通的家庭就诊人
            parameters.put("name", addPatientBean.name);
            parameters.put("birthday", addPatientBean.birthday);
            parameters.put("sex", addPatientBean.sex);
        }
        ProgressViewDialog.show(getActivity().getSupportFragmentManager(), true);
        mAddPatientHelper.setAddPatientListener(addPatientListener);
        Bundle bundle = getArguments();
        //传进来就诊人时是修改,否则是新增
        if (bundle != null && bundle.getParcelable("patientBean") != null) {
            // A patient argument means an edit: patient_id is added and the update request is
            // sent.
            parameters.put("patient_id", addPatientBean.patientId);
            mAddPatientHelper.sendUpdatePatientRequest((RootActivity) getActivity(), parameters);
        }
        //从电话咨询进来,需要修改就诊人信息
        else if (bundle != null && bundle.getParcelable("mMedicineCaseBean") != null) {
            parameters.put("patient_id", addPatientBean.patientId);
            mAddPatientHelper.sendUpdatePatientRequest((RootActivity) getActivity(), parameters);
        } else {
            mAddPatientHelper.sendAddPatientRequest((RootActivity) getActivity(), parameters);
        }
    }

    /**
     * Handles the add or update response. On ret 1 it builds a PatientBean, then routes by
     * arguments. Type V or M finishes the activity with that bean. A medicine-case argument
     * finishes it with mAddPatientBean. With no type, the hosting list is refreshed and the back
     * stack is popped.
     */
    public class AddPatientListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            if (!ActivityUtils.isActivityDestory(getActivity()) && data != null && data.getRet() == 1) {

                Bundle bundle = getArguments();
                PatientBean bean_use = new PatientBean();
                // If either JSON key is missing, the JSONException is logged and bean_use keeps
                // whatever was assigned before the throw.
                try {
                    bean_use.patient_id = data.getData().getString("patient_id");
                    // The mapper copies the local realName, so the server's is_real_name is
                    // assigned afterwards and takes precedence; patient_id is not touched by the
                    // mapper.
                    bean_use = doAddPatientBeanToUsedBean(bean_use, mAddPatientBean);
                    bean_use.real_name = data.getData().getString("is_real_name");

                    // With N, the card fields are blanked only in the returned bean;
                    // mAddPatientBean keeps them.
                    if ("N".equals(bean_use.real_name)) {
                        bean_use.card_url = "";
                        bean_use.card_num = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if ("8201".equals(data.getRet() + "")) {

                    ToastUtil.showMessage("已添加此就诊人");
                } else if (bundle != null && !TextUtils.isEmpty(bundle.getString("type"))) {
                    // Types V and M finish in the same way, returning the PatientBean under
                    // patientbean; any other non-empty type neither finishes nor pops.
                    String type = bundle.getString("type");
                    if ("V".equals(type)) {
                        Intent intent = new Intent();
                        intent.putExtra("patientbean", bean_use);

                        getActivity().setResult(Nums.ACTIVITY_RESULT_CODE, intent);
                        getActivity().finish();
                    }
                    if ("M".equals(type)) {
                        Intent intent = new Intent();
                        intent.putExtra("patientbean", bean_use);

                        getActivity().setResult(Nums.ACTIVITY_RESULT_CODE, intent);
                        getActivity().finish();
                    }

                } else if (AddPatientFragment.this.getArguments() != null && AddPatientFragment.this.getArguments().getParcelable("mMedicineCaseBean") != null) { //电话咨询的
                    ToastUtil.showMessage("保存成功");
                    Intent intent = new Intent();
                    intent.putExtra("mVideoResultBean", mAddPatientBean);
                    AddPatientFragment.this.getActivity().setResult(Nums.ACTIVITY_RESULT_CODE, intent);
                    AddPatientFragment.this.getActivity().finish();
                } else {
                    ToastUtil.showMessage("保存成功");
                    //刷新页面
                    ((CommonPatientListActivity) getActivity()).doGetPatientList();
                    // The refresh above casts the host to CommonPatientListActivity; the form
                    // fragment is then popped.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                // Failure path: shows the server message when one exists, otherwise a generic
                // network error, and nothing at all once the activity is destroyed.
                if (!ActivityUtils.isActivityDestory(getActivity())) {
                    if (data != null && data.getMsg() != null) {
                        ToastUtil.showMessage(getActivity(), data.getMsg());
                    } else {
                        ToastUtil.showNetErrorMessage();
                    }
                }
            }
        }
    }

    /**
     * 转化实体
     *
     * @param bean
     * @param mAddPatientBean
     * @return
     */
    private PatientBean doAddPatientBeanToUsedBean(PatientBean bean, AddPatientBean mAddPatientBean) {
        // Copies ten fields from the form bean; patient_id is left as the caller set it.
        bean.name = mAddPatientBean.name;
        bean.addr_city = mAddPatientBean.addr_city;
        bean.addr_detail = mAddPatientBean.addr_detail;
        bean.addr_province = mAddPatientBean.addr_province;
        bean.addr_region = mAddPatientBean.addr_region;
        bean.birthday = mAddPatientBean.birthday;
        bean.card_num = mAddPatientBean.card_num;
        bean.card_url = mAddPatientBean.card_url;
        bean.real_name = mAddPatientBean.realName;
        bean.sex = mAddPatientBean.sex;
        return bean;
    }

    /**
     * Hides the keyboard and logs the back event as the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.hideKeyboard((BaseActivity) getActivity());
        MobclickAgent.onEvent(getActivity(), "edit_patient_yz_back");
    }

    /**
     * Inflates a fresh row for every position without reusing convertView. selected starts at -1,
     * so no row is highlighted until a tap.
     */
    class ChooseProvinceAdaptger extends BaseAdapter {
        List<AddressProvinceBean> mProvinces;
        public int selected = -1;

        public ChooseProvinceAdaptger(List<AddressProvinceBean> mProvinces) {
            this.mProvinces = mProvinces;
        }

        @Override
        public int getCount() {
            return mProvinces.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_for_address, parent, false);
            AddressProvinceBean bean = mProvinces.get(position);
            TextView tv = (TextView) view.findViewById(R.id.tv_address);
            tv.setText(bean.PROVINCENAME);

            if (selected == position) {
                tv.setTextColor(ResUtil.getColor(R.color.button_red));
            } else {
                tv.setTextColor(ResUtil.getColor(R.color.black));
            }

            return view;
        }
    }

    /**
     * Same pattern as the province adapter, over the current province's cities.
     */
    class ChooseCityAdaptger extends BaseAdapter {
        List<AddressCityBean> mCities;
        public int selected = -1;

        public ChooseCityAdaptger(List<AddressCityBean> mCities) {
            this.mCities = mCities;
        }

        @Override
        public int getCount() {
            return mCities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_for_address, parent, false);
            AddressCityBean bean = mCities.get(position);
            TextView tv = (TextView) view.findViewById(R.id.tv_address);
            tv.setText(bean.CITYNAME);

            if (selected == position) {
                tv.setTextColor(ResUtil.getColor(R.color.button_red));
            } else {
                tv.setTextColor(ResUtil.getColor(R.color.black));
            }
            return view;
        }
    }

    /**
     * Rows show the county name only; the tap handler in doCountiesLogic ends the selection.
     */
    class ChooseCountyAdapter extends BaseAdapter {
        List<AddressCountyBean> mCounties;

        public ChooseCountyAdapter(List<AddressCountyBean> mCounties) {
            this.mCounties = mCounties;
        }

        @Override
        public int getCount() {
            return mCounties.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_for_address, parent, false);
            AddressCountyBean bean = mCounties.get(position);
            TextView tv = (TextView) view.findViewById(R.id.tv_address);
            tv.setText(bean.COUNTYNAME);
            return view;
        }
    }

    /**
     * On success, shows the compressed bitmap as the card image and makes tapping it open the
     * preview, whose removal result returns through onActivityResult. It then parses the response
     * into IdCardBean, records both local paths and stores img_path as card_url. A null response
     * shows a network error, and any other ret shows the server message; neither failure changes
     * mIdCardBean or card_url.
     */
    public class MIdPhotoListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            if (data != null && data.getRet() == 1) {
                ToastUtil.showMessage(getActivity(), "身份证上传成功");

                // mfinalBitmap is null if no image has been compressed in this fragment; the view
                // then keeps its previous look and click action.
                if (mfinalBitmap != null) {
                    iv_add_id_pic.setBackgroundDrawable(new BitmapDrawable(mfinalBitmap));    //设置新的背景为 压缩过的图片
                    //进行删除操作等
                    iv_add_id_pic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddIdPhotoActivity.class);
                            intent.putExtra("imagePath", mCompressedPath);
                            // The request code matches the preview case in onActivityResult, where
                            // a removal clears the card.
                            startActivityForResult(intent, Nums.REQUEST_CODE_ID_CARD);
                        }
                    });
                }

                // fastjson maps the data object onto IdCardBean by field name; doCheckIdInfo later
                // compares its card_No, brithday, name and sex against the form.
                mIdCardBean = JSON.parseObject(data.getData().toString(), IdCardBean.class);
                mIdCardBean.mNativePath_large = nativeIdImagePathLarge;
                mIdCardBean.mNativePath_samll = mCompressedPath;
                doIdCardSuccess();  //身份证识别成功    和 上传成功
            } else if (data == null) {
                ToastUtil.showNetErrorMessage();
            } else if (1 != data.getRet()) {
                ToastUtil.showMessage(getActivity(), data.getMsg());
            }
        }
    }
}
