/*
 * Polls the server every three seconds for the status and doctor of one inquiry, and passes the
 * results to an InqueryStatus callback. queryInquiryStatus schedules sendInqueryStatusRequest on a
 * Timer, and each reply reaches InqueryStatusListener. The stored mInqueryStatusBean decides
 * whether a reply is handled as the first usable one or as a later update through checkStatus.
 * cancleTask stops the timer and blocks further callbacks, and a poll also stops itself once the
 * activity is finishing.
 */
package com.evrinix.familydoctor.home.consultation;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.home.bean.InquiryStatusandDocInfo;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class InquiryStatusWatch {

    private RootActivity mContext;

    private static final String TAG = InquiryStatusWatch.class.getSimpleName();

    private static final int PERIOD_TIME = 3000;

    private Timer mTimer;

    /**
     * Set by cancleTask and never reset; it is checked before every callback, so a reply that
     * arrives after cancelling is not delivered.
     */
    private boolean iscancle = false;

    /**
     * Last accepted reply. While it is null, the listener treats the next reply as the first one
     * and requires the doctor fields.
     */
    private InquiryStatusandDocInfo mInqueryStatusBean;

    private FamilyDoctorNetHelper mFamilyDoctorNetHelper;
    private NetDataListener mInqueryStatusListener;

    private InqueryStatus mIqueryStatus;

    public InquiryStatusWatch(RootActivity context, InqueryStatus inqueryStatus) {
        mContext = context;
        mIqueryStatus = inqueryStatus;
        mFamilyDoctorNetHelper = new FamilyDoctorNetHelper();
        mInqueryStatusListener = new InqueryStatusListener();
        // The timer is created only here, and cancleTask cancels and drops it, so polling cannot
        // be restarted on the same instance.
        mTimer = new Timer();
    }

    public void queryInquiryStatus(final String inquiryId) {
        // Fixed-delay schedule: the first run is immediate, then one every PERIOD_TIME
        // milliseconds, on the Timer's own thread rather than the UI thread.
        mTimer.schedule(new TimerTask() {
            public void run() {
                sendInqueryStatusRequest(inquiryId);
            }
        }, 0, PERIOD_TIME);
    }

    public void cancleTask() {
        mInqueryStatusBean = null;
        iscancle = true;
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void sendInqueryStatusRequest(String inquiryId) {
        LogUtils.d(TAG, "sendInqueryStatusRequest");
        // Each tick checks the activity, so polling ends by itself when the screen closes even if
        // cancleTask is never called.
        if (mContext == null || mContext.isFinishing()) {
            cancleTask();
        } else {
            HashMap<String, Object> parmas = FamilyDoctorNetHelper.publicParameters();
            parmas.put("inquery_id", inquiryId);
            mFamilyDoctorNetHelper.commonSendRequest(
                    mContext,
                    ConfigNetwork.getInstance().domainUrl,
                    ConfigNetwork.getInstance(). get_inqueryStatus_doctorInfo,
                    parmas,
                    mInqueryStatusListener, null);
        }
    }

    private void checkStatus(InquiryStatusandDocInfo inqueryStatusBean) {
        // Reached only from the listener once a bean is already stored, so later replies replace
        // it without the doctor-field check.
        if (inqueryStatusBean == null || mInqueryStatusBean == null){
            return;
        }
        mInqueryStatusBean = inqueryStatusBean;
        if (mIqueryStatus != null && !iscancle){
            mIqueryStatus.updataInquery(inqueryStatusBean);
        }
    }

    public void startInquiry(Bundle bundle) {
        Intent intent = new Intent(
                mContext,
                InquiryStartActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private class InqueryStatusListener implements NetDataListener<FamilyDoctorBean>{

        @Override
        public void onUpdate(FamilyDoctorBean bean) {
            if (ActivityUtils.isActivityDestory(mContext)) {
                return;
            }
            // A reply that is not ret 1 with a data payload is dropped silently, and the next tick
            // simply asks again.
            if (bean == null || bean.getRet() != 1 || bean.getData() == null) {
                return;
            }
            InquiryStatusandDocInfo inqueryStatusBean = JSON.parseObject(
                    bean.getData().toString(), InquiryStatusandDocInfo.class);
            if (inqueryStatusBean == null){
                return;
            }
            if (mInqueryStatusBean != null){
                checkStatus(inqueryStatusBean);
            } else {
                // A first reply lacking doctor_id or doctor_name is not stored, so the following
                // reply is again treated as the first.
                if (mIqueryStatus == null
                        || (inqueryStatusBean.doctor_id == null || inqueryStatusBean.doctor_name == null)) {
                    return;
                }
                mInqueryStatusBean = inqueryStatusBean;
                if (!iscancle){
                    mIqueryStatus.updataInquery(mInqueryStatusBean);
                }
            }
        }
    }

    public interface InqueryStatus{
        void updataInquery(InquiryStatusandDocInfo bean);
    }
}
