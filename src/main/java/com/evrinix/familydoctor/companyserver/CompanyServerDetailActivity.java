/*
 * Shows the detail of one enterprise service, taken either from a parcelable "mDetail" intent
 * extra or from the server's service list. With the extra, onCreate builds the layout and fills it
 * at once. Without it, a progress dialog is shown and the list is requested;
 * UserServerListListener builds the layout when the reply arrives, doFilter picks one record, and
 * initData fills the views. The userServer field is the shared state. initView must run before
 * initData, because initData writes to the view fields. A record whose service_st is 1 also shows
 * the expired overlay.
 */
package com.evrinix.familydoctor.companyserver;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.companyserver.bean.UserServerBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.DisplayUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 企业服务详情页
 */
public class CompanyServerDetailActivity extends BaseActivity {

    /**
     * Null until it is set from the intent extra or from doFilter; initData reads it and draws the
     * default image when it is still null.
     */
    public UserServerBean.UserServer userServer;

    /**
     * Created lazily in getServerRequest and reused by every retry.
     */
    private FamilyDoctorNetHelper serverDataNetHelper;
    private UserServerListListener userServerListListener;

    private RelativeLayout layout_back_bottom;
    private TextView text_name;
    private TextView text_name_two;
    private TextView text_periodOfValidity;
    private TextView text_price;
    private TextView text_description;
    private TextView text_info;
    private ImageView iv_expired;
    private ImageView image_back;
    private ImageView image_orange_back;
    private RelativeLayout layout_back;

    private LoadingView mLoadErrorView;

