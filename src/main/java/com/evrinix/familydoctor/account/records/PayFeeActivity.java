/*
 * Shows a consultation fee, lets the user pick a coupon, and pays through Alipay. onCreate reads
 * the consultation bean and pay-type list from the intent, or from saved state, and then builds
 * the pay-type rows and coupon section. doPay asks the server for a payment sign through
 * ALiPayTradeListener, which either skips straight to the comment screen or runs Alipay's PayTask
 * on a worker thread. ChooseTicketActivity sends back an updated bean, and the coupon and total
 * views are redrawn from it. The field currentTicket is shared by the view refresh and the request
 * parameters, so whichever ticket is shown is the one sent.
 */
package com.evrinix.familydoctor.account.records;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.ConsultRecordBean;
import com.evrinix.familydoctor.account.bean.PayTypeBean;
import com.evrinix.familydoctor.account.bean.Ticket;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.NumberUtil;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付早诊费用。选择优惠券，支付方式，支付
 *
 */
public class PayFeeActivity extends BaseActivity {

	private LinearLayout ll_for_paytype;

	/**
	 * Comes from the intent, saved state or coupon chooser; later code dereferences it, so it must
	 * be non-null after onCreate.
	 */
	private ConsultRecordBean mConsultBean;
	// 当前支付方式，1为支付宝
	private int mCurrentPayType = 1;
	/**
	 * Created lazily and shared by the pay-trade request and the order-check request.
	 */
	private FamilyDoctorNetHelper<FamilyDoctorBean> mConsultRecordHelper;
	/**
	 * Kept and reused across payments; its mbean is reassigned before each request.
	 */
	private ALiPayTradeListener mALiPayTradeListener;
	private AliPayTradeResultListener mTradeResultListener;
	/**
	 * Raw Parcelables cast one by one to PayTypeBean in doAddPayType.
	 */
	private ArrayList<Parcelable> mPayTypeBeans;

	private TextView tv_time;
	private TextView tv_money;

	private TextView tv_doctor_name;
	private TextView tv_department;
	private TextView tv_professional;
	private TextView tv_hospital;
	private ImageView iv_doctor_face;

	// 可用优惠券数量
	private TextView tv_ticket_canuse_count;

	// 去选择券的layout
	private LinearLayout ll_goChooseTicket;

	// 已经抵扣
	private TextView tv_have_deduction;

	// 抵扣金额
	private TextView tv_deduction_count;

	// 使用金券
	private TextView tv_use_ticket;

	// 合计支付费用
	private TextView tv_totalmoney_pay;

