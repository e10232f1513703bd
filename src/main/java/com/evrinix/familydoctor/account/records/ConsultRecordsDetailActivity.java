/*
 * Shows one consultation record passed in the intent under "mdetail": the doctor header, the
 * symptom descriptions, the advice, the uploaded check photos and the medicine and prescription
 * section. onCreate restores the cached user, binds the views, then process either renders the
 * passed record at once or, when its isNUll flag is set, fetches it from the inquiry detail
 * endpoint and renders it in InquiryDetailListener. A cookie from the yaowang_userinfo request is
 * kept in mYaoUserCookie and sent with every medicine link to YaoWangH5Activity. Tapping the
 * doctor block fetches the doctor's details and opens DoctorDetailActivity, and back navigation
 * can first return to HomeSildMenuActivity.
 */
package com.evrinix.familydoctor.account.records;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.ConsultResultDetail;
import com.evrinix.familydoctor.account.bean.MedicineBean;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.customview.RoundedImageView;
import com.evrinix.familydoctor.customview.WordWrapView;
import com.evrinix.familydoctor.home.ConfigH5Manager;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.mine.bean.DoctorDetailsBean;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.NumberUtil;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 问诊记录详情
 */
public class ConsultRecordsDetailActivity extends BaseActivity {

	private static final String TAG = ConsultRecordsDetailActivity.class.getSimpleName();

	/**
	 * 问诊单详情实体类
	 */
	private ConsultResultDetail mConsultRecordsDetail;

	/**
	 * 问诊详情主布局
	 */
	private View mInquiryDoctorLayout;

	/**
	 * 检查结果布局
	 */
	private View mPhotoLayout;
	/**
	 * 用药建议布局
	 */
	private View mMedicineLayout;
	/**
	 * 处方药布局
	 */
	private WordWrapView mWordWrapView;
	/**
	 * 查看医生详情
	 */

	private TextView mViewDoctorDetail;

	/**
	 * 问诊时间
	 */
	private TextView mInquiryTime;
	/**
	 * 问诊医生名字
	 */
	private TextView mInquiryDoctorName;
	/**
	 * 问诊医生头像
	 */
	private RoundedImageView mDoctorPhoto;
	/**
	 * 问诊医生星级
	 */
	private TextView mDoctorStar;
	/**
	 * 问诊医生名字
	 */
	private TextView mDoctorName;
	/**
	 * 问诊医生科室
	 */
	private TextView mDoctorDepartment;
	/**
	 * 真实症状描述
	 */
	private TextView mSelfDesc;
	/**
	 * 医生描述症状
	 */
	private TextView mDoctorDesc;

	/**
	 * 医生的建议
	 */
	private TextView mDoctorAdvice;

	/**
	 * 诊断意见
	 */
	private TextView mMedicineAdviceMsg;

	/**
	 * 检查结果
	 */
	private ImageView mPhotoOne, mPhotoTwo, mPhotoThree, mPhotoFour;

	/**
	 * Created on the first doGetInquryDetail call and reused for later detail requests.
	 */
	private InquiryDetailListener mInquiryDetailListener;

	/**
	 * Created together with mDoctorDetailNetHelper on the first sendDoctorDetail call.
	 */
	private DoctorDetailListener mDoctorDetailListener;

	private FamilyDoctorNetHelper<FamilyDoctorBean> mConsultRecordHelper;

	private FamilyDoctorNetHelper<FamilyDoctorBean> mDoctorDetailNetHelper;

	/**
	 * 查看处方
	 */
	private Button btn_check_prescription;

	/**
	 * 显示红色提示
	 */
	private TextView tv_red_text;

	/**
	 * Stays null until YaoUserInfoListener succeeds; until then medicine links send an empty
	 * string as the cookie.
	 */
	private String mYaoUserCookie;

	/**
	 * 处方等待提示
	 */
	private TextView tv_hint;