    private RelativeLayout rl_empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(getString(R.string.serve_detail));
        // With the extra present, the view is built right away. Otherwise view setup waits for the
        // network reply, so every view field stays null until then.
        if(getIntent()!=null&&getIntent().getParcelableExtra("mDetail")!=null){
            UserServerBean.UserServer mBean = getIntent().getParcelableExtra("mDetail");
            userServer = mBean;
            doviewlogic();
            initData();
        }else{
            getServerRequest();
        }
    }

    /**
     * Sets the content layout and then binds the views. On the network path it runs on every
     * reply, retries included, so the layout is rebuilt each time.
     */
    private void doviewlogic() {
        setLayoutView(R.layout.activity_serverdetail);
        initView();
    }

    public void initView() {

        iv_expired = (ImageView) findViewById(R.id.iv_expired);

        rl_empty_view = (RelativeLayout)findViewById(R.id.rl_empty_view);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back_bottom= (RelativeLayout) findViewById(R.id.layout_back_bottom);
        text_name = (TextView) findViewById(R.id.text_name);
        text_name_two = (TextView) findViewById(R.id.text_name_two);
        text_periodOfValidity = (TextView) findViewById(R.id.text_periodOfValidity);
        text_price = (TextView) findViewById(R.id.text_price);
        text_description = (TextView) findViewById(R.id.text_description);
        text_info = (TextView) findViewById(R.id.text_info);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_orange_back = (ImageView) findViewById(R.id.image_orange_back);

        // 处理第一个背景图的上半部分参数
        int width = getResources().getDisplayMetrics().widthPixels;
        // Both header sections take the screen width less 40dp. Example: a 1080 px screen at
        // density 3 gives 1080 - 120 = 960; the top height is (int)(960 / 1.78) = 539 and the
        // bottom height is (int)(960 / 8.38) = 114.
        int image_diwth = width - DisplayUtils.dipTopx(40f, this);
        int height = (int) (image_diwth / 1.78f);
        int height_two = (int) (image_diwth / 8.38f);
        ViewGroup.LayoutParams params = layout_back.getLayoutParams();

        params.width = image_diwth;
        params.height = height;
        layout_back.setLayoutParams(params);

        ViewGroup.LayoutParams bottom_params = layout_back_bottom.getLayoutParams();
        bottom_params.width = image_diwth;
        bottom_params.height = height_two;
        layout_back_bottom.setLayoutParams(bottom_params);
        // The error view is attached to the base activity's frame layout, and showLoadError later
        // displays it there.
        mLoadErrorView = new LoadingView(this, R.id.activity_base_framelayout);
        mLoadErrorView.mErrorView.setBackgroundResource(R.color.white);
    }

    /**
     * Precondition: initView has already run, since every branch here writes to bound views.
     */
    public void initData () {
        if (userServer != null) {
            text_name.setText(userServer.service_name);
            text_name_two.setText(userServer.service_name);
            // The validity text is the begin and end strings joined by a single "-", shown as the
            // server sent them.
            text_periodOfValidity.setText(userServer.service_begin_date + "-" + userServer.service_end_date);

            // Blank, zero or unparsable prices hide the orange badge. For example, "0.00" parses
            // to 0 and is hidden, "99" shows the price label plus "99", and a null sale_price
            // throws on trim and falls into the catch.
            try {
                String price = userServer.sale_price.trim();
                if (price == null || price.equals("")) {
                    image_orange_back.setVisibility(View.INVISIBLE);
                }else {
                    if (Float.parseFloat(price) == 0) {
                        image_orange_back.setVisibility(View.INVISIBLE);
                    }else {
                        text_price.setText(ResUtil.getString(R.string.server_price) +price);
                        image_orange_back.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                image_orange_back.setVisibility(View.INVISIBLE);
            }

            text_description.setText("• " + userServer.service_desc );
            // Builds a bullet list with each item prefixed by "• " and separated by CRLF, with no
            // trailing separator. For example, ["A","B"] gives "• A\r\n• B". A null or empty list
            // leaves the text empty.
            String info = "";
            List<String> info_list = userServer.service_content;
            if (info_list != null && info_list.size() > 0) {
                int length = info_list.size();
                for (int i = 0; i < length; i++) {
                    if (i == length - 1) {
                        info = info + "• " + info_list.get(i);
                    }else {
                        info = info + "• " + info_list.get(i) + "\r\n";
                    }

                }
            }
            text_info.setText(info);

            String url = userServer.service_image;
            // A relative image path is appended to imgHostUrl, and the local picture is passed to
            // the loader as a placeholder. With no path, the local picture is set as the
            // background instead.
            if (url != null && !url.equals("")) {
                ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl+url, image_back, R.mipmap.enterprise_service_pic);
            }else {
                image_back.setBackgroundResource(R.mipmap.enterprise_service_pic);
            }

            // Runs after all fields are filled, so the overlay is only added on top of a complete
            // view.
            doOutofDateLogic(userServer);
        }else {
            image_back.setBackgroundResource(R.mipmap.enterprise_service_pic);
        }
    }

    /**
     * 企业服务过期处理逻辑
     * @param userServer
     */
    private void doOutofDateLogic(UserServerBean.UserServer userServer) {
        //服务状态，0:正常，1:过期
        if(userServer==null){
            return;
        }
        // Only status 1 changes the UI. Nothing here hides the overlay again, so it stays visible
        // once shown.
        if(userServer.service_st==1){
            changeViewToOutOfDate();
        }
    }

    /**
     * 转换为服务过期UI
     */
    private void changeViewToOutOfDate() {
       // Guards against the views not being bound yet.
       if(iv_expired!=null){
           iv_expired.setVisibility(View.VISIBLE);
       }
    }

    /**
     * 企业服务详情页接口请求
     *
     */
    public void getServerRequest() {
        // Sends only the public parameters, so the reply is the whole service list rather than a
        // single record. A new listener is created on each call.
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        if (serverDataNetHelper == null) {
            serverDataNetHelper = new FamilyDoctorNetHelper();
        }
        userServerListListener = new UserServerListListener();
        HashMap<String, Object> params = FamilyDoctorNetHelper.publicParameters();
        serverDataNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().getServerList, params, userServerListListener, UserServerBean.class);
    }

    /**
     * Retry reissues the same list request, and its reply rebuilds the layout through doviewlogic.
     */
    private void showLoadError(){
        mLoadErrorView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                getServerRequest();
            }
        });
    }

    public class UserServerListListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // Dismisses the dialog and builds the layout before checking the reply. A null reply
            // or null payload shows the retry view, a ret other than 1 toasts the server message,
            // an empty list shows the empty view, and otherwise the filtered record is shown.
            ProgressViewDialog.dismissDialog();
            doviewlogic();
            if(data!=null&&data.getData()!=null){
                if(data.getRet()==1){
                     /*转换JSON对象*/
                    UserServerBean userServerListBean = (UserServerBean) data.getResponeData();
                    List<UserServerBean.UserServer> list = userServerListBean.list;
                   if(list!=null&&list.size()>0){
                       userServer = doFilter(list);
                       if (userServer!=null){
                           initData();
                       }
                   }else{
                       doShowEmptyView();
                   }
                }else{
                    ToastUtil.showMessage(data.getMsg());
                }
            }else{
                showLoadError();
            }
        }
    }

    /**
     * 从服务列表中选出要展示的服务
     *
     * @param list
     * @return
     */
    private UserServerBean.UserServer doFilter(List<UserServerBean.UserServer> list) {
        // Precondition: the list is not empty, which the caller checks. A single entry is returned
        // whatever its status. Otherwise the first entry with service_st 0 wins, and the last
        // entry is the fallback. For example, statuses [1,0,0] pick index 1, and [1,1] pick index
        // 1 as the last one.
        UserServerBean.UserServer mBean=null;
        ///取status=0的用户服务
        if(list.size()==1){
            mBean = list.get(0);
        }else{
            UserServerBean.UserServer mBean_item;
            int length= list.size();
            for (int i = 0; i < length; i++) {
                mBean_item = list.get(i);
                if(mBean_item.service_st==0){//0正常，1过期
                    mBean = mBean_item;
                    break;
                }
            }
            if (mBean == null) {
                //如果status都等于1，则展示最后一条记录。
                mBean = list.get(list.size()-1);
            }
        }
        return mBean;
    }

    private void doShowEmptyView(){
        if(rl_empty_view!=null){
            rl_empty_view.setVisibility(View.VISIBLE);
        }
    }


    public void goToHome(View v) {
        // Closes only this screen; no other navigation is started.
        finish();
    }


}