	// 当前选择的优惠券．如为null，代表未选择
	private Ticket currentTicket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_pay_fee);
		setHeaderTitle("支付诊费");
		findTheView();
		// Intent extras are read first; a restored bundle then overrides both values, using the
		// same keys onSaveInstanceState writes.
		mConsultBean = getIntent().getParcelableExtra(
				"mbean_for_consultRecord");
		mPayTypeBeans = getIntent().getParcelableArrayListExtra(
				"mbean_for_payType");
		if (savedInstanceState != null) {
			mConsultBean = savedInstanceState
					.<ConsultRecordBean> getParcelable("mbean_for_consultRecord");
			mPayTypeBeans = savedInstanceState
					.getParcelableArrayList("mbean_for_payType");
		}
		// Shows the undiscounted fee, while tv_totalmoney_pay shows the amount after any coupon.
		tv_money.setText(mConsultBean.money+ResUtil.getString(R.string.monetary_unit));
		doAddPayType();
		doSetDataToView(mConsultBean);
	}

	private void findTheView() {
		ll_for_paytype = (LinearLayout) findViewById(R.id.ll_for_paytype);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_professional = (TextView) findViewById(R.id.tv_professional);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);

		// 可用优惠券数量
		tv_ticket_canuse_count = (TextView) findViewById(R.id.tv_ticket_canuse_count);
		// 去选择券的layout
		ll_goChooseTicket = (LinearLayout) findViewById(R.id.ll_goChooseTicket);
		// 已经抵扣
		tv_have_deduction = (TextView)findViewById(R.id.tv_have_deduction);
		// 抵扣金额
		tv_deduction_count = (TextView)findViewById(R.id.tv_deduction_count);
		// 使用金券
		tv_use_ticket = (TextView)findViewById(R.id.tv_use_ticket);
		// 合计支付费用
		tv_totalmoney_pay = (TextView)findViewById(R.id.tv_totalmoney_pay);

		iv_doctor_face = (ImageView) findViewById(R.id.riv_doctorFace);
	}

	private void doSetDataToView(ConsultRecordBean mConsultBean) {
		tv_doctor_name.setText(mConsultBean.doctor_name);
		tv_department.setText(mConsultBean.department);
		tv_professional.setText(mConsultBean.professional);
		tv_hospital.setText(mConsultBean.hospital);
		tv_time.setText(mConsultBean.create_time);

		// The image URL is the configured host plus the doctor's relative path plus a fixed size
		// suffix; face_icon is passed as the placeholder.
		ImageLoaderUtils.getImageLoaderUtils().displayImage(
				ConfigNetwork.getInstance().imgHostUrl
						+ mConsultBean.doctor_face + "@!640x854", iv_doctor_face,
				R.mipmap.face_icon);

		// A null list and an empty list are treated the same, as no coupon.
		if (mConsultBean.mTickets == null
				|| mConsultBean.mTickets.size()==0) {
			//如果没有优惠券
			currentTicket = null;
			refreshTickView(currentTicket);
		} else {
			//有优惠券，默认展示第一张
			currentTicket = mConsultBean.mTickets.get(0);
			refreshTickView(currentTicket);
		}
	}

	/**
	 * Inflates one row per pay type with attachToRoot false, then adds it explicitly, in list
	 * order. A pay_status other than 0 or 1, or a pay_tag outside 1 to 3, leaves the layout's
	 * defaults for that view. No click handling is attached to the rows.
	 */
	private void doAddPayType() {
		for (int i = 0; i < mPayTypeBeans.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.item_for_paytype, ll_for_paytype, false);
			PayTypeBean bean = (PayTypeBean) mPayTypeBeans.get(i);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_des = (TextView) view.findViewById(R.id.tv_desc);
			TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
			if (bean.pay_status == 1) {
				/*
				 * 已开通
				 */
				tv_des.setTextColor(ResUtil.getColor(R.color.black));
				tv_status.setText("");
				tv_status.setBackgroundResource(R.mipmap.icon_pay_success);
			} else if (bean.pay_status == 0) {
				/*
				 * 即将开通
				 */
				tv_status.setText("即将开通");
				tv_status.setBackgroundResource(0);
			}
			tv_des.setText(bean.pay_title);
			switch (bean.pay_tag) {
			case 1:
				iv_icon.setImageResource(R.mipmap.icon_alipay);
				break;
			case 2:
				iv_icon.setImageResource(R.mipmap.icon_weixin);
				break;
			case 3:
				iv_icon.setImageResource(R.mipmap.icon_cup);
				break;
			}
			ll_for_paytype.addView(view);
		}
	}

	/**
	 * 选择支付方式支付
	 * 
	 * @param view
	 */
	public void doPay(View view) {
		MobclickAgent.onEvent(this, "pay_yz_button");
		switch (mCurrentPayType) {
		case 1:
			doAliPay();
			break;
		}
	}

	/**
	 * 调用支付宝内部支付
	 */
	private void doAliPay() {

		// A blocking progress dialog is shown before the request; ALiPayTradeListener.onUpdate
		// dismisses it.
		ProgressViewDialog.show(getSupportFragmentManager(), false);
		if (mConsultBean != null) {
			if (mConsultRecordHelper == null) {
				mConsultRecordHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
			}
			if (mALiPayTradeListener == null) {
				mALiPayTradeListener = new ALiPayTradeListener();
			}
			// The listener keeps the bean so a later success can pass it on to the comment screen.
			mALiPayTradeListener.mbean = mConsultBean;
			FamilyDoctorNetHelper<FamilyDoctorBean> mConsultRecordHelper = this.mConsultRecordHelper;
			HashMap<String, Object> params = FamilyDoctorNetHelper
					.publicParameters();
			params.put("tradeId", mConsultBean.order_trade_no);
			params.put("total_money", mConsultBean.money+"");
			if (currentTicket != null) {
				MobclickAgent.onEvent(this, "pay_yz_choose_coupon");
				params.put("ticket_code", currentTicket.ticket_code);
				
				// With money 30.5 and ticket 10, the difference 20.5 is rounded half-up to two
				// decimals through BigDecimal and sent as "20.5".
				double resultValue = NumberUtil.getDoubleValue(mConsultBean.money) - NumberUtil.getDoubleValue(currentTicket.ticket_amount);
				
				BigDecimal bg = new BigDecimal(resultValue);
				resultValue = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				
				params.put("real_pay_money", resultValue+"");
			}else{
				// Without a coupon the original money value is sent as it is, not as a string
				// built from a double.
				params.put("real_pay_money", mConsultBean.money);
			}
			mConsultRecordHelper.commonSendRequest(this,
					ConfigNetwork.getInstance().domainUrl,
					ConfigNetwork.getInstance().getPayTrade, params,
					mALiPayTradeListener, null);
		}
	}

	/**
	 * 向服务器查询订单支付结果
	 */
	private void doAskServer(ConsultRecordBean bean) {

		if (mConsultBean != null) {
			if (mConsultRecordHelper == null) {
				mConsultRecordHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
			}
			if (mTradeResultListener == null) {
				mTradeResultListener = new AliPayTradeResultListener();
			}
			mTradeResultListener.mbean = bean;
			FamilyDoctorNetHelper<FamilyDoctorBean> mConsultRecordHelper = this.mConsultRecordHelper;
			HashMap<String, Object> params = FamilyDoctorNetHelper
					.publicParameters();
			params.put("tradeId", mConsultBean.order_trade_no);
			if (currentTicket != null) {
				params.put("ticket_code", currentTicket.ticket_code);
			}
			mConsultRecordHelper.commonSendRequest(this,
					ConfigNetwork.getInstance().domainUrl,
					ConfigNetwork.getInstance().check_order_result, params,
					mTradeResultListener, null);
		}
	}

	/**
	 * 支付成功之后跳转到评价页面
	 */
	private void doPaySuccess(ConsultRecordBean mbean) {
		Intent intent = new Intent(this, CommentAfterPaySuccessActivity.class);
		mbean.isFromList = false;
		intent.putExtra("consultBean", mbean);
		startActivity(intent);
		finish();
	}

	/**
	 * Handles the pay-trade response. A ret of 1 means success. isNeedPay 0 finishes at once,
	 * isNeedPay 1 starts Alipay, and any other value does nothing.
	 */
	public class ALiPayTradeListener implements
			NetDataListener<FamilyDoctorBean> {
		public ConsultRecordBean mbean;

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			ProgressViewDialog.dismissDialog();
			if (data == null) {
				ToastUtil.showNetErrorMessage();
			} else if (1 != data.getRet()) {
				ToastUtil.showMessage(PayFeeActivity.this, data.getMsg());
			} else {
				final String sign = data.getData().optString("sign");
				data.getData().optString("tradeId");
				int isNeedPay = data.getData().optInt("isNeedPay");
				if (isNeedPay == 0) {
					doPaySuccess(mbean);
				} else if (isNeedPay == 1) {
					// PayTask.pay blocks until Alipay returns, so it runs on a new thread and
					// posts each outcome back with runOnUiThread.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							PayTask alipay = new PayTask(PayFeeActivity.this);
							String result = alipay.pay(sign);

							PayResult payResult = new PayResult(result);
							// The return value is not used; only the result status drives the
							// branch.
							payResult.getResult();

							String resultStatus = payResult.getResultStatus();

							// 判断resultStatus 为“9000”则代表支付成功
							if (TextUtils.equals(resultStatus, "9000")) {
								runOnUiThread(new Runnable() {
									public void run() {
										doPaySuccess(mbean);
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showMessage(
												PayFeeActivity.this, "支付失败");
									}
								});
							}
						}
					};
					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
			}
		}
	}

	/**
	 * On a null response this shows the network error and still proceeds to the comment screen. A
	 * non-1 ret only shows the server message.
	 */
	public class AliPayTradeResultListener implements
			NetDataListener<FamilyDoctorBean> {
		public ConsultRecordBean mbean;

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			if (data == null) {
				ToastUtil.showNetErrorMessage();
				doPaySuccess(mbean);
			} else if (1 != data.getRet()) {
				ToastUtil.showMessage(PayFeeActivity.this, data.getMsg());
			} else {
				doPaySuccess(mbean);
			}
		}
	}

	public void doGotoDoctorDetail(View view) {
	}

	/**
	 * "离开" finishes the activity. "支付" only closes the dialog, so the user stays on this page.
	 */
	private void showmDialog() {

		PublicDialogUtils.getInstance().showTwoButtonAlertDialog("提示",
				"还未完成支付，确定要离开吗？", this, "离开",
				ResUtil.getColor(R.color.color_dialog_btn), "支付",
				ResUtil.getColor(R.color.color_dialog_btn),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(PayFeeActivity.this,
								"pay_yz_pop_no");
						PublicDialogUtils.getInstance().dismissDialog();
						finish();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(PayFeeActivity.this,
								"pay_yz_pop_pay");
						PublicDialogUtils.getInstance().dismissDialog();
					}
				});

	}

	/**
	 * 控制返回键的实现
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showmDialog();
		}

		return true;
	}

	/**
	 * Routes to onBack so the base class behaviour runs first and the analytics event is logged
	 * after it.
	 */
	public void onBackPressed() {
		onBack();
	}

	@Override
	public void onBack() {
		super.onBack();
		MobclickAgent.onEvent(this, "pay_yz_back");
	}

	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putParcelable("mbean_for_consultRecord", mConsultBean);
			outState.putParcelableArrayList("mbean_for_payType", mPayTypeBeans);
		}
		super.onSaveInstanceState(outState);
	}

	
	/**
	 * 去选择优惠券
	 * @param view
	 */
	public void goChooseTicket(View view) {
		if(mConsultBean!=null){
			Intent intent = new Intent(PayFeeActivity.this, ChooseTicketActivity.class);
			intent.putExtra("mBean", mConsultBean);
			startActivityForResult(intent, 201);
		}
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any returned intent with data replaces mConsultBean with
		// the chooser's ResultBean.
		if (requestCode == 201 && data != null) {
			MobclickAgent.onEvent(PayFeeActivity.this,
					"pay_coupon_yz_back");
			mConsultBean = data.getParcelableExtra("ResultBean");
			reFreshTicketData();
		}
	
	}
	
	/**
	 * Picks the first ticket whose selected flag is 1. If no ticket is selected, or the list is
	 * null or empty, currentTicket and the views keep their previous state.
	 */
	private void reFreshTicketData(){
		if(mConsultBean==null ||
				mConsultBean.mTickets==null ||
				mConsultBean.mTickets.size()<=0){
			
		}else{
			for(int i=0; i<mConsultBean.mTickets.size(); i++){
				Ticket ticket = mConsultBean.mTickets.get(i);
				if(ticket.selected==1){
					currentTicket = ticket;
					refreshTickView(currentTicket);
					return;
				}
			}
		}
	}
	

	/**
	 * With no ticket, the chooser is disabled and the full fee is shown. Otherwise the count is
	 * the full ticket list size. The total is money minus ticket, rounded to two places and
	 * floored at 0, so money 15 with a ticket of 20 gives -5 and then shows 0.0.
	 */
	private void refreshTickView(Ticket currentTicket){
		if(currentTicket == null){
			//未使用优惠券
			tv_have_deduction.setVisibility(View.INVISIBLE);
			tv_deduction_count.setText("未使用");
			tv_deduction_count.setTextColor(ResUtil.getColor(R.color.button_gray));
			tv_use_ticket.setTextColor(ResUtil.getColor(R.color.button_gray));
			tv_ticket_canuse_count.setText("0张可用");
			tv_ticket_canuse_count.setEnabled(false);
			ll_goChooseTicket.setClickable(false);
			tv_totalmoney_pay.setText(mConsultBean.money+ResUtil.getString(R.string.monetary_unit));
		}else{
			//使用优惠券
			tv_have_deduction.setVisibility(View.VISIBLE);
			tv_deduction_count.setText(currentTicket.ticket_amount+"元>");
			tv_deduction_count.setTextColor(ResUtil.getColor(R.color.button_red));
			tv_use_ticket.setTextColor(ResUtil.getColor(R.color.color_text_dark_black));
			tv_ticket_canuse_count.setText(mConsultBean.mTickets.size()+"张可用");
			tv_ticket_canuse_count.setEnabled(true);
			ll_goChooseTicket.setClickable(true);
			
			double resultValue = NumberUtil.getDoubleValue(mConsultBean.money) - NumberUtil.getDoubleValue(currentTicket.ticket_amount);
			BigDecimal bg = new BigDecimal(resultValue);
			resultValue = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			if(resultValue<=0){
				resultValue = 0;
			}
			
			tv_totalmoney_pay.setText(resultValue+ResUtil.getString(R.string.monetary_unit));
		}
	}
	
	
}