	/**
	 * Read from the "isBackHome" intent extra in process; when true, onBack starts the home screen
	 * before finishing.
	 */
	private boolean isBackHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_records_detail);
		// Restores the saved user into GlobalParameters before any view or network work starts.
		initData();
		// Views must be bound before process, because process may call
		// initData(ConsultResultDetail), which writes to them straight away.
		initView();
		process();
		// Photos and medicine are built here from the record passed in the intent; a record
		// fetched later through doGetInquryDetail builds them again once it arrives.
		initPhoto();
		initMedicine();
		// Sent on every open, whether the record came from the intent or will come from the
		// network.
		requestYaoUserInfo();
	}

	/**
	 * Rebuilds the global user bean from the JSON saved in shared preferences; when nothing is
	 * saved, the global user is left as it was.
	 */
	public void initData() {

		String data = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
		if (!StringUtils.isEmpty(data)) {
			GlobalParameters.getInstance().setmUserBean(JSON.parseObject(data, UserBean.class));
		}

	}

	private void initView() {
		tv_red_text = (TextView) findViewById(R.id.tv_red_text);
		btn_check_prescription = (Button) findViewById(R.id.btn_check_prescription);
		mInquiryDoctorLayout = findViewById(R.id.inquiry_doctor_layout);
		mInquiryTime = (TextView) findViewById(R.id.inquiry_detail_time);
		mInquiryDoctorName = (TextView) findViewById(R.id.inquiry_doctor_name);
		mDoctorStar = (TextView) findViewById(R.id.inquiry_doctor_star);
		mDoctorName = (TextView) findViewById(R.id.doctor_name);
		mDoctorPhoto = (RoundedImageView) findViewById(R.id.doctor_face_photo);
		mDoctorDepartment = (TextView) findViewById(R.id.doctor_department);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		mViewDoctorDetail = (TextView) findViewById(R.id.view_doctor_detail);
		mSelfDesc = (TextView) findViewById(R.id.records_self_desc);
		mDoctorDesc = (TextView) findViewById(R.id.records_doctor_desc);
		mDoctorAdvice = (TextView) findViewById(R.id.records_doctor_advice);
		mPhotoLayout = findViewById(R.id.records_photo_view);
		// Kept hidden until initPhoto finds at least one image path.
		mPhotoLayout.setVisibility(View.GONE);
		mPhotoOne = (ImageView) findViewById(R.id.records_pohoto_one);
		mPhotoTwo = (ImageView) findViewById(R.id.records_pohoto_two);
		mPhotoThree = (ImageView) findViewById(R.id.records_pohoto_three);
		mPhotoFour = (ImageView) findViewById(R.id.records_pohoto_four);
		// The header back button goes through onBack so it behaves the same as the system back
		// key.
		setHeadLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	/**
	 * The isNUll flag marks a record that is not ready to render: only its inqueryId and recipeId
	 * are used, to request the full record, and the views are filled when that reply arrives.
	 */
	private void process() {
		Bundle bundle = getIntent().getExtras();
		isBackHome = getIntent().getBooleanExtra("isBackHome", false);
		if (bundle != null && bundle.containsKey("mdetail")) {
			mConsultRecordsDetail = bundle.getParcelable("mdetail");
			if(mConsultRecordsDetail.isNUll){
				doGetInquryDetail();
			}else{
				initData(mConsultRecordsDetail);
			}
		} else {
			// finish only schedules the close, so onCreate still runs initPhoto, initMedicine and
			// requestYaoUserInfo; the first two return early on the null record.
			finish();
			LogUtils.e("consultRecordsDetail ==null");
		}
	}

	/**
	 * Replaces the record field, so later clicks and the following initPhoto and initMedicine
	 * calls use this record. An empty text field leaves the view's existing text in place.
	 */
	private void initData(ConsultResultDetail mConsultRecordsDetail) {
		this.mConsultRecordsDetail = mConsultRecordsDetail;
		if (mConsultRecordsDetail.doctorDetails != null) {
			mInquiryDoctorName.setText(String.format(ResUtil.getString(R.string.inquiry_doctor_name), mConsultRecordsDetail.doctorDetails.doctor_name));
			if (!TextUtils.isEmpty(mConsultRecordsDetail.doctorDetails.create_time)) {
				mInquiryTime.setText(mConsultRecordsDetail.doctorDetails.create_time);
			}
			// Ratings below 3.5 are shown as 3.5: a doctor_star of 2.0 displays 3.5, while 4.2
			// displays 4.2.
			if (mConsultRecordsDetail.doctorDetails.doctor_star < 3.5) {
				mDoctorStar.setText(String.format(ResUtil.getString(R.string.doctor_star), 3.5));
			} else {
				mDoctorStar.setText(String.format(ResUtil.getString(R.string.doctor_star), mConsultRecordsDetail.doctorDetails.doctor_star));
			}

		} else {
			// Without doctor details a generic doctor name is shown, and the time and star views
			// keep their existing text.
			mInquiryDoctorName.setText(ResUtil.getString(R.string.evrinix_doctor));
		}

		if (!TextUtils.isEmpty(mConsultRecordsDetail.self_desc)) {
			mSelfDesc.setText(mConsultRecordsDetail.self_desc);
		}
		if (!TextUtils.isEmpty(mConsultRecordsDetail.doctor_desc)) {
			mDoctorDesc.setText(mConsultRecordsDetail.doctor_desc);
		}
		if (!TextUtils.isEmpty(mConsultRecordsDetail.consult)) {
			mDoctorAdvice.setText(mConsultRecordsDetail.consult);
		}

		// The listener reads the field when tapped, so it sees whichever record initData stored
		// last; with no doctor details the tap only logs the analytics event.
		mInquiryDoctorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ConsultRecordsDetailActivity.this, "rec_details_yz_doc");
				if (mConsultRecordsDetail.doctorDetails != null) {
					sendDoctorDetail();
				}
			}
		});

		if (!TextUtils.isEmpty(mConsultRecordsDetail.doctor_depart)) {
			setHeaderTitle(mConsultRecordsDetail.doctor_depart);
		}
	}

	/**
	 * self_img is a comma-separated list of image paths; each path gets the image host in front
	 * and "@!100x100" after it, and is loaded into the next of the four ImageViews in order. For
	 * example "a.jpg,b.jpg" shows mPhotoOne and mPhotoTwo and leaves the other two untouched.
	 */
	private void initPhoto() {
		if (mConsultRecordsDetail != null && !TextUtils.isEmpty(mConsultRecordsDetail.self_img)) {
			mPhotoLayout.setVisibility(View.VISIBLE);
			ImageView[] image = { mPhotoOne, mPhotoTwo, mPhotoThree, mPhotoFour };
			String[] strings = mConsultRecordsDetail.self_img.split(",");
			for (int i = 0; i < strings.length; i++) {
				image[i].setVisibility(View.VISIBLE);
				ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + strings[i] + "@!100x100", image[i], R.mipmap.defualt_image);
			}

		}
	}

	private void initMedicine() {
		// A missing advice or medicine list leaves the whole medicine section and the prescription
		// controls unchanged.
		if (mConsultRecordsDetail == null || mConsultRecordsDetail.medicine_advise == null || mConsultRecordsDetail.medicine_advise.medicine_list == null) {
			return;
		}
		// The section is shown when there is at least one medicine or a non-empty description, so
		// a description with an empty list still shows it.
		if ((mConsultRecordsDetail.medicine_advise.medicine_list.size() > 0) || !TextUtils.isEmpty(mConsultRecordsDetail.medicine_advise.medicine_desc)) {
			mMedicineLayout = findViewById(R.id.records_medicine_advice);
			mMedicineLayout.setVisibility(View.VISIBLE);
			mMedicineAdviceMsg = (TextView) findViewById(R.id.records_doctor_advice_msg);
			if (!TextUtils.isEmpty(mConsultRecordsDetail.medicine_advise.medicine_desc)) {
				mMedicineAdviceMsg.setText(mConsultRecordsDetail.medicine_advise.medicine_desc);
			} else {
				mMedicineAdviceMsg.setText("");
			}
			final List<MedicineBean> medicineAd = mConsultRecordsDetail.medicine_advise.medicine_list;

			if (medicineAd != null && medicineAd.size() > 0) {
				TextView firstMedicine = (TextView) findViewById(R.id.medicine_one);
				// The first medicine goes into the fixed medicine_one view; the rest are added to
				// the word-wrap container below.
				firstMedicine.setText(Html.fromHtml("<u>" + medicineAd.get(0).medicine_name + "</u>"));
				firstMedicine.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The cookie is read when tapped, so a cookie that arrives after the list
						// is drawn is still sent.
						bundle.putString("yao_cookie", mYaoUserCookie == null ? "" : mYaoUserCookie);
						bundle.putString("title", ResUtil.getString(R.string.detail));
						bundle.putString("loadurl", medicineAd.get(0).medicine_url);
						toYaoH5Activity(bundle);
					}
				});

				mWordWrapView = (WordWrapView) findViewById(R.id.records_doctor_advice_medicine);
				// Starts at 1 because index 0 is already shown in medicine_one.
				for (int i = 1; i < medicineAd.size(); i++) {
					final MedicineBean bean = medicineAd.get(i);
					TextView textView = new TextView(this);
					textView.setTextColor(ResUtil.getColor(R.color.button_blue));
					textView.setText(Html.fromHtml("<u>" + bean.medicine_name + "   </u>"));

					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("yao_cookie", mYaoUserCookie == null ? "" : mYaoUserCookie);
							bundle.putString("title", ResUtil.getString(R.string.detail));
							bundle.putString("loadurl", bean.medicine_url);
							toYaoH5Activity(bundle);
						}
					});

					mWordWrapView.addView(textView);
				}
			}

			/**
			 * 把红色提示隐藏
			 */
			if (NumberUtil.getIntValue(mConsultRecordsDetail.recipeId).intValue() > 0) {// 如果有处方
				tv_red_text.setVisibility(View.INVISIBLE);
			} else {
				tv_red_text.setVisibility(View.VISIBLE);
			}

			// Three cases: recipeId "0" hides the button; a positive id with recipe_status below 3
			// shows a gray button and the waiting hint; anything else shows an active button that
			// opens the prescription page, for example id 12 with status 3.
			if ("0".equals(mConsultRecordsDetail.recipeId)) {// 如果处方单号为0，  则处方不显示

				btn_check_prescription.setVisibility(View.GONE);

			} else if (NumberUtil.getIntValue(mConsultRecordsDetail.recipeId).intValue() > 0 && NumberUtil.getIntValue(mConsultRecordsDetail.recipe_status).intValue() < 3) {// 要是没有审核完毕，灰色按钮，有文字提示

				// No click listener is attached here, so the gray button does nothing when tapped.
				btn_check_prescription.setVisibility(View.VISIBLE);
				btn_check_prescription.setBackgroundResource(R.drawable.btn_shape_gray);
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText("药师正在仔细审核您的处方，请稍后");

			} else {// 让处方可以点击并且是红色一的

				btn_check_prescription.setVisibility(View.VISIBLE);
				tv_red_text.setVisibility(View.INVISIBLE);
				if (mMedicineLayout != null) {
					mMedicineLayout.setVisibility(View.VISIBLE);
				}
				// Opens the prescription page through ConfigH5Manager with a fixed title and red
				// header; loadUrl stays unset if medicine_advise is null when tapped.
				btn_check_prescription.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(ConsultRecordsDetailActivity.this, "rec_details_yz_prescription");
						HomeH5ConfigBean bean = new HomeH5ConfigBean();
						bean.customTitle = true;
						bean.title = "处方";
						if (mConsultRecordsDetail != null && mConsultRecordsDetail.medicine_advise != null) {
							bean.loadUrl = mConsultRecordsDetail.medicine_advise.recipe_url;
						}
						bean.redHead = true;
						ConfigH5Manager.getInstance().startH5Config(ConsultRecordsDetailActivity.this, bean);
					}
				});
			}

		}
	}

	/**
	 * Created on the first requestYaoUserInfo call and reused afterwards.
	 */
	private FamilyDoctorNetHelper mFamilyDoctorHelper;

	private void requestYaoUserInfo() {
		if (mFamilyDoctorHelper == null) {
			mFamilyDoctorHelper = new FamilyDoctorNetHelper<>();
		}
		// Sends only the public parameters; the reply is handled by YaoUserInfoListener.
		mFamilyDoctorHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().yaowang_userinfo, FamilyDoctorNetHelper.publicParameters(), new YaoUserInfoListener(),
				null);
	}

	/**
	 * Logs the analytics event, then opens YaoWangH5Activity with the bundle's yao_cookie, title
	 * and loadurl entries.
	 */
	private void toYaoH5Activity(Bundle bundle) {
		MobclickAgent.onEvent(this, "rec_details_yz_medical");
		Intent i = new Intent(this, YaoWangH5Activity.class);
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * Expects doctorDetails to be non-null, which the doctor block's click handler checks first.
	 * The progress dialog it shows is dismissed by DoctorDetailListener.
	 */
	private void sendDoctorDetail() {
		ProgressViewDialog.show(getSupportFragmentManager(), ResUtil.getString(R.string.loading_doctor_detail), true);
		if (mDoctorDetailNetHelper == null) {
			mDoctorDetailNetHelper = new FamilyDoctorNetHelper<>();
			mDoctorDetailListener = new DoctorDetailListener();
		}
		HashMap<String, Object> parmas = FamilyDoctorNetHelper.publicParameters();
		parmas.put("doctor_id", mConsultRecordsDetail.doctorDetails.doctor_id);
		mDoctorDetailNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().doctorInfoUrl, parmas, mDoctorDetailListener, null);

	}

	/**
	 * 请求网络获取问诊单详情
	 */
	private void doGetInquryDetail() {

		// InquiryDetailListener dismisses this dialog whatever the outcome.
		ProgressViewDialog.show(getSupportFragmentManager(), false);
		if (mConsultRecordHelper == null) {
			mConsultRecordHelper = new FamilyDoctorNetHelper<>();
		}
		if (mInquiryDetailListener == null) {
			mInquiryDetailListener = new InquiryDetailListener();
		}
		HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
		// Both ids come from the record passed in the intent.
		parameters.put("inquery_id", mConsultRecordsDetail.inqueryId);
		parameters.put("recipe_id", mConsultRecordsDetail.recipeId);
		mConsultRecordHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().inquiry_detail, parameters, mInquiryDetailListener, null);
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * overridePendingTransition is called right after finish so that the closing screen uses these
	 * animations.
	 */
	@Override
	public void onBack() {
		if(isBackHome){
			Intent intent = new Intent(this, HomeSildMenuActivity.class);
			startActivity(intent);
		}

		finish();
		overridePendingTransition(R.anim.activity_left_harf_in, R.anim.activity_right_out);
		MobclickAgent.onEvent(this, "rec_details_yz_back");
	}

	/**
	 * The dialog is dismissed before the destroyed-activity check so it never stays open. ret 1
	 * means success: the JSON object is parsed into DoctorDetailsBean and passed to
	 * DoctorDetailActivity. Any other ret shows the server message, and a null reply shows the
	 * network error toast.
	 */
	private class DoctorDetailListener implements NetDataListener<FamilyDoctorBean> {

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			ProgressViewDialog.dismissDialog();
			if (ActivityUtils.isActivityDestory(ConsultRecordsDetailActivity.this)) {
				return;
			}
			if (data != null) {
				if (data.getRet() == 1) {
					DoctorDetailsBean bean = JSON.parseObject(data.getJsonObject().toString(), DoctorDetailsBean.class);
					Intent i = new Intent(ConsultRecordsDetailActivity.this, DoctorDetailActivity.class);
					i.putExtra("doctorDetailsBean", bean);
					startActivity(i);

				} else {
					ToastUtil.showMessage(data.getMsg());
				}

			} else {
				ToastUtil.showNetErrorMessage();
			}
		}
	}

	public class InquiryDetailListener implements NetDataListener<FamilyDoctorBean> {

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			ProgressViewDialog.dismissDialog();
			// A success reply on a destroyed activity falls into the else branch but shows no
			// toast, since data is non-null and ret is 1.
			if (!ActivityUtils.isActivityDestory(ConsultRecordsDetailActivity.this) && data != null && data.getRet() == 1) {
				doGetItemInfoSuccess(data);
			} else {
				if (data == null) {
					ToastUtil.showNetErrorMessage();
				} else if (1 != data.getRet()) {
					ToastUtil.showMessage(ConsultRecordsDetailActivity.this, data.getMsg());
				}
			}
		}

		/**
		 * Parses the data payload into a new record and runs the three render steps again;
		 * initData stores the record first, so initPhoto and initMedicine read the new one. A null
		 * payload leaves the screen as it is.
		 */
		private void doGetItemInfoSuccess(FamilyDoctorBean data) {
			ConsultResultDetail detail;
			if (data != null && data.getData() != null) {
				detail = JSON.parseObject(data.getData().toString(), ConsultResultDetail.class);
				initData(detail);
				initPhoto();
				initMedicine();
			}
		}
	}
	
	/**
	 * Failures and non-success replies are ignored silently, so mYaoUserCookie keeps its previous
	 * value.
	 */
	private class YaoUserInfoListener implements NetDataListener<FamilyDoctorBean> {

		@Override
		public void onUpdate(FamilyDoctorBean data) {

			if (ActivityUtils.isActivityDestory(ConsultRecordsDetailActivity.this)) {
				return;
			}
			if (data != null && data.getRet() == 1 && data.getData() != null) {
				//这里为了防止网络问题导致的本地没有的情况，先去取以前存下的数据，
				mYaoUserCookie = data.getData().optString("cookie", SharedPreferencesUtils.getYaoUserinfoJson(getApplicationContext()));
				// The chosen value, taken from the reply or from the stored fallback when the
				// reply has no "cookie" key, is saved back so the next fallback uses it.
				SharedPreferencesUtils.savYaoUserInfoJSON(getApplicationContext(), mYaoUserCookie);
			}
		}

	}

}
