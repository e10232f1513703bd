/*
 * Shows a full-screen upload progress overlay inside an activity. The constructor inflates the
 * layout and adds it, hidden, to the activity_base container. The caller then alternates
 * displayLoadView and dismissUpLoadView while pushing text and progress. The same overlay is
 * reused for every upload, and both showing and hiding it reset the round progress bar to 0.
 */
package com.evrinix.familydoctor.telephonecounseling.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.utils.ResUtil;

public class UpLoadView {

    private View mLoadView = null;

    private TextView mLoadMsg = null;
    private Button mUpLoadCancle = null;
    private ViewGroup mParentView = null;
    private RoundProgressBarWidthNumber mRoundProgress = null;

    public UpLoadView(Activity act) {
        // Inflated with no parent, so the XML root supplies no layout params; init sets them
        // explicitly.
        mLoadView = act.getLayoutInflater().inflate(R.layout.upload_telephone_consultation, null);
        // May be null if the activity's layout has no activity_base view; the overlay is then
        // never attached, and showing it puts nothing on screen.
        mParentView = (ViewGroup) act.getWindow().findViewById(R.id.activity_base);
        mLoadMsg = (TextView) mLoadView.findViewById(R.id.upload_msg);
        init();
    }
    private void init() {
        mUpLoadCancle = (Button) mLoadView.findViewById(R.id.upload_cancle);
        mRoundProgress = (RoundProgressBarWidthNumber) mLoadView.findViewById(R.id.upload_progress);

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLoadView.setLayoutParams(mLayoutParams);
        addLoadView();
    }

    private void addLoadView() {

        if (mParentView!= null) {
            mParentView.addView(mLoadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Hidden even when it was not attached, so isDissmiss returns true right after
        // construction.
        mLoadView.setVisibility(View.GONE);
    }
    public void displayLoadView() {

        mLoadView.setVisibility(View.VISIBLE);
        mLoadMsg.setText(ResUtil.getString(R.string.telephone_consultation_uploading));
        mRoundProgress.setProgress(0);
        mLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks so they don't reach the views underneath
            }
        });

    }
    public void setUploadMsg(String msg) {
        mLoadMsg.setText(msg);
    }

    public void setProgress(int progress) {

        mRoundProgress.setProgress(progress);
    }

    /**
     * A null listener is ignored, so any earlier cancel listener stays in place.
     */
    public void setCancleListener(View.OnClickListener listener) {

        if (listener != null) {
            mUpLoadCancle.setOnClickListener(listener);
        }
    }

    public void dismissUpLoadView() {

        mLoadView.setVisibility(View.GONE);
        mRoundProgress.setProgress(0);
    }

    public boolean isDissmiss() {

        return mLoadView.getVisibility() == View.GONE;
    }
}
