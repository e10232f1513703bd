/*
 * ListView adapter that fills one recycled item_my_doctor row per DoctorBean with name,
 * department, title, hospital, specialty, a star score split over two text views, and a face image
 * from the configured image host. The list is held by reference; getCount follows its current size
 * and setData swaps in another list. It also carries a consult-cancel flow: doCancel shows a
 * progress dialog and sends the cancel request through a lazily created ConsultRecordsHelper, and
 * CancleConsultRecordListener dismisses the dialog, reloads the consult records and shows any
 * error. That flow casts the adapter's context to RootActivity and ConsultRecordsActivity, so it
 * only works when the adapter was created with such an activity.
 */
package com.evrinix.familydoctor.doctor;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.account.bean.ConsultRecordBean;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.account.records.ConsultRecordsHelper;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.customview.RoundedImageView;
import com.evrinix.familydoctor.doctor.beans.DoctorBean;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.NumberUtil;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 功    能：签约医生列表、免费关注列表
 */
public class AdapterForDoctorList extends BaseAdapter {
    private List<DoctorBean> mbeans;
    private LayoutInflater mLayoutInflater;
    private Context mcontext;
    private ConsultRecordsHelper mCancelConsultRequestHelper;
    private CancleConsultRecordListener mCancelConsultRecordListener;
    private float translatex_limit = 75;
    private Point lastdownPoint = new Point(0, 0);
    private Point nowdownPoint = new Point(0, 0);
    private Point movedPoint = new Point(0, 0);

    public AdapterForDoctorList(List<DoctorBean> mBeans, Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        this.mbeans = mBeans;
        mcontext = context;
    }

    @Override
    public int getCount() {
        return mbeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // Views are inflated and looked up once per row and cached in the tag; recycled rows reuse
        // the holder.
        if (convertView == null) {
            mHolder = new ViewHolder();
            // The parent supplies layout params, and false keeps the ListView from attaching the
            // row itself.
            convertView = mLayoutInflater.inflate(R.layout.item_my_doctor, parent, false);
            mHolder.roundedImageView = (RoundedImageView) convertView.findViewById(R.id.face_img);
            mHolder.doctornameText = (TextView) convertView.findViewById(R.id.doctorname_text);
            mHolder.departmentText = (TextView) convertView.findViewById(R.id.department_text);
            mHolder.professionalText = (TextView) convertView.findViewById(R.id.professional_text);
            mHolder.hospitalText = (TextView) convertView.findViewById(R.id.hospital_text);
            mHolder.goodAtText = (TextView) convertView.findViewById(R.id.tv_good_at);

            mHolder.starText_front = (TextView) convertView.findViewById(R.id.star_text_front);
            mHolder.starText_behind = (TextView) convertView.findViewById(R.id.star_text_behind);
            mHolder.goodAtText = (TextView) convertView.findViewById(R.id.tv_good_at);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Every text and the image are set on each call, so a recycled row never shows the
        // previous doctor's data.
        final DoctorBean bean = mbeans.get(position);
        mHolder.doctornameText.setText(bean.doctor_name);
        mHolder.departmentText.setText(bean.department);
        mHolder.professionalText.setText(bean.professional);
        mHolder.hospitalText.setText(bean.hospital);
        mHolder.goodAtText.setText(bean.good_at);
        doSetStarText(mHolder, bean);
        // The image URL is the image host plus the doctor's face path plus a fixed size suffix;
        // face_icon is passed along with the image view.
        ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + bean.doctor_face + "@!640x854", mHolder.roundedImageView, R.mipmap.face_icon);
        return convertView;
    }

    /**
     * Scores below 3.5, zero included, are shown as 3.5. The text is split at the decimal point so
     * the whole part and the fraction go into separate views. Example: 4.2 gives "4.2分", split
     * into "4." and "2分"; 2.8 gives "3.5分", split into "3." and "5分"; 4 gives "4.0分", split into
     * "4." and "0分".
     */
    private void doSetStarText(ViewHolder mHolder, DoctorBean bean) {
        String mstarText = "";
        if (0.0 == NumberUtil.getDoubleValue(bean.doctor_star).doubleValue() || 3.5 > NumberUtil.getDoubleValue(bean.doctor_star)) {
            mstarText = 3.5 + "分";
        } else {
            mstarText = NumberUtil.getDoubleValue(bean.doctor_star) + "分";
        }
        String[] texts = mstarText.split("\\.");
        if (mstarText.length() > 0) {
            mHolder.starText_front.setText(texts[0] + ".");
        }
        if (mstarText.length() > 1) {
            mHolder.starText_behind.setText(texts[1]);
        }
    }

    static class ViewHolder {
        public RoundedImageView roundedImageView;
        public TextView doctornameText;
        public TextView professionalText;
        public TextView departmentText;
        public TextView hospitalText;
        public TextView descText;
        public TextView starText_front;
        public TextView starText_behind;
        public TextView goodAtText;

    }

    /**
     * Only replaces the reference; the ListView is not refreshed until notifyDataSetChanged is
     * called.
     */
    public void setData(List<DoctorBean> mBeans) {
        this.mbeans = mBeans;
    }

    /**
     * 取消咨询请求结果监听类
     */
    public class CancleConsultRecordListener implements NetDataListener<FamilyDoctorBean> {

        /**
         * Handles the cancel request's result. A ret of 1 means success; anything else shows the
         * server message, or a generic network error when there is no message.
         */
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // The progress dialog from doCancel is dismissed first, so it closes on success and on
            // failure alike.
            ProgressViewDialog.dismissDialog();
            ((ConsultRecordsActivity) mcontext).doGetConsultData();
            // Stops before any toast if the activity has already been destroyed.
            if (ActivityUtils.isActivityDestory((RootActivity) mcontext)) {
                return;
            }

            if (data == null || data.getRet() != 1) {
                if (ActivityUtils.isActivityDestory((RootActivity) mcontext)) {
                    return;
                }
                if (data != null && data.getMsg() != null) {
                    ToastUtil.showMessage((RootActivity) mcontext, data.getMsg());
                } else {
                    ToastUtil.showNetErrorMessage();
                }
                return;
            } else {
                ((ConsultRecordsActivity) mcontext).doGetConsultData();
                return;
            }
        }
    }

    private void doCancel(ConsultRecordBean bean) {
        ProgressViewDialog.show(((RootActivity) mcontext).getSupportFragmentManager(), false);
        // Helper and listener are created on the first cancel and reused by later ones.
        if (mCancelConsultRequestHelper == null) {
            mCancelConsultRequestHelper = new ConsultRecordsHelper();
        }
        if (mCancelConsultRecordListener == null) {
            mCancelConsultRecordListener = new CancleConsultRecordListener();
        }
        HashMap<String, Object> parameters = mCancelConsultRequestHelper.publicParameters();
        // The record to cancel is identified by its inquery_id, added to the helper's common
        // parameters.
        parameters.put("inquery_id", bean.inquery_id);

        // The listener is attached before the request is sent so the result reaches onUpdate.
        mCancelConsultRequestHelper.setmSendConsultRequestListener(mCancelConsultRecordListener);
        mCancelConsultRequestHelper.cancelConsultRecordsRequest((RootActivity) mcontext, parameters);

    }

}
