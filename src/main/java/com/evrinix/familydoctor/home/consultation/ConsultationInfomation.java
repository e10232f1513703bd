/*
 * Runs a consultation form panel inside a host that must be a HomeNewActivity, since the code
 * casts its context to one. The panel collects age, sex, a description and case photos, sends
 * them, then flips to a success card. A submit tap first checks the user's consultation status,
 * then uploads the photos one at a time and gathers their returned URLs, and last sends the
 * consultation. Replies come back to ConsultationNetListener, whose tag picks the next step. Entry
 * and exit are bounce animations. isAnimationRunning and the call button's enabled state keep taps
 * and back presses out while an animation plays, and resetView clears the shared form state before
 * each entry and after each exit.
 */
package com.evrinix.familydoctor.home.consultation;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.constant.Nums;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.customview.CustomerClickButton;
import com.evrinix.familydoctor.customview.DrawHookView;
import com.evrinix.familydoctor.customview.WheelviewPop;
import com.evrinix.familydoctor.home.HomeNewActivity;
import com.evrinix.familydoctor.home.bean.ConsultPayFee;
import com.evrinix.familydoctor.home.bean.ConsultationSuccess;
import com.evrinix.familydoctor.home.bean.UserRecordsStutas;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.telephonecounseling.UserLesionCaseAdapter;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoChooseActivity;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoInfo;
import com.evrinix.familydoctor.telephonecounseling.album.ViewPhotoActivity;
import com.evrinix.familydoctor.telephonecounseling.net.TelephoneCounselingNetHelper;
import com.evrinix.familydoctor.telephonecounseling.view.MyGridView;
import com.evrinix.familydoctor.telephonecounseling.view.UpLoadView;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.NetworkUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Not a view itself: it looks up children of the consultation view passed in, and it is the click
 * listener for the sex, age and photo-add views.
 */
