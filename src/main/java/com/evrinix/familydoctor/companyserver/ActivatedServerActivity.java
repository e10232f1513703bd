package com.evrinix.familydoctor.companyserver;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.companyserver.bean.CompanyListBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.customview.WheelviewPop;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.start.net.MyInfoNetHelper;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.Utily;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Activation form for a company service. The phone field is filled from the global user bean, and
 * a shared TextWatcher turns the activate button red and allows taps only when both the company
 * code and employee code are non-empty after trimming. Tapping sends an activation request. On
 * success, the code refreshes the user info, then shows a dialog with the server's message and a
 * spinning image. From the dialog, the user either opens ServeListActivity or presses back; both
 * finish this screen. A separate company-list request can fill a wheel popup, and picking from it
 * writes the company name into the company-code field. A progress dialog spans each request.
 */
public class ActivatedServerActivity extends BaseActivity implements View.OnClickListener, WheelviewPop.WheelPopListener {

    /**
     * This is kept for Utily.go2Activity when leaving for the service list.
     */
    private Context context;

    private EditText et_company_code;
    private EditText et_employee_Code;
    private TextView text_phoneNumber;
    private Button btn_activateServer;


    private UserBean userBean;
    /**
     * These names are built in the same order as companyList, so wheel position i always matches
     * companyList.get(i).
     */
    private String[] companys;
    /**
     * ok_click sets this from the company picked in the wheel.
     */
    private int selected_company_id;
    private List<CompanyListBean.Company> companyList;
    private WheelviewPop wheelviewPop;
    private View view_bottom;

    /**
     * This mirrors the button colour set in checkCanActivate. onClick ignores taps while it is
     * false.
     */
    private boolean can_activate = false;

    /**
     * 选择公司接口
     */
    private FamilyDoctorNetHelper activateServerDataNetHelper;
    /**
     * The net helper and this listener are created on first use and reused for later requests.
     */
    private ActivateServerListener activateServerListener;

    /**
     * This is replaced by a new callback on each updateUserInfo call, and each callback carries
     * its own activation response.
     */
    private NetDataListener<FamilyDoctorBean> mCallBackForUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutView(R.layout.activity_activatedserver);
        context = this;

