/*
 * Confirms that an image-text or video consultation was submitted, using the ConsultationSuccess
 * from the intent. Type 0 shows working hours. Any other type plays a glass animation, and type 1
 * also polls the inquiry status through InquiryStatusWatch after a delay. Updates pass from
 * InqiryStatus to deliveryRequest: status 3 opens the inquiry and finishes, and status 5 shows a
 * toast and stops polling. onStop cancels polling, and onRestart restarts it unless the last
 * status was 5.
 */
package com.evrinix.familydoctor.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.home.bean.ConsultationSuccess;
import com.evrinix.familydoctor.home.bean.InquiryStatusandDocInfo;
import com.evrinix.familydoctor.home.consultation.InquiryStatusWatch;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

/**
 * 功能：图文或视频问诊提交成功界面
 */
public class SubmitSuccessActivity extends BaseActivity {

    private static final String TAG = SubmitSuccessActivity.class.getSimpleName();
    private ImageView consultationGlassImg;
    private AnimationDrawable mGlassAnimation;
    private TextView workTimeText;
    private TextView consultationSuccessTips;
    private Button backBtn;
    /**
     * Delay in milliseconds before each polling start, so the first query comes six seconds after
     * scheduling.
     */
    private static final int POLLING_DELAY_TIME = 6000;
    private ConsultationSuccess consultationSuccess;

    private InquiryStatusWatch mInquiryStatusWatch;
    private InquiryStatusandDocInfo mInquiryDocInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_submitsuccess);
        dismissHeader();
        initView();
        process();
    }

    public void process() {
        if (getIntent() != null) {
            // Stays null without the extra, and then initConsultationSuccessView shows nothing.
            consultationSuccess = (ConsultationSuccess) getIntent().getSerializableExtra("consultationSuccess");
        }
        initConsultationSuccessView(consultationSuccess);
    }

    /**
     * 初始化图文，视频问诊成功提交后界面显示
     *
     * @param consultationSuccess 提交成功接口的返回实体类
     */
    private void initConsultationSuccessView(ConsultationSuccess consultationSuccess) {
        if (consultationSuccess != null) {
            if (consultationSuccess.getType() == 0) {
                consultationGlassImg.setVisibility(View.GONE);
                workTimeText.setVisibility(View.VISIBLE);
                // Appends the work time in a coloured font span after the front text. For example,
                // front "Hours:" and time "9-18" give "Hours:<font ...> 9-18</font>".
                workTimeText.setText(Html.fromHtml(consultationSuccess.getFront_text() + "<font color=\"0xf08478\"> " + consultationSuccess.getWork_time() + "</font>"));
                consultationSuccessTips.setText(consultationSuccess.getEnd_text());
            } else {
                consultationGlassImg.setVisibility(View.VISIBLE);
                mGlassAnimation.start();
                workTimeText.setVisibility(View.GONE);
                consultationSuccessTips.setText(consultationSuccess.getEnd_text());
                // Polling is scheduled only for type 1; other non-zero types still animate but
                // only log an error.
                pollingInquiryStatus();
            }
        }
    }

    /**
     * 六秒延时后Polling
     */
    private void pollingInquiryStatus() {
        if (consultationSuccess != null && consultationSuccess.getType() == 1) {
            // The no-argument Handler binds to the calling thread's looper, here the main thread.
            // Each call creates a new InquiryStatusWatch and replaces the previous one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the query if the activity started finishing during the delay.
                    if (!isFinishing()) {
                        mInquiryStatusWatch = new InquiryStatusWatch(SubmitSuccessActivity.this, new InqiryStatus());
                        mInquiryStatusWatch.queryInquiryStatus(consultationSuccess.getInquery_id());
                    }

                }
            }, POLLING_DELAY_TIME);
        } else {
            LogUtils.e(TAG, "inqiry  status= error");
        }
    }


    public void initView() {
        consultationGlassImg = (ImageView) findViewById(R.id.consultation_glass_animation);
        // The view's background must be an AnimationDrawable, or this cast throws.
        mGlassAnimation = (AnimationDrawable) consultationGlassImg.getBackground();
        workTimeText = (TextView) findViewById(R.id.work_time_text);
        consultationSuccessTips = (TextView) findViewById(R.id.consultation_success_tips);
        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this screen goes to the consultation records and removes this screen
                // from the back stack.
                Intent intent = new Intent(SubmitSuccessActivity.this, ConsultRecordsActivity.class);
                startActivity(intent);
                SubmitSuccessActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 进入诊单
     *
     * @param inquiryDocInfo 图文或视频轮询信息返回实体类
     */
    private void deliveryRequest(InquiryStatusandDocInfo inquiryDocInfo) {
        // Recording the latest info lets updataInquery compare the next status against it and lets
        // onRestart see status 5.
        mInquiryDocInfo = inquiryDocInfo;
        // Status 3 passes the info and inquiry id to startInquiry, cancels polling and finishes.
        // Any other status except 5 is only recorded.
        if (inquiryDocInfo.status == 3) {
            Bundle mArgs = new Bundle();
            mArgs.putParcelable("inquiryStatus", inquiryDocInfo);
            mArgs.putString("inquiry_id", consultationSuccess.getInquery_id());
            mInquiryStatusWatch.startInquiry(mArgs);
            mInquiryStatusWatch.cancleTask();
            finish();
        } else if (inquiryDocInfo.status == 5) {
            ToastUtil.showMessage("诊单已取消");
            mInquiryStatusWatch.cancleTask();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts polling after the user returns, unless polling never began or the inquiry was
        // cancelled with status 5.
        if (mInquiryStatusWatch != null && (mInquiryDocInfo == null || mInquiryDocInfo.status != 5)) {
            pollingInquiryStatus();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while the screen is not visible; onRestart schedules it again.
        if (mInquiryStatusWatch != null) {
            mInquiryStatusWatch.cancleTask();
        }
    }

    private class InqiryStatus implements InquiryStatusWatch.InqueryStatus {

        @Override
        public void updataInquery(InquiryStatusandDocInfo inquiryDocInfo) {
            LogUtils.d(TAG, "polling back");
            LogUtils.e(TAG, "上次诊单状态=" + (mInquiryDocInfo != null ? mInquiryDocInfo.status : ""));
            // The first update is always delivered, and later ones only when the status changes.
            // For example, statuses 1, 1, 3 deliver the first 1, log the second 1 and deliver 3.
            // The second check sees the freshly stored first update as unchanged, so that update
            // is not delivered twice.
            if (inquiryDocInfo != null && mInquiryStatusWatch != null) {
                if (mInquiryDocInfo == null) {
                    deliveryRequest(inquiryDocInfo);
                }
                if (mInquiryDocInfo != null && mInquiryDocInfo.status != inquiryDocInfo.status) {
                    deliveryRequest(inquiryDocInfo);
                } else {
                    LogUtils.e(TAG, "诊单状态=" + inquiryDocInfo.status);
                }
            }
        }
    }
}
