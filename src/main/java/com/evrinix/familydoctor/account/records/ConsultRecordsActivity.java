/*
 * Shows a list of consultation records and runs the follow-up requests that tapping a record can
 * start. Loading fetches the record list, puts untreated records ahead of the rest, and then shows
 * the list, an empty view or a retry view; a "doConsultRecordsRefresh" broadcast reloads it.
 * Tapping a record with status "3" or "4" fetches its result detail and opens the detail screen.
 * Status "1" starts a chain of payment info, a confirm dialog, the pay-type list and doctor info,
 * which ends in the pay screen. All five requests share one lazily created net helper, and each
 * reused listener carries the record set just before its request is sent.
 */
package com.evrinix.familydoctor.account.records;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.ConsultRecordBean;
import com.evrinix.familydoctor.account.bean.ConsultResultDetail;
import com.evrinix.familydoctor.account.bean.PayTypeBean;
import com.evrinix.familydoctor.account.bean.Ticket;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问诊记录列表页
 */
public class ConsultRecordsActivity extends BaseActivity {
	private ListView lv_consult_records;
	private RelativeLayout rl_empty_view;
	private FamilyDoctorNetHelper<FamilyDoctorBean> mConsultRecordHelper;
	/**
	 * Records in display order, untreated first. doItemClick looks items up here by list position,
	 * so this list must match what the adapter shows.
	 */
	private List<ConsultRecordBean> mBeans;
	private ConsultRecordsAdapter mConsultBeanAdapter;
	/**
	 * Read from the launching intent. When true, leaving this screen also opens the home screen.
	 */
	private boolean isBackHome=false;
	private PayTypeResponseListener mPayTypeResponseListerner;
	/**
	 * Error overlay placed in the base frame layout. Its retry reloads the list.
	 */
	private LoadingView mLoadErrorView;
	private CheckInqueryResponseListener mCheckInqueryListener;
	//问诊记录列表响应类
	public class InqueryListListener implements NetDataListener<FamilyDoctorBean> {
		@Override
		public void onUpdate(FamilyDoctorBean data) {
			//隐藏加载框
			ProgressViewDialog.dismissDialog();
			// Success needs a live activity, a non-null response and ret 1. A successful response
			// that arrives after the activity is destroyed matches neither failure branch, so it
			// is dropped without a message.
			if (!ActivityUtils.isActivityDestory(ConsultRecordsActivity.this) && data != null && data.getRet() == 1) {
				doGetConsultListSuccess(data);
			} else {
				// A null response counts as a network failure. Both failure cases replace the list
				// with the retry view.
				if (data == null) {
					//网络响应数据失败消息
					ToastUtil.showNetErrorMessage();
					showLoadError();
				} else if (1 != data.getRet()) {
					ToastUtil.showMessage(ConsultRecordsActivity.this,data.getMsg());
					showLoadError();
				}
			}
		}
	};
	//请求问诊记录列表响应类
	private InqueryListListener mInquerListListener;
	/**
	 * Each listener is created on first use and then reused. Its record fields are overwritten by
	 * every new request of its kind.
	 */
	private InquiryDetailListener mInquiryDetailListener;
	private DoctorInfoListener mDoctorInfoListener;
	
	/**
	 * Reloads the list whenever the refresh action arrives. It is registered in doAddReceiver and
	 * unregistered in onDestroy, so those two calls must stay paired.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() !=null&&intent.getAction().equals("doConsultRecordsRefresh")) {
				doGetConsultData();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		MobclickAgent.onEvent(this, "home_yz_rec");
		setLayoutView(R.layout.activity_consult_records);
		// Views are looked up only after setLayoutView installs the layout. The list request and
		// the receiver come after that because their callbacks touch these views.
		initmView();
		doGetConsultData();
		doAddReceiver();
		
	}

	/**
	 * 初始化数据
	 * 
	 * @return void
	 * 
	 */
	public void initData(){
		// Restores the cached user JSON into the global user bean. An empty value leaves the
		// global bean as it was.
		String data = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
		if (!StringUtils.isEmpty(data)) {
			GlobalParameters.getInstance().setmUserBean(JSON.parseObject(data,
					UserBean.class));
		}
		if (getIntent()!=null) {
			// Defaults to false when the extra is absent.
			isBackHome=getIntent().getBooleanExtra("isBackHome", false);
		}
	}
	
