/*
 * Shows a paged list of doctors fetched from the server, with pull-to-refresh and load-more.
 * onCreateView inflates the layout once and wires pull-to-refresh to doRefresh and load-more to
 * getData; initData then builds the adapter and starts the first refresh. getData sends page_index
 * and page_size plus hook parameters, and ResponseDataListener takes the reply, advances
 * currentIndex on success and hands it to doGetDoctorSResultSuccess. That method appends the
 * parsed doctors, then turns load-more on or off or shows the empty layout. Subclasses can
 * override the layout, doctor type, URL, JSON key, extra parameters and progress display.
 */
package com.evrinix.familydoctor.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.constant.Nums;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.doctor.beans.DoctorBean;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.mine.bean.MyCouponBean;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.NumberUtil;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 签约医生的fragment
 */
public class SignedDoctorFragment extends Fragment {
	/**
	 * Set in onAttach by casting the host, so the host must be a RootActivity or the cast throws
	 * ClassCastException; getData hands it to the net helper.
	 */
	private RootActivity activity;
	/**
	 * Kept across onCreateView calls so a recreated view hierarchy reuses the same inflated tree
	 * instead of inflating again.
	 */
	protected View view;
	/**
	 * Doctors accumulated across pages. doRefresh clears it and each successful response appends
	 * to it, and the adapter is given this same list through setData.
	 */
	private List<DoctorBean> mDoctors;
	private LinearLayout ll_main;
	private LoadingView mLoadErrorView;
	private TextView tv_signed_doctor;
	private ListView myListView;
	private LinearLayout msgNullLayout;
	private ImageView couponNullIcon;
	AdapterForDoctorList mAdapter;

