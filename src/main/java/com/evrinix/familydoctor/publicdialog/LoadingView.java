/*
 * Lays two full-size white layers over a container view, one for loading with a spinner and text,
 * one for an error message. Both start hidden. The display methods show one layer and bring it to
 * the front; a click on the error layer hides it and calls the Retry passed in. isVisibility
 * reports whether either layer is showing.
 */
package com.evrinix.familydoctor.publicdialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrinix.familydoctor.R;

/**
 * 加载中/加载失败提示，盖在容器上；点击失败提示后隐藏并重试
 */
public class LoadingView {

    public interface Retry {
        void retry();
    }

    private static final String DEFAULT_ERROR_MSG = "网络不给力，点击屏幕重新加载";

    /**
     * Public, so callers can reach the error layer directly.
     */
    public View mErrorView;
    private TextView mErrorText;
    private View mLoadView;
    private TextView mLoadText;

    /** 盖在 BaseActivity 的内容区 activity_base_framelayout 上 */
    public LoadingView(Activity activity) {
        this(activity, R.id.activity_base_framelayout);
    }

    public LoadingView(Activity activity, int containerId) {
        // The container must be a ViewGroup in the activity's current layout; if the id is not
        // found, container is null and addView throws.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);

        mLoadText = new TextView(activity);
        mLoadView = buildView(activity, new ProgressBar(activity), mLoadText);
        mErrorText = new TextView(activity);
        mErrorView = buildView(activity, null, mErrorText);
        container.addView(mLoadView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(mErrorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private View buildView(Activity activity, View top, TextView text) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        // 挡住下层的点击
        layout.setClickable(true);
        if (top != null) {
            layout.addView(top);
        }
        text.setTextColor(0xFF999999);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        // Layers start hidden; only the display methods show them.
        layout.setVisibility(View.GONE);
        return layout;
    }

    public void displayLoadView(String msg) {
        mLoadText.setText(msg);
        mLoadView.setVisibility(View.VISIBLE);
        // bringToFront puts the layer above any children added to the container after this object
        // was built.
        mLoadView.bringToFront();
    }

    public void dismissLoadView() {
        mLoadView.setVisibility(View.GONE);
    }

    public void displayErrorView(Retry retry) {
        displayErrorView(DEFAULT_ERROR_MSG, retry);
    }

    public void displayErrorView(String msg, final Retry retry) {
        // The loading layer is hidden first, so the two layers are never shown together by this
        // call.
        mLoadView.setVisibility(View.GONE);
        mErrorText.setText(msg);
        // The listener is replaced on each call, so only the most recent Retry runs. A null retry
        // throws on click.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding before retry lets the retry call displayLoadView right away without the
                // error layer still on top.
                dismissErrorView();
                retry.retry();
            }
        });
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.bringToFront();
    }

    public void dismissErrorView() {
        mErrorView.setVisibility(View.GONE);
    }

    /** 加载或失败提示正在显示 */
    public boolean isVisibility() {
        return mErrorView.getVisibility() == View.VISIBLE || mLoadView.getVisibility() == View.VISIBLE;
    }
}