	/**
	 * 注册刷新广播，收到后更新问诊记录
	 * 
	 * @return void
	 * 
	 */
	private void doAddReceiver(){
		IntentFilter dynamic_filter = new IntentFilter();
		dynamic_filter.addAction("doConsultRecordsRefresh");
		registerReceiver(mReceiver, dynamic_filter);
	}
	
	/**
	 * 初始化控件
	 * 
	 * @return void
	 * 
	 */
	private void initmView() {
		mLoadErrorView = new LoadingView(this,R.id.activity_base_framelayout);
		rl_empty_view = (RelativeLayout)findViewById(R.id.rl_empty_view);
		lv_consult_records = (ListView) findViewById(R.id.lv_consult_records);
//		生成顶部头部
		setHeaderTitle("问诊记录");
		//顶部返回按钮
		setHeadLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		
	}

	//请求问诊记录列表
	public void doGetConsultData() {
		// The loading dialog opened here is closed at the top of InqueryListListener.onUpdate,
		// whatever the outcome.
		ProgressViewDialog.show(getSupportFragmentManager(), false);
		if (mConsultRecordHelper == null) {
			mConsultRecordHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
		}
		if (mInquerListListener==null) {
			mInquerListListener=new InqueryListListener();
		}
		HashMap<String, Object> parameters = FamilyDoctorNetHelper
				.publicParameters();
		mConsultRecordHelper
				.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl,
						ConfigNetwork.getInstance().inquery_list, parameters,
						mInquerListListener, null);
		
	}
	/**
	 * 
	 *  请求问诊记录列表成功
	 * @Title: doGetConsultListSuccess 
	 * @param data    参数 
	 * @return void    返回类型 
	 */
	private void doGetConsultListSuccess(FamilyDoctorBean data) {
		// These strings start empty. If either array is missing, its string keeps its empty default.
		String result_untrade="";
		String result_traded="";
		// A successful response with no data object leaves the screen unchanged.
		if (data.getData()!=null) {
			//解析数据成json数组，json字符串
			JSONArray mArrayUntrade;
			JSONArray mArrayTraded;
			try {
				// optJSONArray yields null for a missing or non-array key instead of throwing.
				mArrayUntrade = data.getData().optJSONArray("untreated_list");
				mArrayTraded = data.getData().optJSONArray("list");
				if (mArrayUntrade!=null) {
					result_untrade=mArrayUntrade.toString();
				}
				if (mArrayTraded!=null) {
					result_traded=mArrayTraded.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
//			将json字符串转化成数组
			try {
				// Treated records are parsed first, and a null result is replaced by an empty
				// list, so the untreated ones can be inserted at index 0. Example: untreated [A]
				// and treated [B, C] give [A, B, C].
				mBeans=JSON.parseArray(result_traded, ConsultRecordBean.class);
				if (mBeans==null) {
					mBeans=new ArrayList<ConsultRecordBean>();
				}
				List<ConsultRecordBean> mbean_untrade = JSON.parseArray(result_untrade, ConsultRecordBean.class);
				//未处理的记录排在前面
				if (mbean_untrade!=null) {
					mBeans.addAll(0, mbean_untrade);
				}
				// mBeans cannot be null here, so the size check alone decides between the list and
				// the empty view.
				if (mBeans!=null&&mBeans.size()!=0) {
					rl_empty_view.setVisibility(View.GONE);
					lv_consult_records.setVisibility(View.VISIBLE);
					// The adapter is built once, and later refreshes reuse it with the new list.
					if (mConsultBeanAdapter==null) {
						mConsultBeanAdapter = new ConsultRecordsAdapter(mBeans,this);
						lv_consult_records.setAdapter(mConsultBeanAdapter);
					}else {
						mConsultBeanAdapter.setData(mBeans);
						mConsultBeanAdapter.notifyDataSetChanged();
						
					}
					
					// The click listener is set again on every successful load. It reads mBeans at
					// click time, so it sees the latest list.
					lv_consult_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							doItemClick(position);
						}
					});
				}else{
					//若数量为0 显示空视图
					showEmptyView();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure falls back to the retry view.
				showLoadError();
			}
		}
	}
	/**
	 * 响应条目点击事件
	 * @Title: doItemClick 
	 * @param position    参数 
	 * @return void    返回类型 
	 */
	public void doItemClick(int position) {
		// The position indexes mBeans directly, which relies on the adapter showing the same list
		// in the same order.
		ConsultRecordBean mbean = mBeans.get(position);
		if ("2".equals(mbean.status)) {
            
			
			
		}else if ("5".equals(mbean.status)) {
			
			
		}
		// Statuses "3" and "4" open the result detail and "1" starts the payment chain. Any other
		// status sends no request.
		if ("3".equals(mbean.status)||"4".equals(mbean.status)) {
//		获取问诊结果详情
			doGetInquryDetail(mbean);
			
		}
		//待支付
		if ("1".equals(mbean.status)) {
			getPayInfo(mbean);
		}
	}
	//请求问诊结果详情
	private void doGetInquryDetail(ConsultRecordBean mbean) {
		//加载框
		ProgressViewDialog.show(getSupportFragmentManager(), false);
		//帮助类
		if (mConsultRecordHelper==null) {
			mConsultRecordHelper=new FamilyDoctorNetHelper<FamilyDoctorBean>();
		}
		if (mInquiryDetailListener==null) {
			//响应类
			mInquiryDetailListener=new InquiryDetailListener();
		}
		//获取公共参数
		HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
		// The detail request is keyed by both the consultation id and the recipe id of the tapped
		// record.
		parameters.put("inquery_id",mbean.inquery_id);
		parameters.put("recipe_id", mbean.recipe_id);
		// The listener keeps the tapped record so the detail screen can be filled with its doctor
		// fields when the response arrives.
		mInquiryDetailListener.mbean=mbean;
		mConsultRecordHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl,
				ConfigNetwork.getInstance().inquiry_detail, parameters,
				mInquiryDetailListener, null);
	}
	//问诊结果详情类
	public class InquiryDetailListener implements NetDataListener<FamilyDoctorBean>{
		/**
		 * Record of the latest detail request, overwritten by each call to doGetInquryDetail.
		 */
		public ConsultRecordBean mbean;
		@Override
		public void onUpdate(FamilyDoctorBean data) {
			//隐藏加载框
			ProgressViewDialog.dismissDialog();
			// Failures here only show a toast, and the list stays as it was.
			if (!ActivityUtils.isActivityDestory(ConsultRecordsActivity.this) && data != null&& data.getRet() == 1) {
				//请求问诊结果详情成功
				doGetItemInfoSuccess(data);
			} else {
				if (data == null) {
					ToastUtil.showNetErrorMessage();
				} else if (1 != data.getRet()) {
					ToastUtil.showMessage(ConsultRecordsActivity.this, data.getMsg());
				}
			}
		}
		
		/**
		 * 请求问诊结果详情成功
		 * @Title: doGetItemInfoSuccess 
		 * @param data    参数 
		 * @return void    返回类型 
		 */
		private void doGetItemInfoSuccess(FamilyDoctorBean data) {
			if (data!=null&&data.getData()!=null) {
				// The response body is mapped to the detail bean. The doctor, time, status and
				// recipe fields are then taken from the tapped list record rather than from the
				// response.
				ConsultResultDetail detail = JSON.parseObject(data.getData().toString(), ConsultResultDetail.class);
//				将record列表中获取的信息传给detail类
				detail.doctor_depart=mbean.department;
				detail.doctor_id=mbean.doctor_id;
				detail.doctor_face=mbean.doctor_face;
				detail.doctor_name=mbean.doctor_name;
				detail.time=mbean.create_time;
				detail.doctor_star=mbean.doctor_star;
				detail.status=mbean.status;
				// Concatenating with an empty string turns the recipe id and recipe status into
				// strings for the detail bean.
				detail.recipeId=mbean.recipe_id+"";
				detail.recipe_status=mbean.recipe_status+"";
				Intent intent = new Intent(ConsultRecordsActivity.this,ConsultRecordsDetailActivity.class);
				// The detail travels as an intent extra, so ConsultResultDetail must be
				// Serializable or Parcelable.
				intent.putExtra("mdetail", detail);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 显示空视图：实现无数据显示空视图
	 * @Title: showEmptyView 
	 * @return void    返回类型 
	 */
	private void showEmptyView(){
		// Only visibility changes here, and the adapter keeps whatever list it had.
		rl_empty_view.setVisibility(View.VISIBLE);
		lv_consult_records.setVisibility(View.GONE);
	}
	
	/**
	 * 获取订单支付信息：查询待支付订单支付的信息
	 * @Title: getPayInfo 
	 * @param mbean    参数 
	 * @return void    返回类型 
	 */
	protected void getPayInfo(ConsultRecordBean mbean) {
		//加载框
		ProgressViewDialog.show(getSupportFragmentManager(), false);
		//帮助类
		if (mConsultRecordHelper==null) {
			mConsultRecordHelper=new FamilyDoctorNetHelper<FamilyDoctorBean>();
		}
		if (mCheckInqueryListener==null) {
			mCheckInqueryListener=new CheckInqueryResponseListener();
		}
		HashMap<String, Object> parameters= FamilyDoctorNetHelper.publicParameters();
		// The pending-payment check sends only the public parameters. The tapped record is kept in
		// the listener and updated from the response.
		mCheckInqueryListener.mbean=mbean;
		mConsultRecordHelper.commonSendRequest(this, ConfigNetwork
		.getInstance().domainUrl,
		ConfigNetwork.getInstance().checkInquery, parameters,
		mCheckInqueryListener, null);
	}
	//待支付请求响应类
	public class CheckInqueryResponseListener implements NetDataListener<FamilyDoctorBean>{
		/**
		 * Record being paid for. doGetPayInfoSuccess fills in its money, order number, tip and
		 * tickets.
		 */
		ConsultRecordBean mbean;
		@Override
		public void onUpdate(FamilyDoctorBean data) {
			//隐藏加载框
			ProgressViewDialog.dismissDialog();
			if (!ActivityUtils.isActivityDestory(ConsultRecordsActivity.this) && data != null&& data.getRet() == 1) {
				doGetPayInfoSuccess(data);
			} else {
				if (data == null) {
					ToastUtil.showNetErrorMessage();
				} else if (1 != data.getRet()) {
					ToastUtil.showMessage(ConsultRecordsActivity.this, data.getMsg());
				}
			}
		}
		
		/**
		 * 获取支付信息成功
		 * @Title: doGetPayInfoSuccess 
		 * @param data    参数 
		 * @return void    返回类型 
		 */
		private void doGetPayInfoSuccess(FamilyDoctorBean data) {
			JSONObject resultObj=null;
			if (data.getData()!=null) {
				resultObj = data.getData();
			}
			if (resultObj!=null) {
				// optString never returns null, so absent fields leave these values non-null.
				mbean.money = resultObj.optString("should_receipt");
				mbean.order_trade_no = resultObj.optString("order_number");
				mbean.tip = resultObj.optString("tip");
				JSONArray mTicketsArray = resultObj.optJSONArray("ticket_list");
				if (mTicketsArray!=null) {
					List<Ticket> mTickets = JSON.parseArray(mTicketsArray.toString(), Ticket.class);
					mbean.mTickets=mTickets;
					if (mbean.mTickets!=null&&mbean.mTickets.size()>0) {
						// The first ticket is preselected. With an empty or missing ticket list,
						// no ticket is marked.
						mbean.mTickets.get(0).selected=1;
					}
					
				}
				
			}
			// The pay dialog opens only when the response status is "1". Any other status ends the
			// chain here, with the loading dialog already closed.
			if (resultObj!=null&&"1".equals(resultObj.optString("status"))) {
				showPayDialog(mbean);
			}
		}
	}
	
	/**
	 * 
	 * 显示支付提示对话框
	 */
	private void showPayDialog(final ConsultRecordBean mbean) {
		// 加载框
		ProgressViewDialog.dismissDialog();
		// Example: with money "30", the message is the fee resource text followed by "30元,", a
		// line break and the pay question.
		PublicDialogUtils
				.getInstance()
				.showTwoButtonAlertDialog(
						"提示",
						getString(R.string.feeofthisinquiry) + mbean.money
								+ "元,\r\n是否去支付?",
						this,
						"稍后处理",
						ResUtil.getColor(R.color.color_dialog_btn),
						"去支付",
						ResUtil.getColor(R.color.color_dialog_btn),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PublicDialogUtils.getInstance().dismissDialog();
								MobclickAgent.onEvent(ConsultRecordsActivity.this, "rec_yz_pop_no");
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog stays open here. It is closed in doGetPayTypeSuccess
								// once the pay types arrive.
								doGetPayType(mbean);
								MobclickAgent.onEvent(ConsultRecordsActivity.this, "rec_yz_pop_pay");
							}
						});
	}
	/**
	 * 获取医生信息
	 * @Title: doGetDoctorInfo 
	 * @param mbean    参数 
	 * @param mtypebeans    参数 
	 * @return void    返回类型 
	 */
	private void doGetDoctorInfo(ConsultRecordBean mbean,ArrayList<PayTypeBean> mtypebeans) {
		//帮助类
		if (mConsultRecordHelper==null) {
			mConsultRecordHelper=new FamilyDoctorNetHelper<FamilyDoctorBean>();
		}
		if (mDoctorInfoListener == null) {
			mDoctorInfoListener = new DoctorInfoListener();
		}
		HashMap<String, Object> parameters= FamilyDoctorNetHelper.publicParameters();
		mDoctorInfoListener.mbean=mbean;
		mDoctorInfoListener.mtypebeans=mtypebeans;
		// Doctor info is fetched by the record's doctor id. The listener also carries the pay
		// types so both reach the pay screen together.
		parameters.put("doctor_id", mbean.doctor_id);
		mConsultRecordHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().doctorInfoUrl, parameters, mDoctorInfoListener, null);
		
	}
	//响应类
	public class DoctorInfoListener implements NetDataListener< FamilyDoctorBean>{
		public ArrayList<PayTypeBean> mtypebeans;
		public ConsultRecordBean mbean;

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			// 加载框
			ProgressViewDialog.dismissDialog();
			// This check also requires a data object. A response with ret 1 but no data falls into
			// the else branch and shows nothing.
			if (!ActivityUtils.isActivityDestory(ConsultRecordsActivity.this) && data != null&& data.getData()!=null&& data.getRet() == 1) {
				// getString throws on a missing key, so the fields after the first missing one
				// stay as they were. The pay screen still opens either way.
				try {
					mbean.professional = data.getData().getString("professional");
					mbean.hospital = data.getData().getString("hospital");
					mbean.doctor_face = data.getData().getString("doctor_face");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				goToPayActivity(mbean, mtypebeans);
			} else {
				// Failures here empty the list adapter and show the retry view, even though the
				// request was for doctor info.
				if (data == null) {
					ToastUtil.showNetErrorMessage();
					showLoadError();
				} else if (1 != data.getRet()) {
					ToastUtil.showMessage(ConsultRecordsActivity.this,data.getMsg());
					showLoadError();
				}
			}
		}
		
	}
	/**
	 * 
	 * @Title: goToPayActivity 
	 * @param mbean    参数 
	 * @return void    返回类型 
	 */
	private void goToPayActivity(ConsultRecordBean mbean,ArrayList<PayTypeBean> mbeans) {
		// The record goes as a plain extra and the pay types as a parcelable list.
		Intent intent = new Intent(this, PayFeeActivity.class);
		intent.putExtra("mbean_for_consultRecord", mbean);
		intent.putParcelableArrayListExtra("mbean_for_payType", mbeans);
		startActivity(intent);
	}
	/**
	 * 请求支付方式列表
	 * @Title: doGetPayType 
	 * @param mbean    参数 
	 * @return void    返回类型 
	 */
	private void doGetPayType(ConsultRecordBean mbean) {
		// This loading dialog is closed by onUpdate on failure, and by doGetPayTypeSuccess on
		// success.
		ProgressViewDialog.show(getSupportFragmentManager());
		if (mConsultRecordHelper==null) {
			mConsultRecordHelper=new FamilyDoctorNetHelper<FamilyDoctorBean>();
		}
		if (mPayTypeResponseListerner==null) {
			mPayTypeResponseListerner = new PayTypeResponseListener();
		}
//		将当前的consultbean传递到响应类中使用
		mPayTypeResponseListerner.mbean=mbean;
		HashMap<String, Object> parameters= FamilyDoctorNetHelper.publicParameters();
		mConsultRecordHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl,
				ConfigNetwork.getInstance().pay_type, parameters,
				mPayTypeResponseListerner, null);
	}
	
	//支付方式响应类
	public class PayTypeResponseListener implements NetDataListener<FamilyDoctorBean> {
		//封装类中间变量
		public ConsultRecordBean mbean;
		
		@Override
		public void onUpdate(FamilyDoctorBean data) {
			// Unlike the other listeners, this one dismisses the loading dialog in each branch
			// rather than at the top.
			if (!ActivityUtils.isActivityDestory(ConsultRecordsActivity.this) && data != null && data.getRet() == 1) {
				doGetPayTypeSuccess(data);
			} else {
				if (data == null) {
					ToastUtil.showNetErrorMessage();
					ProgressViewDialog.dismissDialog();
				} else if (1 != data.getRet()) {
					ToastUtil.showMessage(data.getMsg());
					ProgressViewDialog.dismissDialog();
				}
			}
		}
		/**
		 * 
		 * 根据返回数据源类型处理成功操作
		 * @param data
		 */
		private void doGetPayTypeSuccess(FamilyDoctorBean data) {
			String marray="";
			if (data.getData()!=null) {
				//解析数据成json数组，json字符串
				JSONArray mPayTypeBeansJsonArray = data.getData().optJSONArray("list");
				if (mPayTypeBeansJsonArray!=null) {
					marray=mPayTypeBeansJsonArray.toString();
				}
			}
			
			//将json字符串转化成数组
			ArrayList<PayTypeBean> mtypebeans = (ArrayList<PayTypeBean>) JSON.parseArray(marray, PayTypeBean.class);
			ProgressViewDialog.dismissDialog();
			// Both the loading dialog and the pay prompt close before the doctor-info request,
			// which opens no loading dialog of its own.
			PublicDialogUtils.getInstance().dismissDialog();
			//请求医生信息
			doGetDoctorInfo(mbean, mtypebeans);
		
		
		}
	}
	/*
	 * 加载错误界面显示方法
	 */
	private void showLoadError() {
		ProgressViewDialog.dismissDialog();
		// Empties what the adapter shows. mBeans itself keeps the previous records.
		if (mConsultBeanAdapter != null) {
			mConsultBeanAdapter.setData(new ArrayList<ConsultRecordBean>());
			mConsultBeanAdapter.notifyDataSetChanged();
		}
		// Retry runs the full list request again.
		mLoadErrorView.displayErrorView( new LoadingView.Retry() {
			@Override
			public void retry() {
				doGetConsultData();
			}
		});
	}
	/**
	 * 跳转首页
	 */
	public void goToHome(View view) {
		// Opens the home screen without finishing this one.
		Intent intent = new Intent(this,HomeSildMenuActivity.class);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Without it, the registered receiver would
		// outlive the activity.
		unregisterReceiver(mReceiver);
	}
	/**
	 * 响应后退键
	 */
	@Override
	public void onBackPressed() {
		// Routes the back key through onBack so both ways of leaving behave alike.
		onBack();
	}
	/**
	 * 返回方式
	 */
	@Override
	public void onBack() {
		// When the screen was launched with isBackHome, the home screen is started before this one
		// finishes.
		if (isBackHome) {
			Intent intent = new Intent(this,HomeSildMenuActivity.class);
			startActivity(intent);
		}
		finish();
		// The transition override comes right after finish so it applies to this screen's exit.
		overridePendingTransition(R.anim.activity_left_harf_in, R.anim.activity_right_out);
	}
}
