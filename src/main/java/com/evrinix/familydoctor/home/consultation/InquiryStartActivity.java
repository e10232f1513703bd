/*
 * Shows a waiting page for a started inquiry with the doctor's details, and moves on when the
 * inquiry status changes. onCreate reads an inquiry id and a parcelable status-and-doctor record
 * from the intent, then starts an InquiryStatusWatch whose callback acts by status: waiting keeps
 * the page, cancelled shows a dialog and closes, pay fetches the order and then the pay types
 * before opening the pay page, and comment opens the review page. Meanwhile a Handler loop
 * alternates a phone-icon wobble with a bounce of each phone digit in turn. Tapping the doctor's
 * face fetches full doctor details and opens the detail page.
 */
package com.evrinix.familydoctor.home.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.ConsultRecordBean;
import com.evrinix.familydoctor.account.bean.PayTypeBean;
import com.evrinix.familydoctor.account.bean.Ticket;
import com.evrinix.familydoctor.account.records.CommentAfterPaySuccessActivity;
import com.evrinix.familydoctor.account.records.PayFeeActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.customview.BeatTextView;
import com.evrinix.familydoctor.customview.RoundedImageView;
import com.evrinix.familydoctor.home.bean.InquiryStatusandDocInfo;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.mine.bean.DoctorDetailsBean;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 询诊开始的页面（等待页面）
 */
public class InquiryStartActivity extends BaseActivity {
	private static final String TAG = InquiryStartActivity.class.getSimpleName();
	private ImageView mInquiryPhoneIcon;
	private BeatTextView mBeatText;
	private TextView mDoctorName;
	private RoundedImageView mInquiryDoctorFace;
	private TextView mDoctorDepartment;
	private TextView mDoctorProfessional;
	private TextView mDoctorHospital;
	/**
	 * Created in pollingInquiryStatus. It is stopped with cancleTask on the cancel, pay and
	 * comment statuses and in onDestroy.
	 */
	private InquiryStatusWatch mInquiryStatusWatch;

