/*
 * Shows the coupons returned by the myTicketListExpire request in a list styled as history.
 * Loading starts in onCreateView if the fragment is already visible, or in setUserVisibleHint once
 * the view exists. The reply arrives in ResponseDataListener, which parses it into MyCouponBean
 * and then either builds a new grey-style adapter or shows the empty-state layout. The network
 * helper and listener are created on first use and reused for later requests.
 */
package com.evrinix.familydoctor.mine.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.mine.adapter.MyCouponListAdapter;
import com.evrinix.familydoctor.mine.bean.MyCouponBean;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.HashMap;

public class HistoryRecordFragment extends Fragment {

    /**
     * Set in onAttach; the cast requires the host to be a BaseActivity.
     */
    private BaseActivity activity;
    /**
     * Null until onCreateView runs; setUserVisibleHint uses it to tell whether the views exist
     * yet.
     */
    private View view;
    private FamilyDoctorNetHelper getMyCouponNetHelper;
    private ResponseDataListener responseDataListener;
    /**
     * Replaced by each reply and read by initData.
     */
    private MyCouponBean myCouponBean;
    private ListView myListView;
    private ImageView couponNullIcon;
    private LinearLayout msgNullLayout;
    private MyCouponListAdapter myCouponListAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_usablecoupon, container, false);
        myListView = (ListView) view.findViewById(R.id.listview);
        msgNullLayout = (LinearLayout) view.findViewById(R.id.msg_null_layout);
        couponNullIcon = (ImageView) view.findViewById(R.id.coupon_null_icon);
        // The layout is shared with UsableCouponFragment; only this empty-state icon differs.
        couponNullIcon.setBackgroundResource(R.mipmap.coupon_icon_no_history);
        // Covers the case where the visibility hint was set before the view existed, when
        // setUserVisibleHint skipped the request.
        if (getUserVisibleHint()) {
            getData();
        }

        return view;
    }

    /**
     * 数据回来后初始化界面
     */
    public void initData() {
        // A fresh adapter is made per reply, so no change notification is needed. The flag is set
        // before setAdapter so the first rows already use the grey style.
        myCouponListAdapter = new MyCouponListAdapter(activity);
        myCouponListAdapter.setTicketLists(myCouponBean.getData().getTicket_list());
        myCouponListAdapter.setIsHistoryRecord(true);
        myListView.setAdapter(myCouponListAdapter);
        myListView.setVisibility(View.VISIBLE);
        msgNullLayout.setVisibility(View.GONE);

    }


    /**
     * 界面可见性变化时调用，可见时请求数据
     *
     * @param isVisibleToUser 界面是否对用户可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requests only after onCreateView, because the reply handler writes to the list and
        // empty-state views. Each switch to visible fetches again.
        if (isVisibleToUser && view != null) {
            getData();
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        if (getMyCouponNetHelper == null) {
            getMyCouponNetHelper = new FamilyDoctorNetHelper<>();
        }
        if (responseDataListener == null) {
            responseDataListener = new ResponseDataListener();
        }

        HashMap<String, Object> params = FamilyDoctorNetHelper.publicParameters();
        // The reply is delivered to the listener as a FamilyDoctorBean, which onUpdate parses
        // again into MyCouponBean.
        getMyCouponNetHelper.commonSendRequest(activity, ConfigNetwork.getInstance().domainUrl, ConfigNetwork
                .getInstance().myTicketListExpire, params, responseDataListener, MyCouponBean.class);
    }


    /**
     * 请求回来的数据
     */
    public class ResponseDataListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean object) {
            if (object != null) {
                // Converts the reply's JSON object to text and parses that text into the coupon
                // bean.
                myCouponBean = JSON.parseObject(object.getJsonObject().toString(), MyCouponBean.class);
                if (myCouponBean != null) {
                    if (1 == myCouponBean.getRet()) {
                        // Null data, a null list and an empty list all lead to the empty-state
                        // layout.
                        if (myCouponBean.getData() != null && myCouponBean.getData().getTicket_list() != null && myCouponBean.getData()
                                .getTicket_list().size() > 0) {
                            initData();
                        } else {
                            myListView.setVisibility(View.GONE);
                            msgNullLayout.setVisibility(View.VISIBLE);
                        }

                    } else {

                        // On a non-success code only a toast is shown; the list and empty-state
                        // views keep what they showed before.
                        ToastUtil.showMessage(activity, myCouponBean.getMsg());
                    }
                } else {
                    myListView.setVisibility(View.GONE);
                    msgNullLayout.setVisibility(View.VISIBLE);
                }
            } else {
                myListView.setVisibility(View.GONE);
                msgNullLayout.setVisibility(View.VISIBLE);
            }

        }
    }

}
