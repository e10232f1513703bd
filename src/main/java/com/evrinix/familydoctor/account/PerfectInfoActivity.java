/*
 * Collects the user's age and sex after sign-up and submits them to the server before the home
 * screen is reached. Age comes only from a wheel popup that offers 1 to 100, and sex from two
 * toggle rows. The finish button validates both values and sends them through AccountNetHelper.
 * The inner listener then writes the values into the global user bean and saved preferences, and
 * moves to HomeNewActivity. The back key asks for confirmation and closes the whole app.
 */
package com.evrinix.familydoctor.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.account.net.AccountNetHelper;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.customview.ResizeLayout;
import com.evrinix.familydoctor.customview.WheelviewPop;
import com.evrinix.familydoctor.home.HomeNewActivity;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 完善个人资料
 */
public class PerfectInfoActivity extends BaseActivity implements View.OnClickListener, WheelviewPop.WheelPopListener {

    /**
     * Parsed age, assigned in sendPrefectRequest and reused by the success callback to update the
     * stored user.
     */
    private int age;
    /**
     * Sex code, "M" or "F"; null until one of the rows is tapped, which blocks submission.
     */
    private String sex;
    private ResizeLayout resizeLayout;
    private TextView inputAgeText;
    private TextView ageText;
    private Button finishBtn;
    private LinearLayout infoMaleBtn;
    private LinearLayout infoFemaleBtn;
    private ImageView femaleCheckedImg;
    private ImageView maleCheckedImg;
    private AccountNetHelper mPrefectNetHelper;//完善资料网络请求
    private PrefectNetDataListener mPrefectListener;//完善资料数据处理
    /**
     * Age as digit text from the wheel, e.g. "35"; reset to "" whenever the shown age is tapped.
     */
    private String mAge;
    ArrayList<String> ageList;
    private WheelviewPop wheelviewPop;
    private View view_bottom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_perfectinfo);
        setHeaderTitle(ResUtil.getString(R.string.perfectinfo_title));
        dismissHeaderLeftBtn();
        initView();


        // Must follow initView, because the popup is anchored to view_bottom, which initView looks
        // up.
        initScrollerWindows();
    }

    public void initView(){
        resizeLayout = (ResizeLayout)findViewById(R.id.resize_layout);
        inputAgeText = getTextView(R.id.input_age_text);
        ageText = getTextView(R.id.age_text);
        finishBtn = getButton(R.id.finish_btn);
        infoMaleBtn = getLinearLayout(R.id.info_male_btn);
        maleCheckedImg = getImageView(R.id.male_checked_img);
        infoFemaleBtn = getLinearLayout(R.id.info_female_btn);
        femaleCheckedImg = getImageView(R.id.female_checked_img);
        view_bottom = findViewById(R.id.bottom_view);

        finishBtn.setOnClickListener(this);
        infoMaleBtn.setOnClickListener(this);
        infoFemaleBtn.setOnClickListener(this);
        ageText.setOnClickListener(this);
        inputAgeText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.age_text:
                // Clearing mAge means closing the wheel without pressing OK leaves no age, so
                // submission asks for one again.
                mAge = "";
                inputAgeText.setVisibility(View.VISIBLE);
                ageText.setVisibility(View.GONE);
                wheelviewPop.show();
                break;
            case R.id.input_age_text:
                wheelviewPop.show();
                break;
            case R.id.info_male_btn:
                sex = "M";
                // Only the background images mark the choice; the two rows swap them so just one
                // appears checked.
                maleCheckedImg.setBackgroundResource(R.mipmap.info_checked);
                femaleCheckedImg.setBackgroundResource(R.mipmap.info_unchecked);
                break;
            case R.id.info_female_btn:
                sex = "F";
                femaleCheckedImg.setBackgroundResource(R.mipmap.info_checked);
                maleCheckedImg.setBackgroundResource(R.mipmap.info_unchecked);
                break;
            case R.id.finish_btn:
                sendPrefectRequest();
                break;
        }
    }

    /**
     * Handles the reply to the profile request registered in sendPrefectRequest.
     */
    private class PrefectNetDataListener implements NetDataListener<FamilyDoctorBean>{

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // The progress dialog is dismissed before the destroyed-activity check, so it closes
            // even when the screen is gone.
            ProgressViewDialog.dismissDialog();
            if(ActivityUtils.isActivityDestory(PerfectInfoActivity.this)){
                return ;
            }
            if (data != null) {
                if (1 == data.getRet()) {
                    MobclickAgent.onEvent(PerfectInfoActivity.this, "start_fillInfo");
                    // The stored user is read once, updated, then serialized back to preferences, so
                    // the stored copy also records perfect=1 and the new age and sex.
                    UserBean userBean = GlobalParameters.getInstance().getmUserBean();
                    userBean.getData().setPerfect(1);
                    userBean.getData().getUser().setAge(age);
                    userBean.getData().getUser().setSex(sex);
                    SharedPreferencesUtils.saveUserInfoJSON(PerfectInfoActivity.this, JSON.toJSONString(userBean));
                    finishCheck();
                } else {
                    // A non-1 ret shows the server's message and keeps the user here; null data
                    // only closes the dialog.
                    ToastUtil.showMessage(data.getMsg());
                }
            }
        }
    }



    /**
     * Opens the home screen and removes this one, so back from home cannot return to the form.
     */
    public void  finishCheck() {
            Intent intent = new Intent(this, HomeNewActivity.class);
            startActivity(intent);
            finish();

    }



    /**
     * 完善资料请求
     */
    private void sendPrefectRequest() {
        // Closes the wheel first so a validation toast is not hidden behind it.
        wheelviewPop.close();
        if(mPrefectNetHelper == null){
            mPrefectNetHelper = new AccountNetHelper();
        }

        if(mPrefectListener == null){
            mPrefectListener = new PrefectNetDataListener();
        }

        HashMap<String, Object> parameters = mPrefectNetHelper.publicParameters();

        // Age is checked before sex, so with both missing only the age prompt appears.
        if (TextUtils.isEmpty(mAge)) {
            ToastUtil.showMessage(ResUtil.getString(R.string.perfectinfo_enter_age));
            return;
        } else {
            try {
                // The field is overwritten here even if validation fails below, but the request is
                // only sent after both checks pass.
                age = Integer.parseInt(mAge);
                if (age > 200) {
                    ToastUtil.showMessage(ResUtil.getString(R.string.perfectinfo_enter_age_right));
                    return;
                }
            } catch (Exception e) {
                ToastUtil.showMessage(ResUtil.getString(R.string.perfectinfo_enter_age_right));
                return;
            }

            parameters.put("age", age);
        }

        if (StringUtils.isEmpty(sex)) {
            ToastUtil.showMessage(ResUtil.getString(R.string.perfectinfo_select_sex));
            return;
        } else {
            parameters.put("sex", sex);
        }
        // The listener is attached before the request is sent, so the reply always has a handler.
        mPrefectNetHelper.setmPrefectInfoListener(mPrefectListener);
        ProgressViewDialog.show(getSupportFragmentManager(), "努力加载……", false);
        mPrefectNetHelper.sendPrefectRequest(this, parameters);

    }

    @Override
    public void onBack() {
        // Two-button dialog: the first button clears the app's activity stack and finishes this
        // screen; the second just dismisses the dialog.
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("","个人资料尚未填写完毕，真的不需要么？",this,"狠心离去","回心转意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicDialogUtils.getInstance().dismissDialog();
                FamilyDoctorApplication.getApp().removeAllActivity();
                finish();
            }
        },new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicDialogUtils.getInstance().dismissDialog();
            }
        });
    }



    public void initScrollerWindows(){

        // Labels are built once; index i holds age i+1, e.g. index 0 is "1岁" and index 99 is
        // "100岁".
        if(ageList == null){
            ageList = new ArrayList<>();
            for (int i=1;i<=100;i++){
                ageList.add(i + "岁");
            }
        }
        wheelviewPop = new WheelviewPop(this,ageList,view_bottom);
        // Preselects index 34, which is the label "35岁".
        wheelviewPop.setSelectedIndex(34);
        wheelviewPop.wheelPopListener = this;


    }
    @Override
    public void ok_click(int selected_wheel, String scrollingText) {
        wheelviewPop.close();
        // The int addition runs before string concatenation: index 34 gives 34+1=35, then "35".
        mAge = selected_wheel+1+"";
        // INVISIBLE instead of GONE keeps the prompt's space, so the age label takes its place
        // without the layout shifting.
        inputAgeText.setVisibility(View.INVISIBLE);
        ageText.setVisibility(View.VISIBLE);
        ageText.setText(mAge+"岁");
    }
}
