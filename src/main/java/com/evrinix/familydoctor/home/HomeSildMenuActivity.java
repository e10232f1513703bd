/*
 * Builds the home screen with a draggable side menu. onCreate finds the views, wires the listeners
 * and then runs process(), which loads the cached user, requests activity config, reports the push
 * client id, starts the third-party services, shows any update prompt and requests index data for
 * the located province and city. The index response reaches IndexDataRequestListener, which stores
 * homeBean and calls initDataView to swap in the section fragments; the registration, activity and
 * order handlers later read the same homeBean. The side menu is rebuilt on every onResume and
 * again when activity config arrives. Service status checks go through DepartmentListener, which
 * picks either a payment prompt or goToInquiry.
 */
package com.evrinix.familydoctor.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.account.records.CommonPatientListActivity;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.account.records.InfoListActivity;
import com.evrinix.familydoctor.companyserver.ActivatedServerActivity;
import com.evrinix.familydoctor.companyserver.ServeListActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.download.DownloadApk;
import com.evrinix.familydoctor.customview.DragLayout;
import com.evrinix.familydoctor.customview.IndexLinearLayout;
import com.evrinix.familydoctor.customview.RoundedImageView;
import com.evrinix.familydoctor.doctor.MyDoctorActivity;
import com.evrinix.familydoctor.doctor.PrivateDoctorActivity;
import com.evrinix.familydoctor.doctor.beans.DoctorBean;
import com.evrinix.familydoctor.home.bean.BannerBean;
import com.evrinix.familydoctor.home.bean.HomeBean;
import com.evrinix.familydoctor.home.bean.HomeFloor;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.home.bean.MenuBean;
import com.evrinix.familydoctor.home.bean.NewBean;
import com.evrinix.familydoctor.home.bean.UserRecordsStutas;
import com.evrinix.familydoctor.home.fragment.AdverFargment;
import com.evrinix.familydoctor.home.fragment.BrannerFragment;
import com.evrinix.familydoctor.home.fragment.DoctorFragment;
import com.evrinix.familydoctor.home.fragment.InfoFragment;
import com.evrinix.familydoctor.home.net.HomeNetHelper;
import com.evrinix.familydoctor.locationbaidu.LocationBean;
import com.evrinix.familydoctor.mine.FeedBackActivity;
import com.evrinix.familydoctor.mine.MineInvitationCardActivity;
import com.evrinix.familydoctor.mine.MyCouponListActivity;
import com.evrinix.familydoctor.mine.SettingActivity;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.start.bean.ActivityConfigBean;
import com.evrinix.familydoctor.start.bean.CheckUpdateBean;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ContactsUtils;
import com.evrinix.familydoctor.utils.DbinitAndOtherThingUtil;
import com.evrinix.familydoctor.utils.DeviceInfoUtil;
import com.evrinix.familydoctor.utils.DisplayUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.InterfaceForDbinit;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.Utily;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：带侧边菜单的首页
 *
 */
public class HomeSildMenuActivity extends BaseActivity implements OnClickListener {

    private Context context;
    private DragLayout mDragLayout;
    private CheckUpdateBean checkUpdateBean;
    /**
     * Time in milliseconds of the last back press that showed the exit toast in exit(); 0 means no
     * such press yet, and it is reset only by a press after the 2000 ms window has passed.
     */
    private long curTime;
    //在侧边栏id定义
    private RoundedImageView iconMine;
    private TextView textName;
    private TextView textType;
    private TextView versionText;
    private LinearLayout textTypeLayout;
    private TextView settingBtn;
    private LinearLayout listView_menu;
    private LinearLayout companyServerBtn;
    // 家庭主页哪些定义
    private HomeBean homeBean;
    private ImageView image_profile, image_order, image_activity;
    private TextView btn_activity, btn_registion, shu_line, text_personal_more;
    private TextView text_personal, text_infomation_more;
    private LinearLayout layout_mobile, layout_video, layout_adver, layout_branner;
    // adver Fragment
    private AdverFargment adverFragment;
    private BrannerFragment brannerFragment;
    private InfoFragment infoFragment;
    private DoctorFragment doctorFragment;
    private RelativeLayout layout_activity;
    /**
     * Stays null until the activity-config response arrives; initMenuList reads it to append extra
     * menu entries, so menus built before the response contain only the fixed entries.
     */
    private ArrayList<ActivityConfigBean.ActivityList> activityConfigList;
    private ActivityConfigBean activityConfigBean;
    private EditText text_provience, text_city;
    private Button btn_ok;
    private TextView net_hospital;
    private IndexLinearLayout layout_index;
    private LoadingView mLoadErrorView;
    /**
     * Created anew by each showResultDialog call; onBack checks it first, so an open result dialog
     * is closed before the drawer or exit logic runs.
     */
    public Dialog mReslultDialog;
    /**
     * Filled by DepartmentListener after each status response; the no-argument showPayMsgDialog
     * reads its tip, so that method is only called after this field has been set.
     */
    private UserRecordsStutas mUserStatus;
    private ImageView pop_delete;
    // 只提示一次
    private boolean startTag = true;
    // 侧边栏拖动状态
    private int dragLayoutStatus = 0;// 0-关闭 1-打开 2-拖动
    private UserBean userBean;
    /**
     * Copied from the cached user in initMenuList; the value 1 selects the company-member look of
     * the drawer header.
     */
    private int isCompany;
    //问诊类型
    private String inquiryType;
    private HomeNetHelper homeNetHelper;