public class ConsultationInfomation implements OnClickListener {
	private UserLesionCaseAdapter mPhotoAdapter;
	private MyGridView mPhotoGridView;
	private ImageView mPhotoAdd;
	/**
	 * Picked photos followed by an add placeholder. initPhotoView and resetView seed the list with
	 * one PhotoInfo that has no path, and the upload code never sends the last entry. So size()-1
	 * is the number of photos to upload, and size()>1 means the user added at least one.
	 */
	private ArrayList<PhotoInfo> mPhotoList;
	private TextView mSexWoman,mSexMan,mTextViewage,mConsultSalePrice,mConsultWairDoctor;
	private View mContentView,mAgeLayout,mConsultationInfoView,mConsultationSuccessView,mPhotoTipsView,mConsultationHeader;
	private CustomerClickButton mBtnCalling;
	private TextView mConsultPayFee;
	private DrawHookView mHookView;
	private RootActivity mContext;
	/**
	 * Comma-joined URLs from photo uploads, in the order the replies arrive; cancleRequest empties
	 * it so each submit starts fresh.
	 */
	private StringBuffer mPhotoUrl=new StringBuffer(1);
	/**
	 * Index of the last upload reply received, where -1 means none yet; reaching
	 * mPhotoList.size()-2 means every upload has replied.
	 */
	private int mCurrentIndex=-1;
	private ConsultationNetListener mPhotoListener,mConsultationListener;
	private TelephoneCounselingNetHelper mConsultationNetHelper;
	private UpLoadView mLoadView;
	private WheelviewPop mWheelViewPop;
	private EditText mConsultationText;
	private ArrayList<String> mAgeList;
	private View mConsultationView;
	private TextView mConsultationTitle;
	private Button mBack;
	private TextView mConsultationSuccessTipsView;
	private View mConsultationLayoutView;
	private String mDepartmentId;
	/**
	 * Set when the server reports the department busy or not open; initBack then exits without the
	 * unsaved-input dialog. resetView clears it.
	 */
	private boolean isDepartmentPending=false;
	/**
	 * True between animationStart and animationEnd; onBackPress ignores the back key while it is
	 * set.
	 */
	private boolean isAnimationRunning=false;
	private static final String TAG = ConsultationInfomation.class
			.getSimpleName();
	/**
	 * The wheel listener and the loading overlay's cancel handler are wired first. The init calls
	 * must come after initView's lookups, because initEvent, initPhotoView and initAge all use
	 * those views.
	 */
	public ConsultationInfomation(RootActivity mContext,
			View mConsultationView, WheelviewPop mWheelViewPop,
			ArrayList<String> mAgeList) {
		super();
		this.mContext = mContext;
		this.mConsultationView=mConsultationView;
		// This inner layout, not the root passed in, is what the bounce animations move, show and
		// hide.
		mConsultationLayoutView=mConsultationView.findViewById(R.id.consultation_layout);
		this.mWheelViewPop = mWheelViewPop;
		this.mAgeList = mAgeList;
		// Index 45 maps to 35 years in initAge(int), which matches the default mAge; initAge()
		// below replaces it from the user profile.
		this.mWheelViewPop.selectedIndex=45;
		this.mWheelViewPop.offset=3;
		// Each confirmed wheel choice goes through initAge(int), which turns the index into mAge
		// and mAgeType.
		this.mWheelViewPop.wheelPopListener=new  WheelviewPop.WheelPopListener() {
			@Override
			public void ok_click(int index, String str) {
				initAge(index);
			}
		};
		mConsultationNetHelper=new TelephoneCounselingNetHelper();
		
		mLoadView = new UpLoadView(mContext);
		
		// Cancelling the loading overlay aborts the requests in flight and clears upload progress.
		mLoadView.setCancleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleRequest();

			}
		});
		// The tag selects a branch in onUpdate. The status check makes its own listener, tagged
		// consult_pay_fee, in sendDepartmentRequest.
		mPhotoListener=new ConsultationNetListener("case_photo");
		mConsultationListener=new ConsultationNetListener("telephone_consultation");
		mConsultationNetHelper.setmCaseListener(mPhotoListener);
		mConsultationNetHelper.setmConsultationListener(mConsultationListener);

		initView();
		initEvent();
		initPhotoView();
		initAge();

	}

	/**
	 * Restores age and sex from the logged-in user's profile. A nonzero profile age A becomes
	 * wheel index A+10, and zero falls back to 35. The closing initAge(mAge+10) gets the same age
	 * back through the index mapping and sets the label from mAgeList, so mAgeList must hold more
	 * than mAge+10 entries. Example: profile age 28 gives index 38, which gives age 28 and type 2.
	 * Any sex other than M, null included, selects woman.
	 */
	private void initAge() {
		if(GlobalParameters.getInstance().getmUserBean().getData().getUser().getAge()!=0) {
			 mWheelViewPop.selectedIndex=GlobalParameters.getInstance().getmUserBean().getData().getUser().getAge()+10;
			 mAgeType="2";
			 mAge=GlobalParameters.getInstance().getmUserBean().getData().getUser().getAge();
		}else {
			mAge = 35;
			mAgeType="2";
		}
		// This label is replaced straight away by the mAgeList entry that initAge(int) sets.
		mTextViewage.setText(mAge+ResUtil
				.getString(R.string.age_year));
		//初始化性别
		if("M".equals(GlobalParameters.getInstance().getmUserBean().getData().getUser().getSex())) {
			mSexWoman.setSelected(false);
			mSexMan.setSelected(true);
		}else {
			mSexWoman.setSelected(true);
			mSexMan.setSelected(false);
		}
		initAge(mAge+10);
	}

	/**
	 * Declared after the constructor, but Java runs field initializers before the constructor
	 * body, so these defaults are in place when initAge() runs.
	 */
	private int mAge=35;
	private String mAgeType="2";

	/**
	 * Maps a wheel index to an age and an age type. Indices above 10 give type 2 with age
	 * index-10, so index 45 gives 35. Indices 0 to 10 give type 1 with age index+1, so index 5
	 * gives 6. sendConsultationRequest sends both values as they are.
	 */
	private void initAge(int index) {
		
		if(index>10) {
			mAgeType="2";
			mAge=index-10;
		}else {
			mAgeType="1";
			mAge=index+1;
		}
		mWheelViewPop.selectedIndex=index;
		mWheelViewPop.setSelectedIndex(index);
		mTextViewage.setText(mAgeList.get(index));
		
	}

	/**
	 * Hides the loading overlay, cancels the helper's pending requests, and resets mCurrentIndex
	 * and mPhotoUrl so the next submit counts uploads from zero. Runs on user cancel, on every
	 * failed reply, on a successful consultation and in resetView.
	 */
	private void cancleRequest() {
		mLoadView.dismissUpLoadView();
		if(mConsultationNetHelper!=null) {
			mConsultationNetHelper.cancelPendingRequests();
		}
		mCurrentIndex=-1;
		mPhotoUrl.delete(0, mPhotoUrl.length());
	}

	private void initView() {
		mSexMan=(TextView)mConsultationView.findViewById(R.id.consultation_man);
		mSexWoman=(TextView)mConsultationView.findViewById(R.id.consultation_woman);
		mAgeLayout=mConsultationView.findViewById(R.id.consultation_age_layout);
		mTextViewage=(TextView)mConsultationView.findViewById(R.id.age_text);
		mContentView= mConsultationView.findViewById(R.id.consultation_all);
		mHookView = (DrawHookView)mConsultationView.findViewById(R.id.consultation_success_animation);
		mBtnCalling = (CustomerClickButton) mConsultationView
				.findViewById(R.id.btn_calling);
		 mConsultationText=(EditText)mConsultationView.findViewById(R.id.user_condition_description);
		 mConsultationTitle=(TextView)mConsultationView.findViewById(R.id.consultation_department_title);
		 mConsultationHeader=mConsultationView.findViewById(R.id.consultation_header);
		 mBack=(Button)mConsultationView.findViewById(R.id.consultation_back);
		 mPhotoAdd=(ImageView)mConsultationView.findViewById(R.id.photo_add_icon);
		 mPhotoGridView=(MyGridView)mConsultationView.findViewById(R.id.consultation_photo_layout);
		 mPhotoTipsView=mConsultationView.findViewById(R.id.consultation_photo_tips);
		 mConsultationInfoView=mConsultationView.findViewById(R.id.consultation_collect_info);
		 mConsultationSuccessView=mConsultationView.findViewById(R.id.consultation_info_success);
		 mConsultationSuccessTipsView=(TextView)mConsultationView.findViewById(R.id.consultation_success_tips);
		 mConsultPayFee=(TextView)mConsultationView.findViewById(R.id.consultation_user_tips);
		 mConsultSalePrice=(TextView)mConsultationView.findViewById(R.id.consultation_sale_price);
		 mConsultWairDoctor=(TextView)mConsultationView.findViewById(R.id.consultation_wait_doctor);
	}
	/**
	 * Parses mDepartmentId again for each comparison, so a null or non-numeric id throws
	 * NumberFormatException. Only ids 1, 3, 4, 7 and 8 have titles; any other id leaves the
	 * earlier title on screen.
	 */
	private void inittitle() {
		if (Integer.valueOf(mDepartmentId) == 1) {
			
			mConsultationTitle.setText(ResUtil.getString(R.string.department_gynecologic));
		} else if (Integer.valueOf(mDepartmentId) == 8) {
			mConsultationTitle.setText(ResUtil.getString(R.string.department_surgical));
		} else if (Integer.valueOf(mDepartmentId) == 7) {
			mConsultationTitle.setText(ResUtil.getString(R.string.department_medicine));
		} else if(Integer.valueOf(mDepartmentId) == 4){
			mConsultationTitle.setText(ResUtil.getString(R.string.department_general));
		}else if(Integer.valueOf(mDepartmentId) == 3){
			mConsultationTitle.setText(ResUtil.getString(R.string.department_pediatrics));
		}
	}
	/**
	 * The call button gets no handler here. bounceInDown, the flip animations and BounceOutUp each
	 * rebind it as the panel changes state.
	 */
	private void initEvent() {
		mAgeLayout.setOnClickListener(this);
		mSexMan.setOnClickListener(this);
		mSexWoman.setOnClickListener(this);
		mBack.setOnClickListener(mBackListener);
		mPhotoAdd.setOnClickListener(this);
		
	}

	/**
	 * Called in pairs around the animations. Disabling the call button blocks a second submit or
	 * exit mid-animation, and the flag makes onBackPress ignore the key.
	 */
	private void animationStart() {
		 isAnimationRunning=true;
		 mBtnCalling.setEnabled(false);
	}
	private void animationEnd() {
		isAnimationRunning=false;
		mBtnCalling.setEnabled(true);
	}
	private OnClickListener mBackListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			initBack();
		}

	};

	/**
	 * Second step of a submit. With N photos plus the placeholder it starts N uploads and returns;
	 * the case_photo branch sends the consultation once all N have replied. With no photos it
	 * sends the consultation at once with an empty photos value. Example: three entries start two
	 * uploads, and the reply that raises mCurrentIndex to 1 triggers the send.
	 */
	public void sendConsultationPhotoRequest(String id) {
		mDepartmentId=id;
		LogUtils.d(TAG, "current departmentId:"+id);
		if (mPhotoList.size()>1) {
			for (int i = 0; i <mPhotoList.size()-1; i++) {//最后一个add不上传
				SendUploadPhoto.getInstance().sendUploadPhoto(mContext, "bl", mConsultationNetHelper, mPhotoList.get(i));
			}
		}else{
			sendConsultationRequest(id);
		}
	}

	/**
	 * Last step of a submit. It posts the description, age type, age, sex and joined photo URLs
	 * for the department, and the reply goes to the telephone_consultation listener. Sex is F
	 * unless the man view is selected.
	 */
	public void sendConsultationRequest(String id) {
		HashMap<String, Object> param=mConsultationNetHelper.publicParameters();
		// If reading the description throws, the error is only logged and the request goes out
		// without desc.
		try {
			param.put("desc",  mConsultationText.getText().toString());
		} catch (Exception e) {
			LogUtils.e(TAG,"description encode wrong");
		}
		param.put("age_type", mAgeType);
		param.put("age", mAge);
		if(mSexMan.isSelected()) {
			param.put("sex", "M");
		}else {
			param.put("sex", "F");
		}
		 param.put("photos",mPhotoUrl.toString());
		 param.put("department_id", id);
		 mConsultationNetHelper.sendTelePhoneConsultationRequest(mContext, param);
	}
	/**
	 * First step of a submit, bound to the call button by bounceInDown. Offline, it only shows a
	 * toast. Online, it shows the loading overlay and sends the status check through a new helper,
	 * and the reply lands in the consult_pay_fee branch.
	 */
	private void sendDepartmentRequest() {
		LogUtils.e("age="+mAge+"agetype="+mAgeType);
		if (NetworkUtils.isHaveInternet(mContext)) {
			mLoadView.displayLoadView();
			FamilyDoctorNetHelper<FamilyDoctorBean> mDepartmentHelper = new FamilyDoctorNetHelper<>();
			ConsultationNetListener departmentListener=new ConsultationNetListener("consult_pay_fee");
			HashMap<String, Object> params = mDepartmentHelper.publicParameters();
			mDepartmentHelper.commonSendRequest(mContext, ConfigNetwork
					.getInstance().domainUrl, ConfigNetwork.getInstance().checkInquery, params,
					departmentListener, null);
		} else {
			ToastUtil.showNetErrorMessage();
		}
	}
	/**
	 * Decides whether a submit goes on. It moves to photo upload only when msg is empty and bean
	 * is null or has a status other than 1, 2 or 3. Otherwise it hides the overlay, marks the
	 * department pending and shows msg in a two-button dialog, or bean's tip when msg is null.
	 * Confirm opens the consultation records and closes the panel as a success.
	 */
	public void inqueryDepart(UserRecordsStutas bean, String msg) {
		if(TextUtils.isEmpty(msg)&&(bean==null||(!(bean.getStatus()==3||bean.getStatus()==1||bean.getStatus()==2)))) {
			sendConsultationPhotoRequest(mDepartmentId);
		}else {//科室没有开通
			mLoadView.dismissUpLoadView();
			isDepartmentPending=true;
			String msgContent=(msg==null)?bean.getTip():msg;
			PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", msgContent, mContext, ResUtil.getString(R.string.cancle), ResUtil.getString(R.string.confirm), 
				new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PublicDialogUtils.getInstance().dismissDialog();
				}
			},new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent i = new Intent(mContext,ConsultRecordsActivity.class);
					mContext.startActivity(i);
					PublicDialogUtils.getInstance().dismissDialog();
					BounceOutUp(mConsultationLayoutView,true);
				}
			});
		}
	}
	/**
	 * First half of the success flip: a 200 ms turn of the content view from 0 to -90 degrees,
	 * which leaves it edge-on. At that point the form is hidden and the success card shown. The
	 * second half then turns from 90 back to 0, so the card comes in from the far side.
	 */
	private void rotate0to90(View view) {
		applyRotation(200L,view, 0.0f, -90.0f,new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				((HomeNewActivity) mContext).index_btn_change(R.mipmap.consultation_back_home,500L,mBtnCalling);
				animationStart();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rotate90t0(mContentView);
				 mConsultationInfoView.setVisibility(View.INVISIBLE);
				 mConsultationSuccessView.setVisibility(View.VISIBLE);
				 // An empty click listener makes the success card clickable, so it takes taps on
				 // its area instead of passing them to views behind it.
				 mConsultationSuccessView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}});
	
	}
	/**
	 * Second half of the flip, 300 ms. Only when it ends is the call button enabled again, the
	 * check mark animated, the header hidden, and the button rebound to leave the panel as a
	 * success.
	 */
	private void rotate90t0(View mContentView) {
		applyRotation(300L,mContentView, 90.0f, 0.0f,new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationEnd();
				mHookView.animationStart();
				mConsultationHeader.setVisibility(View.INVISIBLE);
				mBtnCalling.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BounceOutUp(mConsultationLayoutView,true);
					}
				});
			}});
	}
	/**
	 * 绕视图中心的3D旋转动画
	 */
	private void applyRotation(Long duration,View view, float start, float end,Animation.AnimationListener listener) {
		// The pivot is the view's centre, read when the call runs. A view not yet laid out has
		// width and height 0, so it would turn about its top-left corner.
		float centerX = view.getWidth() / 2.0f;
		float centerY = view.getHeight() / 2.0f;

		// 构建3D旋转动画对象
		Rotate3dAnimation rotation = new Rotate3dAnimation(mContext, start, end,
				centerX, centerY, 1, true);

		// 设置动画持续时间
		rotation.setDuration(duration);

		// 动画完成后保持完成的状态
		rotation.setFillAfter(true);
		// 设置一个Interpolator
		rotation.setInterpolator(new AccelerateInterpolator());
		// With a null listener the rotation simply runs with no callbacks.
		if(listener!=null) {
			rotation.setAnimationListener(listener);
		}
		view.startAnimation(rotation);
	}
	/**
	 * A flip built from ObjectAnimators instead of Rotate3dAnimation. The form turns from 0 to 90
	 * in 100 ms and is hidden, then the success card turns from 90 to 0 in 300 ms. Its end state
	 * matches rotate90t0, except that it also sets the button background directly.
	 */
	private void rotateRighttoLeft(){
		 RotateRigthtoLeft(mConsultationInfoView, new AnimationListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animationStart();
			}
			@Override
			public void onAnimationEnd(Animator animation) {
					 mConsultationInfoView.setVisibility(View.INVISIBLE);
					 RotateLefttoRight( mConsultationSuccessView, new AnimationListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							 mConsultationSuccessView.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
									}
								});
							 mConsultationInfoView.setVisibility(View.INVISIBLE);
							 mConsultationSuccessView.setVisibility(View.VISIBLE);
							super.onAnimationStart(animation);
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							mBtnCalling.setBackgroundResource(R.mipmap.consultation_back_home);
							animationEnd();
							mHookView.animationStart();
							mConsultationHeader.setVisibility(View.INVISIBLE);
							mBtnCalling.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									BounceOutUp(mConsultationLayoutView,true);
								}
							});
							super.onAnimationEnd(animation);
						}
					});
			}
		});
	}
	/**
	 * Public way to open the panel for a department. The form is reset and the check mark cleared
	 * before the drop-in, so nothing from an earlier visit shows. The call button gets
	 * sendDepartmentRequest only once the animation has ended.
	 */
	public void bounceInDown(String departmentId) {
		mDepartmentId=departmentId;
		inittitle();
		resetView();//重置页面：图片信息，描述，reset所有view；
		mHookView.animationClear();//消除对号动画效果
		BounceInDown(mConsultationLayoutView,//进入动画
				new AnimationListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						animationStart();//设置不可点击
						((HomeNewActivity)mContext).index_btn_change(R.mipmap.consultation_commit,500L,mBtnCalling);
						mConsultationHeader.setVisibility(View.VISIBLE);//显示咨询界面头部
						mConsultationLayoutView.setVisibility(View.VISIBLE);//显示咨询界面
						((HomeNewActivity)mContext).setOfficeButtonCanClick(false);
						super.onAnimationStart(animation);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
	
		    			animationEnd();//设置按钮可以点击
		    			((HomeNewActivity)mContext).hideOfficeButton();//隐藏科室信息界面
		    			((HomeNewActivity)mContext).setOfficeButtonCanClick(true);//可以点击科室信息界面
		    			mConsultationLayoutView.setVisibility(View.VISIBLE);//显示主界面
	    				mConsultationInfoView.setVisibility(View.VISIBLE);//显示咨询信息界面
	    				mConsultationSuccessView.setVisibility(View.INVISIBLE);//隐藏成功界面
	    				mBtnCalling.setOnClickListener(new OnClickListener() {//设置按钮点击事件

							@Override
							public void onClick(View v) {
								sendDepartmentRequest();//判断科室是否开通
							}
						});

					}
				});
	}

	/**
	 * Type 0 builds HTML from the front text, the work time in colour and the end text; any other
	 * type shows the end text alone. A null bean only logs, leaving the tips empty as resetView
	 * left them.
	 */
	private void initConsultationSuccessView(ConsultationSuccess bean) {
		if (bean != null) {
			if (bean.getType()==0) {
				mConsultationSuccessTipsView.setText(Html.fromHtml(bean.getFront_text() + "<font color=\"0xf08478\">" + bean.getWork_time() + "</font>" + bean.getEnd_text()));
		    }else{
		    	mConsultationSuccessTipsView.setText(bean.getEnd_text());
		    }

		} else {
			LogUtils.d(TAG, "consultation error: initConsultationSuccessView");
		}

	}

	/**
	 * One class serves all three requests, and mTag picks the branch. A reply counts as success
	 * only when it is non-null and ret is 1; any other reply first calls cancleRequest.
	 */
	private class ConsultationNetListener implements
			NetDataListener<FamilyDoctorBean> {
		private String mTag;
		public ConsultationNetListener(String tag) {
			mTag=tag;
		}
		@Override
		public void onUpdate(FamilyDoctorBean data) {
			
			if (data != null && data.getRet() == 1) {
				if ("case_photo".equals(mTag)) {
					// The first URL goes in bare and later ones with a leading comma, so two
					// uploads give u0, then u0,u1.
					mCurrentIndex++;
					if (mCurrentIndex==0) {
						mPhotoUrl.append(data.getResponeData());
					}else{
						mPhotoUrl.append("," + data.getResponeData());
					}
					// size()-2 is the index of the last upload, because the list's last entry is
					// the placeholder; reaching it sends the consultation.
					if (mCurrentIndex==mPhotoList.size()-2) {
						
						sendConsultationRequest(mDepartmentId);
					}
				}else if("telephone_consultation".equals(mTag)){

				LogUtils.d(TAG,"mTag:"+mTag+"success:"+((data != null)?data.getMsg():"data =null"));
				cancleRequest();//关闭请求，这期间用户可能会点击返回

					// getData() is parsed from JSON into ConsultationSuccess, and the flip then
					// shows the filled success card.
					ConsultationSuccess bean = JSON.parseObject(data.getData().toString(),ConsultationSuccess.class);
					initConsultationSuccessView(bean);//初始化界面
					rotate0to90(mContentView);
					
				}else if("consult_pay_fee".equals(mTag)){
					// Does nothing once the host activity is destroyed, so no dialog or further
					// request starts on a closed screen.
					if(!(ActivityUtils.isActivityDestory(mContext))){
						if (data != null && data.getRet() == 1) {
							// No data means no status to check, so the flow goes straight to photo
							// upload. When the data parses, inqueryDepart decides what happens; a
							// parse exception is only logged.
							if (data.getData() != null) {
								try {
									UserRecordsStutas mUserStatus;
									mUserStatus = JSON.parseObject(data.getData().toString(), UserRecordsStutas.class);
									if (mUserStatus != null) {
										inqueryDepart(mUserStatus,null);
										LogUtils.e("UserRecordsStutas:"+mUserStatus.toString());
									}
								} catch (Exception e) {
									LogUtils.e("UserRecordsStutas", "Json Error");
								}
							}else {
								sendConsultationPhotoRequest(mDepartmentId);
							}
						}else {

							ToastUtil.showNetErrorMessage();
							cancleRequest();
							LogUtils.e("departmentListener==null");
						}
					}

				}
			} else {
				// A null reply shows the network-error toast. A reply with a message shows that
				// message, except for two codes on the consultation request.
				cancleRequest();
				if (data==null) {
					ToastUtil.showNetErrorMessage();
				}
				if (data!=null&&!TextUtils.isEmpty(data.getMsg())) {
					// Shows a one-button notice and marks the department pending, so back exits
					// without the unsaved-input dialog.
					if ("telephone_consultation".equals(mTag)&&data.getRet()==6007) {//正在咨询
						PublicDialogUtils.getInstance().showOneButtonAlertDialog("",
								ResUtil.getString(R.string.department_depending),
								mContext, ResUtil.getString(R.string.i_know), new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										PublicDialogUtils.getInstance().dismissDialog();
									}
								}, true);
						isDepartmentPending=true;
					}else if ("telephone_consultation".equals(mTag)&&data.getRet()==1011) {//科室未开通
						
				        // With a non-empty msg, inqueryDepart always takes its dialog branch,
				        // which offers the records screen.
				        inqueryDepart(null,data.getMsg());
						isDepartmentPending=true;
					}
					else{
						ToastUtil.showMessage(data.getMsg());
					}
				}
				LogUtils.d(TAG,"mTag:"+mTag+"error:"+((data != null)?data.getMsg():""));
			}

		}
	}

	/**
	 * Handles the views registered in initEvent. The sex views exclude each other, and their
	 * selected state is what sendConsultationRequest reads. The grid id shares the photo-add case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.consultation_woman:
			mSexWoman.setSelected(true);
			mSexMan.setSelected(false);
			break;
		case R.id.consultation_man:
			mSexWoman.setSelected(false);
			mSexMan.setSelected(true);
			break;
		case R.id.consultation_age_layout:
			popWheelView();
			break;
		case R.id.photo_add_icon:
		case R.id.consultation_photo_layout:
			startPhotoChoose();
			MobclickAgent.onEvent(mContext, "call_uploadPic3");
			break;

		default:
			break;
		}
	}
	/**
	 * First hides the soft keyboard of the focused view, such as the description field, then shows
	 * the wheel only if it is not already showing.
	 */
	private void popWheelView()
	{
        if(mContext.getCurrentFocus()!=null&&mContext.getCurrentFocus().getWindowToken()!=null){
        	InputMethodManager imm = (InputMethodManager) FamilyDoctorApplication.getApp().getSystemService(FamilyDoctorApplication.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(),0);
        }
		if (!mWheelViewPop.isShowing()) {
			mWheelViewPop.show();
		}
	}

	/**
	 * Seeds the list with one PhotoInfo that has no path. Tapping an entry with no mobile path
	 * opens the chooser. Tapping a photo opens the viewer, titled with position+1 over the photo
	 * count: position 0 in a three-entry list gives 1/2.
	 */
	private void initPhotoView() {
		mPhotoList=new ArrayList<PhotoInfo>();
		PhotoInfo photoInfo = new PhotoInfo(0, null, null);
		mPhotoList.add(photoInfo);
		mPhotoAdapter=new UserLesionCaseAdapter(mContext, mPhotoList);
		mPhotoGridView.setAdapter(mPhotoAdapter);
		mPhotoGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(TextUtils.isEmpty(mPhotoList.get(position).getMoiblePath())) {
					startPhotoChoose();
				}else {
					int index=position+1;
					int mark =mPhotoList.size()-1;
					viewPhoto(index+"/"+mark,position);
				}
			}
		});
		
	}
	 /**
	  * Returns the panel to a blank form with the form side facing and the panel hidden. It drops
	  * request state, restores profile age and sex, keeps only the placeholder photo, and clears
	  * the description and success tips. bounceInDown calls it before entry and BounceOutUp after
	  * every exit.
	  */
	 public void resetView(){
		View scroll=mConsultationView.findViewById(R.id.consultation_content);
		// Scrolls the form back to the top so a new visit starts at the first field.
		scroll.scrollTo(0, 0);
		isDepartmentPending=false;
		cancleRequest();
		initAge();
		mPhotoList.clear();
		PhotoInfo photoInfo = new PhotoInfo(0, null, null);
		mPhotoList.add(photoInfo);
		initPhotoGridView();
		mConsultationText.setText("");
		mConsultationSuccessTipsView.setText("");
		ConsultationAnimation.reset(mConsultationLayoutView);
		ConsultationAnimation.reset(mConsultationSuccessView);
		mConsultationLayoutView.setVisibility(View.INVISIBLE);
		mConsultationSuccessView.setVisibility(View.INVISIBLE);
		mConsultationInfoView.setVisibility(View.VISIBLE);

	}
	/**
	 * Hands the current list to the chooser; the result comes back through onActivityResult under
	 * REQUESTCODE_ALBUM_CASE.
	 */
	private void startPhotoChoose() {
		Intent i = new Intent(mContext,
				PhotoChooseActivity.class);
		i.putParcelableArrayListExtra("choosed_album_photo", mPhotoList);
		mContext.startActivityForResult(i, Nums.REQUESTCODE_ALBUM_CASE);
	}
	/**
	 * The animation wrappers follow one pattern: build the animator from ConsultationAnimation,
	 * ease in and out, set the duration, attach the listener and start.
	 */
	public void BounceInDown(View target,AnimationListener l) {
		ObjectAnimator animator = ConsultationAnimation.BounceInDownAnimator(target);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(500);
		animator.addListener(l);
		animator.start();
	}
	/**
	 * Exit animation. With isSuccess true it swaps in the news icon and, at the end, hands control
	 * back through officeToIndexStart. Otherwise it shows the department view again and rebinds
	 * the call button to officeToIndexBack. resetView runs after the exit in both cases.
	 */
	public void BounceOutUp(final View target,final boolean isSuccess) {
		ObjectAnimator animator = ConsultationAnimation.BounceOutUpAnimator(target);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(500);
		animator.addListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (!isSuccess) {//非成功咨询
					((HomeNewActivity)mContext).index_btn_change(R.mipmap.depart_icon_cancel,500L,mBtnCalling);
					((HomeNewActivity)mContext).displayOfficeButton();//显示科室信息界面
				}else {
					((HomeNewActivity)mContext).index_btn_change(R.mipmap.homepage_news_icon,500L,mBtnCalling);
				}
				animationStart();
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
    			animationEnd();
				resetView();
				if(isSuccess) {
					mConsultationLayoutView.setVisibility(View.INVISIBLE);
					((HomeNewActivity)mContext).officeToIndexStart();
				}else {
					mConsultationLayoutView.setVisibility(View.INVISIBLE);
					mBtnCalling.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((HomeNewActivity)mContext).officeToIndexBack();
						}
					});
				}
			}
		});
		animator.start();
	}
	public void BounceOutRight(View target,AnimationListener l) {
		ObjectAnimator animator = ConsultationAnimation.BounceOutRightAnimator(target);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		 animator.setDuration(500);
		 animator.addListener(l);
		  animator.start();
	}
	/**
	 * A quick 100 ms turn to edge-on, paired with the 300 ms RotateLefttoRight in
	 * rotateRighttoLeft.
	 */
	public void RotateRigthtoLeft(View target,AnimationListener l){
		ObjectAnimator animator =ConsultationAnimation.RotateRigthtoLeft(target, 0, 90);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(100);
		animator.addListener(l);
		animator.start();
	}
	public void RotateLefttoRight(View target,AnimationListener l){
		ObjectAnimator animator = ConsultationAnimation.RotateLefttoRight(target, 90, 0);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(300);
		animator.addListener(l);
		animator.start();
	}
	 /**
	  * Back-key hook for the host, ignored while an animation runs. An open age wheel closes
	  * first. With the panel shown, a visible loading overlay is cancelled; only when there is
	  * neither does the panel exit through initBack. With the panel hidden, the key is only
	  * logged.
	  */
	 public void onBackPress() {
		 LogUtils.d(TAG, "onBackPress");
		 if (!isAnimationRunning) {
			 if (mWheelViewPop!=null&&mWheelViewPop.isShowing()) {
				 mWheelViewPop.close();
			 }else if (mConsultationLayoutView.getVisibility()==View.VISIBLE) {
				 if(!mLoadView.isDissmiss()){
					 cancleRequest();
					 mLoadView.dismissUpLoadView();
				 }else{
					 initBack();
				 }
			
			 }	else {
				LogUtils.d(TAG, "onBackPress");
			}
		 }		
		
	}
	/**
	 * A visible success card exits as a success with no prompt. On the form, a pending department
	 * exits at once. Any added photo or description text first asks whether to stay or leave, and
	 * an untouched form exits at once.
	 */
	private void initBack() {
		if (mConsultationSuccessView.getVisibility() == View.VISIBLE) {
			BounceOutUp(mConsultationLayoutView, true);
		}else if (mConsultationLayoutView.getVisibility() ==View.VISIBLE) {

			if (isDepartmentPending) {
				BounceOutUp(mConsultationLayoutView, false);
			}
			else{
				if (mPhotoList.size()>1||!TextUtils.isEmpty(mConsultationText.getText())) {
					PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", ResUtil.getString(R.string.consultation_no_commit), mContext, ResUtil.getString(R.string.consultation_stay), ResUtil.getColor(R.color.color_dialog_btn), ResUtil.getString(R.string.consultation_leave), ResUtil.getColor(R.color.color_dialog_btn),
							new OnClickListener() {
								
								@Override
								public void onClick(View v) {
								
									PublicDialogUtils.getInstance().dismissDialog();
								}
							}, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
								
									BounceOutUp(mConsultationLayoutView, false);
									PublicDialogUtils.getInstance().dismissDialog();
								}
							});
				}else{
					BounceOutUp(mConsultationLayoutView, false);
				}
			}
		}		
	}
	/**
	 * Only a result equal to setResultCode (15) is applied. For the chooser's request code, the
	 * returned list replaces mPhotoList and the grid refreshes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode== setResultCode) {
			switch (requestCode) {
			case Nums.REQUESTCODE_ALBUM_CASE:
				MobclickAgent.onEvent(mContext, "call_uploadPic2");
				@SuppressWarnings("unchecked")
				ArrayList<PhotoInfo> photos = (ArrayList<PhotoInfo>) data.getExtras().get("choosed_album_photo");
				mPhotoList.clear();
				// Cleared and refilled rather than reassigned, so mPhotoList stays the same object
				// the grid adapter was built with.
				mPhotoList.addAll(0, photos);
				initPhotoGridView();
				break;

			default:
				break;
			}

		}
	}
	
	
	/**
	 * More than one entry means at least one real photo, so the grid shows; with only the
	 * placeholder, the tips show.
	 */
	private void initPhotoGridView() {
		mPhotoAdapter.notifyDataSetChanged();
		if (mPhotoList != null && mPhotoList.size() > 1) {
			mPhotoTipsView.setVisibility(View.GONE);
			mPhotoGridView.setVisibility(View.VISIBLE);
		} else {
			mPhotoGridView.setVisibility(View.GONE);
			mPhotoTipsView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Opens the viewer on the whole list at the tapped position, with request code 13.
	 */
	private void viewPhoto(String title,int position) {
		Intent viewphoto = new Intent(mContext, ViewPhotoActivity.class);
		viewphoto.putParcelableArrayListExtra("choosed_album_photo", mPhotoList);
		viewphoto.putExtra("title", title);
		viewphoto.putExtra("position", position);
		mContext.startActivityForResult(viewphoto, 13);

	}

	/**
	 * The result code a returning activity must set for onActivityResult to use its data.
	 */
	private int setResultCode=15;

	/**
	 * Fills the fee line. Paint flags are reset to 0 first so a strikethrough from an earlier call
	 * does not carry over. srv_type 1 picks the one_times suffix, and any other value picks
	 * one_minutes. When the display price is present, not the text null, and differs from the sale
	 * price, it is struck through and the sale price is shown split around it. Example: display 50
	 * and sale 30 show 50 struck and 30 with the unit. Otherwise one plain line shows the sale
	 * price, unit and suffix, and a null fee shows the generic tips.
	 */
	public void initConsultPayFee(ConsultPayFee feepay) {
		if (mConsultPayFee==null) {
			LogUtils.e("initConsultPayFee ==null");
		}else{
			mConsultPayFee.getPaint().setFlags(0);
			if (feepay!=null) {
				String mTypeTips ;
				if (feepay.getSrv_type()==1) {
					mTypeTips=ResUtil.getString(R.string.one_times);
				}else{
					mTypeTips=ResUtil.getString(R.string.one_minutes);
				}
				if (feepay.getDisplay_price() != null&&!"null".equals(feepay.getDisplay_price())&&!TextUtils.isEmpty(feepay.getDisplay_price())&&!feepay.getDisplay_price().equals(feepay.getSale_price())) {
					mConsultPayFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					mConsultPayFee.getPaint().setAntiAlias(true);
					mConsultPayFee.setText(String.format(ResUtil.getString(R.string.original_cost), feepay.getDisplay_price()));
					mConsultSalePrice.setText(feepay.getSale_price()+ResUtil.getString(R.string.monetary_unit)+"(");
					mConsultWairDoctor.setText(")"+mTypeTips+ResUtil.getString(R.string.wait_for_doctor));
				}else{
					mConsultPayFee.setText(feepay.getSale_price()+ResUtil.getString(R.string.monetary_unit)+mTypeTips+ResUtil.getString(R.string.wait_for_doctor));
					mConsultSalePrice.setText("");
					mConsultWairDoctor.setText("");
				}

			}else{
				mConsultPayFee.setText(ResUtil.getString(R.string.consultation_tips));
				mConsultSalePrice.setText("");
				mConsultWairDoctor.setText("");
			}
		}
	
	}
}
