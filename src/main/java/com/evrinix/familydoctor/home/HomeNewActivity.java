/*
 * Runs the home screen: a slide-out side menu built from the stored user profile, and a central
 * button that opens a layer of department buttons, each of which opens a consultation form.
 * Tapping the central button fires two requests, one for the user's consultation status and one
 * for the fee, and then starts a chain of timed animations. Handler messages link the steps of
 * that chain: OFFICE_BACKBUTTON_CHANGE reveals the buttons; on the way back,
 * INDEX_BACKBUTTON_CHANGE and then DISPLAY_OFFICE restore the home view. The animation_play flag
 * is shared by these steps and blocks input while a transition runs. The same screen also shows
 * update prompts, handles logout and exits on a double back press.
 */
package com.evrinix.familydoctor.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.MyInfoActivity;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.companyserver.ActivatedServerActivity;
import com.evrinix.familydoctor.companyserver.CompanyServerDetailActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.download.DownloadApk;
import com.evrinix.familydoctor.core.hometips.LoadHomeTips;
import com.evrinix.familydoctor.customview.CustomRelativeLayout;
import com.evrinix.familydoctor.customview.CustomerClickButton;
import com.evrinix.familydoctor.customview.RoundedImageView;
import com.evrinix.familydoctor.customview.SlideMenu;
import com.evrinix.familydoctor.customview.WheelviewPop;
import com.evrinix.familydoctor.home.bean.ConsultPayFee;
import com.evrinix.familydoctor.home.bean.InternationalBean;
import com.evrinix.familydoctor.home.bean.MenuBean;
import com.evrinix.familydoctor.home.bean.UserRecordsStutas;
import com.evrinix.familydoctor.home.consultation.ConsultationInfomation;
import com.evrinix.familydoctor.mine.MineInvitationCardActivity;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.start.bean.CheckUpdateBean;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ContactsUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.PackageUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.Utily;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeNewActivity extends BaseActivity implements View.OnClickListener, SlideMenu.SlideInterface {

    //-----------菜单布局控件-------------start-------------------------
    private CustomRelativeLayout layout_main, layout_menu;
    /**
     * Read again from GlobalParameters on every initMenuList call, so changes to the profile made
     * elsewhere appear on the next resume.
     */
    private UserBean userBean;
    private RoundedImageView icon_mine;
    private TextView text_name, text_type, text_logout;
    private LinearLayout listView_menu;
    private TextView versionText;
    private TextView activeGoText;
    private LinearLayout companyLayout;
    private ImageView companyLogoImg;
    private TextView companyNameText;
    private LinearLayout companyServerBtn;
    //-----------菜单布局控件-------------end-------------------------

    //-----------主页布局控件--------------start------------------------

    private View add_view, current_view;
    /**
     * The department buttons appear in two waves: cancel, all and child first, then inner, outer
     * and woman 150 ms later. They hide in the reverse order.
     */
    private ImageView btn_inner, btn_outer, btn_woman, btn_child, btn_all, btn_cancle;
    private TextView text_info, text_info_two, text_info_title, text_office_info;
    private CustomerClickButton btn_calling;
    private ImageView image_profile, image_file, image_index_back;
    private RelativeLayout layout_word_index, layout_office;
    //-----------主页布局控件--------------end------------------------

    //-----------年龄选择控件--------start-------------------------

    private View view_bottom;
    /**
     * Age picker built over mAgeList; the same instance is handed to the consultation view when
     * that view is created.
     */
    private WheelviewPop mWheelViewPop;
    /**
     * The same list object is shared with the picker and the consultation view, so it is refilled
     * in place rather than replaced.
     */
    private ArrayList<String> mAgeList = new ArrayList<String>();
    //-----------年龄选择控件--------end-----------------------

    //-----------会诊信息布局控件-------start--------------------------

    private View consultation_layout, consultation_view;

    //-----------会诊信息布局控件-------end----------------------------

    private final int OFFICE_BACKBUTTON_CHANGE = 1, INDEX_BACKBUTTON_CHANGE = 2, DISPLAY_OFFICE = 4;

    private SlideMenu slideMenu;
    private Context context;
    /**
     * scale_in/scale_in_two and scale_out/scale_out_two come from the same resources but are
     * separate instances. This lets the second wave of buttons start its copy later without
     * restarting the copy the first wave is playing.
     */
    private Animation fade_out, fade_in, scale_in, scale_in_two, scale_out, scale_out_two;
    public AnimatorSet animationSet;
    public ObjectAnimator alphaAnimator;
    /**
     * animation_play is true from the start of a transition until its last delayed step. While it
     * is set, the central button, the cancel button and back are ignored. to_next_page marks a
     * trip to the records page, so that onResume can turn sliding back on.
     */
    private boolean animation_play = false, to_next_page = false;

    private ConsultationInfomation mConsultationInfo;//会诊信息
    private UserRecordsStutas mUserStatus;//用户咨询状态
    /**
     * Once set, bounceInDownConsultation reuses this value instead of requesting the fee again.
     */
    private ConsultPayFee mConsultPayFee;//会诊费用

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means there has
     * been none yet.
     */
    private long curTime;
    private CheckUpdateBean checkUpdateBean;
    private InternationalBean mInternationalBean;
    /**
     * Counts tip-file reload attempts made by initMenuList across all its calls. It is incremented
     * before the check against 3, so at most two reloads start from there: the values 1 and 2
     * load, and 3 or more do not.
     */
    private int retryCount = 0;

    /***用于判断用户是否是企业用户****/
    private int isCompany;
    /**
     * The handler is a field initializer, so it already exists when the tip load is handed it
     * here. initView must run before backImageAnimation and updateApp, because both use views and
     * dialogs. The menu itself is first built in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_home_new);
        if(TextUtils.isEmpty(SharedPreferencesUtils.getHomeNoEventTips())) {
            LoadHomeTips.loadTipsJsonFile(handler);
        }
        context = this;
        dismissHeader();
        dismissHeaderLeftBtn();
        initView();
        initData();
        checkUpdateBean = GlobalParameters.getInstance().getmCheckUpdate();
        // Depends on checkUpdateBean having been read from the global parameters just above.
        updateApp();
        // Creates animationSet and alphaAnimator. animationPause and animationResume dereference
        // both, so this has to run before any slide callback or resume.
        backImageAnimation();
        // Runs only when update info exists and carries a non-empty hotline. Any exception from
        // the contacts logic is printed and does not stop onCreate.
        if(checkUpdateBean != null && !StringUtils.isEmpty(checkUpdateBean.getSys().getHotline_num())) {
            try{
                ContactsUtils.getInstance().contactsLogic(checkUpdateBean.getSys().getHotline_num());
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the side menu on every resume so that the user, company and tip data stay current.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initMenuList();
        if (to_next_page && slideMenu != null) {
            to_next_page = false;
            // Coming back from the records page, sliding is turned on again only after 300 ms,
            // once the page transition has had time to play.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideMenu.slideAction = true;
                }
            }, 300);
        }
        // The background animation is resumed only when the side menu is closed; while it is open,
        // the home layer is faded out.
        if (slideMenu != null && (!slideMenu.isSlideOut())) {
            animationResume();
        }

    }


    /**
     * Copies the age string array into mAgeList. The clear step keeps repeated calls from adding
     * duplicates.
     */
    private void initAgeList() {
        String[] agelist = getResources().getStringArray(R.array.consult_choose_age);
        mAgeList.clear();
        for (int i = 0; i < agelist.length; i++) {
            mAgeList.add(agelist[i]);
        }
    }

    /**
     * Looks up every view and registers the listeners. The age list is filled first because the
     * WheelviewPop is built from it.
     */
    public void initView() {
        /***数据**/
        initAgeList();
        /**年龄选择弹窗*/
        view_bottom = findViewById(R.id.bottom_view);
        mWheelViewPop = new WheelviewPop(this,mAgeList,view_bottom);
        /**主页面**/
        layout_main = (CustomRelativeLayout) findViewById(R.id.layout_main);
        /**个人信息界面**/
        layout_menu = (CustomRelativeLayout) findViewById(R.id.layout_menu);
        // The menu layer starts without clicks; isMenuOut later swaps which layer accepts input.
        layout_menu.canClick = false;

        slideMenu = (SlideMenu) findViewById(R.id.slideMenu);

        /**主页背景**/
        add_view = findViewById(R.id.add_view);
        add_view.setBackgroundResource(R.mipmap.main_backdrop);
        /**中心按钮**/
        btn_calling = (CustomerClickButton) findViewById(R.id.btn_calling);
        btn_calling.startAnimation();

        /**个人信息界面 头像**/
        icon_mine = (RoundedImageView) findViewById(R.id.icon_mine);
        /**姓名**/
        text_name = (TextView) findViewById(R.id.text_name);
        /**用户类型**/
        text_type = (TextView) findViewById(R.id.text_type);
        /**退出登陆**/
        text_logout = (TextView) findViewById(R.id.text_logout);
        /**菜单列表**/
        listView_menu = (LinearLayout) findViewById(R.id.menu_list);
        versionText = (TextView) findViewById(R.id.version_text);
        activeGoText = (TextView) findViewById(R.id.active_go_text);
        companyLayout = (LinearLayout) findViewById(R.id.company_layout);
        companyLogoImg = (ImageView) findViewById(R.id.company_logo_img);
        companyNameText = (TextView) findViewById(R.id.company_name_text);
        companyServerBtn = (LinearLayout) findViewById(R.id.company_server_btn);


        current_view = findViewById(R.id.current_view);
        /**文字信息**/
        layout_word_index = (RelativeLayout) findViewById(R.id.word_info_layout);
        /**个人信息**/
        image_profile = (ImageView) findViewById(R.id.image_profile);
        /**咨询记录**/
        image_file = (ImageView) findViewById(R.id.image_file);
        /**返回界面的背景**/
        image_index_back = (ImageView) findViewById(R.id.image_index_back);
        text_info = (TextView) findViewById(R.id.text_info);
        text_info_two = (TextView) findViewById(R.id.text_info_two);
        /**标题**/
        text_info_title = (TextView) findViewById(R.id.text_info_title);
        /**功能页面**/
        layout_office = (RelativeLayout) findViewById(R.id.layout_office);
        /**该页面的按钮**/
        btn_inner = (ImageView) findViewById(R.id.btn_innerOffice);
        btn_outer = (ImageView) findViewById(R.id.btn_outerOffice);
        btn_woman = (ImageView) findViewById(R.id.btn_womanOffice);
        btn_child = (ImageView) findViewById(R.id.btn_childOffice);
        btn_all = (ImageView) findViewById(R.id.btn_allOffice);
        btn_cancle = (ImageView) findViewById(R.id.btn_cancle);
        text_office_info = (TextView) findViewById(R.id.text_officeInfo);
        //用户会诊信息
        consultation_view = findViewById(R.id.consultation_view);
        consultation_layout = findViewById(R.id.consultation_layout);


        // The context field is set in onCreate before initView runs, which these loads depend on.
        fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out_anim);
        fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in_anim);
        scale_in = AnimationUtils.loadAnimation(context, R.anim.scale_in_anim);
        scale_in_two = AnimationUtils.loadAnimation(context, R.anim.scale_in_anim);
        scale_out = AnimationUtils.loadAnimation(context, R.anim.scale_out_anim);
        scale_out_two = AnimationUtils.loadAnimation(context, R.anim.scale_out_anim);
        // Registers this activity for the SlideMenu callbacks setAlpha, isMenuOut and isfling.
        slideMenu.setScrollVisable(this);
        btn_calling.setOnClickListener(this);
        image_file.setOnClickListener(this);
        image_profile.setOnClickListener(this);
        text_logout.setOnClickListener(this);
        btn_inner.setOnClickListener(this);
        btn_outer.setOnClickListener(this);
        btn_woman.setOnClickListener(this);
        btn_child.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        companyServerBtn.setOnClickListener(this);
    }

    /* 初始化用户信息*/
    public void initData() {
        // Restores the user saved as JSON into the global singleton. When nothing is stored, the
        // global bean is left as it was.
        String data = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
        if (!StringUtils.isEmpty(data)) {
            GlobalParameters.getInstance().setmUserBean(JSON.parseObject(data,UserBean.class));
        }
    }

    /**
     * 初始化菜单列表
     */
    public void initMenuList() {
        versionText.setText("版本号 V" + PackageUtils.getVersionName());
        List<MenuBean> menuBeanList = new ArrayList<>();
        userBean = GlobalParameters.getInstance().getmUserBean();
        MenuBean menu_card = null;
        if(userBean != null) {
            // Shows a masked phone number: the first three digits, six asterisks, then everything
            // from index 9 on. For example, 12345678901 becomes 123******01.
            String phone = userBean.getData().getUser().getPhone();
            if(!StringUtils.isEmpty(phone)) {
                text_name.setText(phone.substring(0, 3)+"******"+phone.substring(9));
            }
            // Only the value 1 is treated as a company user; any other value takes the personal
            // branch.
            isCompany = userBean.getData().getUser().getIs_company();
            if(1 == isCompany) {
                icon_mine.setImageResource(R.mipmap.homepage_left_company_head);
                // menu_card is only created for company users. For other users it stays null and
                // is still added to the list; the build loop hides null entries.
                menu_card = new MenuBean(getStringResource(R.string.mine_invitation_cards), R.mipmap.home_left_recom, MineInvitationCardActivity.class);
                UserBean.CompanyInfo companyInfo = userBean.getData().getCompany_info();
                if(companyInfo != null) {
                    companyLayout.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + companyInfo.getCompany_logo(),companyLogoImg,R.mipmap.home_logo2);
                    companyNameText.setText(companyInfo.getCompany_name());
                    text_type.setText(companyInfo.getCompany_name());
                }
                activeGoText.setVisibility(View.GONE);
            }else{
                icon_mine.setImageResource(R.mipmap.homepage_left_head);
                text_type.setText("");
                companyLayout.setVisibility(View.GONE);
                activeGoText.setVisibility(View.VISIBLE);
            }
        }
        MenuBean menu_info = new MenuBean(getStringResource(R.string.myinfo_title), R.mipmap.home_left_infor, MyInfoActivity.class);
        MenuBean menu_heathy = new MenuBean(getStringResource(R.string.minerecords_health), R.mipmap.home_left_consul, ConsultRecordsActivity.class);
        MenuBean menuInternational = new MenuBean(ResUtil.getString(R.string.home_international), R.mipmap.home_left_international,WebViewActivity.class);
        // The fixed order is records, info and card, followed by the international entry when it
        // applies.
        menuBeanList.add(menu_heathy);
        menuBeanList.add(menu_info);
        menuBeanList.add(menu_card);

        if(!TextUtils.isEmpty(SharedPreferencesUtils.getHomeNoEventTips())) {
            // When the stored tips are stale, a reload may start and the international entry is
            // left out on this pass. The handler passed in is the one whose message 100 runs this
            // method again.
            if(SharedPreferencesUtils.isNeedRefreshTips()){
                //本地数据需要刷新
                retryCount ++;
                if(retryCount < 3) {
                    LoadHomeTips.loadTipsJsonFile(handler);
                }
            }else {
                // Fresh tips are parsed, and the entry is shown only if the parsed bean says it is
                // open, using the title from the bean.
                mInternationalBean = JSON.parseObject(SharedPreferencesUtils.getHomeNoEventTips(),InternationalBean.class);
                if(mInternationalBean != null && mInternationalBean.isOpen()) {
                    menuInternational.title = mInternationalBean.getTitle();
                    menuBeanList.add(menuInternational);
                }
            }
        }else {
            LogUtils.d("retry+="+retryCount);
            //如果为空的话，则在没有数据的情况重新读取文件
            retryCount ++;
            if(retryCount < 3) {
                LoadHomeTips.loadTipsJsonFile(handler);
            }
            // With no stored tips, a default bean supplies the title and URL that the web entry's
            // click passes on. The entry itself keeps its resource title.
            mInternationalBean = new InternationalBean("1诊国际", ConfigNetwork.getInstance().defaultInternationalUrl);
            menuBeanList.add(menuInternational);
        }

        // This method runs on every resume and every message 100, so old rows are removed first to
        // keep entries from stacking up.
        listView_menu.removeAllViews();
        for (final MenuBean menuBean : menuBeanList) {
            View convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_menu, null);

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView title = (TextView) convertView.findViewById(R.id.text_menuTitle);
            LinearLayout menuLayout = (LinearLayout) convertView.findViewById(R.id.menu_layout);
            // A null entry still inflates a row, but the row is hidden so it takes no space.
            if (menuBean != null) {
                title.setText(menuBean.title);
                icon.setBackgroundResource(menuBean.bitmap_resource);
                menuLayout.setVisibility(View.VISIBLE);
            } else {
                menuLayout.setVisibility(View.GONE);
            }
            listView_menu.addView(convertView);
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //传递参数给新的Activity
                    HashMap<String, String> params = null;
                    Class targetActivity = menuBean.targetActivity;
                    if(ConsultRecordsActivity.class == targetActivity) {
                        MobclickAgent.onEvent(HomeNewActivity.this, "my_yz_rec");
                    }else if(MyInfoActivity.class == targetActivity) {
                        //我的个人信息
                        MobclickAgent.onEvent(HomeNewActivity.this,"my_yz_info");
                    }else if(MineInvitationCardActivity.class == targetActivity) {
                        //我的推荐卡
                        MobclickAgent.onEvent(HomeNewActivity.this,"my_yz_share");
                    }else if(WebViewActivity.class == targetActivity){
                        params = new HashMap<>();
                        // If mInternationalBean is null, the web view still receives an empty,
                        // non-null map.
                        if(mInternationalBean != null) {
                            params.put("title",mInternationalBean.getTitle());
                            params.put("url",mInternationalBean.getUrl());
                        }
                    }
                    Utily.go2Activity(context, menuBean.targetActivity, params, null);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);

                }
            });

        }
    }

    /**
     * 打开侧滑动画
     */
    public void open_slideMenu() {
        // The setCanSlide call and the slideAction flag are kept in step; close_slideMenu clears
        // both.
        slideMenu.setCanSlide(true);
        slideMenu.slideAction = true;
    }

    /**
     * 关闭侧滑动画
     */
    public void close_slideMenu() {
        slideMenu.setCanSlide(false);
        slideMenu.slideAction = false;
    }

    //点击进入选择科室界面
    public void indexToOffice() {
        // Stops the central button's pulse and blocks input. It then fades the office layer in and
        // the side icons out, and swaps the central icon to cancel. After 300 ms the new
        // visibility is applied and the button reveal is started through the handler.
        MobclickAgent.onEvent(this, "home_yz_initiate");
        btn_calling.closeAnimation();
        animation_play = true;
        setOfficeButtonCanClick(false);
        layout_office.startAnimation(fade_in);
        image_file.startAnimation(fade_out);
        image_profile.startAnimation(fade_out);
        // With a duration of 300, the icon swap happens at 200 ms, two thirds of the way through.
        index_btn_change(R.mipmap.depart_icon_cancel, 300, btn_calling);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_office.setVisibility(View.VISIBLE);
                text_office_info.setVisibility(View.VISIBLE);
                image_file.setVisibility(View.GONE);
                image_profile.setVisibility(View.GONE);
                handler.sendEmptyMessage(OFFICE_BACKBUTTON_CHANGE);
                // While the office layer is shown, the central button acts as back.
                // officeToIndexButtonChange and officeToIndexStart put this activity back as the
                // listener.
                btn_calling.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        officeToIndexBack();
                    }
                });
            }
        }, 300);

    }

    /*科室按钮动画*/
    public void indexToOfficeButtomChange() {
        // Buttons are re-enabled and animation_play is cleared only after the second wave starts
        // at 150 ms, so taps during the reveal do nothing.
        btn_cancle.setVisibility(View.VISIBLE);
        btn_all.setVisibility(View.VISIBLE);
        btn_child.setVisibility(View.VISIBLE);
        btn_cancle.startAnimation(scale_in);
        btn_all.startAnimation(scale_in);
        btn_child.startAnimation(scale_in);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_inner.startAnimation(scale_in_two);
                btn_outer.startAnimation(scale_in_two);
                btn_woman.startAnimation(scale_in_two);
                btn_inner.setVisibility(View.VISIBLE);
                btn_outer.setVisibility(View.VISIBLE);
                btn_woman.setVisibility(View.VISIBLE);
                setOfficeButtonCanClick(true);
                animation_play = false;
            }
        }, 150);

    }

    //从科室界面返回主页
    public void officeToIndex() {
        // The second step back, run from INDEX_BACKBUTTON_CHANGE: it scales out the first-wave
        // buttons, hides them after 300 ms and then posts DISPLAY_OFFICE.
        btn_all.startAnimation(scale_out_two);
        btn_child.startAnimation(scale_out_two);
        btn_cancle.startAnimation(scale_out_two);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_all.setVisibility(View.GONE);
                btn_child.setVisibility(View.GONE);
                btn_cancle.setVisibility(View.GONE);
                handler.sendEmptyMessage(DISPLAY_OFFICE);
            }
        }, 300);
    }

    //主页显示
    public void diaplay_office() {
        // The last step back. After 300 ms it restores the side icons, turns sliding back on,
        // restarts the pulse and re-enables the buttons. Clearing mUserStatus makes the next
        // central tap rely on a fresh status request.
        layout_office.startAnimation(fade_out);
        image_file.startAnimation(fade_in);
        image_profile.startAnimation(fade_in);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_office.setVisibility(View.GONE);
                image_profile.setVisibility(View.VISIBLE);
                image_file.setVisibility(View.VISIBLE);
                open_slideMenu();
                animation_play = false;
                btn_calling.startAnimation();
                setOfficeButtonCanClick(true);
                if (mUserStatus != null) {
                    mUserStatus = null;
                }

            }
        }, 300);
    }

    //返回主页界面UI+动画
    //主要是用于咨询记录，正在进行的咨询或者未完成的咨询，返回首页进入该界面的情况
    public void officeToIndexStart() {
        // Takes a shorter path back used after leaving for the records page. It skips the button
        // scale-outs and goes straight to diaplay_office, setting the listener back to this
        // activity itself.
        animationResume();
        setOfficeButtonCanClick(false);
        animation_play = true;
        btn_calling.setOnClickListener(HomeNewActivity.this);
        MobclickAgent.onEvent(HomeNewActivity.this, "call_ReturnInfoInput");
        diaplay_office();
    }

    //点击返回按钮的回调
    public void officeToIndexBack() {
        // The icon swap is delayed 500 ms while the button scale-out starts at once. The chain
        // then runs 300 ms, plus 300 ms in officeToIndex, plus 300 ms in diaplay_office, so input
        // returns after about 900 ms.
        setOfficeButtonCanClick(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                index_btn_change(R.mipmap.homepage_news_icon, 300, btn_calling);
            }
        }, 500);
        MobclickAgent.onEvent(this, "home_yz_dept_back");
        officeToIndexButtonChange();
    }

    /**
     * Created as a field on the thread that builds the activity, so every message and postDelayed
     * Runnable here runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OFFICE_BACKBUTTON_CHANGE:
                    indexToOfficeButtomChange();
                    break;
                case INDEX_BACKBUTTON_CHANGE:
                    officeToIndex();
                    break;
                case DISPLAY_OFFICE:
                    diaplay_office();
                    break;
                //首页提示数据加载完成后刷新菜单
                case 100:
                    initMenuList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A variant fixed to btn_calling: a 1000 ms first phase with the background swap at 500 ms.
     * Its last two helper arguments are in the opposite order from the three-argument overload.
     */
    public void index_btn_change(final int bitmap_resource) {
        com.evrinix.familydoctor.utils.AnimationUtils.backButton_animation(btn_calling, 1000, 0, 1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_calling.setBackgroundResource(bitmap_resource);
                com.evrinix.familydoctor.utils.AnimationUtils.backButton_animation(btn_calling, 200, 1, 0);
            }
        }, 500);

    }

    /**
     * The swap delay is two thirds of the duration in integer arithmetic: 300 gives 200 ms and 500
     * gives 333 ms. The second phase always lasts 200 ms.
     */
    public void index_btn_change(final int bitmap_resource, final long duration, final View view_click) {
        com.evrinix.familydoctor.utils.AnimationUtils.backButton_animation(view_click, duration, 1, 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view_click.setBackgroundResource(bitmap_resource);
                com.evrinix.familydoctor.utils.AnimationUtils.backButton_animation(view_click, 200, 0, 1);

            }
        }, 2 * duration / 3);
    }

    public void displayOfficeButton() {
        text_office_info.setVisibility(View.VISIBLE);
        btn_woman.setVisibility(View.VISIBLE);
        btn_outer.setVisibility(View.VISIBLE);
        btn_inner.setVisibility(View.VISIBLE);
        btn_child.setVisibility(View.VISIBLE);
        btn_all.setVisibility(View.VISIBLE);
        btn_cancle.setVisibility(View.VISIBLE);
    }

    public void hideOfficeButton() {
        text_office_info.setVisibility(View.GONE);
        btn_woman.setVisibility(View.GONE);
        btn_outer.setVisibility(View.GONE);
        btn_inner.setVisibility(View.GONE);
        btn_child.setVisibility(View.GONE);
        btn_all.setVisibility(View.GONE);
        btn_cancle.setVisibility(View.GONE);
    }


    /**
     * Also covers btn_calling, so the central button cannot start a second transition while one is
     * running.
     */
    public void setOfficeButtonCanClick(boolean enable) {
        btn_all.setEnabled(enable);
        btn_calling.setEnabled(enable);
        btn_cancle.setEnabled(enable);
        btn_child.setEnabled(enable);
        btn_inner.setEnabled(enable);
        btn_outer.setEnabled(enable);
        btn_woman.setEnabled(enable);
    }

    /**
     * The first step back. It scales out the second-wave buttons, and after 300 ms hides them,
     * drops the cached status, restores the central listener and posts INDEX_BACKBUTTON_CHANGE.
     */
    public void officeToIndexButtonChange() {
        animationResume();
        animation_play = true;
        btn_inner.startAnimation(scale_out);
        btn_outer.startAnimation(scale_out);
        btn_woman.startAnimation(scale_out);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_inner.setVisibility(View.GONE);
                btn_outer.setVisibility(View.GONE);
                btn_woman.setVisibility(View.GONE);
                mUserStatus = null;
                btn_calling.setOnClickListener(HomeNewActivity.this);
                handler.sendEmptyMessage(INDEX_BACKBUTTON_CHANGE);
            }
        }, 300);
    }

    /**
     * Below API 16 the alpha keyframes are 0, 1, 0; from API 16 on they are 0, 3, 0. The drawables
     * and the 2×3 text table are passed on to the shared helper that drives the background
     * animation.
     */
    public void backImageAnimation() {
        animationSet = new AnimatorSet();
        if (Build.VERSION.SDK_INT >= 16) {
            alphaAnimator = ObjectAnimator.ofFloat(layout_word_index, "alpha", 0, 3, 0);
        } else {
            alphaAnimator = ObjectAnimator.ofFloat(layout_word_index, "alpha", 0, 1, 0);
        }
        com.evrinix.familydoctor.utils.AnimationUtils.index_back_animation(context, image_index_back, animationSet, alphaAnimator, text_info,
                text_info_two, null, new int[]{R.mipmap.main_backdrop, R.mipmap.home_logo2, R.mipmap.homepage_news_icon},
                new String[][]{{"名医在线", "电话问诊", "视频问诊"}, {"三甲医院医生为您服务", "随时随地电话咨询", "与医生面对面沟通"}});
    }

    public String getStringResource(int source) {
        return getResources().getString(source);
    }

    /**
     * SlideMenu calls this while sliding. The home controls take the given alpha and the backdrop
     * views take its complement; for example, 0.25 gives the buttons 0.25 and the backdrop 0.75.
     */
    @Override
    public void setAlpha(float alpha) {
        image_file.setAlpha(alpha);
        image_profile.setAlpha(alpha);
        btn_calling.setAlpha(alpha);
        add_view.setAlpha(1 - alpha);
        current_view.setAlpha(1 - alpha);
    }

    @Override
    public void isMenuOut(boolean isOut) {
        // Only the visible layer accepts clicks. Closing the menu also resumes the background
        // animation.
        if (isOut) {
            MobclickAgent.onEvent(this, "home_yz_my");
            layout_main.canClick = false;
            layout_menu.canClick = true;
        } else {
            layout_menu.canClick = false;
            layout_main.canClick = true;
            animationResume();
        }
    }

    @Override
    public void isfling() {
        // A fling pauses the background animation; isMenuOut resumes it when the menu closes.
        animationPause();
    }

    /**
     * 若动画正播放则暂停
     */
    public void animationPause() {
        // Animator pause support starts at API 19, hence the version check. Only a flag on the
        // helper is set here. An exception, for example from unset animators, is printed rather
        // than thrown.
        try {
            if (Build.VERSION.SDK_INT >= 19&&(animationSet.isRunning()||alphaAnimator.isRunning())) {
                com.evrinix.familydoctor.utils.AnimationUtils.isPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 继续动画
     */
    public void animationResume() {
        // Clears the helper's pause flag and resumes whichever animator is paused. Below API 19 it
        // does nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            com.evrinix.familydoctor.utils.AnimationUtils.isPause = false;
            if (animationSet.isPaused()) {
                animationSet.resume();
            }
            if (alphaAnimator.isPaused()) {
                alphaAnimator.resume();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //中心按钮点击
            case R.id.btn_calling:
                index_buttonClick();
                break;
            //个人信息点击
            case R.id.image_profile:
                // Slides the menu out only if it is not already out, so a repeat tap does nothing.
                if (!slideMenu.isSlideOut()) {
                    slideMenu.slideOutMenu();
                }
                break;
            //咨询记录
            case R.id.image_file:
                MobclickAgent.onEvent(this, "home_yz_rec");
                // Sliding is turned off before leaving, and to_next_page tells onResume to turn it
                // back on after 300 ms.
                slideMenu.slideAction = false;
                to_next_page = true;
                Utily.go2Activity(context, ConsultRecordsActivity.class, null, null);
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
                break;
            //内科
            case R.id.btn_innerOffice:
                // Each department button passes its own numeric code to departmentPending. The
                // code reaches the consultation view as a string, for example 7 becomes "7".
                departmentPending(7);
                MobclickAgent.onEvent(this, "home_yz_dept");
                break;
            //外科
            case R.id.btn_outerOffice:
                departmentPending(8);
                MobclickAgent.onEvent(this, "home_yz_dept");
                break;
            //妇科
            case R.id.btn_womanOffice:
                departmentPending(1);
                MobclickAgent.onEvent(this, "home_yz_dept");
                break;
            //儿科
            case R.id.btn_childOffice:
                departmentPending(3);
                MobclickAgent.onEvent(this, "home_yz_dept");
                break;
            //其他科目
            case R.id.btn_allOffice:
                departmentPending(4);
                MobclickAgent.onEvent(this, "home_yz_dept");
                break;
            //取消按钮
            case R.id.btn_cancle:
                // Ignored while a transition runs, so the return chain cannot start twice.
                if (!animation_play) {
                    officeToIndexBack();
                }
                break;
            //退出登录
            case R.id.text_logout:
                PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "您即将退出当前账号，确定不是手滑了么？", (FragmentActivity) context
                        , "手滑了", ResUtil.getColor(R.color.color_dialog_btn), "退出", ResUtil.getColor(R.color.color_dialog_btn)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublicDialogUtils.getInstance().dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(HomeNewActivity.this, "my_yz_signout");
                                // Confirming clears all saved preferences, including the user JSON
                                // that initData reads, then opens the login page and finishes this
                                // screen.
                                SharedPreferencesUtils.clearSharedPreferences(context);
                                Utily.go2Activity(context, LoginActivity.class, null, null);
                                overridePendingTransition(R.anim.activity_down_in, R.anim.activity_slide_remain);
                                finish();
                                PublicDialogUtils.getInstance().dismissDialog();
                            }
                        });
                break;
                //我的企业服务
            case R.id.company_server_btn:
                // Company users (isCompany == 1) go to the service detail page; everyone else goes
                // to the activation page.
                if(1 == isCompany) {
                    MobclickAgent.onEvent(this,"my_yz_service");
                    Utily.go2Activity(context, CompanyServerDetailActivity.class,null,null);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
                }else {
                    Utily.go2Activity(context, ActivatedServerActivity.class,null,null);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击科室
     */
    private void departmentPending(int i) {
        // A status of 1, 2 or 3 shows the server's tip in a dialog that offers the records page
        // instead of a new consultation. If the status response has not arrived yet, or the status
        // is any other value, the form opens directly.
        if (mUserStatus != null && (1 == (mUserStatus.getStatus()) || 2 == (mUserStatus.getStatus()) || 3 == (mUserStatus.getStatus()))) {
            PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", mUserStatus.getTip(), this, ResUtil.getString(R.string.cancle), ResUtil.getColor(R.color.color_dialog_btn), ResUtil.getString(R.string.go_seesee), ResUtil.getColor(R.color.color_dialog_btn),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicDialogUtils.getInstance().dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(HomeNewActivity.this, ConsultRecordsActivity.class);
                            startActivity(i);
                            PublicDialogUtils.getInstance().dismissDialog();
                            btn_calling.setBackgroundResource(R.mipmap.homepage_news_icon);
                            // After the records page opens, the home view is restored behind it
                            // with the central icon already reset.
                            officeToIndexStart();

                        }
                    });
        } else {
            bounceInDownConsultation(i + "");
        }
    }

    /**
     * 点击中心按钮
     */
    public void index_buttonClick() {
        // Runs only when no transition is playing and the office layer is hidden. Both requests
        // are sent before the animation; their listeners fill mUserStatus and mConsultPayFee when
        // the responses arrive.
        if (!animation_play && layout_office.getVisibility() != View.VISIBLE) {
            sendDepartmentRequest();
            //请求价格信息等
            sendConsultPay();
            close_slideMenu();
            indexToOffice();
        }
    }


    /**
     * 科室信息显示点击效果
     *
     * @param i 点击的科室
     */
    public void bounceInDownConsultation(String i) {
        // The consultation view is created once and reused. If the fee is not cached, it is
        // requested here, and the listener applies it later, because by then the view exists.
        if (mConsultationInfo == null) {
            mConsultationInfo = new ConsultationInfomation(this, consultation_view, mWheelViewPop, mAgeList);
        }
        if (mConsultPayFee != null) {
            initConsultPayInfo();
        } else {
            sendConsultPay();
        }
        mConsultationInfo.bounceInDown(i);
    }

    /********更新app**************************************/
    public void updateApp() {
        // Type 2 shows a single button that only downloads; type 1 lets the user dismiss or
        // download; any other type shows no dialog.
        if (checkUpdateBean != null && checkUpdateBean.getApp() != null) {
            final DownloadApk downloadApk = new DownloadApk(this);
            if (2 == checkUpdateBean.getApp().getType()) {
                PublicDialogUtils.getInstance().showOneButtonAlertDialog(checkUpdateBean.getApp().getTitle(), checkUpdateBean.getApp().getTxt(), this, getString(R.string.immediately_update_app),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublicDialogUtils.getInstance().dismissDialog();
                                downloadApk.downLoadApk(checkUpdateBean.getApp().getUrl());
                            }
                        });
            } else if (1 == checkUpdateBean.getApp().getType()) {
                PublicDialogUtils.getInstance().showTwoButtonAlertDialog(checkUpdateBean.getApp().getTitle(), checkUpdateBean.getApp().getTxt(), this,
                        getString(R.string.no_update_app), ResUtil.getColor(R.color.color_dialog_btn), getString(R.string.update_app), ResUtil.getColor(R.color.color_dialog_btn)
                        , new View.OnClickListener() {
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
    }


    /**
     * Priority order: an open consultation form handles back first. Otherwise back is ignored
     * during a transition; if not, it closes the office layer, then the menu, and only then counts
     * toward exit.
     */
    @Override
    public void onBack() {
        //如果会诊界面是显示状态的时候则需要关闭
        if (consultation_layout.getVisibility() == View.VISIBLE) {
            mConsultationInfo.onBackPress();
        } else if (!animation_play) {
            if (layout_office.getVisibility() == View.VISIBLE) {
                officeToIndexBack();
            } else if (slideMenu.isSlideOut()) {
                slideMenu.slideInMenu();
            } else exit();
        }
    }


    /**
     * 双击返回键 退出系统
     */
    public void exit() {
        // The first press, or a press more than 2000 ms after the last, records the time and shows
        // a toast. A press under 2000 ms later closes every activity. For example, presses at
        // 10000 and 11500 exit, while presses at 10000 and 12100 show a second toast.
        if ((curTime == 0) || (System.currentTimeMillis() - curTime > 2000)) {
            curTime = System.currentTimeMillis();
            ToastUtil.showMessage(ResUtil.getString(R.string.app_exit));
        } else if (curTime != 0 && (System.currentTimeMillis() - curTime) < 2000) {
            FamilyDoctorApplication.getApp().removeAllActivity();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the consultation view, if it exists, before the base class
        // handles it.
        if (mConsultationInfo != null) {
            mConsultationInfo.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 查询用户当前的咨询状态
     */
    private void sendDepartmentRequest() {
        // Sends only the common parameters; DepartmentListener stores the returned status in
        // mUserStatus.
        FamilyDoctorNetHelper netHelper = new FamilyDoctorNetHelper();
        DepartmentListener listener = new DepartmentListener();
        HashMap<String, Object> params = netHelper.publicParameters();
        netHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().checkInquery
                , params, listener, null);
    }


    /**
     * 查询会诊费用信息
     */
    private void sendConsultPay() {
        FamilyDoctorNetHelper netHelper = new FamilyDoctorNetHelper();
        ConsultPayListener listener = new ConsultPayListener();
        HashMap<String, Object> params = netHelper.publicParameters();
        // The fee query always asks for spu_id "1".
        params.put("spu_id", "1");
        netHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().query_consult_payfee
                , params, listener, null);
    }


    /**
     * 初始化付款信息
     */
    private void initConsultPayInfo() {
        // If the form does not exist yet, the fee stays cached and bounceInDownConsultation
        // applies it after creating the form.
        if (mConsultPayFee != null) {
            if (mConsultationInfo != null) {
                mConsultationInfo.initConsultPayFee(mConsultPayFee);
            }
            LogUtils.e("ConsultPayFee:" + mConsultPayFee.toString());
        }
    }

    /***
     * 科室信息回调
     **/
    public class DepartmentListener implements NetDataListener<FamilyDoctorBean> {
        /**
         * 请求数据成功，返回数据
         */
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // Responses that arrive after the activity is destroyed are dropped. Only ret == 1
            // with data is parsed, and a parse failure is logged and leaves the previous
            // mUserStatus.
            if (!ActivityUtils.isActivityDestory(HomeNewActivity.this)) {
                if (data != null && data.getRet() == 1) {
                    if (data.getData() != null) {
                        try {
                            mUserStatus = JSON.parseObject(data.getData().toString(), UserRecordsStutas.class);
                            if (mUserStatus != null) {
                                LogUtils.e("UserRecordsStutas:" + mUserStatus.toString());
                            }
                        } catch (Exception e) {
                            LogUtils.e("UserRecordsStutas", "Json Error");
                        }
                    }
                } else {
                    LogUtils.e("departmentListener==null");
                }
            }
        }
    }


    /***
     * 会诊费用信息
     **/
    private class ConsultPayListener implements NetDataListener<FamilyDoctorBean> {
        /**
         * 请求数据成功，返回数据
         */
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // Ignores responses after destruction. On a successful parse it stores the fee and
            // pushes it to the form straight away if the form exists.
            if (!ActivityUtils.isActivityDestory(HomeNewActivity.this)) {
                if (data != null && data.getRet() == 1) {
                    if (data.getData() != null) {
                        try {
                            mConsultPayFee = JSON.parseObject(data.getData().toString(), ConsultPayFee.class);
                            initConsultPayInfo();
                        } catch (Exception e) {
                            LogUtils.e("ConsultPayFee", "Json Error");
                        }
                    }
                } else {
                    LogUtils.e("ConsultPayListener ==null");
                }
            }
        }
    }

}