	private PtrClassicFrameLayout ptrClassicFrameLayout;
	/**
	 * Set true when a load-more starts and recomputed after each page; onUpdate checks it to
	 * decide whether to call loadMoreComplete.
	 */
	private boolean canLoadMore = false;
	/**
	 * Next page to request, starting at 1, and advanced only after a successful reply. Example:
	 * refresh sets 1, the reply moves it to 2, so the next load-more asks for page 2.
	 */
	private int currentIndex = 1;
	/**
	 * Sent as a string and also parsed back to the number 10 to tell whether a full page came
	 * back.
	 */
	private final String page_size = "10";
	/**
	 * Created on the first getData call and reused for every later page.
	 */
	private FamilyDoctorNetHelper getMyCouponNetHelper;
	private ResponseDataListener responseDataListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = ((RootActivity) activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning the cached view also skips initData, so the adapter, listeners and loaded rows
		// from the first creation stay in place.
		if (view != null) {
			return view;
		}
		doInflateView(inflater, container);
		ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
		tv_signed_doctor = (TextView) view.findViewById(R.id.tv_signed_doctor);
		myListView = (ListView) view.findViewById(R.id.listview);
		// Error view bound to a container id; showLoadError displays it with a retry callback.
		mLoadErrorView = new LoadingView(getActivity(), R.id.activity_base_framelayout);
		msgNullLayout = (LinearLayout) view.findViewById(R.id.msg_null_layout);
		couponNullIcon = (ImageView) view.findViewById(R.id.coupon_null_icon);

		ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_for_sv);
		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				doRefresh();
			}
		});

		ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// currentIndex already points at the next page, because it was advanced when the
				// previous reply succeeded.
				canLoadMore = true;
				getData(currentIndex);
			}
		});

		// Must come after every view is looked up, because initData sets the adapter and calls
		// doRefresh, which uses ptrClassicFrameLayout and the list.
		initData();
		return view;
	}

	protected void doInflateView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_signeddoctor, container, false);
	}

	/**
	 * Synchronized because a refresh can start from the pull gesture, the error view's retry and
	 * onActivityResult.
	 */
	private synchronized void doRefresh() {
		// Ends the pull animation at once; the progress dialog shown by getData signals loading
		// instead.
		ptrClassicFrameLayout.refreshComplete();
		currentIndex = 1;
		// Clearing and notifying before the request empties the visible list, so page 1 results
		// are not appended after stale rows.
		mDoctors.clear();
		mAdapter.setData(mDoctors);
		mAdapter.notifyDataSetChanged();
		getData(currentIndex);
	}

	public void initData() {
		// The list must exist before doRefresh, which clears it.
		mDoctors = new ArrayList<DoctorBean>();
		mAdapter = new AdapterForDoctorList(mDoctors, getActivity());
		myListView.setAdapter(mAdapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores positions past the end of the loaded list.
				if (mDoctors != null && position < mDoctors.size()) {
					DoctorBean bean = mDoctors.get(position);
					Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
					intent.putExtra("doctorId", bean.doctor_id);
					// Only a MyDoctorActivity host gets a result back, letting onActivityResult
					// reload on Nums.DO_REFRESH.
					if(getActivity() instanceof MyDoctorActivity)
						startActivityForResult(intent, 1000);
					else
						startActivity(intent);
				}
			}
		});
		myListView.setVisibility(View.VISIBLE);
		msgNullLayout.setVisibility(View.GONE);
		doRefresh();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 获取医生列表
	 */
	public void getData(int currentIndex) {
		// The parameter shadows the field: the page sent is the argument, while onUpdate advances
		// the field.
		doShowProgressView();

		if (getMyCouponNetHelper == null) {
			getMyCouponNetHelper = new FamilyDoctorNetHelper();
		}
		if (responseDataListener == null)
			responseDataListener = new ResponseDataListener();                     // 网络监听

		// Starts from the shared public parameters; page_index goes in as an Integer and page_size
		// as a String.
		HashMap<String, Object> params = FamilyDoctorNetHelper.publicParameters();
		params.put("page_index", currentIndex);
		params.put("page_size", page_size);
		// The hook's return value replaces the map, so an override may return a different map.
		params = doAddExtraParams(params);	// 让子类重写添加额外参数

		String mListUrl = getListUrl();		// 让子类返回url
		// The reply goes to responseDataListener.onUpdate, which dismisses the dialog shown above.
		getMyCouponNetHelper.commonSendRequest(activity, ConfigNetwork.getInstance().domainUrl, mListUrl,
				params, responseDataListener, MyCouponBean.class);
	}

	/**
	 * 显示加载进度，子类可以重写
	 */
	protected void doShowProgressView() {
		ProgressViewDialog.show(getActivity().getSupportFragmentManager(), true);
	}

	/**
	 * 让子类可以添加请求参数
	 * @param params
	 * @return
	 */
	protected HashMap<String, Object> doAddExtraParams(HashMap<String, Object> params) {
		// Defaults to doctor_type "1" from getDoctorType; overriding this method instead can drop
		// or replace that key.
		params.put("doctor_type", getDoctorType());
		return params;
	}

	/**
	 * 请求的医生类型，子类可以重写
	 * @return
	 */
	protected String getDoctorType() {
		return "1";
	}

	/**
	 * 让子类返回每个列表的目标url
	 * @return
	 */
	protected String getListUrl() {
		return ConfigNetwork.getInstance().myDoctors;
	}

	private void showLoadError() {
		// Dismisses the progress dialog first. Retry runs doRefresh, which starts again from page
		// 1.
		ProgressViewDialog.dismissDialog();
		mLoadErrorView.displayErrorView(new LoadingView.Retry() {
			@Override
			public void retry() {
				doRefresh();
			}
		});
		// Hides the main content so only the error view shows; a later success makes it visible
		// again.
		if (ll_main != null)
			ll_main.setVisibility(View.GONE);
	}

	/**
	 * 解析数据
	 * @param data
	 */
	private void doGetDoctorSResultSuccess(FamilyDoctorBean data) {
		// Restores the content hidden by an earlier showLoadError.
		if (ll_main != null)
			ll_main.setVisibility(View.VISIBLE);
		if (data == null)
			doEmptyViewLogic();
		else if (mDoctors != null) {
			List<DoctorBean> mResultDoctors = JSON.parseArray(data.getData().optJSONArray(getKeyWord()).toString(), DoctorBean.class);
			mDoctors.addAll(mResultDoctors);
			mAdapter.setData(mDoctors);
			mAdapter.notifyDataSetChanged();
			// currentIndex has already been advanced, so a value above 2 means this reply was page
			// 2 or later. Example: the third page returns 4 doctors, currentIndex is now 4, so
			// load-more stops and the footer says there are no more doctors.
			if (mResultDoctors != null && mResultDoctors.size() != 10 && currentIndex > 2) {
				ptrClassicFrameLayout.setLoadMoreEnable(false);
				canLoadMore = false;
				ptrClassicFrameLayout.setNoMoreData();
				((TextView) ptrClassicFrameLayout.findViewById(com.chanven.lib.cptr.R.id.loadmore_default_footer_tv)).setText("没有更多医生了");
			}
			// An empty first page (requested as 1, now 2) switches to the empty layout and hides
			// the list and pull frame; a page with doctors shows them again.
			if (currentIndex == 2 && mResultDoctors.size() == 0) {
				doEmptyViewLogic();
			} else if (mResultDoctors.size() > 0) {
				myListView.setVisibility(View.VISIBLE);
				ptrClassicFrameLayout.setVisibility(View.VISIBLE);
				msgNullLayout.setVisibility(View.GONE);
			}
			// A full page enables load-more and anything shorter disables it. Example: 10 results
			// keep it on, 7 turn it off.
			if (mResultDoctors != null && mResultDoctors.size() == NumberUtil.getIntValue(page_size)) {
				canLoadMore = true;
				ptrClassicFrameLayout.setLoadMoreEnable(true);
			} else {
				ptrClassicFrameLayout.setLoadMoreEnable(false);
				canLoadMore = false;
			}
		}
	}

	/**
	 * 返回的空数据处理
	 */
	private void doEmptyViewLogic() {
		// Also hides the pull frame, so pulling to refresh is unavailable while the empty layout
		// shows.
		myListView.setVisibility(View.GONE);
		msgNullLayout.setVisibility(View.VISIBLE);
		couponNullIcon.setVisibility(View.VISIBLE);
		ptrClassicFrameLayout.setLoadMoreEnable(false);
		ptrClassicFrameLayout.setVisibility(View.GONE);
		tv_signed_doctor.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取实体转换json时所需的关键字，可子类重写
	 * @return
	 */
	protected String getKeyWord() {
		// Default key under which the response's data object holds the doctor array.
		return "doctor_list";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any result carrying DO_REFRESH reloads from page 1.
		if(resultCode == Nums.DO_REFRESH) {
			doRefresh();
		}
	}

	/**
	 * 医生列表请求的回调
	 */
	public class ResponseDataListener implements NetDataListener<FamilyDoctorBean> {

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			// Runs on every reply, so the dialog closes whether the request succeeded or not.
			ProgressViewDialog.dismissDialog();
			// Ends the load-more footer for both success and failure replies.
			if(canLoadMore) {
				ptrClassicFrameLayout.loadMoreComplete(true);}
			// Success needs a live activity and ret 1. currentIndex is advanced before parsing, so
			// doGetDoctorSResultSuccess sees the next page number.
			if (!ActivityUtils.isActivityDestory(getActivity()) && data != null && data.getRet() == 1) {
				currentIndex++;
				doGetDoctorSResultSuccess(data);
			} else if (data == null) {
				showLoadError();
			} else {
				// A non-1 ret shows the server message, then the error view. A ret of 1 with a
				// destroyed activity reaches here, and nothing further happens.
				if (1 != data.getRet()) {
					ToastUtil.showMessage(getActivity(), data.getMsg());
					showLoadError();
				}
			}
		}
	}
}
