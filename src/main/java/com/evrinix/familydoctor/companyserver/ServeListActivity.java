/*
 * Lists the user's services and, when the server provides a URL, adds a mall entry to the header.
 * onCreate sends two requests through one shared helper: the service list, under a progress
 * dialog, and the mall URL, without one. The list reply merges the online and offline arrays into
 * mBeans, with offline items flagged. Tapping an item of type "1" requests its detail, and on
 * success CompanyServerDetailActivity opens with the parsed record as the "mDetail" extra. Back
 * navigation first opens HomeSildMenuActivity when the screen was launched with isBackHome set to
 * true.
 */
package com.evrinix.familydoctor.companyserver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.account.records.ConsultRecordsAdapter;
import com.evrinix.familydoctor.companyserver.bean.ServeListServeBean;
import com.evrinix.familydoctor.companyserver.bean.UserServerBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.home.ConfigH5Manager;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.MockDataUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServeListActivity extends BaseActivity {

    /**
     * One helper serves the list, mall and detail requests. Whichever request runs first creates
     * it.
     */
    private FamilyDoctorNetHelper mConsultRecordHelper;
    private ListView lv_main;
    private ConsultRecordsAdapter mConsultBeanAdapter;

    private TextView tv_hint;
    private RelativeLayout rl_empty_view;
    private ServeListListener mServeListListener;
    private YwMallListener mYwMallListener;
    private ServeDetailListener mDetailListener;
    private ServeListAdapter mListAdapter;
    /**
     * Read from the "isBackHome" intent extra, defaulting to false. onBack consults it.
     */
    private boolean isBackHome = false;

    private LoadingView mLoadErrorView;
    /**
     * The list's backing data. It is cleared and refilled on each successful list reply, and item
     * clicks index into it by position, so it must stay in step with the adapter.
     */
    private List<ServeListServeBean> mBeans=new ArrayList<ServeListServeBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_serve_list);
        setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // The user info and intent flag are loaded before the views are bound. The list and mall
        // requests are then sent together, and their replies may arrive in either order.
        initData();
        initnView();
        doGetmDataOfList();
        doyw_mallLogic();
    }
    /**
     * 商城入口逻辑
     */
    private void doyw_mallLogic() {
        // The helper and listener are created only if missing, so a repeated call reuses them.
        if (mConsultRecordHelper == null) {
            mConsultRecordHelper = new FamilyDoctorNetHelper();
        }
        if (mYwMallListener == null) {
            mYwMallListener = new YwMallListener();
        }
        HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
        mConsultRecordHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().yw_mall, parameters, mYwMallListener, UserServerBean.class);

    }
    public void initData() {
        //跟新一下用户信息
        String data = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
        if (!StringUtils.isEmpty(data)) {
            GlobalParameters.getInstance().setmUserBean(JSON.parseObject(data, UserBean.class));
        }
        if (getIntent() != null) {
            isBackHome = getIntent().getBooleanExtra("isBackHome", false);
        }
    }
    private void initnView() {
        setHeaderTitle("我的服务");
        lv_main = (ListView)findViewById(R.id.lv_main);
        // The error view must exist before any list reply arrives, because showLoadError uses it
        // without a null check.
        mLoadErrorView = new LoadingView(this, R.id.activity_base_framelayout);
        rl_empty_view = (RelativeLayout) findViewById(R.id.rl_empty_view);
        tv_hint = (TextView)findViewById(R.id.tv_hint);
        tv_hint.setText("还未享有任何服务");
        if (getIntent() != null) {
            isBackHome = getIntent().getBooleanExtra("isBackHome", false);
        }
    }

    private void doGetmDataOfList() {
        ProgressViewDialog.show(getSupportFragmentManager(),false);
        if (mConsultRecordHelper == null) {
            mConsultRecordHelper = new FamilyDoctorNetHelper();
        }
        if (mServeListListener == null) {
            mServeListListener = new ServeListListener();
        }
        HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
        mConsultRecordHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().serve_list, parameters, mServeListListener, UserServerBean.class);

    }
    protected void doGetMallDataSuccess(FamilyDoctorBean data) {
        try {
            // A missing yw_mall_url key throws JSONException, which is logged, and the header
            // stays unchanged. An empty value also adds no entry.
            final String mallUrl = data.getData().getString("yw_mall_url");
            if (!TextUtils.isEmpty(mallUrl)) {
                //显示商城入口
                Button button = (Button) findViewById(R.id.headbar_right_btn);
                button.setVisibility(View.VISIBLE);
                button.setText("商城");
                TextView tv_nums = (TextView) findViewById(R.id.header_nums);
                tv_nums.setVisibility(View.VISIBLE);
                tv_nums.setBackgroundResource(R.mipmap.mall_right_button);
                // The header button and the badge both open the same captured URL.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doGotoMall(mallUrl);
                    }
                });
                tv_nums.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doGotoMall(mallUrl);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void doGotoMall(String url) {
        // Opens the URL as an H5 page with a red header, sharing turned off and a fixed mall
        // title.
        HomeH5ConfigBean configBean = new HomeH5ConfigBean();
        configBean.loadUrl = url;
        configBean.redHead = true;
        configBean.isShowShare = false;
        configBean.title = "企业商城";
        ConfigH5Manager.getInstance().startH5Config(this,configBean);}
    /**
     * 跳转详情页
     * @param data
     */
    private void doGetDataDetailSuccess(UserServerBean.UserServer data) {
        // Passes the record as a parcelable under "mDetail", which lets the detail screen skip its
        // own list request.
        Intent intent = new Intent(this,CompanyServerDetailActivity.class);
        intent.putExtra("mDetail",data);
        startActivity(intent);
    }


    public class ServeDetailListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // Acts only when the activity is alive and ret is 1. The service_detail object is
            // serialized again and parsed with fastjson. A missing key is logged with no other
            // feedback, a null reply gives the network-error toast, and a ret other than 1 toasts
            // the server message.
            ProgressViewDialog.dismissDialog();
            if (!ActivityUtils.isActivityDestory(ServeListActivity.this) && data != null&&data.getRet()==1) {
                try {
                    String realDataObj = data.getData().getJSONObject("service_detail").toString();
                    UserServerBean.UserServer bean = JSON.parseObject(realDataObj,UserServerBean.UserServer.class);
                    doGetDataDetailSuccess(bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (data == null) {//这个data是从网络层返回的数据
                ToastUtil.showNetErrorMessage();
            } else if (1 != data.getRet()) {
                ToastUtil.showMessage(ServeListActivity.this, data.getMsg());
            }
        }
    }
    private FamilyDoctorBean dogetMockDataOfServeBean(FamilyDoctorBean data) {
        try {
            // Replaces the reply with one built from the mock detail JSON and forces ret to 1. If
            // parsing fails, the passed-in bean is kept and still gets ret set to 1.
            data= new FamilyDoctorBean(new JSONObject(MockDataUtil.getServeDetailData(ServeListActivity.this)));
         } catch (JSONException e) {
            e.printStackTrace();
        }
        data.setRet(1);
        return data;
    }

    /**
     * 服务列表请求接口Listener
     */
    public class ServeListListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // A success on an alive activity fills the list. A null reply or a ret other than 1
            // shows a toast and then the retry view. A reply that arrives after the activity is
            // destroyed with ret 1 is ignored.
            ProgressViewDialog.dismissDialog();
            if (!ActivityUtils.isActivityDestory(ServeListActivity.this) && data != null&&data.getRet()==1) {
                doGetDataSuccess(data);
            } else if (data == null) {//这个data是从网络层返回的数据
                ToastUtil.showNetErrorMessage();
                showLoadError();
            } else if (1 != data.getRet()) {
                ToastUtil.showMessage(ServeListActivity.this, data.getMsg());
                showLoadError();
            }

        }
    }

    /**
     * 服务列表显示整理
     * 数据分两部分，在线服务显示在上面，离线服务显示在下面
     * @param data
     */
    @SuppressWarnings("rawtypes")
    private void doGetDataSuccess(FamilyDoctorBean data) {
        JSONObject obj = data.getData();
        // Missing arrays become empty arrays, so parsing below always yields lists.
        JSONArray onLineList = obj.optJSONArray("online_list");
        JSONArray offLineList = obj.optJSONArray("offline_list");
        if (onLineList == null) {
            onLineList = new JSONArray();
        }
        if (offLineList == null) {
            offLineList = new JSONArray();
        }
        // Online items come first and offline items follow. For example, 2 online and 3 offline
        // entries fill positions 0–1 and 2–4, and the last three get service_status 1.
        mBeans.clear();
        mBeans.addAll(JSON.parseArray(onLineList.toString(),ServeListServeBean.class));
        List<ServeListServeBean> mBean_off = JSON.parseArray(offLineList.toString(),ServeListServeBean.class);
        for (int i = 0; i < mBean_off.size(); i++) {
            mBean_off.get(i).service_status = 1;// 1不在线，0在线
        }
        mBeans.addAll(mBean_off);

        if (mBeans != null && mBeans.size() > 0) {
            // A new adapter and click listener are installed on each successful reply.
            mListAdapter = new ServeListAdapter(mBeans, this);
            lv_main.setAdapter(mListAdapter);
            lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ServeListServeBean bean  = mBeans.get(position);
                    // Only type "1" triggers the detail request. Type "2" and any other value do
                    // nothing on click.
                    if("1".equals(bean.service_type)){//1,企业服务 2在线服务
                        doGetServeDetail(bean);
                    }else if("2".equals(bean.service_type)){
                        //TODO 处理在线服务跳转逻辑
                    }
                }
            });
        } else {
            doShowEmptyView();
        }
    }

    private void doGetServeDetail(ServeListServeBean bean) {
        ProgressViewDialog.show(getSupportFragmentManager(),false);
        if (mConsultRecordHelper == null) {
            mConsultRecordHelper = new FamilyDoctorNetHelper();
        }
        if (mDetailListener == null) {
            mDetailListener = new ServeDetailListener();
        }
        HashMap<String,Object> parameters = FamilyDoctorNetHelper.publicParameters();
        // Adds service_id to the public parameters. The response class is null, so the listener
        // reads the raw JSON itself.
        parameters.put("service_id",bean.service_id);
        mConsultRecordHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().serve_detail, parameters, mDetailListener, null);

    }

    private void doShowEmptyView() {
        if (rl_empty_view != null) {
            rl_empty_view.setVisibility(View.VISIBLE);
        }
    }

    private FamilyDoctorBean dogetMockData(FamilyDoctorBean data) {
        try {
            // Same pattern as the detail mock, but it uses the mock list data.
            data= new FamilyDoctorBean(new JSONObject(MockDataUtil.getServeListData(ServeListActivity.this)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.setRet(1);
        return data;
    }


    public class YwMallListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // Mall failures are silent. No dialog is dismissed here because this request never
            // shows one.
            if (ActivityUtils.isActivityDestory(ServeListActivity.this)) {
                return;
            }
            if (data != null) {
                if (1 == data.getRet()) {
                    doGetMallDataSuccess(data);
                }
            } else if (data == null) {//这个data是从网络层返回的数据
                //TODO 是否提示
            } else if (1 != data.getRet()) {
                //TODO 是否提示
            }
        }
    }

    private void showLoadError() {
        // Dismisses the list dialog and clears any old adapter data. Retry re-requests only the
        // service list, not the mall URL.
        ProgressViewDialog.dismissDialog();
        if (mConsultBeanAdapter != null) {
            mConsultBeanAdapter.setData(new ArrayList<>());
            mConsultBeanAdapter.notifyDataSetChanged();
        }
        mLoadErrorView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                doGetmDataOfList();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same path as the header's left button.
        onBack();
    }

    @Override
    public void onBack() {
        // Opens home first when requested, then finishes with a custom left-in, right-out
        // transition in every case.
        if (isBackHome) {
            Intent intent = new Intent(this, HomeSildMenuActivity.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.activity_left_harf_in, R.anim.activity_right_out);
    }
}