        setHeaderTitle(R.string.activate_title);
        initView();
        initData();
    }

    public void initView() {
        text_phoneNumber = (TextView) findViewById(R.id.text_phoneNumber);
        // The company-code field is the view with id text_chooseCompany. ok_click also fills it
        // from the wheel.
        et_company_code = (EditText) findViewById(R.id.text_chooseCompany);
        et_employee_Code = (EditText) findViewById(R.id.text_employeeCode);
        btn_activateServer = (Button) findViewById(R.id.btn_activate);
        view_bottom = findViewById(R.id.bottom_view);

        btn_activateServer.setOnClickListener(this);

        // One watcher serves both fields and re-checks the button state after every edit.
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCanActivate();
            }
        };
        et_employee_Code.addTextChangedListener(mTextWatcher);
        et_company_code.addTextChangedListener(mTextWatcher);
    }

    TextWatcher mTextWatcher;

    public void checkCanActivate() {
        // Inputs are trimmed, so text made only of spaces counts as empty. For example, "  " and
        // "123" give a gray button and can_activate false.
        String employeeCode = et_employee_Code.getText().toString().trim();
        String companyCode = et_company_code.getText().toString().trim();

        if (!TextUtils.isEmpty(companyCode) && !TextUtils.isEmpty(employeeCode)) {
            can_activate = true;
            btn_activateServer.setBackgroundResource(R.drawable.bg_button_red);
        } else {
            can_activate = false;
            btn_activateServer.setBackgroundResource(R.drawable.bg_button_gray);
        }
    }

    public void initData() {
        // Without a global user bean, the phone text stays empty, and an empty account would be
        // sent with the request.
        userBean = GlobalParameters.getInstance().getmUserBean();
        if (userBean != null) {
            String phone = userBean.getData().getUser().getPhone();
            text_phoneNumber.setText(phone);
        }
    }

    public void initScrollerWindows() {
        // This is called only after CompanyListListener has checked that companyList is non-null
        // and non-empty.
        int length = companyList.size();
        companys = new String[length];
        for (int i = 0; i < length; i++) {
            companys[i] = companyList.get(i).company_name;
        }

        wheelviewPop = new WheelviewPop(this, Arrays.asList(companys), view_bottom);
        // Registering this activity makes the wheel's confirm button call ok_click.
        wheelviewPop.wheelPopListener = this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activate:
                //如果不能发送激活请求，不处理
                if (!can_activate) {
                    return;
                }

                //激活
                String company_code = et_company_code.getText().toString().trim();
                String code = et_employee_Code.getText().toString().trim();
                // The account sent is the phone number shown on screen, not a separately entered
                // value.
                String account = text_phoneNumber.getText().toString().trim();
                activateRequest(company_code, code, account);
                break;
            default:
                break;
        }
    }

    @Override
    public void ok_click(int position, String item) {
        et_company_code.setText(item);
        // The wheel position indexes companyList directly, because companys was built in the same
        // order.
        selected_company_id =companyList.get(position).company_id;
        checkCanActivate();
    }

    /**
     * 激活请求接口request
     */
    public void activateRequest(String companyCode, String Code, String account) {
        // The progress dialog is shown before sending. Each branch of ActivateServerListener
        // dismisses it first.
        ProgressViewDialog.show(getSupportFragmentManager(), ResUtil.getString(R.string.loading), true);
        if (activateServerDataNetHelper == null) {
            activateServerDataNetHelper = new FamilyDoctorNetHelper();
        }
        if (activateServerListener == null) {
            activateServerListener = new ActivateServerListener();
        }
        HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
        parameters.put("company_code", companyCode);
        parameters.put("code", Code);
        parameters.put("account", account);

        // Passing null as the response class leaves the result unparsed, so showResultDialog later
        // reads its "message" from data.getData() as raw JSON.
        activateServerDataNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().activate_server, parameters, activateServerListener, null);
    }

    public void getCompanyDataNet() {
        ProgressViewDialog.show(getSupportFragmentManager(), ResUtil.getString(R.string.loadCompanyList), false);
        if (activateServerDataNetHelper == null) {
            activateServerDataNetHelper = new FamilyDoctorNetHelper();
        }

        // Each call makes a new listener, unlike the activation path, which reuses its listener.
        companyListListener = new CompanyListListener();

        HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();

        activateServerDataNetHelper.commonSendRequest(this,
                ConfigNetwork.getInstance().domainUrl,
                ConfigNetwork.getInstance().company_list,
                parameters,
                companyListListener,
                CompanyListBean.class);
    }

    private CompanyListListener companyListListener;

    /**
     * 公司列表结果跟新接口
     */
    public class CompanyListListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            // A null bean or null data is treated as a network error. ret 1 means success; any
            // other ret shows the server message, for example ret 0 with msg "x" shows the toast
            // "x".
            if (data != null && data.getData() != null) {
                if (data.getRet() == 1) {
                    CompanyListBean companyListBean = (CompanyListBean) data.getResponeData();
                    companyList = companyListBean.list;

                    // An empty or missing list shows neither the popup nor a message.
                    if (companyList != null && companyList.size() > 0) {
                        initScrollerWindows();
                        wheelviewPop.show();
                    }
                } else {
                    ToastUtil.showMessage(data.getMsg());
                }
            } else {
                ToastUtil.showNetErrorMessage();
            }
        }
    }

    /**
     * 激活结果跟新接口
     */
    public class ActivateServerListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            // Success is handled only while the activity is still alive. If it was destroyed, a
            // ret 1 response with a message falls through to the toast branch.
            if (!ActivityUtils.isActivityDestory(ActivatedServerActivity.this) && data != null && data.getRet() == 1) {
                //如果成功
                doSuccess(data);
            } else if (data != null && data.getMsg() != null) {
                ToastUtil.showMessage(ActivatedServerActivity.this, data.getMsg());
            } else {
                ToastUtil.showNetErrorMessage();
            }
        }
    }

    /**
     * 激活成功
     *
     * @param mdata 激活结果
     */
    private void doSuccess(FamilyDoctorBean mdata) {
        //弹出激活成功弹窗
        updateUserInfo(mdata);
        return;
    }

    /**
     * showResultDialog, its back-key listener and goToActivatedServerActivity all share this
     * dialog.
     */
    public Dialog mReslultDialog;

    public void updateUserInfo(FamilyDoctorBean mdata) {
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        // The activation response is kept inside the callback, so its message can be shown after
        // the user refresh returns. No refresh is sent when there is no global user bean.
        mCallBackForUserInfo = new CallBackForUserInfo(mdata);
        if (GlobalParameters.getInstance().getmUserBean() != null) {
            MyInfoNetHelper myInfoNetHelper = new MyInfoNetHelper();
            myInfoNetHelper.updateUserInfo(this, mCallBackForUserInfo, UserBean.class);
        }
    }

    public class CallBackForUserInfo implements NetDataListener<FamilyDoctorBean> {

        public FamilyDoctorBean bean;

        public CallBackForUserInfo(FamilyDoctorBean bean) {

            this.bean = bean;
        }

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            // A result that arrives after the activity is destroyed is dropped, so no dialog is
            // shown on a dead window.
            if (ActivityUtils.isActivityDestory(ActivatedServerActivity.this)) {
                return;
            }
            // If the refresh fails, its message or a network error is shown to the user.
            if (data != null && data.getRet() == 1) {
                showResultDialog(bean);
            } else if (data != null && data.getMsg() != null) {
                ToastUtil.showMessage(ActivatedServerActivity.this, data.getMsg());
            } else {
                ToastUtil.showNetErrorMessage();
            }
        }
    }

    /**
     * 弹出激活成功弹窗
     */
    private void showResultDialog(FamilyDoctorBean mdata) {
        // The dialog is rebuilt on each success and stored in mReslultDialog for the listeners
        // below.
        mReslultDialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_activate_success, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_dialog_bg);
        TextView tv = (TextView) view.findViewById(R.id.tv_go_check_service);
        TextView tv_welcome_text = (TextView) view.findViewById(R.id.tv_welcome_text);
        try {
            // The welcome text comes from the "message" key of the activation response. If the key
            // is missing, the JSONException is caught and the layout's default text stays.
            tv_welcome_text.setText(mdata.getData().getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivatedServerActivity();
            }
        });

        mReslultDialog.setContentView(view);
        mReslultDialog.show();
        mReslultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back-key event closes the dialog and finishes the activity.
                // Repeat events from a held key, and any other key, are left unhandled (false).
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    mReslultDialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
        // The image animation starts after the dialog is shown.
        doLoadAnimation(iv);
    }

    //跳转到我的服务界面
    private void goToActivatedServerActivity() {
        MobclickAgent.onEvent(this, "service_yz_pop_myservice");
        // This opens the service list with a slide transition, then dismisses the dialog and
        // finishes, so pressing back does not return to this form.
        Utily.go2Activity(context, ServeListActivity.class, null, null);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
        mReslultDialog.dismiss();
        finish();
    }

    // 获取屏幕密度
    private float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.density;
    }

    private void doLoadAnimation(ImageView iv) {
        // The image rotates about its own centre (pivot 0.5, 0.5 of its size) at one full turn per
        // 7000 ms, about 51 degrees per second, with no easing.
        RotateAnimation animation =
                new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(7000);
        animation.setInterpolator(new LinearInterpolator());//不停顿
        // Integer.MAX_VALUE repeats make the spin effectively endless while the dialog is open.
        animation.setRepeatCount(Integer.MAX_VALUE);//循环
        iv.setAnimation(animation);
        animation.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
