/*
 * Shows the coupons returned by the myTicketListNotexpire request in the normal coloured style and
 * passes the reply's add_url to the hosting MyCouponListActivity. A request starts in onCreateView
 * if the fragment is already visible, or in setUserVisibleHint once the view exists. A progress
 * dialog is shown before each request and dismissed when ResponseDataListener receives the reply.
 * The listener parses the reply, hands the link to the activity, and then builds a new adapter or
 * shows the empty-state layout.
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
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.mine.MyCouponListActivity;
import com.evrinix.familydoctor.mine.adapter.MyCouponListAdapter;
import com.evrinix.familydoctor.mine.bean.MyCouponBean;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.HashMap;

public class UsableCouponFragment extends Fragment {
    /**
     * Typed as MyCouponListActivity because the fragment calls its setAddCouponUrl and uses its
     * support FragmentManager for the progress dialog. onAttach throws ClassCastException under
     * any other host.
     */
    private MyCouponListActivity activity;
    private View view;
    private FamilyDoctorNetHelper getMyCouponNetHelper;
    private ResponseDataListener responseDataListener;
    private MyCouponBean myCouponBean;
    private ListView myListView;
    private ImageView couponNullIcon;
    private LinearLayout msgNullLayout;
    private MyCouponListAdapter myCouponListAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MyCouponListActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_usablecoupon, container, false);
        myListView = (ListView) view.findViewById(R.id.listview);
        msgNullLayout = (LinearLayout) view.findViewById(R.id.msg_null_layout);
        couponNullIcon= (ImageView) view.findViewById(R.id.coupon_null_icon);
        // Uses the same layout as the history page; only the empty-state icon is set differently.
        couponNullIcon.setBackgroundResource(R.mipmap.coupon_icon_no);
        // Requests here only if the fragment is already visible; otherwise setUserVisibleHint
        // starts the request later.
        if (getUserVisibleHint()) {
            getData();
        }

        return view;
    }

    /**
     * 数据回来后初始化界面
     */
    public void initData() {
        // The history flag keeps its default of false, so rows use the coloured style.
        myCouponListAdapter = new MyCouponListAdapter(activity);
        myCouponListAdapter.setTicketLists(myCouponBean.getData().getTicket_list());
        myListView.setAdapter(myCouponListAdapter);
        myListView.setVisibility(View.VISIBLE);
        msgNullLayout.setVisibility(View.GONE);

    }


    /**
     * 界面可见性变化时调用，可见时请求数据
     * @param isVisibleToUser 界面是否对用户可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check keeps the reply from touching views that do not exist yet. Each switch to
        // visible fetches again and shows the dialog again.
        if (isVisibleToUser && view != null) {
            getData();
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        // Shown before the request so it stays up while the call is pending; onUpdate dismisses
        // it.
        ProgressViewDialog.show(activity.getSupportFragmentManager(), true);
        if (getMyCouponNetHelper == null) {
            getMyCouponNetHelper = new FamilyDoctorNetHelper<>();
        }
        if (responseDataListener == null) {
            responseDataListener = new ResponseDataListener();
        }

        HashMap<String, Object> params = FamilyDoctorNetHelper.publicParameters();
        getMyCouponNetHelper.commonSendRequest(activity, ConfigNetwork.getInstance().domainUrl, ConfigNetwork
                .getInstance().myTicketListNotexpire, params, responseDataListener, MyCouponBean.class);
    }


    /**
     * 请求回来的数据
     */
    public class ResponseDataListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean object) {
            // Dismissed before any check, so a null or failed reply also closes it.
            ProgressViewDialog.dismissDialog();
            if (object != null) {
                myCouponBean = JSON.parseObject(object.getJsonObject().toString(), MyCouponBean.class);
                if (myCouponBean != null) {
                    if (1 == myCouponBean.getRet()) {
                        // When data is null, neither the list nor the empty-state layout is
                        // changed, and no link is passed on.
                        if (myCouponBean.getData() != null) {
                            // The link is handed over whenever data exists, even if the list turns
                            // out to be empty.
                            activity.setAddCouponUrl( myCouponBean.getData().getAdd_url());
                            if (myCouponBean.getData().getTicket_list() != null && myCouponBean.getData()
                                    .getTicket_list().size() > 0) {
                                initData();
                            } else {
                                myListView.setVisibility(View.GONE);
                                msgNullLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {

                        // Only a toast is shown; the views keep their previous state.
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