	/**
	 * Created lazily by sendDoctorDetail or getPayInfo and shared by all three requests. toPayFee
	 * uses it without a null check, which holds because toPayFee runs only after getPayInfo has
	 * set it.
	 */
	private FamilyDoctorNetHelper<FamilyDoctorBean> mInquiryStartNetHelper;
	/**
	 * Current doctor record, first taken from the intent and replaced by polling when the doctor
	 * id differs. refreshDoctorInfo, the request builders, toComment and the pay-info handler read
	 * it.
	 */
	private InquiryStatusandDocInfo mInquiryStatusandDoc;
	private DoctorDetailListener mDoctorDetailListener;
	/**
	 * Holds one TextView per phone digit, each tagged with its own bounce animator by
	 * initPhoneNumber.
	 */
	private LinearLayout mPhoneNumLayout;
	//电话图标摆动动画
	private static final int START_PHONE_ICON_ANIMATION = 1;
	//电话号码逐位跳动动画
	private static final int START_PHONE_NUMBER_ANIMATION = 2;
	//询诊id
	private String mInquiryId;
	private boolean isCancel = false;
	/**
	 * Index of the next digit to bounce, shared by the Handler and startAin. It wraps to 0 after
	 * the last digit.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Runs the animation loop. An icon message bounces the digit at mCurrentIndex, and a number
	 * message moves on to the next digit. With 11 digits, the step after index 10 makes the index
	 * 11, which equals the child count, so it resets to 0 and the icon wobbles again.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PHONE_ICON_ANIMATION:
				startAin(mCurrentIndex);
				break;
			case START_PHONE_NUMBER_ANIMATION:
				mCurrentIndex++;
				if (mCurrentIndex==mPhoneNumLayout.getChildCount()) {
					mCurrentIndex = 0;
					startAnimation();
				}else {
					startAin(mCurrentIndex);
				}
				LogUtils.e(TAG, ""+mCurrentIndex);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_inquiry);
		initHeader();
		initView();
		initData();
		// initData finishes the page when its extras are missing.
		if (isFinishing()) {
			return;
		}
		// Runs only after initData has set mInquiryId and the doctor record, which both the watch
		// and initPhoneNumber read.
		pollingInquiryStatus();
		initPhoneNumber();
		// Registers a listener on the AVManager singleton whose callback only logs.
		AVManager.getInstance().setInqueryListener(new AVManager.IMInqueryListener() {
			@Override
			public void onUpdata(String inqueryId) {
				LogUtils.e(TAG, "inquiry Referral");
			}
		});

		setHeadLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	private void initHeader() {
		TextView headerText = (TextView) findViewById(R.id.headbar_title);
		setHeaderTitle(ResUtil.getString(R.string.inquiry_title));
		headerText.setTextColor(ResUtil.getColor(R.color.color_black));
		((ImageView) findViewById(R.id.headbar_left_btn)).setImageResource(R.mipmap.back_black_icon);
		findViewById(R.id.head_layout).setBackgroundColor(ResUtil.getColor(android.R.color.transparent));
	}

	private void initView() {
		mPhoneNumLayout = (LinearLayout) findViewById(R.id.phone_number);
		mInquiryPhoneIcon = (ImageView) findViewById(R.id.inquiry_phone_icon);
		mDoctorName = (TextView) findViewById(R.id.inquiry_doctor_name);
		mInquiryDoctorFace = (RoundedImageView) findViewById(R.id.inquiry_doctor_face);
		mDoctorDepartment = (TextView) findViewById(R.id.inquiry_doctor_department);
		mDoctorProfessional = (TextView) findViewById(R.id.inquiry_doctor_professional);
		mDoctorHospital = (TextView) findViewById(R.id.inquiry_doctor_hospital);
		mBeatText = (BeatTextView) findViewById(R.id.inquiry_doctor_phone);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	};

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Each resume starts an icon-then-digits cycle. onDestroy removes the messages that are
		// still pending.
		startAnimation();
	}

	private void startAnimation() {
		// Rotates 0 to 30 degrees about the icon's centre. With a repeat count of 1 it plays
		// twice, 100 ms each, and fillAfter keeps the last frame. The first digit bounce is posted
		// 300 ms later.
		RotateAnimation mrotateAnimation = new RotateAnimation(0.0f, 30.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mrotateAnimation.setRepeatCount(1);
		mrotateAnimation.setDuration(100);
		mrotateAnimation.setFillAfter(true);
		mInquiryPhoneIcon.startAnimation(mrotateAnimation);
		mHandler.sendEmptyMessageDelayed(START_PHONE_ICON_ANIMATION, 300);
	}

	/*
	 * 电话号码逐位跳动动画
	 * **/
	private void startAin(int index){
		// Null when the index is out of range, for example when the phone number was empty and the
		// row has no children. Returning here ends the loop and keeps the division below from
		// dividing by zero.
		View mView = mPhoneNumLayout.getChildAt(index);
		if (mView == null) {
			return;
		}
		// The tag is always an ObjectAnimator, because initPhoneNumber stores one on every digit
		// view.
		ObjectAnimator mAnimator = (ObjectAnimator) mView.getTag();
		//将时间均分定义动画执行时间
		long time = 2*mAnimator.getDuration()/mPhoneNumLayout.getChildCount();
		mAnimator.start();
		mHandler.sendEmptyMessageDelayed(START_PHONE_NUMBER_ANIMATION, time);
	}

	private void initPhoneNumber(){
		// Called only after initData, so the record is set. Each character, including any
		// non-digit, becomes its own view.
		String mphone_number = mInquiryStatusandDoc.doctor_phone;
		if (!TextUtils.isEmpty(mphone_number)) {
			char mphone[] =  mphone_number.toCharArray();
			for (int i = 0; i < mphone.length; i++) {
				TextView mView = (TextView) getLayoutInflater().inflate(R.layout.inquiry_phone_number, null);
				mView.setText(""+mphone[i]);
				mPhoneNumLayout.addView(mView);
				// Lifts the view up 20 pixels in two steps and brings it back down.
				ObjectAnimator animator = ObjectAnimator.ofFloat(mView, "translationY",0f, -10f, -20f, -10f, 0f);
				animator.setDuration(300);
				mView.setTag(animator);
			}
		}
	}

