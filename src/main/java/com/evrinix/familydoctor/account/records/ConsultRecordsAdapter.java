/*
 * Binds consultation records to list rows, and in one row status lets the user swipe the row aside
 * to cancel the consultation. getView fills a recycled row from its bean, then doSetStatus sets up
 * the row's look and gestures from the numeric status, and doTwoLogichideAndSHow runs last to
 * adjust the doctor and department area. A cancel swipe leads to doCancel, which sends a request
 * whose reply, in CancleConsultRecordListener, shows a message and asks the hosting activity to
 * reload. The touch listeners of all rows share one set of point fields, and the context must be a
 * RootActivity, and also a ConsultRecordsActivity for reloads and item clicks.
 */
package com.evrinix.familydoctor.account.records;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.account.bean.ConsultRecordBean;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.DisplayUtils;
import com.evrinix.familydoctor.utils.NumberUtil;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class ConsultRecordsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Backing list, read by position in getView and onClick; it must be non-null, since getCount
     * calls size() on it directly.
     */
    private List<ConsultRecordBean> mbeans;
    private LayoutInflater mLayoutInflater;
    private Context mcontext;


    /**
     * The context is kept for resources, dialogs and starting activities, and is later cast to
     * RootActivity and ConsultRecordsActivity.
     */
    public ConsultRecordsAdapter(List<ConsultRecordBean> mBeans, Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mbeans = mBeans;
        this.mcontext = context;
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

    /**
     * Swipe distance in dp; the row opens to minus its pixel value, and releasing past half of
     * that snaps it open.
     */
    private float translatex_limit = 75;


    private Point lastdownPoint = new Point(0, 0);
    /**
     * Raw X of the latest ACTION_DOWN, shared by every row's touch listener; MOVE measures drag
     * distance from this value.
     */
    private Point nowdownPoint = new Point(0, 0);

    /**
     * Latest pointer position during a swipe, also shared across rows; only its x is read, when a
     * MOVE event is handled.
     */
    private Point movedPoint = new Point(0, 0);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_consult_record, parent, false);
            mHolder.tv_status_desc = (TextView) convertView.findViewById(R.id.tv_status_desc);
            mHolder.view_bar = convertView.findViewById(R.id.view_bar);

            mHolder.iv_bottomLine = (ImageView) convertView.findViewById(R.id.iv_bottomline);
            mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.tv_symptom = (TextView) convertView.findViewById(R.id.tv_symptom);
            mHolder.tv_doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            mHolder.tv_department_user = (TextView) convertView.findViewById(R.id.tv_department_user);
            mHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            mHolder.tv_do_comment = (TextView) convertView.findViewById(R.id.tv_do_comment);
            mHolder.rb_consult_records = (RatingBar) convertView.findViewById(R.id.rb_consult_records);
            mHolder.fl_top = (FrameLayout) convertView.findViewById(R.id.fl_top);
            mHolder.iv_vertical_line = (ImageView) convertView.findViewById(R.id.tv_vertical_line);
            mHolder.iv_vertical_line_match = (ImageView) convertView.findViewById(R.id.iv_bottomline_match);

            mHolder.tv_chufang = (TextView) convertView.findViewById(R.id.tv_chufang);
            mHolder.mView = convertView.findViewById(R.id.ll_change);
            mHolder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The position tag is how onClick finds the bean, because one adapter-level listener
        // serves every row's comment button.
        mHolder.tv_do_comment.setTag(position);
        mHolder.tv_do_comment.setOnClickListener(this);
        final ConsultRecordBean bean = mbeans.get(position);

        // The name is set before doSetStatus so that doTwoLogichideAndSHow, which runs inside it,
        // can replace it with a placeholder when the doctor or department is missing.
        mHolder.tv_doctor_name.setText(bean.doctor_name);
        mHolder.tv_department_user.setText(bean.department);
        int value = NumberUtil.getIntValue(bean.status + "");
        doSetStatus(mHolder, value, bean, position);
        mHolder.tv_time.setText(bean.create_time);

        if (!TextUtils.isEmpty(bean.desc)) {
            // Line breaks are stripped from the bean itself, so the stored description changes,
            // not just what is shown.
            bean.desc = bean.desc.replaceAll("\n", "");
            bean.desc = bean.desc.replaceAll("\r", "");
            mHolder.tv_symptom.setText(bean.desc);
        } else {
            mHolder.tv_symptom.setText("用户很懒,未填写问题描述");
        }

        // With exactly one record the row uses the full-height vertical line and hides the bar and
        // bottom line that doSetStatus may have just shown.
        if (mbeans.size() == 1) {
            mHolder.view_bar.setVisibility(View.INVISIBLE);
            mHolder.iv_bottomLine.setVisibility(View.GONE);
            mHolder.iv_vertical_line_match.setVisibility(View.VISIBLE);
        } else {
            mHolder.iv_vertical_line_match.setVisibility(View.GONE);
        }


        // Evaluate "1" shows the comment button and "0" shows the stored star rating; any other
        // value leaves both as the recycled row had them.
        if ("1".equals(bean.evaluate)) {
            mHolder.rb_consult_records.setVisibility(View.INVISIBLE);

            mHolder.tv_do_comment.setVisibility(View.VISIBLE);
        } else if ("0".equals(bean.evaluate)) {

            mHolder.rb_consult_records.setVisibility(View.VISIBLE);
            mHolder.tv_do_comment.setVisibility(View.INVISIBLE);
            mHolder.rb_consult_records.setRating(NumberUtil.getDoubleValue(bean.star).floatValue());

        }
        // Only a positive recipe_id shows tv_chufang; it is hidden otherwise so recycled rows do
        // not keep it.
        if (bean.recipe_id > 0) {
            mHolder.tv_chufang.setVisibility(View.VISIBLE);
        } else {
            mHolder.tv_chufang.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Each case resets visibility, text color, line limit and gesture handling, because rows are
     * reused. Statuses 1 and 3 show the arrow with unlimited lines; 4 and 5 clip the description
     * to two lines with an ellipsis and use grey text; only 2 enables swipe-to-cancel. A value
     * outside 1 to 5 sets an empty label and leaves the other views unchanged.
     */
    private void doSetStatus(final ViewHolder mHolder, int value, final ConsultRecordBean bean, final int position) {
        String status_desc = "";
        switch (value) {
            case 1:
                status_desc = "待支付";
                mHolder.view_bar.setVisibility(View.VISIBLE);
                mHolder.iv_bottomLine.setVisibility(View.GONE);
                mHolder.tv_status_desc.setTextColor(mcontext.getResources().getColor(R.color.button_red));
                mHolder.tv_symptom.setMaxLines(Integer.MAX_VALUE);
                mHolder.iv_arrow.setVisibility(View.VISIBLE);
                mHolder.fl_top.setVisibility(View.INVISIBLE);
                doShowLineAndDepartMent(mHolder);
                doCancelLogic(mHolder,false,value,position);
                break;
            case 2:
                mHolder.tv_symptom.setMaxLines(Integer.MAX_VALUE);
                status_desc = "待问诊";
                mHolder.view_bar.setVisibility(View.VISIBLE);
                mHolder.iv_bottomLine.setVisibility(View.GONE);
                mHolder.tv_status_desc.setTextColor(mcontext.getResources().getColor(R.color.button_red));
                mHolder.iv_arrow.setVisibility(View.INVISIBLE);
                mHolder.fl_top.setVisibility(View.INVISIBLE);
                // The listener captures this row's bean, so the cancel button always acts on the
                // record bound on this pass.
                mHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        doCancel(bean);

                    }
                });
                doCancelLogic(mHolder,true,value,position);
                break;
            case 3:
                mHolder.tv_symptom.setMaxLines(Integer.MAX_VALUE);
                status_desc = "处理中";
                mHolder.view_bar.setVisibility(View.VISIBLE);
                mHolder.iv_bottomLine.setVisibility(View.GONE);
                mHolder.tv_status_desc.setTextColor(mcontext.getResources().getColor(R.color.button_red));
                mHolder.iv_arrow.setVisibility(View.VISIBLE);
                mHolder.fl_top.setVisibility(View.INVISIBLE);
                doShowLineAndDepartMent(mHolder);
                doCancelLogic(mHolder,false,value,position);
                break;
            case 4:
                mHolder.tv_symptom.setEllipsize(TextUtils.TruncateAt.END);
                mHolder.tv_symptom.setMaxLines(2);
                status_desc = "已完成";
                mHolder.view_bar.setVisibility(View.GONE);
                mHolder.iv_bottomLine.setVisibility(View.VISIBLE);
                mHolder.tv_status_desc.setTextColor(0xff7b7b7b);
                mHolder.iv_arrow.setVisibility(View.VISIBLE);
                mHolder.fl_top.setVisibility(View.VISIBLE);
                doShowLineAndDepartMent(mHolder);
                doCancelLogic(mHolder,false,value,position);
                break;
            case 5:
                mHolder.tv_symptom.setMaxLines(2);
                mHolder.tv_symptom.setEllipsize(TextUtils.TruncateAt.END);
                status_desc = "已取消";
                mHolder.view_bar.setVisibility(View.GONE);
                mHolder.iv_bottomLine.setVisibility(View.VISIBLE);
                mHolder.tv_status_desc.setTextColor(0xff7b7b7b);
                mHolder.iv_arrow.setVisibility(View.INVISIBLE);
                mHolder.fl_top.setVisibility(View.INVISIBLE);
                doShowLineAndDepartMent(mHolder);
                doCancelLogic(mHolder,false,value,position);
                break;
        }
        if (TextUtils.isEmpty(status_desc))
            status_desc = "";
        mHolder.tv_status_desc.setText(status_desc);

        // This runs after the switch, so its choice about showing the department and separator
        // line wins over the switch's own call.
        doTwoLogichideAndSHow(mHolder, bean);
    }

    /**
     * Both objects are made on the first cancel and reused for later ones, so every cancel reply
     * goes through the same listener.
     */
    private CancleConsultRecordListener mCancelConsultRecordListener;
    private ConsultRecordsHelper mCancelConsultRequestHelper;

    /**
     * Shows the progress dialog, builds the shared request parameters plus the record's
     * inquery_id, and starts the cancel request; the dialog is dismissed only in the listener's
     * onUpdate.
     */
    private void doCancel(ConsultRecordBean bean) {
        ProgressViewDialog.show(((RootActivity) mcontext).getSupportFragmentManager(), false);
        if (mCancelConsultRequestHelper == null)
            mCancelConsultRequestHelper = new ConsultRecordsHelper();
        if (mCancelConsultRecordListener == null)
            mCancelConsultRecordListener = new CancleConsultRecordListener();
        HashMap<String, Object> parameters = ConsultRecordsHelper.publicParameters();
        parameters.put("inquery_id", bean.inquery_id);
        mCancelConsultRequestHelper.setmSendConsultRequestListener(mCancelConsultRecordListener);
        mCancelConsultRequestHelper.cancelConsultRecordsRequest(((RootActivity) mcontext), parameters);

    }

    /**
     * Dismisses the dialog first, then does nothing more if the activity is gone. A ret of 1 shows
     * a success toast and reloads the list; otherwise it shows the server message, or a generic
     * network error when the reply or its message is null.
     */
    public class CancleConsultRecordListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            if (!ActivityUtils.isActivityDestory(((RootActivity) mcontext))) {
                if (data != null && data.getRet() == 1) {
                    ToastUtil.showMessage(mcontext, "取消问诊成功");
                    ((ConsultRecordsActivity) mcontext).doGetConsultData();
                } else if (!ActivityUtils.isActivityDestory((RootActivity) mcontext)) {
                    if (data != null && (data.getMsg() != null)) {
                        ToastUtil.showMessage(((RootActivity) mcontext), data.getMsg());
                    } else
                        ToastUtil.showNetErrorMessage();
                }
            }
        }
    }

    /**
     * With logic false the swipe is removed, the row is moved back to zero offset and a tap opens
     * the item. With logic true the swipe listener is set and no click listener is added.
     */
    private void doCancelLogic(final ViewHolder mHolder, boolean logic, int value, final int position) {
        mHolder.mView.setTag(position);
        if(!logic){
            mHolder.mView.setOnTouchListener(null);
            mHolder.mView.setTranslationX(0);
        }else {

            // Swipe the item left to reveal the cancel button, snapping open or closed on release
            mHolder.mView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Stops the parent list from taking over the gesture for scrolling
                            // while the row is being dragged.
                            mHolder.mView.getParent().requestDisallowInterceptTouchEvent(true);
                            lastdownPoint = nowdownPoint;
                            nowdownPoint = new Point(new Float(event.getRawX()).intValue(), new Float(event.getY()).intValue());
                            break;
                        case MotionEvent.ACTION_UP:
                            mHolder.mView.getParent().requestDisallowInterceptTouchEvent(false);
                            // Snap decision: if the limit converts to 150 px, halfLimit is -75, so
                            // a row released at -100 animates to -150 (open) and one at -50
                            // animates to 0 (closed).
                            float halfLimit = -DisplayUtils.dipTopx(translatex_limit, mcontext) / 2;
                            if (mHolder.mView.getTranslationX() < halfLimit) {
                                movedPoint = new Point(new Float(-DisplayUtils.dipTopx(translatex_limit, mcontext)).intValue(),
                                        new Float(event.getY()).intValue());
                                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mHolder.mView, "translationX", mHolder.mView.getTranslationX(), -DisplayUtils.dipTopx(translatex_limit, mcontext));
                                translationAnimator.start();
                            } else {
                                movedPoint = new Point(0, new Float(event.getY()).intValue());
                                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mHolder.mView, "translationX",
                                        mHolder.mView.getTranslationX(), 0);
                                translationAnimator.start();
                            }
                            // Returning false on release, unlike the true returned for other
                            // events, leaves the up event unconsumed by this listener.
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            movedPoint = new Point(new Float(event.getRawX()).intValue(), new Float(event.getY()).intValue());
                            // Drag distance is the current raw X minus the down raw X; negative
                            // means a leftward drag.
                            float transtion = movedPoint.x - nowdownPoint.x;
                            // A leftward drag within the limit moves the row by that amount unless
                            // it is already fully open.
                            if (transtion <= 0 && (transtion >= -DisplayUtils.dipTopx(translatex_limit, mcontext))) {
                                if (mHolder.mView.getTranslationX() != -DisplayUtils.dipTopx(translatex_limit, mcontext)) {
                                    mHolder.mView.setTranslationX(transtion);
                                }
                            }
                            // A rightward drag on an open row closes it step by step: with a 150
                            // px limit, dragging 40 px right places it at -110, which still snaps
                            // open on release.
                            if (transtion >= 0 && (transtion <= DisplayUtils.dipTopx(translatex_limit, mcontext))) {
                                if (mHolder.mView.getTranslationX() != 0) {
                                    mHolder.mView.setTranslationX(-DisplayUtils.dipTopx(translatex_limit, mcontext) + transtion);
                                }
                            }
                            break;
                    }
                    return true;
                }
            });


        }

        if(!logic){
            mHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag holds the position set in doCancelLogic, which getView binds on
                    // every pass, so it follows row reuse.
                    int value = (int) v.getTag();
                    if (value >= 0)
                        ((ConsultRecordsActivity) mcontext).doItemClick(value);
                }
            });
        }

    }

    /**
     * Shows the separator and department only when both the doctor name and department are
     * non-empty; otherwise the row shows the waiting placeholder.
     */
    private void doTwoLogichideAndSHow(ViewHolder mHolder, ConsultRecordBean bean) {

        if (
                !TextUtils.isEmpty(bean.doctor_name) &&
                        !TextUtils.isEmpty(bean.department)
                ) {
            doShowLineAndDepartMent(mHolder);
        } else {
            hideAndShow(mHolder);
        }
    }

    /**
     * Hides the separator and department, clears the name's left padding and replaces the name
     * text with the waiting placeholder.
     */
    private void hideAndShow(ViewHolder mHolder) {
        mHolder.iv_vertical_line.setVisibility(View.GONE);
        mHolder.tv_department_user.setVisibility(View.GONE);
        mHolder.tv_doctor_name.setPadding(0, 0, 0, 0);
        mHolder.tv_doctor_name.setText("等待分配医生");

    }

    /**
     * Restores the items hideAndShow hides and puts back a 5 dp left padding on the name, undoing
     * the changes when a row is reused.
     */
    private void doShowLineAndDepartMent(ViewHolder mHolder) {
        mHolder.iv_vertical_line.setVisibility(View.VISIBLE);
        mHolder.tv_department_user.setVisibility(View.VISIBLE);
        mHolder.tv_doctor_name.setPadding(DisplayUtils.dipTopx(5, (mcontext)), 0, 0, 0);
    }

    /**
     * Handles only the comment button: logs an analytics event, marks the bean as opened from the
     * list and passes it to the comment screen as "consultBean".
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_do_comment) {
            MobclickAgent.onEvent(mcontext, "rec_yz_star");//点击评论
            int position = (int) v.getTag();
            ConsultRecordBean bean = mbeans.get(position);
            bean.isFromList = true;
            Intent intent = new Intent(mcontext, CommentAfterPaySuccessActivity.class);
            intent.putExtra("consultBean", bean);
            mcontext.startActivity(intent);
        }
    }

    /**
     * Swaps the list reference only; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(List<ConsultRecordBean> mBeans) {
        this.mbeans = mBeans;
    }


    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById; mView
     * is the sliding part moved by the swipe.
     */
    static class ViewHolder {
        TextView tv_status_desc;
        View view_bar;
        ImageView iv_bottomLine;
        TextView tv_time, tv_symptom, tv_doctor_name, tv_department_user;
        ImageView iv_arrow;
        TextView tv_do_comment;
        RatingBar rb_consult_records;
        FrameLayout fl_top;
        ImageView iv_vertical_line;
        ImageView iv_vertical_line_match;
        TextView tv_chufang;
        LinearLayout ll_edit;
        View mView;
        Button btn_cancel;
    }
}