    /**
     * Set from the launching intent in doShowWelcomeDialog; when pop_delete closes the activity
     * overlay and this is true, the result dialog is shown and the flag is cleared, so it appears
     * at most once per flag set.
     */
    private boolean isShowServerSuccessDiaglg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homesildmenu);
        context = this;
        // 沉浸式
        setSystemTitleColor(R.color.transparent);
        mTintManager.setStatusBarTintResource(R.mipmap.status_bar_resource);
        // 去掉headView 和左上角返回
        dismissHeader();
        dismissHeaderLeftBtn();
        // initView must run before initListener, which dereferences the views it finds; process
        // runs last because its network callbacks call initMenuList and initDataView, which need
        // those views.
        initView();
        initListener();
        process();

        // Only records whether the success dialog is pending; the dialog itself appears later,
        // when the user closes the activity overlay.
        doShowWelcomeDialog();
    }

    /**
     * 是否显示服务激活成功对话框
     **/
    private void doShowWelcomeDialog() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or a missing extra falls back to false, leaving the flag off.
            boolean isDismisAndHttp = intent.getBooleanExtra("doShowWelcomeDialog", false);
            if (isDismisAndHttp) {
                isShowServerSuccessDiaglg = true;
            }
        }
    }

    //服务申请成功对话框
    private void showResultDialog(String message) {
        mReslultDialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_activate_success, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_dialog_bg);
        TextView tv = (TextView) view.findViewById(R.id.tv_go_check_service);
        TextView tv_welcome_text = (TextView) view.findViewById(R.id.tv_welcome_text);
        // If setting the message throws, the trace is printed and the dialog is still built and
        // shown.
        try {
            tv_welcome_text.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivatedServerActivity();
            }
        });
        mReslultDialog.setContentView(view);
        mReslultDialog.show();
        // A first back key press (repeat count 0) dismisses the dialog and returns true to consume
        // the key; held-key repeats and other keys return false and pass on.
        mReslultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    mReslultDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The background image spins for as long as the dialog is shown.
        doLoadAnimation(iv);
    }

    /**
     * 跳转到服务列表页
     */
    private void goToActivatedServerActivity() {
        // The dialog exists only after showResultDialog has run, hence the null check before
        // dismissing it.
        if (mReslultDialog != null) {
            mReslultDialog.dismiss();
        }
        MobclickAgent.onEvent(this, "service_yz_pop_myservice");
        Utily.go2Activity(this.context,
                ServeListActivity.class, null, null);
        overridePendingTransition(R.anim.activity_right_in,
                R.anim.activity_left_harf_out);
    }


    private void doLoadAnimation(ImageView iv) {
        // Pivots at 0.5 of the view's own width and height, so the image turns about its centre.
        // The linear interpolator keeps the speed even, one full turn every 7000 ms, and the
        // repeat count of Integer.MAX_VALUE keeps it turning.
        RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(7000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Integer.MAX_VALUE);
        iv.setAnimation(animation);
        animation.start();
    }


    /**
     * Used both at startup and by the error view's Retry. It reads the last located province and
     * city, which may be null or empty and are then sent as "". The progress dialog shown here is
     * closed by IndexDataRequestListener or by showLoadError.
     */
    public void getDataRequest() {
        String provice = LocationBean.getInstance().getProvince();
        String city = LocationBean.getInstance().getCity();
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        initIndexData(provice, city);
    }

    /**
     * 初始化腾讯和其它第三方
     */
    private void initTencentSDK() {
        // Starts the AV service and then runs the one-time database setup.
        AVManager.getInstance().startTencentService();
        dointDb();
    }

    private void dointDb() {
        // Setup runs only while the preference flag reports no prior init. The callback is empty,
        // so nothing waits for it to finish.
        if (!SharedPreferencesUtils.isInit(context)) {
            DbinitAndOtherThingUtil.doInitDb(this, new InterfaceForDbinit() {
                @Override
                public void initEnd() {

                }
            });
        }
    }

    public void initView() {
        //侧边栏id定义
        mDragLayout = (DragLayout) findViewById(R.id.dl);//侧滑布局
        iconMine = (RoundedImageView) findViewById(R.id.icon_mine);// 头像
        textName = (TextView) findViewById(R.id.text_name);// 侧边栏名字
        textType = (TextView) findViewById(R.id.text_type);//激活服务
        textTypeLayout = (LinearLayout) findViewById(R.id.text_type_layout);//激活服务跟布局
        settingBtn = (TextView) findViewById(R.id.setting_btn);//设置按钮
        listView_menu = (LinearLayout) findViewById(R.id.menu_list);//侧边栏菜单
        versionText = (TextView) findViewById(R.id.version_text);//意见反馈
        // Error and retry views are shown inside the layout_content container.
        mLoadErrorView = new LoadingView(this, R.id.layout_content);//错误提示
        companyServerBtn = (LinearLayout) findViewById(R.id.company_server_btn);//我的服务
        // homepage
        layout_index = (IndexLinearLayout) findViewById(R.id.layout_index);//屏幕完整高度布局
        btn_activity = (TextView) findViewById(R.id.btn_activity);//活动按钮
        btn_registion = (TextView) findViewById(R.id.btn_registration);//注册按钮
        shu_line = (TextView) findViewById(R.id.devide_line);//分割线
        image_profile = (ImageView) findViewById(R.id.image_profile);//个人中心
        layout_mobile = (LinearLayout) findViewById(R.id.layout_mobile);//电话问诊
        layout_video = (LinearLayout) findViewById(R.id.layout_video);//视频问诊
        text_infomation_more = (TextView) findViewById(R.id.info_btn_more);//更多贴心小秘书
        text_personal_more = (TextView) findViewById(R.id.btn_more);//更多私人医生
        image_order = (ImageView) findViewById(R.id.image_order);//预约按钮
        text_personal = (TextView) findViewById(R.id.text_personal);//个人中心
        layout_adver = (LinearLayout) findViewById(R.id.layout_adver);//广告
        layout_branner = (LinearLayout) findViewById(R.id.layout_branner);//轮播图
        net_hospital = (TextView) findViewById(R.id.net_hospital);//互联网+医院名字
        pop_delete = (ImageView) findViewById(R.id.pop_delete);//广告按键关闭
        image_activity = (ImageView) findViewById(R.id.image_activity);//活动弹窗
        layout_activity = (RelativeLayout) findViewById(R.id.layout_activity);//活动弹窗布局
        // index city
        text_provience = (EditText) findViewById(R.id.provience);//省份
        text_city = (EditText) findViewById(R.id.city);//城市
        btn_ok = (Button) findViewById(R.id.btn_ok);//确定
        // Lets the province and city be typed in by hand. The trimmed field text goes through the
        // same initIndexData path as getDataRequest, but the located values are not used.
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String provience = text_provience.getText().toString().trim();
                String city = text_city.getText().toString().trim();
                ProgressViewDialog.show(getSupportFragmentManager(), false);
                initIndexData(provience, city);
            }
        });
        // The 20 dp top padding is applied only on API level 19 and above; on older versions the
        // index layout keeps its layout-defined padding.
        if (Build.VERSION.SDK_INT >= 19) {
            int space = DisplayUtils.dipTopx(20, this);
            layout_index.setPadding(0, space, 0, 0);
        }

    }

    /**
     * 显示加载错误
     */
    private void showLoadError() {
        // The progress dialog is dismissed before the error view is shown. Retry calls
        // getDataRequest, which reuses the located province and city rather than the text typed in
        // the fields.
        ProgressViewDialog.dismissDialog();
        mLoadErrorView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                getDataRequest();
            }
        });
    }

    /**
     * 更新首页数据
     */
    public void initDataView() {
        // Precondition: homeBean is non-null, which IndexDataRequestListener checks before
        // calling. Each non-empty list gets a new fragment that replaces its container. When the
        // doctor or news list is empty or null, that container keeps any fragment from an earlier
        // load, while the ad and banner wrappers are hidden.
        ArrayList<DoctorBean> doctor_list = homeBean.doc_list;
        ArrayList<NewBean> news_list = homeBean.news_list;
        ArrayList<BannerBean> banner_list = homeBean.banner_list;
        ArrayList<HomeFloor> floor_list = homeBean.ad_list;
        // 更新界面
        if (doctor_list != null && doctor_list.size() > 0) {
            doctorFragment = new DoctorFragment();
            // The doctor fragment gets the drawer reference, as the banner fragment does below.
            doctorFragment.setDragLyaout(mDragLayout);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data_list", doctor_list);
            doctorFragment.setArguments(bundle);
            changeFragment(doctorFragment, R.id.frame_doctor);
        }
        // 广告
        if (floor_list != null && floor_list.size() > 0) {
            adverFragment = new AdverFargment();
            Bundle bundle = new Bundle();
            // The ad fragment receives the ad type string along with the floor list under
            // "data_list".
            bundle.putString("adver_type", homeBean.ad_type);
            bundle.putParcelableArrayList("data_list", floor_list);
            adverFragment.setArguments(bundle);
            changeFragment(adverFragment, R.id.frame_advert);
            layout_adver.setVisibility(View.VISIBLE);
        } else {
            layout_adver.setVisibility(View.GONE);
        }
        // banner
        if (banner_list != null && banner_list.size() > 0) {
            brannerFragment = new BrannerFragment();
            brannerFragment.setDragLayout(mDragLayout);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data_list", banner_list);
            brannerFragment.setArguments(bundle);
            changeFragment(brannerFragment, R.id.frame_branner);
            layout_branner.setVisibility(View.VISIBLE);
        } else {
            layout_branner.setVisibility(View.GONE);
        }
        // infomation list
        if (news_list != null && news_list.size() > 0) {
            infoFragment = new InfoFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data_list", news_list);
            infoFragment.setArguments(bundle);
            changeFragment(infoFragment, R.id.frame_infomation);
        }
        // 活动和注册
        if ("1".equals(homeBean.activity_switch)) {
            loadImage(image_activity, homeBean.activity_url);
            btn_activity.setVisibility(View.VISIBLE);
        } else {
            btn_activity.setVisibility(View.GONE);
        }
        if ("1".equals(homeBean.register_switch)) {
            btn_registion.setVisibility(View.VISIBLE);
        } else {
            btn_registion.setVisibility(View.GONE);
        }
        // The divider between the activity and registration buttons shows only when both switches
        // are "1".
        if ("1".equals(homeBean.register_switch) && "1".equals(homeBean.activity_switch)) {
            shu_line.setVisibility(View.VISIBLE);
        } else {
            shu_line.setVisibility(View.GONE);
        }
        loadImage(image_activity, homeBean.activity_image);

        // Unlike the other switches, the order button is hidden only for the exact string "0";
        // null or any other value shows it.
        if ("0".equals(homeBean.doctor_schedule_swtich)) {
            image_order.setVisibility(View.GONE);
        } else {
            image_order.setVisibility(View.VISIBLE);
        }

        // With the activity switch on, the overlay slides in automatically after every successful
        // index load, not only the first.
        if ("1".equals(homeBean.activity_switch)) {
            openActivity();
        }
        // 更新医院名
        net_hospital.setText(homeBean.video_hospital);
        // The overlay image is the screen width minus 50 dp wide, with height = width × 7 / 5.3
        // truncated to int; for a 1000 px width, 1000 × 7 / 5.3 ≈ 1320.75, so the height becomes
        // 1320 px.
        int width = DeviceInfoUtil.getScreenWidth() - DisplayUtils.dipTopx(50, this);
        int height = (int) ((float) width * 7.0 / 5.3);
        ViewGroup.LayoutParams params = image_activity.getLayoutParams();
        params.height = height;
        params.width = width;
        image_activity.setLayoutParams(params);
    }

    /**
     * load url image
     *
     * @param imageView
     * @param path
     */
    public void loadImage(ImageView imageView, String path) {
        // The path is appended straight to imgHostUrl, so it must be relative to that host; a null
        // path is joined as the text "null" by Java string concatenation.
        ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + path, imageView);
    }

    public void changeFragment(Fragment baseFragment, int layout_id) {
        // commitAllowingStateLoss lets replacements made from network callbacks go through even
        // after the activity's state has been saved, where a plain commit would throw; such a
        // change may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(layout_id, baseFragment).commitAllowingStateLoss();
    }

    /**
     * All these views route to this activity's onClick switch; textType and the feedback text get
     * their listeners in initMenuList instead.
     */
    public void initListener() {
        btn_registion.setOnClickListener(this);
        btn_activity.setOnClickListener(this);
        image_profile.setOnClickListener(this);
        layout_video.setOnClickListener(this);
        layout_mobile.setOnClickListener(this);
        text_personal_more.setOnClickListener(this);
        text_infomation_more.setOnClickListener(this);
        image_order.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        companyServerBtn.setOnClickListener(this);
        text_personal.setOnClickListener(this);
        pop_delete.setOnClickListener(this);
        image_activity.setOnClickListener(this);
        // Tracks the drawer state in dragLayoutStatus, which onBack reads.
        mDragLayout.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {
                dragLayoutStatus = 1;
            }

            @Override
            public void onClose() {
                dragLayoutStatus = 0;
            }

            @Override
            public void onDrag(float percent) {
                dragLayoutStatus = 2;
            }
        });
    }

    public void process() {
        // The user is loaded into GlobalParameters first so that the menu rebuild triggered by the
        // activity-config response can read it.
        initUserData();
        getActivityConfigData();
        sendPushClientId();
        initTencentSDK();
        // The update info is read from global state before updateApp, which returns early when it
        // is null.
        checkUpdateBean = GlobalParameters.getInstance().getmCheckUpdate();
        updateApp();

        getDataRequest();

        // The hotline is handed to ContactsUtils only when update info exists and carries a
        // non-empty number; any exception from that call is printed and ignored.
        if (checkUpdateBean != null && !(StringUtils.isEmpty(checkUpdateBean.getSys().getHotline_num()))) {
            try {
                ContactsUtils.getInstance().contactsLogic(checkUpdateBean.getSys().getHotline_num());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The menu is rebuilt on every resume, so user or config changes made in other screens
        // show up when the user returns.
        initMenuList();

        // 更新服务状态
        sendDepartmentRequest(false);

        // AV info is requested only when the video control has no AV context yet.
        if (!FamilyDoctorApplication.getApp().getVideoQavsdkControl().hasAVContext()) {
            AVManager.getInstance().sendAVInfoRequest();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_profile:// 打开侧边栏
                mDragLayout.open();
                break;
            case R.id.image_file:
                // 问诊记录
                MobclickAgent.onEvent(this, "home_yz_rec");
                Utily.go2Activity(context,
                        ConsultRecordsActivity.class, null, null);
                overridePendingTransition(R.anim.activity_right_in,
                        R.anim.activity_left_harf_out);
                break;
            case R.id.pop_delete:
                // The overlay is closed first; if the activation-success flag is pending, the
                // result dialog then opens with the intent's "message" extra.
                closeActivity();
                if (isShowServerSuccessDiaglg) {
                    Intent intent = getIntent();
                    if (intent != null)
                        showResultDialog(getIntent().getStringExtra("message"));
                    isShowServerSuccessDiaglg = false;
                }
                break;
            case R.id.image_activity:
                // Opens the activity page from homeBean.activity_url and then slides the overlay
                // away.
                goActivity();
                closeActivity();
                break;
            // Reached only for ordinary users, since initMenuList attaches this listener to
            // textType only in that branch and clears it for company members.
            case R.id.text_type: {
                Utily.go2Activity(context,
                        ActivatedServerActivity.class, null, null);
                overridePendingTransition(R.anim.activity_right_in,
                        R.anim.activity_left_harf_out);
            }
            break;
            case R.id.setting_btn: {
                MobclickAgent.onEvent(this, "my_yz_set");
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        break;
            case R.id.company_server_btn:
                MobclickAgent.onEvent(this, "my_yz_service");
                Utily.go2Activity(context,
                        ServeListActivity.class, null, null);
                overridePendingTransition(R.anim.activity_right_in,
                        R.anim.activity_left_harf_out);
                break;
            case R.id.text_personal:
                mDragLayout.open();
                break;
            case R.id.btn_activity:
                openActivity();
                break;
            case R.id.btn_registration:
                goRegisten();
                break;
            case R.id.layout_mobile:
                // The tile records the inquiry type and asks for service status with isIndexBtn
                // true; DepartmentListener dismisses this progress dialog and then either prompts
                // or calls goToInquiry.
                ProgressViewDialog.show(getSupportFragmentManager());
                inquiryType = "M";
                sendDepartmentRequest(true);
                break;
            case R.id.layout_video:
                ProgressViewDialog.show(getSupportFragmentManager());
                inquiryType = "V";
                sendDepartmentRequest(true);
                break;
            case R.id.image_order: {
                // Opens the booking page from homeBean.doctor_schedule in the H5 container, with a
                // red header and no share button.
                HomeH5ConfigBean bean = new HomeH5ConfigBean();
                bean.title = ResUtil.getString(R.string.doctor_order);
                bean.loadUrl = homeBean.doctor_schedule;
                bean.isShowShare = false;
                bean.redHead = true;
                ConfigH5Manager.getInstance().startH5Config(this, bean);
            }
        break;
            case R.id.btn_more: {
                //我的私人家庭医生
                Utily.go2Activity(this, PrivateDoctorActivity.class, null, null);
            }
            break;
            case R.id.info_btn_more: {
                // 更多贴心秘书
                Utily.go2Activity(this, InfoListActivity.class, null, null);
            }
            break;

        }
    }


    /**
     * 显示活动配置页面
     */
    public void openActivity() {
        // While the overlay shows, index clicks and drawer scrolling are switched off so only the
        // overlay responds; closeActivity switches both back on.
        layout_activity.setVisibility(View.VISIBLE);
        layout_index.setCanClick(false);
        mDragLayout.setCanScroller(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_down_top);
        layout_activity.startAnimation(animation);
    }

    public void closeActivity() {
        layout_index.setCanClick(true);
        mDragLayout.setCanScroller(true);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_down_out);
        layout_activity.startAnimation(animation);
        // The overlay is hidden 300 ms later rather than at once, so the exit animation plays on a
        // view that is still visible.
        layout_activity.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_activity.setVisibility(View.GONE);
            }
        }, 300);

    }

    /**
     * go to resiter
     */
    public void goRegisten() {
        // Reads homeBean.register_url, so it relies on a completed index load; the button is only
        // visible after initDataView has run.
        HomeH5ConfigBean configBean = new HomeH5ConfigBean();
        configBean.loadUrl = homeBean.register_url;
        configBean.redHead = true;
        configBean.isShowShare = false;
        configBean.title = ResUtil.getString(R.string.registration);
        ConfigH5Manager.getInstance().startH5Config(this, configBean);
    }

    /**
     * go to activity
     */
    public void goActivity() {
        HomeH5ConfigBean configBean = new HomeH5ConfigBean();
        configBean.loadUrl = homeBean.activity_url;
        configBean.redHead = true;
        configBean.isShowShare = false;
        configBean.title = ResUtil.getString(R.string.activity);
        ConfigH5Manager.getInstance().startH5Config(this, configBean);

    }

    /**
     * 发送活动配置请求
     */
    public void getActivityConfigData() {
        // The helper is created lazily and shared with sendPushClientId, whichever of the two runs
        // first.
        if (homeNetHelper == null) {
            homeNetHelper = new HomeNetHelper();
        }
        HashMap<String, Object> params = HomeNetHelper.publicParameters();//公共参数
        homeNetHelper.getActivityconfig(this, params, new Response.Listener<FamilyDoctorBean>() {
            @Override
            public void onResponse(FamilyDoctorBean response) {
                // Parses only when ret is 1 and the JSON text is non-empty. The list is stored
                // whenever data is present, but the menu is rebuilt here only when the list has
                // items; otherwise the next onResume picks it up.
                if (response != null && response.getRet() == 1 && !StringUtils.isEmpty(response.getJsonObject().toString())) {
                    activityConfigBean = JSON.parseObject(response.getJsonObject().toString(), ActivityConfigBean.class);
                    if (activityConfigBean.getData() != null) {
                        activityConfigList = activityConfigBean.getData().getActivity_list();
                        if (activityConfigList != null && activityConfigList.size() > 0) {
                            initMenuList();
                        }
                    }
                }
            }
        });
    }

    /**
     * 上报推送clientId
     */
    public void sendPushClientId() {
        String clientId = PushManager.getInstance().getClientid(
                getApplicationContext());
        // Nothing is sent while the push SDK has no client id yet. env is 2 in debug network
        // config and 1 otherwise.
        if (!StringUtils.isEmpty(clientId)) {
            if (homeNetHelper == null) {
                homeNetHelper = new HomeNetHelper();
            }
            HashMap<String, Object> params = HomeNetHelper.publicParameters();//公共参数
            params.put("device_token", DeviceInfoUtil.getDeviceId());
            params.put("client_id", clientId);
            params.put("env", ConfigNetwork.getInstance().isDebug() ? 2 : 1);
            homeNetHelper.sendPushTokenRequest(this, params);
        }

    }

    /**
     * 初始化侧边菜单
     */
    public void initMenuList() {
        // Rebuilds the whole drawer on each call: the feedback link, the header from the cached
        // user, the fixed entries and the enabled config entries.
        versionText.setText(ResUtil.getString(R.string.str_user_feedback));
        versionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeSildMenuActivity.this, FeedBackActivity.class);
                HomeSildMenuActivity.this.startActivity(intent);
            }
        });
        List<MenuBean> menuBeanList = new ArrayList<>();
        userBean = GlobalParameters.getInstance().getmUserBean();
        if (userBean != null) {
            String phone = userBean.getData().getUser().getPhone();
            if (!StringUtils.isEmpty(phone)) {
                // The phone number is masked as its first 3 characters, six asterisks, then
                // everything from index 9; "13812345678" becomes "138" + "******" + "78" =
                // "138******78".
                textName.setText(phone.substring(0, 3)
                        + "******" + phone.substring(9));
            }
            isCompany = userBean.getData().getUser().getIs_company();
            // Company members get the company avatar and their company name; the header text's
            // click handler is removed.
            if (1 == isCompany) {//企业会员
                iconMine.setImageResource(R.mipmap.homepage_left_company_head);
                UserBean.CompanyInfo companyInfo = userBean.getData().getCompany_info();
                if (companyInfo != null) {
                    textType.setText(companyInfo.getCompany_name());
                    textType.setOnClickListener(null);
                    textTypeLayout.setBackgroundResource(ResUtil.getColor(R.color.transparent));
                }
            } else {//普通用户
                // Ordinary users get the default avatar and the activation prompt, whose click
                // reaches the text_type case of onClick.
                iconMine.setImageResource(R.mipmap.homepage_left_head);
                textType.setText(ResUtil.getString(R.string.active_company));
                ((View) textType.getParent()).setVisibility(View.VISIBLE);
                textTypeLayout.setBackgroundResource(R.mipmap.homepage_left_button);
                textType.setOnClickListener(this);
            }
        }
        // Four fixed entries always come first, in this order: contacts, consult records, my
        // doctor and coupons.
        MenuBean menu_contacts = new MenuBean(getStringResource(R.string.homemenu_contacts), R.mipmap.left_icon, CommonPatientListActivity.class);
        MenuBean menu_heathy = new MenuBean(getStringResource(R.string.minerecords_health), R.mipmap.home_left_consul, ConsultRecordsActivity.class);
        MenuBean menu_mydoctor = new MenuBean(getStringResource(R.string.my_docotr), R.mipmap.home_left_doctor_icon, MyDoctorActivity.class);
        MenuBean menu_info = new MenuBean(getStringResource(R.string.mycoupon_title), R.mipmap.pro_coupon, MyCouponListActivity.class);

        menuBeanList.add(menu_contacts);
        menuBeanList.add(menu_heathy);
        menuBeanList.add(menu_mydoctor);
        menuBeanList.add(menu_info);

        // Config entries are appended in server order, and only those whose isOpen is true.
        // WebViewActivity is stored as the target to mark them as H5 pages with a remote icon.
        if (activityConfigList != null) {
            for (int i = 0; i < activityConfigList.size(); i++) {
                if (activityConfigList.get(i).isOpen()) {
                    MenuBean menuBean = new MenuBean(activityConfigList.get(i).getItem_name(), activityConfigList.get(i).getIcon_url(), activityConfigList.get(i).getH5_url(), WebViewActivity.class);
                    menuBeanList.add(menuBean);
                }
            }
        }

        // Old rows are removed first so that repeated calls from onResume and the config response
        // do not pile up duplicates.
        listView_menu.removeAllViews();
        for (final MenuBean menuBean : menuBeanList) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView title = (TextView) convertView.findViewById(R.id.text_menuTitle);
            LinearLayout menuLayout = (LinearLayout) convertView.findViewById(R.id.menu_layout);
            if (menuBean != null) {
                title.setText(menuBean.title);
                // iconType true loads a remote icon from the image host plus iconUrl; otherwise
                // the entry's local resource becomes the background.
                if (menuBean.iconType) {
                    ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + menuBean.iconUrl, icon);
                } else {
                    icon.setBackgroundResource(menuBean.bitmap_resource);
                }
                menuLayout.setVisibility(View.VISIBLE);
            } else {
                menuLayout.setVisibility(View.GONE);
            }

            listView_menu.addView(convertView);
            menuLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Targets are matched by class identity. The WebViewActivity branch opens the
                    // H5 page itself and leaves intent null, so no second start happens; a target
                    // that matches no branch does nothing on click.
                    Intent intent = null;
                    if (ConsultRecordsActivity.class == menuBean.targetActivity) {
                        intent = new Intent();
                        intent.setClass(HomeSildMenuActivity.this.context, menuBean.targetActivity);
                        MobclickAgent.onEvent(HomeSildMenuActivity.this.context, "my_yz_rec");
                    } else if (MyCouponListActivity.class == menuBean.targetActivity) {
                        intent = new Intent();
                        intent.setClass(HomeSildMenuActivity.this.context, menuBean.targetActivity);
                        MobclickAgent.onEvent(HomeSildMenuActivity.this.context, "my_yz_coupon");
                    } else if (MineInvitationCardActivity.class == menuBean.targetActivity) {
                        intent = new Intent();
                        intent.setClass(HomeSildMenuActivity.this.context, menuBean.targetActivity);
                        MobclickAgent.onEvent(HomeSildMenuActivity.this.context, "my_yz_share");
                    } else if (WebViewActivity.class == menuBean.targetActivity) {
                        HomeH5ConfigBean homeH5ConfigBean = new HomeH5ConfigBean();
                        homeH5ConfigBean.title = menuBean.title;
                        homeH5ConfigBean.loadUrl = menuBean.h5Url;
                        homeH5ConfigBean.redHead = true;
                        ConfigH5Manager.getInstance().startH5Config(HomeSildMenuActivity.this.context, homeH5ConfigBean);
                        MobclickAgent.onEvent(HomeSildMenuActivity.this.context, "my_yz_international");
                    } else if (CommonPatientListActivity.class == menuBean.targetActivity) {
                        intent = new Intent();
                        intent.setClass(HomeSildMenuActivity.this.context, menuBean.targetActivity);
                        MobclickAgent.onEvent(HomeSildMenuActivity.this.context, "my_yz_common_patient");
                    } else if (MyDoctorActivity.class == menuBean.targetActivity) {
                        intent = new Intent();
                        intent.setClass(HomeSildMenuActivity.this.context, menuBean.targetActivity);
                    }
                    if (intent != null) {
                        HomeSildMenuActivity.this.startActivity(intent);
                        HomeSildMenuActivity.this.overridePendingTransition(R.anim.activity_right_in,
                                R.anim.activity_left_harf_out);
                    }
                }
            });
        }
    }


    /**
     * 初始化首页接口数据
     *
     * @param provice
     * @param city
     */
    public void initIndexData(String provice, String city) {
        // Builds the index request from the common parameters plus the province and city. Null or
        // empty values are replaced with "", so both keys are always sent. The response is parsed
        // as HomeBean and delivered to IndexDataRequestListener.
        FamilyDoctorNetHelper netHelper = new FamilyDoctorNetHelper<>();
        IndexDataRequestListener listener = new IndexDataRequestListener();
        HashMap<String, Object> params = FamilyDoctorNetHelper.publicParameters();
        params.put("provice", provice);
        params.put("city", city);
        if (TextUtils.isEmpty(provice)) {
            params.put("provice", "");
        }
        if (TextUtils.isEmpty(city)) {
            params.put("city", "");
        }
        netHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().main_index, params, listener, HomeBean.class);
    }

    /**
     * 查询问诊服务状态
     */
    public void sendDepartmentRequest(boolean isIndexBtn) {
        // No response class is given, so DepartmentListener parses the raw data into
        // UserRecordsStutas itself.
        FamilyDoctorNetHelper netHelper = new FamilyDoctorNetHelper<>();
        DepartmentListener listener = new DepartmentListener(isIndexBtn);
        HashMap<String, Object> params = FamilyDoctorNetHelper.publicParameters();
        netHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl,
                ConfigNetwork.getInstance().checkInquery, params, listener, null);
    }

    /**
     * 跳转到问诊页面
     */
    public void goToInquiry() {
        // The inquiry screen receives the type last set by the phone or video tile under
        // "InquiryKey".
        HashMap<String, String> params = new HashMap<>();
        params.put("InquiryKey", inquiryType);
        Utily.go2ActivityWithAnim(this, MyInquiryActivity.class, params, null);
    }

    /****************更新App****************/
    /**
     * 处理更新App消息
     */
    public void updateApp() {
        // Type 2 shows a one-button dialog whose only action downloads the APK, type 1 offers a
        // choice between skipping and updating, and any other type, or missing update data, shows
        // nothing.
        if (checkUpdateBean == null ||
                checkUpdateBean.getApp() == null) {
            return;
        }
        // A single DownloadApk instance is shared by the buttons of either dialog and downloads
        // from the update info's URL.
        final DownloadApk downloadApk = new DownloadApk(this);
        if (2 == checkUpdateBean.getApp().getType()) {
            PublicDialogUtils.getInstance().showOneButtonAlertDialog(checkUpdateBean
                    .getApp().getTitle(), checkUpdateBean.getApp().getTxt(), this,
                    getString(R.string.immediately_update_app), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicDialogUtils.getInstance().dismissDialog();
                            downloadApk.downLoadApk(checkUpdateBean.getApp().getUrl());
                        }
                    });
        } else if (1 == checkUpdateBean.getApp().getType()) {
            PublicDialogUtils.getInstance().showTwoButtonAlertDialog(
                    checkUpdateBean.getApp().getTitle(),
                    checkUpdateBean.getApp().getTxt(), this, getString(R.string.no_update_app),
                    ResUtil.getColor(R.color.color_dialog_btn),
                    getString(R.string.update_app),
                    ResUtil.getColor(R.color.color_dialog_btn),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicDialogUtils.getInstance().dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicDialogUtils.getInstance().dismissDialog();
                            downloadApk.downLoadApk(checkUpdateBean.getApp().getUrl());
                        }
                    });
        }
    }

    /**
     * 获取用用户信息
     */
    public void initUserData() {
        // Cached user JSON is parsed into the global UserBean; when the cache is empty the global
        // value is left as it was.
        String data = SharedPreferencesUtils
                .getUserinfoJson(getApplicationContext());
        if (!StringUtils.isEmpty(data)) {
            GlobalParameters.getInstance().setmUserBean(
                    JSON.parseObject(data, UserBean.class));
        }
    }

    public String getStringResource(int source) {
        return getResources().getString(source);
    }

    /**
     * action back listener
     */
    @Override
    public void onBack() {
        // Back presses are handled in priority order: a showing result dialog is dismissed, else
        // an open drawer is closed, else the two-press exit logic runs.
        if (mReslultDialog != null && mReslultDialog.isShowing()) {
            mReslultDialog.dismiss();
        } else if (dragLayoutStatus == 1) {
            mDragLayout.close();
        } else {
            exit();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void exit() {
        // The first press, or a press more than 2000 ms after the recorded one, records the time
        // and shows the toast; a press within 2000 ms closes all activities. For example, presses
        // at 10000 and 11500 ms differ by 1500, so the app exits, while a second press at 12500 ms
        // (2500 later) only restarts the window. A difference of exactly 2000 ms matches neither
        // branch, and the press does nothing.
        if (curTime == 0
                || (curTime != 0 && System.currentTimeMillis() - curTime > 2000)) {
            curTime = System.currentTimeMillis();
            ToastUtil.showMessage(ResUtil.getString(R.string.app_exit));
        } else if (curTime != 0 && System.currentTimeMillis() - curTime < 2000) {
            FamilyDoctorApplication.getApp().removeAllActivity();
            finish();
        }
    }

    /**
     * 显示缴费提示
     */
    public void showPayMsgDialog() {
        // Shows the tip from the last parsed status. Cancel only dismisses; the second button
        // opens consult records. Both buttons log an analytics event.
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", mUserStatus.getTip(), this,
                ResUtil.getString(R.string.cancle), ResUtil
                                .getColor(R.color.color_dialog_btn),
                ResUtil.getString(R.string.go_seesee), ResUtil
                                .getColor(R.color.color_dialog_btn),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                        MobclickAgent.onEvent(HomeSildMenuActivity.this,
                                "home_yz_pop_no");
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(HomeSildMenuActivity.this,
                                ConsultRecordsActivity.class);
                        startActivity(i);
                        PublicDialogUtils.getInstance().dismissDialog();
                        MobclickAgent
                                .onEvent(HomeSildMenuActivity.this,
                                        "home_yz_pop_yes");
                    }
                });
    }

    /**
     * 显示缴费提示
     */
    public void showPayMsgDialog(String tips) {
        // Same two-button prompt with caller-supplied text, used for statuses 2 and 3; no
        // analytics events are logged here.
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", tips, this,
                ResUtil.getString(R.string.cancle), ResUtil
                                .getColor(R.color.color_dialog_btn),
                ResUtil.getString(R.string.go_seesee), ResUtil
                                .getColor(R.color.color_dialog_btn),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(HomeSildMenuActivity.this,
                                ConsultRecordsActivity.class);
                        startActivity(i);
                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                });
    }

    /**
     * Department Listener
     */
    public class DepartmentListener implements
            NetDataListener<FamilyDoctorBean> {
        /**
         * True when the check came from the phone or video tile, false for the background check in
         * onResume.
         */
        private boolean isIndexBtn = false;

        public DepartmentListener(boolean isIndexBtn) {
            this.isIndexBtn = isIndexBtn;
        }

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // The progress dialog is dismissed before the destroyed check, so the spinner from a
            // tap is cleared even when the rest of the callback is skipped.
            ProgressViewDialog.dismissDialog();
            if (ActivityUtils.isActivityDestory(HomeSildMenuActivity.this)) {
                return;
            }
            if (data != null && data.getRet() == 1) {
                if (data.getData() != null) {
                    try {
                        mUserStatus = JSON.parseObject(data.getData()
                                .toString(), UserRecordsStutas.class);
                        if (mUserStatus != null) {
                            // 显示缴费提示
                            if (1 == mUserStatus.getStatus() && startTag) {
                                startTag = false;
                                showPayMsgDialog();
                            } else if (isIndexBtn) {
                                if (1 == mUserStatus.getStatus()) {
                                    showPayMsgDialog();
                                } else if (2 == mUserStatus.getStatus()
                                        || 3 == mUserStatus.getStatus()) {
                                    showPayMsgDialog(mUserStatus.getTip());
                                } else {
                                    goToInquiry();
                                }
                            }
                            LogUtils.e("UserRecordsStutas:"
                                    + mUserStatus.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("UserRecordsStutas", "Json Error");
                    }
                }
            } else {
                LogUtils.e("departmentListener==null");
            }
        }
    }

    /**
     * index data request listener
     */
    public class IndexDataRequestListener implements
            NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // If the activity is already gone, only the progress dialog is dismissed and no views
            // are touched.
            if (ActivityUtils.isActivityDestory(HomeSildMenuActivity.this)) {
                ProgressViewDialog.dismissDialog();
                return;
            }
            if (data != null && data.getRet() == 1) {
                // The cast holds because initIndexData passed HomeBean.class as the response type;
                // a null result, or a ret other than 1, shows the retry error view instead.
                homeBean = (HomeBean) data.getResponeData();
                if (homeBean != null) {
                    initDataView();
                    // The progress dialog is closed only after the fragments have been swapped in.
                    ProgressViewDialog.dismissDialog();
                } else {
                    showLoadError();
                }
            } else {
                showLoadError();
            }
        }
    }
}
