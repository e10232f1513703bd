/*
 * Shows download progress in a dialog: a bar, a percentage line and a line with megabytes loaded
 * over the total. initDialog must run before any setter, because it inflates the layout and finds
 * the views that the setters write to. setMaxProgress should come before the other setters,
 * because setLoadSize and setPercent both read the stored maximum and show no total or percentage
 * while it is zero or below.
 */
package com.evrinix.familydoctor.core.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrinix.familydoctor.R;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class CustomProgressDialog extends Dialog {

    private LinearLayout dialogView;
    private TextView mTvPercent;
    private TextView mTvProgress;
    private ProgressBar mBar;
    /**
     * Total size in bytes as last given to setMaxProgress; zero until then.
     */
    private int maxSize;
    /**
     * Bytes per megabyte, used to turn byte counts into the M figures.
     */
    private final static double M_SIZE  = 1024 * 1024;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomProgressDialog(Context context) {
        super(context);
    }

    protected CustomProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void initDialog(Context context) {
        dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.download_progress, null);
        mTvPercent = (TextView) dialogView.findViewById(R.id.percent);
        mTvProgress = (TextView) dialogView.findViewById(R.id.progress);
        mBar = (ProgressBar) dialogView.findViewById(R.id.download_bar);
        setContentView(dialogView);
    }

    public void setCurProgress(int curSize) {
        mBar.setProgress(curSize);
    }

    public void setLoadSize(int cur) {
        StringBuffer sb = new StringBuffer();
        // Example: cur 1572864 divides to 1.5, rounded half up to two places as 1.50; with maxSize
        // 3145728 the text reads 1.50M/3.00M.
        sb.append(String.valueOf(new BigDecimal(cur / M_SIZE).setScale(2, BigDecimal.ROUND_HALF_UP)));
        sb.append("M");
        if (maxSize > 0) {
            sb.append("/");
            sb.append(String.valueOf(new BigDecimal(maxSize / M_SIZE).setScale(2, BigDecimal.ROUND_HALF_UP)));
            sb.append("M");
        }
        mTvProgress.setText(sb.toString());
    }

    public void setMaxProgress(int maxSize) {
        this.maxSize = maxSize;
        mBar.setMax(maxSize);
    }

    public void setPercent(int cur) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // Float division avoids integer truncation; cur 1572864 of 3145728 gives 50, formatted in
        // the default locale as 50%.
        String result = maxSize > 0 ? numberFormat.format((float) cur / (float) maxSize * 100) + "%" : "";
        mTvPercent.setText(result);
    }
}