	private void initData() {
		Bundle mBundle = getIntent().getExtras();
		// Both keys are required. Otherwise the page finishes, and onCreate checks isFinishing to
		// skip the rest.
		if (mBundle != null && mBundle.containsKey("inquiry_id") && mBundle.containsKey("inquiryStatus")) {
			mInquiryId = mBundle.getString("inquiry_id");
			mInquiryStatusandDoc = mBundle.getParcelable("inquiryStatus");
			refreshDoctorInfo();
			mInquiryDoctorFace.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(InquiryStartActivity.this, "begin_yz_doc");
					sendDoctorDetail();
				}
			});
		}else{
			LogUtils.e(TAG, "data error");
			finish();
		}
	}
	/**
	 * 刷新页面
	 */
	private void refreshDoctorInfo() {
		mDoctorHospital.setText(mInquiryStatusandDoc.hospital);
		mDoctorProfessional.setText(mInquiryStatusandDoc.professional);
		mDoctorDepartment.setText(mInquiryStatusandDoc.department);
		mDoctorName.setText(mInquiryStatusandDoc.doctor_name);
		mBeatText.setText(mInquiryStatusandDoc.doctor_phone);
		// The URL is the image host, then the face path, then a fixed size suffix.
		String faceUrl = ConfigNetwork.getInstance().imgHostUrl+mInquiryStatusandDoc.doctor_face+"@!640x854";
		ImageLoaderUtils.getImageLoaderUtils().displayImage(faceUrl, mInquiryDoctorFace, R.mipmap.face_icon);
	}

	@Override
	public void onBack() {
		MobclickAgent.onEvent(InquiryStartActivity.this, "begin_yz_back");
		super.onBack();
	}
	/**
	 * 请求医生详情，成功后跳转到医生详情页面
	 */
	private void sendDoctorDetail() {
		// DoctorDetailListener dismisses this dialog on every outcome.
		ProgressViewDialog.show(getSupportFragmentManager(), true);
		if (mInquiryStartNetHelper == null) {
			mInquiryStartNetHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
		}
		if (mDoctorDetailListener == null) {
			mDoctorDetailListener = new DoctorDetailListener();
		}
		HashMap<String, Object> parmas = FamilyDoctorNetHelper.publicParameters();
		parmas.put("doctor_id", mInquiryStatusandDoc.doctor_id);
		mInquiryStartNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().doctorInfoUrl,
				parmas, mDoctorDetailListener, null);
	}
	private void pollingInquiryStatus(){
		// InqiryStatus below receives each status result and passes changes to deliveryRequest.
		mInquiryStatusWatch = new InquiryStatusWatch(this,new InqiryStatus());
		mInquiryStatusWatch.queryInquiryStatus(mInquiryId);
	}
	private InquiryStatusandDocInfo mInquiryDocInfo;
	private class InqiryStatus implements InquiryStatusWatch.InqueryStatus{
		@Override
		public void updataInquery(InquiryStatusandDocInfo bean) {
			LogUtils.d(TAG, "polling back");
			LogUtils.e(TAG, "诊单状态="+(bean!=null?bean.status:""));
			// A record that names another doctor replaces the current one and refreshes the shown
			// details.
			if (bean!=null&&!bean.doctor_id.equals(mInquiryStatusandDoc.doctor_id)) {
				mInquiryStatusandDoc = bean;
				refreshDoctorInfo();
			}
			// The first callback is always dispatched. If its bean is null, mInquiryDocInfo stays
			// null, so the next callback is treated as the first again.
			if (mInquiryDocInfo == null) {
				mInquiryDocInfo = bean;
				deliveryRequest(bean);
			}
			// After the first callback, a dispatch happens only when the status differs from the
			// last one handled. The first non-null bean is already stored, so this check does not
			// dispatch it a second time.
			if (bean!=null&&mInquiryStatusWatch!=null&&mInquiryDocInfo!=null&&mInquiryDocInfo.status!=bean.status) {
				mInquiryDocInfo = bean;
				deliveryRequest(bean);
			}
		}

	}
	// 按诊单状态分发：3 继续等待，5 已取消，1 去支付，4 去评价
	private void deliveryRequest(InquiryStatusandDocInfo bean ){
		// Statuses other than the four below do nothing, and the watch keeps running.
		if (bean == null) {
			return;
		}
		if (bean.status==3) {
			return;
		}else if (bean.status==5) {
			isCancel = true;
			// Stopping the watch before showing the dialog keeps later callbacks from dispatching
			// again.
			mInquiryStatusWatch.cancleTask();
			MobclickAgent.onEvent(InquiryStartActivity.this, "begin_yz_pop_ok");
			PublicDialogUtils.getInstance().showOneButtonAlertDialog("", ResUtil.getString(R.string.inquiry_start_cancel_tips), InquiryStartActivity.this,
					ResUtil.getString(R.string.okay), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PublicDialogUtils.getInstance().dismissDialog();
							finish();
						}
					});
		} else if (bean.status==1) {
			mInquiryStatusWatch.cancleTask();
			getPayInfo();
		}else if (bean.status==4) {
			mInquiryStatusWatch.cancleTask();
			toComment();
		}
	}
	private void toPayFee() {
		// Uses the net helper that getPayInfo created. The pay-type request sends only the public
		// parameters.
		if (mPayTypeListener == null) {
			mPayTypeListener = new PayTypeResponseListener();
		}
		HashMap<String, Object> parmas = FamilyDoctorNetHelper.publicParameters();
		mInquiryStartNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().pay_type,
				parmas, mPayTypeListener, null);
	}
	private PayInfoResponseListener mPayInfoListener;
	private PayTypeResponseListener mPayTypeListener;
	/**
	 * First of two chained requests. This call fetches the order, and its success handler goes on
	 * to fetch pay types. The progress dialog shown here is dismissed by an error branch, by a
	 * success without an order to pay, or by the pay-type handler.
	 */
	protected void getPayInfo() {
		ProgressViewDialog.show(getSupportFragmentManager(), false);
		if (mInquiryStartNetHelper==null) {
			mInquiryStartNetHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
		}
		if (mPayInfoListener==null) {
			mPayInfoListener = new PayInfoResponseListener();
		}

		HashMap<String, Object> parmas = FamilyDoctorNetHelper.publicParameters();
		// Sends only the public parameters, with no inquiry id added here.
		mInquiryStartNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().checkInquery,
				parmas, mPayInfoListener, null);
	}
	/**
	 * 获取支付方式成功后进入的页面
	 * @param mbeans 支付方式列表
	 */
	private void goToPayActivity(ArrayList<PayTypeBean> mbeans) {
		Intent mPayFeeIntent = new Intent(this, PayFeeActivity.class);
		// mConsultRecordBean was filled by doGetPayInfoSuccess before the pay-type request was
		// sent.
		mPayFeeIntent.putExtra("mbean_for_consultRecord", mConsultRecordBean);
		mPayFeeIntent.putParcelableArrayListExtra("mbean_for_payType", mbeans);
		startActivity(mPayFeeIntent);
		// Finishing here means Back from the pay page does not return to this waiting page.
		finish();
	}
	/**
	 * 跳转到支付完成打开评论的页面
	 */
	private void toComment() {
		ConsultRecordBean mbean = new ConsultRecordBean();
		mbean.isFromList = false;
		mbean.department = mInquiryStatusandDoc.department;
		// Integer.parseInt throws NumberFormatException unless the inquiry id is a decimal integer
		// string.
		mbean.inquery_id = Integer.parseInt(mInquiryId);
		mbean.create_time = "2012221-1521-21";
		mbean.doctor_face = mInquiryStatusandDoc.doctor_face;
		mbean.doctor_star = mInquiryStatusandDoc.doctor_star;
		mbean.doctor_id = mInquiryStatusandDoc.doctor_id;
		mbean.doctor_name = mInquiryStatusandDoc.doctor_name;
		Intent mCommentIntent = new Intent(this, CommentAfterPaySuccessActivity.class);
		mCommentIntent.putExtra("consultBean", mbean);
		startActivity(mCommentIntent);
		finish();
	}
	private ConsultRecordBean mConsultRecordBean;
	private class DoctorDetailListener implements NetDataListener<FamilyDoctorBean> {

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			// The dialog is dismissed before the lifecycle check, so it never stays on screen
			// after the response.
			ProgressViewDialog.dismissDialog();
			if (!ActivityUtils.isActivityDestory(InquiryStartActivity.this)) {
				if (data != null) {
					if (data.getRet() == 1) {
						// A ret of 1 is success. The response's JSON object is then parsed by
						// fastjson into the bean handed to the detail page.
						DoctorDetailsBean detailsBean = JSON.parseObject(data.getJsonObject().toString(), DoctorDetailsBean.class);
						Intent mdetailIntent = new Intent(InquiryStartActivity.this, DoctorDetailActivity.class);
						mdetailIntent.putExtra("doctorDetailsBean", detailsBean);
						InquiryStartActivity.this.startActivity(mdetailIntent);
					} else {
						ToastUtil.showMessage(data.getMsg());
					}
				} else {
					ToastUtil.showNetErrorMessage();
				}
			}
		}

	}

	/**
	 * 获取支付方式的监听类
	 */
	public class PayTypeResponseListener implements NetDataListener<FamilyDoctorBean> {



		@Override
		public void onUpdate(FamilyDoctorBean data) {
			// This dismisses the dialog that getPayInfo opened, which ends the two-request chain.
			ProgressViewDialog.dismissDialog();
			if (!ActivityUtils.isActivityDestory(InquiryStartActivity.this)) {
				if (data != null) {
					if (data.getRet() == 1) {
						doGetPayTypeSuccess(data);

					} else {
						ToastUtil.showMessage(data.getMsg());
					}
				} else {
					ToastUtil.showNetErrorMessage();
					LogUtils.e(TAG, "PayTypeResponseListener error");
				}
			}
		}

		private void doGetPayTypeSuccess(FamilyDoctorBean data) {
			// Stays empty when there is no data or no "list" array, and that empty text is then
			// what parseArray gets.
			String marray = "";
			if (data.getData()!=null) {
				JSONArray mPayTypeBeansJsonArray = data.getData().optJSONArray("list");
				if (mPayTypeBeansJsonArray != null) {
					marray = mPayTypeBeansJsonArray.toString();
				}
			}

			ArrayList<PayTypeBean> mtypebeans = (ArrayList<PayTypeBean>) JSON.parseArray(marray, PayTypeBean.class);
			ProgressViewDialog.dismissDialog();
			goToPayActivity(mtypebeans);
		}

	}

	/**
	 * 获取支付信息的监听类
	 */
	public class PayInfoResponseListener implements NetDataListener<FamilyDoctorBean> {


		@Override
		public void onUpdate(FamilyDoctorBean data) {
			// Success is handled only while the page is alive. The null and error branches run
			// whatever state the page is in.
			if (!ActivityUtils.isActivityDestory(InquiryStartActivity.this) && data != null && data.getRet() == 1) {
				doGetPayInfoSuccess(data);
			}  else if(data==null){
				ProgressViewDialog.dismissDialog();
				ToastUtil.showNetErrorMessage();
			}else if (1 != data.getRet()) {
					ProgressViewDialog.dismissDialog();
					ToastUtil.showMessage(InquiryStartActivity.this, data.getMsg());
			}
		}
		private void doGetPayInfoSuccess(FamilyDoctorBean data) {
			// Replaces any earlier record, so the pay page always gets the latest order.
			mConsultRecordBean = new ConsultRecordBean();
			JSONObject resultObj = null;
			if (data.getData()!=null) {
				resultObj = data.getData();
			}
			if (resultObj!=null) {
				// Copies the amount due, the order number and the tip text. optString yields an
				// empty string for a missing key.
				mConsultRecordBean.money = resultObj.optString("should_receipt");
				mConsultRecordBean.order_trade_no = resultObj.optString("order_number");
				mConsultRecordBean.tip = resultObj.optString("tip");
				JSONArray mTicketsArray = resultObj.optJSONArray("ticket_list");
				if (mTicketsArray!=null) {
					List<Ticket> mTickets =  JSON.parseArray(mTicketsArray.toString(), Ticket.class);
					mConsultRecordBean.mTickets = mTickets;
					if (mConsultRecordBean.mTickets!=null&&mConsultRecordBean.mTickets.size()>0) {
						//默认选中第一张券
						mConsultRecordBean.mTickets.get(0).selected = 1;
					}
				}
				mConsultRecordBean.create_time = "";
				mConsultRecordBean.isFromList = false;
				// Doctor fields come from the current record, which polling may have replaced
				// since the page opened.
				mConsultRecordBean.department = mInquiryStatusandDoc.department;
				mConsultRecordBean.inquery_id = Integer.parseInt(mInquiryId);
				mConsultRecordBean.doctor_face = mInquiryStatusandDoc.doctor_face;
				mConsultRecordBean.doctor_star = mInquiryStatusandDoc.doctor_star;
				mConsultRecordBean.doctor_id = mInquiryStatusandDoc.doctor_id;
				mConsultRecordBean.doctor_name = mInquiryStatusandDoc.doctor_name;
				mConsultRecordBean.professional = mInquiryStatusandDoc.professional;
				mConsultRecordBean.hospital = mInquiryStatusandDoc.hospital;
			}
			// Only order status "1" leads on to the pay-type request. Otherwise the progress dialog
			// is dismissed here.
			if (resultObj != null && "1".equals(resultObj.optString("status"))) {
				// 去支付
				toPayFee();
			} else {
				ProgressViewDialog.dismissDialog();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Stops polling so no status callback reaches a destroyed page, and drops pending icon
		// and digit steps.
		if (mInquiryStatusWatch!=null) {
			mInquiryStatusWatch.cancleTask();
		}
		if (mHandler!=null) {
			mHandler.removeMessages(START_PHONE_ICON_ANIMATION);
			mHandler.removeMessages(START_PHONE_NUMBER_ANIMATION);
		}
		super.onDestroy();
	}

}
