/*
 * Shows the user's saved patients and lets them add or edit one, switching fragments inside one
 * host activity. On start it either opens the add form straight away, when the launching intent
 * carries a medicine case bean, or requests the patient list from the server. A non-empty list
 * opens the list fragment, while an empty list or a parse failure opens the add form. The header's
 * add control, back button and title are shared with the fragments, which hide or restore them as
 * screens change.
 */
package com.evrinix.familydoctor.account.records;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.MedicineCaseBean;
import com.evrinix.familydoctor.account.bean.PatientBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.DisplayUtils;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class CommonPatientListActivity extends BaseActivity implements View.OnClickListener {

    private FamilyDoctorNetHelper<FamilyDoctorBean> mPatientListHelper;
    private PatientListListener mPatientListListener;
    private LoadingView mLoadErrorView;

    public TextView header_nums;
    public Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back first pops any fragment on the back stack, such as an add or edit form opened over
        // the list, and finishes the activity only when the stack is empty.
        findViewById(R.id.headbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        });
        initmView();
        // With a medicine case bean in the intent, no list request is made: the add form gets the
        // bean as its argument and is shown without the list, so retry and list logic never run.
        if (getIntent() != null && getIntent().getParcelableExtra("mMedicineCaseBean") != null) {
            MedicineCaseBean bean = getIntent().getParcelableExtra("mMedicineCaseBean");
            AddPatientFragment addPatientFragment = new AddPatientFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("mMedicineCaseBean", bean);
            addPatientFragment.setArguments(bundle);
            replaceFragment(addPatientFragment, "addPatientFragment", false);
            setHeaderTitle("就诊人信息");
            rightButton.setVisibility(View.GONE);
            header_nums.setVisibility(View.GONE);
        } else {
            initData();
        }
    }

    /**
     * 拉取展示就诊人数据
     *
     */
    private void initData() {
        doGetPatientList();
    }

    /**
     * Must run before any other header access, because rightButton and header_nums are only
     * assigned here and later code uses them without null checks.
     */
    private void initmView() {
        mLoadErrorView = new LoadingView(this, R.id.activity_base_framelayout);
        header_nums = (TextView) findViewById(R.id.header_nums);
        rightButton = (Button) findViewById(R.id.headbar_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp_button = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
        lp_button.width = DisplayUtils.dipTopx(35, CommonPatientListActivity.this);
        lp_button.height = DisplayUtils.dipTopx(20, CommonPatientListActivity.this);
        rightButton.setPadding(0, 0, 0, 0);
        rightButton.setLayoutParams(lp_button);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header_nums.getLayoutParams();
        // header_nums is reused as a 30x30 dp add icon with the word 添加 and is the visible add
        // control. rightButton is sized but left hidden, and both route to onClick.
        header_nums.setVisibility(View.VISIBLE);
        header_nums.setBackgroundResource(R.mipmap.add_btn);
        lp.width = DisplayUtils.dipTopx(30, CommonPatientListActivity.this);
        lp.height = DisplayUtils.dipTopx(30, CommonPatientListActivity.this);
        header_nums.setLayoutParams(lp);
        header_nums.setText("添加");
        rightButton.setText("添加");
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);
        header_nums.setOnClickListener(this);
    }

    /**
     * The helper and listener are created on first use and then reused, so each retry from the
     * error view sends the request again through the same objects.
     */
    public void doGetPatientList() {
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        if (mPatientListHelper == null) {
            mPatientListHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
        }
        if (mPatientListListener == null) {
            mPatientListListener = new PatientListListener();
        }
        // Starts from the shared public parameters, with nothing specific to this screen added.
        HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
        mPatientListHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl,
                ConfigNetwork.getInstance().patient_list, parameters, mPatientListListener, null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_nums:
            case R.id.headbar_right_btn:
                doAddCommonPatient(true, null);
                break;
            default:
                break;
        }
    }

    /**
     * The boolean goes straight to replaceFragment. It is true when the user taps add over the
     * list and false when the form replaces an empty or unreadable list; type becomes the form's
     * "type" argument only when non-empty.
     */
    private void doAddCommonPatient(boolean b, String type) {
        MobclickAgent.onEvent(this, "common_patient_yz_add");
        AddPatientFragment addPatientFragment = new AddPatientFragment();
        if (!TextUtils.isEmpty(type)) {
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            addPatientFragment.setArguments(bundle);
        }
        replaceFragment(addPatientFragment, "addPatientFragment", b);
        setHeaderTitle("添加就诊人");
        rightButton.setVisibility(View.GONE);
        header_nums.setVisibility(View.GONE);

    }

    /**
     * Called by the list fragment on resume, so returning from a form restores the list title and
     * shows the add icon again.
     */
    public void showButton() {
        if (rightButton != null) {
            rightButton.setVisibility(View.GONE);
            header_nums.setVisibility(View.VISIBLE);
            setHeaderTitle("常用就诊人");
        }
    }

    /**
     * Reads data.getData().getJSONArray("patient_list") and maps each entry to PatientBean. For
     * example, an array with two entries opens the list fragment, while [] opens the add form.
     */
    private void doGetPatientListSuccess(FamilyDoctorBean data) {
        try {
            ArrayList<PatientBean> mPatients = (ArrayList<PatientBean>) JSON.parseArray(
                    data.getData().getJSONArray("patient_list").toString(), PatientBean.class);
            if (mPatients != null && mPatients.size() > 0) {
                doCommonPatientListFragment(mPatients);
            } else {
                rightButton.setVisibility(View.GONE);
                String type = getIntent().getStringExtra("service_type");

                if (TextUtils.isEmpty(type)) {
                    // 进入添加就诊人
                    doAddCommonPatient(false, type);
                } else {
                    doAddCommonPatient(false, type);
                }

            }
        } catch (JSONException e) {
            // A missing or malformed patient_list also ends in the add form, carrying the intent's
            // service_type the same way an empty list does.
            e.printStackTrace();
            doAddCommonPatient(false, getIntent().getStringExtra("service_type"));
        }
    }

    /**
     * The list goes into the "patientList" argument, which the list fragment reads when it builds
     * its view.
     */
    private void doCommonPatientListFragment(ArrayList<PatientBean> mPatients) {
        if (mPatients != null && mPatients.size() == 1) {
        }
        setHeaderTitle("常用就诊人");
        rightButton.setVisibility(View.GONE);
        header_nums.setVisibility(View.VISIBLE);
        CommonPatientListFragment patientListFragment = new CommonPatientListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("patientList", mPatients);
        if (bundle != null) {
            patientListFragment.setArguments(bundle);
        }
        replaceFragment(patientListFragment, "patient_list_fragment", false);
    }

    /**
     * Receives the list response and routes it to success handling, a network error message or the
     * server's own message.
     */
    public class PatientListListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            // The dialog is dismissed before any check. A successful response that arrives after
            // the activity is destroyed matches none of the branches and is dropped, while a
            // failed one still shows its message and the error view.
            if (!ActivityUtils.isActivityDestory(CommonPatientListActivity.this) && data != null && data.getRet() == 1) {
                doGetPatientListSuccess(data);
            }else if(data == null) {
                ToastUtil.showNetErrorMessage();
                showLoadError();
            } else if (1 != data.getRet()) {
                ToastUtil.showMessage(CommonPatientListActivity.this, data.getMsg());
                showLoadError();
            }
        }

    }

    private void showLoadError() {
        ProgressViewDialog.dismissDialog();
        // The error view covers the base frame layout, and its retry sends the full list request
        // again.
        mLoadErrorView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                doGetPatientList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
